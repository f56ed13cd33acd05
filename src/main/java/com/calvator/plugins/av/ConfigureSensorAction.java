/*
 * Opens the sensor list editor for the enclosure that holds the action's sensor. actionPerformed
 * requests that enclosure by the id stored on the sensor, and also asks for its folder, label and
 * product data metadata. requestFinished falls back to a default folder when none came back, then
 * shows a SensorListEditDialog on the application frame with the sensor preselected. No source
 * component is kept, because the dialog's owner is the application's main frame.
 */
package com.calvator.plugins.av;

import com.apc.isxc.util.Host;
import com.calvator.gui.RequesterErrorHandler;
import com.calvator.gui.RequesterWorker;
import com.calvator.gui.av.AVApp;
import com.calvator.gui.av.AVBotz;
import com.calvator.gui.av.AVPluginAction;
import com.calvator.gui.av.AVUser;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbEncFolder;
import com.calvator.parser.variable.NbEnclosure;
import com.calvator.request.Requester;
import com.calvator.request.VariableSetRequester;

import java.awt.Component;
import java.awt.event.ActionEvent;

/**
 * Allows editing of a CalvaTor Pro sensor.
 */
public class ConfigureSensorAction
    extends AVPluginAction
    implements RequesterWorker.Listener
{
    public ConfigureSensorAction() {
        super(NLS.getString("av.sensor.config"));
    }

    public void actionPerformed(ActionEvent ev) {
        Component component = (Component) ev.getSource();

        // The enclosure id is read from the sensor's NbSensor rather than from the action's
        // enclosure.
        Requester req = new PodRequester(getHost(), getSensor().getNbSensor()
            .getEnclosureId());
        new RequesterWorker(component, req, this).start();
    }

    public void requestFinished(Requester setReq, Throwable exception) {
        PodRequester req = (PodRequester) setReq;
        if (! RequesterErrorHandler.error(req, exception)) {
            NbEncFolder folder = req.getVariable(NbEncFolder.class);
            NbEnclosure enc = req.getVariable(NbEnclosure.class);
            if (folder == null) {
                // no enclosure folder returned: use a default one for the enclosure type
                if (enc.isOwl()) {
                    folder = NbEncFolder.createOwlFolder();
                }
                else {
                    folder = NbEncFolder.createHawkFolder();
                }
            }
            // Owned by the application's frame, so the event source is not needed here.
            SensorListEditDialog dialog = new SensorListEditDialog(((AVApp) AVApp
                .getInstance()).getAppFrame(), getHost(), folder, enc);
            // getSensor() is read again when the request completes, so the preselected sensor is
            // whatever the action's sensor is at that moment.
            dialog.setSelectedSensor(getSensor().getNbSensor());
            dialog.setVisible(true);
        }
    }

    /**
     * True only for an admin user of an existing bot; a missing bot or user gives false.
     */
    public boolean isAvailable() {
        boolean isAvailable = false;

        AVBotz bot = getBotz();
        if (bot != null) {
            AVUser user = bot.getUser();
            if (user != null && user.isAdmin()) {
                isAvailable = true;
            }
        }

        return isAvailable;
    }


    private static class PodRequester extends VariableSetRequester {

        private String _encId;

        public PodRequester(Host host, String encId) {
            super(host);
            _encId = encId;
        }

        /**
         * Besides following the folder slot, the query asks for the enclosure's nbLabel and
         * nbProductData metadata.
         */
        protected String getXMLQuery() {
            return "<variable-query>"
                     + "<result-filter>"
                         + "<incmeta slotid=\"nbEncFolderID\" follow-slot=\"yes\"/>"
                         + "<incmeta slotid=\"nbLabel\"/>"
                         + "<incmeta slotid=\"nbProductData\"/>"
                     + "</result-filter>"
                     + "<id-query varid=\"" + _encId + "\"/>"
                 + "</variable-query>";
        }
    }
}
