package com.calvator.parser.variable;

import com.calvator.parser.datatype.BoolType;
import com.calvator.parser.datatype.DataType;
import com.calvator.parser.datatype.StringType;
import com.calvator.parser.datatype.StructType;
import com.calvator.parser.datatype.VaridType;
import com.calvator.parser.variable.sensor.NbSensor;

import java.util.ArrayList;
import java.util.Iterator;

public class NbPolicyBlock extends Variable
{
	private final static String NEW_VARID 			= "nbPlcyBlk_*";
	
	private final static String FIELD_CLASS 		= "class";
	private final static String FIELD_ID     		= "id";
	private final static String FIELD_SETTING     	= "setting";
	private final static String FIELD_SIGNAL_ID		= "signal_id";
	private final static String FIELD_VARIABLE_ID	= "variable_id";

	public final static String SLOT_SENSOR_ID = "nbSensorID";
	
	private ArrayList _inputs;
	private ArrayList _parms;
	private NbSensor sourceSensor;
	private NbPolicyClass currentClass;

	/**
	 * A schedule counts as active if any character is neither ' ' nor 'F'.
	 */
	static public boolean isScheduled(String schedule)
	{
		for(int i = 0; i < schedule.length(); i++)
		{			
	 		char ch = schedule.charAt(i);
	 		if(ch != ' ' && ch != 'F')
	 			return true;
		}
		return false;
	}
	
	/**
	 * Create a new policy block for the given sensor and class, with the label slot filled in.
	 * 
	 * @param sensor
	 * @param policyClass
	 * @param label
	 */
	
	public NbPolicyBlock(NbSensor sensor, NbPolicyClass policyClass, String label)
	{
		this(sensor, policyClass, (NbPolicyBlock)null);
		setLabel(label);
	}
		
	public NbPolicyBlock(NbSensor sensor, NbPolicyClass policyClass, NbPolicyBlock policyBlock)
	{
		// Reusing an existing block's id keeps the same variable; with no block to copy, the
		// wildcard id marks a new one.
		super((policyBlock != null ? policyBlock.getId() : NEW_VARID), "/nbPolicyBlock");
		currentClass = policyClass;
	 	sourceSensor = sensor;
		_inputs 	 = new ArrayList();
		_parms			 = new ArrayList();
		// The sensor slot and the first input must name the same sensor; setSourceSensor keeps
		// them in step.
		super.put(SLOT_SENSOR_ID, new VaridType(sensor.getId()));
		getStruct().put(FIELD_CLASS, new VaridType(policyClass.getId()));
		// Input "input" is added first, so it becomes "inp_0", which replaceInput depends on.
		addInput("input", sensor.getId());
	}
	
	public void setSensorIdSlot(String sensorid)
	{
		// The old slot value is removed before the new one is put.
		super.remove(SLOT_SENSOR_ID);
		super.put(SLOT_SENSOR_ID, new VaridType(sensorid));
	}
	
	/**
	 * Leaves the struct empty; setValue fills the inputs and parameters from parsed data.
	 */
	protected NbPolicyBlock()
	{
		_inputs 	 = new ArrayList();
		_parms = new ArrayList();
	}

	public final NbSensor getSourceSensor()
	{
		return sourceSensor;
	}

	public void setSourceSensor(NbSensor source)
	{
		sourceSensor = source;
		remove(SLOT_SENSOR_ID);
		put(SLOT_SENSOR_ID, new VaridType(source.getId()));
		// Also rebuilds the first input, so isInput sees the new sensor.
		replaceInput("input", source.getId());
	}

	public final NbPolicyClass getPolicyClass()
	{
		return currentClass;
	}

	/**
	 * Sets the cached policy class only; neither the struct nor the slot is changed.
	 */
	public void setPolicyClass(NbPolicyClass newClass)
	{
		currentClass = newClass;
	}

	/**
	 * Check if this Policy is an instance of the given policy class
	 */
	public boolean isInstanceOf(NbPolicyClass policyClass)
	{
		StructType struct = (StructType)getValue();
		// Compares against the stored class id, not the cached currentClass.
		return policyClass.getId().equals(struct.getStringValue(FIELD_CLASS));
	}

	public String getPolicyClassId()
	{
		StructType struct = (StructType)getValue();
		return struct.getStringValue(FIELD_CLASS);
	}
	
	/**
	 * Check if this Policy is enabled, or not.
	 */
	public boolean isEnabled()
	{	
		// without a boolean "enabled" parameter the policy counts as enabled
		
		for(int i = 0; i < _parms.size(); i++)
		{
			Parameter parm = (Parameter)_parms.get(i);
			if(parm.getId().equals("enabled"))
			{
				DataType data = parm.getSetting();
				// An "enabled" parameter holding a non-boolean value is skipped, and the search
				// goes on.
				if(data instanceof BoolType)
					return ((BoolType)data).getValue();
			}
		}
		return true;
	}
	
	/**
	 * Check if this Policy is on a schedule.  This will return true if
	 * there is no schedule, and false if the schedule is always off.
	 */
	public boolean isScheduled()
	{
		for(int i = 0; i < _parms.size(); i++)
		{
			Parameter parm = (Parameter)_parms.get(i);
			
			if(parm.getId().equals("sched"))
			{
				
				String value = parm.getSetting().getStringValue();
				// Only the first "sched" parameter is used; a string of only spaces and 'F' counts
				// as always off.
				return isScheduled(value);
			}
		}
		return true;
	}
	
	/**
	 * Check if this Policy is triggered by the given Sensor
	 */
	public boolean isInput(NbSensor sensor)
	{
		for(int i = 0; i < _inputs.size(); i++)
		{
			Input input = (Input)_inputs.get(i);
			if(sensor.getId().equals(input.getVariableId()))
				return true;
		}
		return false;
	}
	
	/**
	 * @param id The id of the input ie "input"
	 * @param variableId The id of the sensor or policy
	 */
	public void addInput(String id, String variableId)
	{
		StructType input = new StructType();
		input.put(FIELD_ID, new StringType(id));
		input.put(FIELD_VARIABLE_ID, new VaridType(variableId));
		StructType struct = getStruct();
		// Struct keys are numbered by list size, e.g. a third input becomes "inp_2"; removing
		// entries from the list can make a later key reuse a number already in the struct.
		struct.put("inp_" + _inputs.size(), input);
		_inputs.add(new Input(input));
	}

	public void replaceInput(String id, String variableId)
	{
		StructType struct = getStruct();
		
		// TODO: Make this more generic.  It's always the 1st input, and it's named input.
		struct.remove("inp_0");

		for(int cnt = 0; cnt < _inputs.size(); cnt++)
		{
			Input input = (Input)_inputs.get(cnt);
			if(input.getId().equals(id))
			{
				_inputs.remove(input);
				break;
			}
		}
		// The replacement takes the freed "inp_0" key and the front of the list.
		StructType input = new StructType();
		input.put(FIELD_ID, new StringType(id));
		input.put(FIELD_VARIABLE_ID, new VaridType(variableId));
		struct.put("inp_0", input);
		_inputs.add(0, new Input(input));
	}
	
	public Input getInput(int index)
	{
		return (Input)_inputs.get(index);
	}

	public int getInputSize()
	{
		return _inputs.size();
	}

	public void addParameter(String id, DataType setting)
	{
		StructType parm = new StructType();
		parm.put(FIELD_ID, new StringType(id));
		parm.put(FIELD_SETTING, setting);
		StructType struct = getStruct();
		int n = _parms.size();
		while(struct.keySet().contains("parm_" + n))
			n++;
		struct.put("parm_" + n, parm);
		_parms.add(new Parameter(parm));
	}
	
	public Parameter getParameter(int index)
	{
		return (Parameter)_parms.get(index);
	}

	public Parameter getParameter(String id)
	{
		for(int i = 0; i < _parms.size(); i++)
		{
			Parameter parm = (Parameter)_parms.get(i);
			if(parm.getId().equals(id))
				return parm;
		}
		return null;
	}

	public void removeParameter(String id)
	{
		for(int i = 0; i < _parms.size(); i++)
		{
			Parameter parm = (Parameter)_parms.get(i);
			if(parm.getId().equals(id))
			{
				// Removes the list entry and its "parm_N" entry in the struct.
				StructType struct = getStruct();
				Iterator iter = struct.keySet().iterator();
				while(iter.hasNext())
				{
					String name = (String)iter.next();
					if(struct.get(name) == parm.struct)
					{
						struct.remove(name);
						break;
					}
				}
				_parms.remove(parm);
				return;
			}
		}
		
		// Reached only when no parameter matches; then the id itself is removed as a struct key.
		StructType struct = getStruct();
		struct.remove(id);
		return;
	}

	public int getParameterSize()
	{
		return _parms.size();
	}
	
	private static class Element
	{
		protected StructType struct;
		
		protected Element(StructType struct)
		{
			this.struct = struct;
		}
		
		public String getId()
		{
			return struct.getStringValue(FIELD_ID);
		}
		
		public String toString()
		{
			return getId();
		}
	}

	public static class Input extends Element
	{
		public Input(StructType struct)
		{
			super(struct);
		}
		
		public String getSignalId()
		{
			return struct.getStringValue(FIELD_SIGNAL_ID);
		}

		public String getVariableId()
		{
			return struct.getStringValue(FIELD_VARIABLE_ID);
		}	
	}
	
	public static class Parameter extends Element
	{
		public Parameter(StructType struct)
		{
			super(struct);
		}
		
		public DataType getSetting()
		{
			return struct.get(FIELD_SETTING);
		}
	}
	
	public void setValue(DataType data)
	{
		// The struct is stored first and then indexed; the lists are rebuilt from its entries.
		super.setValue(data);
		_inputs.clear();
		_parms.clear();
		
		StructType struct = (StructType)data;
		Iterator iter = struct.keySet().iterator();
		while(iter.hasNext())
		{
			String name = (String)iter.next();
			if(name.startsWith("inp_"))
				_inputs.add(new Input((StructType)struct.get(name)));
			else
				if(name.startsWith("parm_"))
					_parms.add(new Parameter((StructType)struct.get(name)));
		}
	}
}
