/*
 * Fetches the policy blocks tied to one sensor through the inherited request machinery and, until
 * units and policy are marked known, also every unit definition. run() tries a direct request
 * unless the host is post-only, and retries once in non-direct mode if that fails. On success it
 * rebuilds the units map and gives each returned sensor a display label taken from its port. While
 * units and policy are still unknown, it also runs a PolicyParameterRequester to fill a per-class
 * parameter map. After haveUnitsAndPolicy() the query drops units and the cached maps are
 * released; the per-block pending flags are kept apart from all of this.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.parser.VariableSet;
import com.calvator.parser.variable.NbDINPort;
import com.calvator.parser.variable.NbPolicyBlock;
import com.calvator.parser.variable.NbPolicyClass;
import com.calvator.parser.variable.NbUnits;
import com.calvator.parser.variable.Variable;
import com.calvator.parser.variable.sensor.NbSensor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MassConfigPolicyBlockRequester extends MassConfigSetRequester
{
   private ArrayList _policyClasses;    //All the policy classes that apply to all the sensors we are querying.
   private String _sensorId;
   private String _myPolicyBlockId;

   private HashMap _units;
   private HashMap _policyClassBasedParms; //All the channel parameters available for all the sensors we are querying.
   /**
    * Maps a policy block id to a Boolean pending flag; an id never set reads as not pending.
    */
   private HashMap _jobPending;
   private boolean _haveUnitsAndPolicy;     //Once set, units and policy parameters are no longer queried.

   public MassConfigPolicyBlockRequester(Host host, String sensorId, boolean isHawk, ArrayList policyClasses)
   {
      super(host);
      _sensorId = sensorId;
      _units = new HashMap();
      _policyClassBasedParms = new HashMap();
      _jobPending = new HashMap();
      _policyClasses = policyClasses;
      _haveUnitsAndPolicy = false;
   }

   /**
    * After this call the nbUnits sub-query is dropped, and getUnits and getPolicyParms return null
    * for good, because run only recreates those maps while this flag is unset.
    */
   public void haveUnitsAndPolicy()
   {
      _haveUnitsAndPolicy = true;
      _policyClassBasedParms = null;
      _policyClasses = null;
      _units = null;
   }

   public Class getColumnClass(int column)
   {
      return CenteredString.class;
   }

   /**
    * Gathers every NbPolicyBlock of the last result in result order; returns null rather than an
    * empty list when no variable set exists yet.
    */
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
            retval.add(var);
      }
      return retval;
   }

   //Returns the list of parameters available for the given policy class.
   public List getParmsForClass(String classId)
   {
   	// Reads the map field directly, so the map must exist: it is null after haveUnitsAndPolicy or
   	// after a successful run that returned no sensor.
   	return (List)_policyClassBasedParms.get(classId);
   }

   /**
    * Takes the first variable of any type whose id matches and casts it, so a matching variable
    * that is not an NbSensor throws ClassCastException.
    */
   public NbSensor getSensorForId(String id)
   {
      VariableSet vars = getVariableSet();
      if(vars == null)
         return null;
      for(int cnt = 0; cnt < vars.getVariableSize(); ++cnt)
      {
         Variable var = vars.getVariable(cnt);
         if(var.getId().equals(id))
            return (NbSensor)var;
      }
      return null;
   }

   /**
    * Same first-id-match search as getSensorForId, but the cast is to NbDINPort.
    */
   public NbDINPort getPortForId(String id)
   {
      VariableSet vars = getVariableSet();
      if(vars == null)
         return null;
      for(int cnt = 0; cnt < vars.getVariableSize(); ++cnt)
      {
         Variable var = vars.getVariable(cnt);
         if(var.getId().equals(id))
            return (NbDINPort)var;
      }

      return null;
   }
   
   public int getVisibleColumnCount()
   {
      return 0;
   }

   protected String getXMLQuery()
   {
      // Both branches ask for policy blocks whose nbSensorID metadata equals the sensor id, with
      // the port and sensor metadata followed; only the branch used before units are known adds a
      // query for all nbUnits variables.
      if(_haveUnitsAndPolicy)
         return( "<variable-query>"+
         "<result-filter>"+
         	"<incmeta slotid=\"nbPortID\" follow-slot=\"yes\"/>"+
         	"<incmeta slotid=\"nbSensorID\" follow-slot=\"yes\"/>"+
            "<incmeta/>"+
         "</result-filter>"+
         "<type-class-query class=\"nbPolicyBlock\">"+
            "<metadata slotid=\"nbSensorID\">"+
         		"<varid-val>"+_sensorId+"</varid-val>"+
            "</metadata>"+
         "</type-class-query>"+
      "</variable-query>");
      else
         return( "<variable-query>"+
            "<result-filter>"+
            	"<incmeta slotid=\"nbPortID\" follow-slot=\"yes\"/>"+
            	"<incmeta slotid=\"nbSensorID\" follow-slot=\"yes\"/>"+
               "<incmeta/>"+
            "</result-filter>"+
            "<type-class-query class=\"nbPolicyBlock\">"+
               "<metadata slotid=\"nbSensorID\">"+
            		"<varid-val>"+_sensorId+"</varid-val>"+
               "</metadata>"+
            "</type-class-query>"+
            "<type-class-query class=\"nbUnits\"/>"+
          "</variable-query>");
   }

	/**
	 * Linear search of the current result for the variable whose id equals portId, returning its
	 * label or null; it expects a variable set to be present.
	 */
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
      // Post-only hosts skip the direct attempt. Other hosts get exactly one retry with runDirect
      // false after a failed direct run, and isSuccess then reports the retry.
      boolean runDirect = !getHost().isPostOnly();
      setRunDirect(runDirect);
      super.run();
      if(isSuccess() == false && runDirect)
      {
         setRunDirect(false);
         super.run();
      }   	
   	
      if(isSuccess())
      {
         boolean haveSensor = false;
         
         //Units are only queried until units/policy are marked as known. So only clear units if we got them.
         if(!_haveUnitsAndPolicy)
         {
            // The maps can be null here after an earlier run found no sensor; both are recreated
            // together so units and parameters are always present or absent as a pair.
            if(_units == null)
            {
               _units = new HashMap();
               _policyClassBasedParms = new HashMap();
            }
            _units.clear();
         }

         VariableSet set = getVariableSet();
         for(int cnt = 0; cnt < set.getVariableSize(); ++cnt)
         {
            Variable var = set.getVariable(cnt);
            if(var instanceof NbUnits)
               _units.put(var.getId(), var);
            else if(var instanceof NbSensor)
            {
               NbSensor sensor = (NbSensor)var;
               // The label comes from the port variable whose id equals the sensor's port id, or
               // is null if that port was not in the result.
               sensor.setDisplayLabel(getPort(sensor.getPortId()));
               haveSensor = true;
            }
         }
         
         //Only get params if we have a sensor; otherwise set things null.
         if(haveSensor)
         {
            if(!_haveUnitsAndPolicy)
            {
               // Runs synchronously on the same host, over an iterator of every policy class given
               // to the constructor.
               PolicyParameterRequester innerJob = new PolicyParameterRequester(getHost(), _policyClasses.iterator());
               innerJob.run();
               
               if(innerJob.isSuccess())
               {
   		         for(int cnt = 0; cnt < _policyClasses.size(); ++cnt)
   		         {
   		            NbPolicyClass policyClass = (NbPolicyClass)_policyClasses.get(cnt);
   	               // Each policy class key gets the same list, the whole variable list of the
   	               // parameter query, not a per-class subset; with classes A and B, both keys map
   	               // to one list.
   	               _policyClassBasedParms.put(policyClass.getId(), innerJob.getVariableSet().getVariables());
   		         }
               }
            }
         }
         else
         {
            // With no sensor the maps become null; a later run that still queries units recreates
            // them.
            _units = null;
            _policyClassBasedParms = null;

            //Set report results to false since there is no sensor data to report.
            setReportResults(false);
         }
      }
   }

   public String getPolicyBlockId() { return _myPolicyBlockId; }
   public void setPolicyBlockId(String string) 
   { 
      _myPolicyBlockId = string;
      // The block id also becomes the request key, so selecting another block changes the key too.
      setRequestKey(_myPolicyBlockId);
   }

   public void setJobPending(String blockId, boolean pending)
   {
      // A repeated call for the same block overwrites its earlier flag.
      _jobPending.put(blockId, Boolean.valueOf(pending));
   }
   	
   public boolean isJobPending(String blockId) 
   {
      boolean pending = false;
      Boolean temp = (Boolean)_jobPending.get(blockId);
      if(temp != null)
         pending = temp.booleanValue();
      return pending; 
   }

   public Object getColumnValue(int column, boolean success)
   {
      return null;
   }

   public HashMap getUnits()
   {
      return _units;
   }

   public HashMap getPolicyParms()
   {
      return _policyClassBasedParms;
   }
}
