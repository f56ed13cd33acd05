/*
 * Builds an SNMP device-add request from the dialog's model and starts it as a RequestJob,
 * attaching the caller's callback to the job so the completion handler can later find it and
 * report back.
 */
package com.calvator.device.ui.snmp;

import com.apc.isxc.util.Host;
import com.calvator.device.model.snmp.SnmpDeviceAddModel;
import com.calvator.gui.RequestJob;
import com.calvator.widgets.AbstractRequestController;
import com.calvator.widgets.RequestControllerCallback;

import java.awt.Window;

public class SnmpRequestController extends AbstractRequestController {

  // SNMP Requester
  
  public SnmpRequestController(SnmpDeviceAddModel defaultModel) {
    super("snmp.targets.help","/com/calvator/device/ui/snmp/snmp.png",new SnmpDeviceAddUI(defaultModel));
  }

  public void executeRequest(Window window, Host host, Object obj, RequestControllerCallback callback) {
    final SnmpDeviceAddModel device = (SnmpDeviceAddModel) obj;
  
    // Run Request
    CreateSnmpDeviceRequester req = new CreateSnmpDeviceRequester(host,device);
    RequestJob job = new RequestJob(req,window,this);
    // The callback rides on the job, not in a field, so each request keeps its own callback.
    job.setUserObject(callback);
    job.start();
  }
  
  private void handleRequest(RequestJob job, CreateSnmpDeviceRequester req) {
    // Reads back the callback that executeRequest attached to this job.
    RequestControllerCallback cb = (RequestControllerCallback) job.getUserObject();
    cb.executeRequestCallback(this);
  }



}
