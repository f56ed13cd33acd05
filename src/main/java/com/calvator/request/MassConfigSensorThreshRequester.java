/*
 * Builds one mass-configuration table row for one sensor under one policy class. The constructor
 * derives the columns: sensor id, current reading, then each non-advanced class parameter. The
 * query fetches the sensor's policy blocks and the sensor itself, and run caches that sensor with
 * the units variables in the result. getColumnValue renders each parameter column from the block
 * whose id was given to setPolicyBlockId, so nothing past column 1 shows until that id is set.
 * SortedSensor wraps the reading so that column sorts numerically where the values parse.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.nls.NLS;
import com.calvator.parser.VariableSet;
import com.calvator.parser.datatype.BoolType;
import com.calvator.parser.datatype.DataType;
import com.calvator.parser.datatype.NumberType;
import com.calvator.parser.variable.NbPolicyBlock;
import com.calvator.parser.variable.NbPolicyClass;
import com.calvator.parser.variable.NbUnits;
import com.calvator.parser.variable.Variable;
import com.calvator.parser.variable.sensor.NbSensor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MassConfigSensorThreshRequester extends MassConfigSetRequester
{
   private NbPolicyClass _policyClass;  //Use this when creating policies.
   /**
    * Column headers; their count is the visible column count.
    */
   private String[] _columnNames; // names for the columns

   /**
    * Parallel to the columns from index 2 on: with class parameters hi, lo (advanced) and delay,
    * the columns are id, reading, hi, delay, and this list holds hi and delay.
    */
   private ArrayList _policyIdList;

   // objects
   private NbSensor _sensor; // the sensor, used for the current reading
   private HashMap _units;
   private int _tabNum;
   private List _policyParms;
   private String _sensorId;
   private String _myPolicyBlockId;
   private boolean _converted;

   public MassConfigSensorThreshRequester(Host host, NbPolicyClass policyClass, String sensorId, int tab, boolean isHawk)
   {
      super(host);
      _policyClass = policyClass;
      int parmCount = policyClass.getParameterSize();
      _policyIdList = new ArrayList();
      _units = new HashMap();
      _tabNum = tab;
      _converted = false;
      _sensorId = sensorId;

      ArrayList names = new ArrayList();
      names.add( NLS.getString("massconfig.sensorId"));
      names.add( NLS.getString("massconfig.currentReading"));

      for(int parm = 0; parm < parmCount; parm++)
      {
         NbPolicyClass.Parameter policyParm = policyClass.getParameter(parm);
         if(policyParm.isAdvanced())
            continue;
         names.add(policyParm.getLabel());
         _policyIdList.add(policyParm.getId());
      }

      //Set the names
      _columnNames = new String[names.size()];
      // toArray fills the pre-sized array, so each header keeps its column position.
      _columnNames = (String[])names.toArray(_columnNames);

		// The request key is the sensor id, not a block id.
		setRequestKey(_sensorId);

   }
   
   public Class getColumnClass(int column)
   {
   	// Column 1 gets a comparable wrapper so it sorts by reading; every other column is centred
   	// text.
   	if(column == 1)
   		return SortedSensor.class;
      return CenteredString.class;
   }

   /**
    * A block qualifies only if it belongs to the policy class and its id equals the chosen block
    * id, so this returns null while no id is set, even when matching blocks exist.
    */
   public NbPolicyBlock getPolicyBlock()
   {
      VariableSet vars = getVariableSet();
      if(vars == null)
         return null;
      for(int cnt = 0; cnt < vars.getVariableSize(); ++cnt)
      {
         Variable var = vars.getVariable(cnt);
         if(var instanceof NbPolicyBlock)
         {
            NbPolicyBlock block = (NbPolicyBlock)var;
            if(block.isInstanceOf(_policyClass))
            {
               if(_myPolicyBlockId != null && block.getId().equals(_myPolicyBlockId))          
                  return block;               
            }
         }
      }
      return null;      
   }
   
   public ArrayList getPolicyBlocks()
   {
   	ArrayList retval = new ArrayList();
      VariableSet vars = getVariableSet();
      if(vars == null)
         return null;

      for(int cnt = 0; cnt < vars.getVariableSize(); ++cnt)
      {
         Variable var = vars.getVariable(cnt);
         if(var instanceof NbPolicyBlock)
         {
         	NbPolicyBlock block = (NbPolicyBlock)var;
         	if(block.isInstanceOf(_policyClass))
         		retval.add(var);
         }
      }
      return retval;
   }

   public NbSensor getSensor()
   {
      return _sensor;
   }

   public String getSensorId()
   {
      return _sensorId;
   }
   
   public HashMap getUnits()
   {
      return _units;
   }

   /**
    * Formatting goes through the sensor with the cached units; rateOfChange is passed straight
    * through.
    */
   private String getFormattedValue(NumberType data, boolean rateOfChange)
   {
      return _sensor.getDisplayValue(_units,data,rateOfChange);
   }

   public Object getColumnValue(int column, boolean success)
   {
      if(success == false || _sensor == null)
         return "";

      switch(column)
      {
      case 0:
         return _sensor.getDisplayLabel();
     case 1:
     	   return new SortedSensor(_sensor,_units);
      default:
      {
         // Column c maps to parameter c - 2, so column 2 is the first non-advanced parameter; a
         // column past the list throws IndexOutOfBoundsException.
         String policyId = (String)_policyIdList.get(column - 2);
         if(policyId != null)
         {
         	//Locate the policy
            NbPolicyBlock policy = getPolicyBlock();
         	if(policy == null)
         		return "";
         	
         	NbPolicyClass.Parameter classParm = null;
         	if(_policyClass != null)
         	{
         		//Find the policy parm definition, that is useful to determine what kind of rates are used
         		for(int cnt = 0; cnt < _policyClass.getParameterSize(); ++cnt)
         		{
         			NbPolicyClass.Parameter tempParm = _policyClass.getParameter(cnt);
         			if(tempParm.getId().equals(policyId))
         			{
         				classParm = tempParm;
         				break;
         			}
         		}
         	}
         
         	//Only get the parameter from the enum if it can get its range from input.
         	boolean getParmFromEnum = true;
         	// The enum lookup is turned off only when a class definition was found and it has no
         	// range from input; if no definition matched, the lookup stays on.
         	if(classParm != null && classParm.getRangeFromInput() == null)
         		getParmFromEnum = false;
         	
         	NbPolicyBlock.Parameter parm = policy.getParameter(policyId);
         	if(parm == null)
         		return "";
            // min and max always use unit-aware formatting without rate; incsize and decsize use
            // it with the rate flag; booleans become yes or no; anything else goes through the
            // sensor enum or the raw text.
            if(!parm.getId().equals("min") && !parm.getId().equals("max"))
            {
	         	if(parm.getId().equals("incsize") || parm.getId().equals("decsize"))
         		{
         			// The rate flag is set only when the matched class parameter's subtype is
         			// "rate"; this line needs a class definition for the parameter.
         			boolean rate = "rate".equals(classParm.getSubType());	
         			Object val = getFormattedValue((NumberType)parm.getSetting(), rate);
         			try
         			{
         				// Text that parses as an integer is returned as an Integer, so "15"
         				// becomes 15, while "2.5" stays a String.
         				val = Integer.valueOf((String)val);
         			}
         			catch(NumberFormatException nfe)
         			{
         			}
         			return val;
         		}
         		else if(parm.getSetting() instanceof BoolType)
         		{
         			BoolType val = (BoolType)parm.getSetting();
         			if(val.getValue())
         				return NLS.getString( "generic.yes");
         			else
         				return NLS.getString( "generic.no");
         		}
         	
         		if(_sensor.getEnum() != null && getParmFromEnum)
	         	{
	         		DataType dataval = parm.getSetting();
	         		if(dataval instanceof NumberType)
	         		{
	         			NumberType number = (NumberType)dataval;
	         			// The setting is used as an enum index: 2 with three enum labels gives the
	         			// third label; an index out of range falls through to the raw text.
	         			int indexVal = number.intValue();
	         			String[] enums = _sensor.getEnum();
	         			if((indexVal < enums.length) && (indexVal >= 0))
	         				return enums[indexVal];
	         		}
	         	}

         		//return the threshold value as text.
         		Object val = parm.getSetting().getStringValue();
         		try
         		{
         			val = Integer.valueOf((String)val);
         		}
         		catch(NumberFormatException nfe)
         		{
         		}
				    return val;
            }
         	else
         	{
         		Object val = getFormattedValue((NumberType)parm.getSetting(), false);
         		try
         		{
         			val = Integer.valueOf((String)val);
         		}
         		catch(NumberFormatException nfe)
         		{
         		}
         		return val;
         	}
         }
         // Reached only if the parameter id is null.
         return null;
      }
      }
   }

   /**
    * Get the number of visible columns
    *
    * @return The number of visible columns
    */
   public int getVisibleColumnCount()
   {

      return _columnNames.length;
   }

   protected String getXMLQuery()
   {
      // A policy block and also the sensor since we have no guarantee (due to units control) that our sensor
      // information is current.
      return( "<variable-query>"+
                "<result-filter>"+
               		"<incmeta slotid=\"nbPortID\" follow-slot=\"yes\"/>"+
                  "<incmeta slotid=\"nbUnitsID\" follow-slot=\"yes\"/>"+
                  "<incmeta slotid=\"nbAltUnitsID\" follow-slot=\"yes\"/>"+
                  "<incmeta/>"+
                "</result-filter>"+
                "<type-class-query class=\"nbPolicyBlock\">"+
                   "<metadata slotid=\"nbSensorID\">"+
                  		"<varid-val>"+_sensorId+"</varid-val>"+
                   "</metadata>"+
                "</type-class-query>"+
                "<id-query varid=\""+_sensorId+"\"/>"+
             "</variable-query>");
   }

   public boolean isSuccess()
   {
      return super.isSuccess();
   }

	private String getPort(String portId)
	{
	   VariableSet set = getVariableSet();
	   for(int i=0;i<set.getVariableSize();++i)
	   {
	      Variable var = set.getVariable(i);
	      if(var.getId().equals(portId))
	      {
	         return var.getLabel();
	      }
	   }
		return null;
	}

   public void run()
   {
      super.run();

      if(isSuccess())
      {
         // Units are rebuilt from scratch on each successful run, so units missing from the latest
         // result vanish; if several sensors came back, the last one is kept.
         _units.clear();
         VariableSet set = getVariableSet();
         for(int cnt = 0; cnt < set.getVariableSize(); ++cnt)
         {
            Variable var = set.getVariable(cnt);
            if(var instanceof NbUnits)
               _units.put(var.getId(), var);
            else if(var instanceof NbSensor)
            {
               _sensor = (NbSensor)var;
               _sensor.setDisplayLabel(getPort(_sensor.getPortId()));
            }
         }
      }
   }

   /**
    * Requests with equal hosts where both lack a sensor count as the same; if only one has a
    * sensor, they differ.
    */
   public boolean isSameRequest(MassConfigSetRequester other)
   {
   	boolean retval = false;
   	if(other instanceof MassConfigSensorThreshRequester)
   	{
   		MassConfigSensorThreshRequester req = (MassConfigSensorThreshRequester)other;
   		if(req.getHost().equals(getHost()))
   		{
   			if(_sensor == null && req._sensor == null)
   				return true;
   			// When exactly one of the two sensors is null the requests differ.
   			if(_sensor == null || req._sensor == null)
   				return false;
   			if(_sensor.getId().equals(req._sensor.getId()))
   			{
   				VariableSet vars = getVariableSet();
   				for(int cnt = 0; cnt < vars.getVariableSize(); ++cnt)
   				{
   					Variable var = vars.getVariable(cnt);
   					if(var instanceof NbPolicyBlock)
   					{
   			
   					}
   				}

   			}
   		}
   	}
   	return retval;
   }

   //returns true if this object is expected to contain data for a table row.
   public boolean doesRowExist()
   {
    	// A row exists only with a selected block of this policy class and a sensor present.
    	boolean retval = false;
    	NbPolicyBlock policy = getPolicyBlock();
    	if(policy != null)
    	{
    		retval = policy.isInstanceOf(_policyClass);
    		if(retval && _sensor == null)
    			retval = false;
    	}   	
    	return retval;
   }

   public int getTabNum() { return _tabNum; }
   public List getPolicyParms() { return _policyParms; }
   public boolean didConvert() { return _converted; }

   public void setPolicyParms(List parms) { _policyParms = parms; }
	public String getPolicyBlockId() { return _myPolicyBlockId; }
	public void setPolicyBlockId(String string) { _myPolicyBlockId = string; }
	/**
	 * Sets the cached sensor directly, outside of run.
	 */
	public void setSensor(NbSensor sensor) { _sensor = sensor; }
	/**
	 * Replaces the entire variable set with this one block, so getPolicyBlock and getPolicyBlocks
	 * then see only it.
	 */
	public void setPolicyBlock(NbPolicyBlock block)
	{
	   VariableSet vars = new VariableSet();
	   vars.add(block);
	   setVariableSet(vars);
	}

	public void setUnits(HashMap map)
	{
		_units =  map;
	}

	/**
	 * SortedSensor
	 *
	 * Implements the comparable interface so the current reading column can be sorted by sensor value.
	 *
	 */
	static class SortedSensor implements Comparable
	{
		private NbSensor _sensor;
		private HashMap _units;

		public SortedSensor(NbSensor sensor, HashMap units)
		{
			_sensor = sensor;
			_units = units;
		}

      /**
       * Any object that is not a SortedSensor sorts first. When both readings are NumberType,
       * values are compared as longs, or else as doubles, so "9" sorts before "10". If either is
       * not numeric, or neither parse works, the display strings are compared as text, each side
       * using its own units.
       */
      public int compareTo(Object o)
      {

      	if(! (o instanceof SortedSensor)) return -1;
      	
         SortedSensor other = (SortedSensor)o;

         //We have NumberType's, try and parse the String as either a Long or a Double
         String thisVal = null;
         String otherVal = null;
         if(_sensor.getValue() instanceof NumberType && other._sensor.getValue() instanceof NumberType )
         {
            thisVal = _sensor.getStringValue();
            otherVal = other._sensor.getStringValue();
         	if (thisVal != null && otherVal != null)
         	{
         		try
         		{
                Long thisLong = Long.valueOf(thisVal);
                Long otherLong = Long.valueOf(otherVal);
         			return thisLong.compareTo(otherLong);
         		}
         		catch(NumberFormatException nfe)
         		{
                try
                {
                  Double thisDouble = Double.valueOf(thisVal);
                  Double otherDouble = Double.valueOf(otherVal);
         			   return thisDouble.compareTo(otherDouble);
         		   }
         		   catch(NumberFormatException nfe2)
         		   {
         		   }
         		}
         	}
         }

         //Use the more 'normalized' display value.
         thisVal = _sensor.getDisplayValue(_units);
         otherVal = other._sensor.getDisplayValue(other._units);
         return thisVal.compareTo(otherVal);
      }
   		
   	/**
   	 * Equality compares display strings, whereas compareTo may compare parsed numbers, so the two
   	 * do not always agree.
   	 */
   	public boolean equals(Object o)
   	{
      	if(! (o instanceof SortedSensor)) return false;
      	SortedSensor other = (SortedSensor)o;
            
         String thisVal = _sensor.getDisplayValue(_units);
         String otherVal = other._sensor.getDisplayValue(other._units);
      	return thisVal.equals(otherVal);
   	}
   	public String toString()
   	{
   		return _sensor.getDisplayValue(_units);
   	}
	}
}
