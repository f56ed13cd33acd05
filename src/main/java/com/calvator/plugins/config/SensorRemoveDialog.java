/*
 * Lets the user choose sensor types to delete and, after confirming, deletes them in the
 * background and closes the dialog once the delete succeeds. In single-device mode, confirming
 * also finds every DIN or relay-output port still set to a selected type and passes those ports to
 * the delete request so they are updated along with it. In mass-configuration mode, or with
 * nothing selected, confirming only closes the dialog, and the caller reads the selection.
 */
package com.calvator.plugins.config;

import com.apc.isxc.util.Host;
import com.calvator.gui.RequesterWorker;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbDINPort;
import com.calvator.parser.variable.NbDINSensorType;
import com.calvator.parser.variable.NbPort;
import com.calvator.parser.variable.NbRelayOutPort;
import com.calvator.parser.variable.NbRelayOutType;
import com.calvator.parser.variable.Variable;
import com.calvator.request.Requester;
import com.calvator.request.SensorDeleteRequester;
import com.calvator.widgets.AlertDialog;

import java.awt.Dialog;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class SensorRemoveDialog extends SensorListDialog
    implements RequesterWorker.Listener
{
    private Host _host;
    private NbDINPort[] _dinPorts;
    private NbRelayOutPort[] _relayOutPorts;
    /**
     * When true, ok() does not delete anything itself and only closes the dialog.
     */
    private boolean _isMassConfig;

    public SensorRemoveDialog(
        Dialog owner,
        Host host,
        List contacts,
        NbDINPort[] dinPorts,
        NbRelayOutPort[] relayOutPorts,
        boolean massConfig)
    {
        super(owner, 
        	NLS.getString("config.dry.remove.title"),
            NLS.getString("config.dry.remove.header"),
            contacts,
            false);
            
        _host = host;
        _dinPorts = dinPorts;
        _relayOutPorts = relayOutPorts;
        _isMassConfig = massConfig;
    }
    
    /**
     * The dialog stays open while the delete runs; it closes in requestFinished, and only if the
     * delete succeeded.
     */
    public void ok()
    {
        Variable[] sensors = getSelectedSensors();
        
        if ((sensors == null) || (sensors.length <= 0))
        {
            super.ok();
        }
        else if (! _isMassConfig)
        {
            // Are we removing a type from any ports.
            List portsToUpdate = new ArrayList();
            NbDINSensorType dinType;
            NbRelayOutType relayOutType;
            boolean found = false;
            // A port is added once for each selected type it matches, and the port arrays may be
            // null, in which case there are no ports to update.
            for (int i=0; i<sensors.length; i++)
            {
                if (sensors[i] instanceof NbDINSensorType)
                {
                    dinType = (NbDINSensorType)sensors[i];
                    if (_dinPorts != null)
                        for (int j=0; j<_dinPorts.length; j++)
                        {
                            NbDINPort port = _dinPorts[j];
                            if (port.isType(dinType))
                            {
                                portsToUpdate.add(port);
                                found = true;
                            }
                        }
                }
                else if (sensors[i] instanceof NbRelayOutType)
                {
                    relayOutType = (NbRelayOutType)sensors[i];
                    if (_relayOutPorts != null)
                        for (int j=0; j<_relayOutPorts.length; j++)
                        {
                            NbRelayOutPort port = _relayOutPorts[j];
                            if (port.isType(relayOutType))
                            {
                                portsToUpdate.add(port);
                                found = true;
                            }
                        }
                }
            }
            
            // The extra warning text is shown only when at least one port uses a type being
            // removed.
            String info = found
                ? NLS.getString("config.dry.remove.info")
                : null;
            
            int rc = AlertDialog.remove(this, NLS.getString("config.dry.remove.msg"), info);
            
            // 1 = user confirmed removal
            if (rc == AlertDialog.YES_OPTION)
            {
                // Ports are added to the same delete request, so their updates are sent together
                // with the sensor removal.
                SensorDeleteRequester req = new SensorDeleteRequester(_host, sensors);
                
                for (int i=0; i<portsToUpdate.size(); i++)
                    req.update((NbPort)portsToUpdate.get(i));
                
                (new RequesterWorker(this, req, this)).start();
            }
        }
        else
        {
            super.ok();
        }
    }
    
    /**
     * Called when the background delete ends; on failure the error is logged and the dialog stays
     * open so the user can try again or cancel.
     */
    public void requestFinished(Requester req, Throwable ex)
    {
        SensorDeleteRequester delete = (SensorDeleteRequester)req;

        if (delete.isSuccess())
        {
            super.ok();
        }
        else
        {
            Logger.getLogger(getClass()).error(NLS.getString("config.sensor.error.remove"), ex);
        }
    }

}
