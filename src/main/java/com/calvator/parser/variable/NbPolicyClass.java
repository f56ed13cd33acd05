/*
 * Holds a policy class definition as a struct, with two cached lists over it: inputs from keys
 * starting with "inp_" and parameters from keys starting with "parm_". setValue stores the struct
 * and rebuilds both lists, so the lists stay empty until it runs. The index and size accessors
 * read only these lists. Inputs carry an optional class requirement that isInputCompatible matches
 * against a class path. Parameters carry the number from their key for sorting, plus the type,
 * default, limits, units and enum choices a caller needs to edit a setting.
 */
package com.calvator.parser.variable;

import com.calvator.parser.datatype.BoolType;
import com.calvator.parser.datatype.DataType;
import com.calvator.parser.datatype.NlsStringListType;
import com.calvator.parser.datatype.StructType;

import java.util.ArrayList;
import java.util.Iterator;

public class NbPolicyClass extends Variable
{
	private final static String FIELD_ADVANCED = "advanced";
	private final static String FIELD_CLASS_REQ = "class_req";	
	private final static String FIELD_DEFAULT = "default";	
	private final static String FIELD_ID     = "id";
	private final static String FIELD_LABEL  = "label";
	private final static String FIELD_SUBTYPE= "subtype";
	private final static String FIELD_TYPE   = "type";
	private final static String FIELD_INVISIBLE   = "invisible";

	private final static String FIELD_ENUM   = "enum";	
	private final static String FIELD_MAX_FROM_PARM = "max_from_parm";
	private final static String FIELD_MAX_VAL   = "max_val";
	private final static String FIELD_MIN_FROM_PARM = "min_from_parm";
	private final static String FIELD_MIN_VAL   = "min_val";
	private final static String FIELD_RANGE_FROM_INPUT = "range_from_input";
	private final static String FIELD_UNITS   = "units";
	private final static String FIELD_VAL_INC = "val_inc";

	private ArrayList _inputs = new ArrayList();
	private ArrayList _parms = new ArrayList();
	
	protected NbPolicyClass()
	{
		super();
	}
	
	/**
	 * Returns true as soon as one input has no class requirement, or has one that appears anywhere
	 * in the variable's class path. For example, a requirement "Sensor" matches the path
	 * "/nbSensor", because indexOf does a case-sensitive substring search. With no inputs the
	 * result is false.
	 */
	public boolean isInputCompatible(Variable var)
	{
		String classpath = var.getClassPath();
		for(int i = 0; i < _inputs.size(); i++)
		{
			Input input = (Input)_inputs.get(i);
			String classReq = input.getClassRequirement();
			if(classReq == null || classpath.indexOf(classReq) != -1)
				return true;
		}
		return false;
	}
	
	/**
	 * Same test as above, run against a caller-supplied string instead of a variable's class path.
	 */
	public boolean isInputCompatible(String classPathComponent)
	{
		for(int i = 0; i < _inputs.size(); i++)
		{
			Input input = (Input)_inputs.get(i);
			String classReq = input.getClassRequirement();
			if(classReq == null || classPathComponent.indexOf(classReq) != -1)
				return true;
		}
		return false;
	}
	
	public Input getInput(int index)
	{
		return (Input)_inputs.get(index);
	}

	public int getInputSize()
	{
		return _inputs.size();
	}

	public Parameter getParameter(int index)
	{
		return (Parameter)_parms.get(index);
	}

	public int getParameterSize()
	{
		return _parms.size();
	}
	
	/**
	 * Only the cached list changes; the class struct keeps its "parm_" entry, so a later setValue
	 * with that struct brings the parameter back.
	 */
	public void removeParameter(String parmId)
	{
		for(int cnt = 0; cnt < _parms.size(); cnt++)
		{
			Parameter parm = (Parameter)_parms.get(cnt);
			if(parm.getId().equals(parmId))
				_parms.remove(parm);	
		}
	}

	private static class Element
	{
		protected StructType struct;
		
		protected Element(StructType data)
		{
			struct = data;
		}
		
		public String getId()
		{
			return struct.getStringValue(FIELD_ID);
		}

		public String getType()
		{
			return struct.getStringValue(FIELD_TYPE);
		}
		
		public String getLabel()
		{
			return struct.getStringValue(FIELD_LABEL);
		}
		
		public String toString()
		{
			return getLabel();
		}
	}
	
	public static class Input extends Element
	{
		public Input(StructType Struct)
		{
			super(Struct);
		}
		
		public String getClassRequirement()
		{
			return struct.getStringValue(FIELD_CLASS_REQ);
		}

	}

	public static class Parameter extends Element implements Comparable<Parameter>
	{
        /**
         * Number taken from the "parm_N" key in setValue, and the only key compareTo uses.
         */
        private int numId;
        
		public Parameter(StructType struct, int num_id)
		{
			super(struct);
            numId = num_id;
		}
        
        public int getNumId()
        {
            return numId;
        }
        
        public String getSubType()
        {
            return struct.getStringValue(FIELD_SUBTYPE);
        }
        
        public boolean isAdvanced()
        {
            return struct.getBoolean(FIELD_ADVANCED);
        }
        
        public boolean isInVisible()
        {
			// An absent "invisible" field means visible; a present field that is not a BoolType
			// fails the cast.
			BoolType data = (BoolType)struct.get(FIELD_INVISIBLE);
			if(data != null)
				return data.getValue();
			return false;
		}
		
        public DataType getDefault()
        {
            return struct.get(FIELD_DEFAULT);
        }
        
        public Number getMinimum()
        {
            return struct.getNumber(FIELD_MIN_VAL);
        }
        
        public Number getMaximum()
        {
            return struct.getNumber(FIELD_MAX_VAL);
        }
        
        public Number getValueIncrement()
        {
            return struct.getNumber(FIELD_VAL_INC);
        }
        
        public String getRangeFromInput()
        {
            return struct.getStringValue(FIELD_RANGE_FROM_INPUT);
        }
        
        public String getMinimumFromParameter()
        {
            return struct.getStringValue(FIELD_MIN_FROM_PARM);
        }
        
        public String getMaximumFromParameter()
        {
            return struct.getStringValue(FIELD_MAX_FROM_PARM);
        }
        
        /**
         * Returns null when the parameter has no "enum" field, so callers must test before using
         * the array.
         */
        public String[] getEnum()
        {
            NlsStringListType list = (NlsStringListType)struct.get(FIELD_ENUM);
            if(list != null)
                return list.toStringArray();
            return null;
        }
        
        /**
         * Orders numerically by numId, so "parm_2" sorts before "parm_10", although the key
         * strings compare the other way.
         */
        public int compareTo(Parameter aThat)
        {
            if(this.getNumId() < aThat.getNumId())
            {
                return -1;
            }
            else if(this.getNumId() > aThat.getNumId())
            {
                return 1;
            }
            return 0;
        }
        
        /**
         * @return the units id stored in this parameter
         */
        public String getUnitsId()
        {
            return struct.getStringValue(FIELD_UNITS);
        }
	}

	/**
	 * The struct is stored first, then both lists are cleared and refilled in the key set's
	 * iteration order. That order need not follow the numbers, so sort the parameters with
	 * compareTo to get key order.
	 */
	public void setValue(DataType data)
	{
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
				{
                    // For "parm_12" the split yields "" and "12", giving 12. A suffix that is not
                    // an integer throws NumberFormatException after the struct is already stored,
                    // leaving the lists partly filled.
                    int id_num = Integer.parseInt(name.split("parm_")[1]);
					_parms.add(new Parameter((StructType)struct.get(name), id_num));
				}
		}			
	}
}
