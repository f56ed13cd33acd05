/*
 * Requests one sensor by id together with every nbUser variable in a single query, then gives each
 * returned sensor a display label taken from its port. Results feed a three-column table row:
 * display label, label and a rendered history time. setSensor replaces the whole variable set with
 * just the sensor, while setUsers appends to the existing set. Calling setSensor and then setUsers
 * therefore leaves both in the set.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.gui.SensorHistory;
import com.calvator.nls.NLS;
import com.calvator.parser.VariableSet;
import com.calvator.parser.variable.NbUser;
import com.calvator.parser.variable.Variable;
import com.calvator.parser.variable.sensor.NbSensor;

import java.util.List;

public class MassConfigSensorRequester extends MassConfigSetRequester
{
   private String _sensorId;

   public MassConfigSensorRequester(Host host, String sensorId)
   {
      super(host);
      _sensorId = sensorId;
   }

   public NbSensor getSensor()
   {
      return getVariable(NbSensor.class);
   }

   public void setSensor(NbSensor sensor)
   {
      VariableSet newSet = new VariableSet();
      newSet.add(sensor);
      setVariableSet(newSet);
   }

   public List getUsers()
   {
      return getVariableList(NbUser.class);
   }

   public void setUsers(List users)
   {
      // A null list is ignored; otherwise the users are added to the current variable set, which
      // must already exist.
      if(users != null)
      {
         VariableSet set = getVariableSet();
         for(int i = 0; i < users.size(); ++i)
         {
            set.add((Variable)users.get(i));
         }
      }
   }

   public Object getColumnValue(int column, boolean success)
   {
      // A failed request shows empty cells, while a successful one with no sensor shows the
      // "sensor.na" text in every column.
      if(success == false)
         return "";

      NbSensor sensor = getSensor();
      if(sensor == null)
         return NLS.getString("sensor.na");

      switch(column)
      {
      case 0:
         return sensor.getDisplayLabel();
      case 1:
         return sensor.getLabel();
      case 2:
      {
         // Column 2 renders the sensor's history time through SensorHistory.
         SensorHistory sensHist = new SensorHistory(sensor.getHistoryTime());
         return sensHist.toString();
      }
      }

      // Any column outside 0 to 2 yields null.
      return null;
   }

   public Class getColumnClass(int column)
   {
      return CenteredString.class;
   }

   public int getVisibleColumnCount()
   {
      return 3;
   }

   protected String getXMLQuery()
   {
      // Following nbPortID brings the sensor's port variable into the same result, which getPort
      // needs to find the label.
      return( "<variable-query>"+
                "<result-filter>"+
               		"<incmeta slotid=\"nbPortID\" follow-slot=\"yes\"/>"+
                  "<incmeta/>"+
                "</result-filter>"+
                "<id-query varid=\""+_sensorId+"\"/>"+
                "<type-class-query class=\"nbUser\"/>"+
             "</variable-query>");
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
      // Sensors are relabelled only after a successful query; a failure leaves the set untouched.
      super.run();
      if(isSuccess())
      {
         VariableSet set = getVariableSet();
         for(int i = 0; i < set.getVariableSize(); ++i)
         {
            Variable var = set.getVariable(i);
            if(var instanceof NbSensor)
            {
               NbSensor sensor = (NbSensor)var;
               sensor.setDisplayLabel(getPort(sensor.getPortId()));
            }
         }
      }
   }
}
