package com.calvator.plugins.av;

import antlr.collections.impl.Vector;

import com.calvator.event.EventChannel;
import com.calvator.gui.RequesterWorker;
import com.calvator.gui.Sensor;
import com.calvator.gui.av.AVPluginAction;
import com.calvator.gui.av.ForceSensorUpdateEvent;
import com.calvator.nls.NLS;
import com.calvator.parser.datatype.UInt32Type;
import com.calvator.parser.variable.Variable;
import com.calvator.parser.variable.sensor.NbSensor;
import com.calvator.request.RelayOutValSetWriteRequester;
import com.calvator.request.Requester;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.GuiUtils;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.List;

/**
 * <code>SetGroupValueAction</code> is an action that sets the value of relay out sensors that are
 * in the current browser column.
 */
public class SetGroupValueAction extends AVPluginAction 
	implements RequesterWorker.Listener 
{
	Vector _list = null;

    /**
     * Constructor.
     */
    public SetGroupValueAction() {
        super("Unknown state");
    }


    public void actionPerformed(ActionEvent ev) {

    	List list = getSensors();
    	if (list != null) {
    		// The first sensor decides the target state and the prompt for the whole column.
    		Sensor sensor = (Sensor) list.get(0);
    		
    		Variable var = getActionVariable();
    		if (sensor != null && var != null) {
    			// Get the relay out sensor
                if (!sensor.getNbSensor().isRelayOutSensor()) {
                    // Should never happen
                    return;
                }
                int ask = 1;
    			int val = 0;
    			String[] en = sensor.getNbSensor().getEnum();
    			String prompt = null;
    			
    			boolean switchOn = false;
    			//
    			// If the relayout port is a switch, ie Hawk, then pick the value that
    			// is the opposite based on the current state of the port.
    			//
    			if (sensor.getNbSensor().isRelayOutSwitch()) {
    				val = ((UInt32Type) sensor.getNbSensor().getValue()).intValue();
    			}

    			//
    			// if it is a switch
    			//
    			if ( val == 0 ) {
    				switchOn = true;
    				prompt = NLS.getString("av.sensor.setvalue.msg", 
    						var.getDisplayLabel(), en[1]);
    				
    			} else if ( val == 1 ) {
    				switchOn = false;
    				prompt = NLS.getString("av.sensor.setvalue.msg", 
    						var.getDisplayLabel(), en[0]);    				
    			}
    			
    			StringBuffer sb = new StringBuffer();
    			Component src = (Component) ev.getSource();
				
                //
                // Set the new state on each sensor and queue it for writing.
                //
                _list = new Vector();                
                for (int i=0; i < list.size(); i++) {
                	sensor = (Sensor) list.get(i);
					NbSensor nbSensor = sensor.getNbSensor();
					
					//
					// if it is a switch
					//
					if (nbSensor.isRelayOutSwitch() ) {
						nbSensor.setSwitchState(switchOn);
						
						if ( sb.length() > 0 ) {
							sb.append(",");
						}
						
						sb.append(nbSensor.getDisplayLabel());
					//
					// If this is a button, then push it.
					//
					} else {
						nbSensor.pressButton();
					}
					_list.appendElement(nbSensor);

                }

 				// Uses the last sensor from the loop to decide whether to ask the user.
 				if (sensor.getNbSensor().isPromptOnValSet()) {
                    ask = AlertDialog.ask(GuiUtils.getActiveWindow(), prompt + "\n" + sb);

                }

                // The first sensor is written now and the rest stay in _list; each successful
                // reply in requestFinished sends the next, so writes are strictly sequential.
                if (_list.size() > 0 && ask == AlertDialog.YES_OPTION ) {
                    NbSensor s = (NbSensor) _list.elementAt(0);
                    Vector v   = new Vector();
                    for (int i=1; i < _list.size(); i++) {
                        v.appendElement(_list.elementAt(i));
                    }

                    _list = v;

                    Requester req = new RelayOutValSetWriteRequester(getHost(), s);
                    (new RequesterWorker(src, req, this)).start();
                }
            }
        }
    }


    public void requestFinished(Requester req, Throwable exception) {
        
        RelayOutValSetWriteRequester write = (RelayOutValSetWriteRequester) req;

        if (write.isSuccess()) {
            // Force the user to see the update after a short delay.
            Runnable r = new Runnable() {
                public void run() {
                    try {
                        // Waits 300 ms on a separate thread before asking for a sensor refresh, so
                        // the reply handler is not blocked.
                        Thread.sleep(300);
                    } catch (InterruptedException e) {

                    }
                    EventChannel.getInstance().send(new ForceSensorUpdateEvent(getHost()));
                }
            };
            new Thread(r).start();

            // Pops the next queued sensor; a failed write stops the chain and leaves the rest
            // unsent.
            if (_list != null && _list.size() > 0) {
                NbSensor sensor = (NbSensor) _list.elementAt(0);
                Vector v   = new Vector();
                for (int i=1; i < _list.size(); i++) {
                    v.appendElement(_list.elementAt(i));
                }
                _list = v;

                Requester newreq = new RelayOutValSetWriteRequester(getHost(), sensor);
                (new RequesterWorker(newreq, this)).start();
            }
        }
        else {
            error(NLS.getString("av.pod.changeLabel.error"), exception);
        }
    }


    /**
     * For this column to take an action on this sensor it must be a relay out 
     * sensor with at least two enums.  If these criteria match, set the name
     * of the action to the opposite of the current enum's value.
     */
    public boolean isAvailable() {

        boolean rc = false;
		boolean isSwitch = false;
    	List list = getSensors();
    	if (list != null) {
    		Sensor sensor = (Sensor) list.get(0);
    		Variable var = getActionVariable();
    		if (sensor != null && var != null) {
    			// Get the relay out sensor
    			rc = sensor.getNbSensor().isRelayOutSensor();
	    		// Only relay outputs with a UInt32 value qualify; a value above 1 or fewer than
	    		// two enum entries makes the action unavailable.
	    		if ( rc && sensor.getNbSensor().getValue() instanceof UInt32Type) {
	    			int val = 0;
					//
					// If the relayout port is a switch, ie Hawk, then pick the value that
					// is the opposite based on the current state of the port.
					//
					isSwitch = sensor.getNbSensor().isRelayOutSwitch();
					if (isSwitch) {
						val = ((UInt32Type) sensor.getNbSensor().getValue()).intValue();
					}
	
	    			String[] en = sensor.getNbSensor().getEnum();
	    			if (val > 1 || en.length <= 1) {
	    				rc = false;
	    				
	    			} else {
		    			//
		    			// if it is a switch
		    			//
		    			if ( val == 0 ) {
	    					// The action is named after the opposite state: current 0 shows en[1],
	    					// current 1 shows en[0].
	    					this.putValue("Name", NLS.getString("av.sensor.setvalue.switch",
	    							var.getDisplayLabel(), en[1]));
		    				
		    			} else if ( val == 1 ) {
	    					this.putValue("Name", NLS.getString("av.sensor.setvalue.switch",
	    							var.getDisplayLabel(), en[0]));

		    			}
	    			}
	    		}
    		}
    	}
    	return rc;
    }
}
