/*
 * Opens the configuration editor for an enclosure (pod). actionPerformed sends the enclosure id in
 * a background request that also follows the enclosure's folder slot. requestFinished then chooses
 * an edit panel from the folder's capabilities, selects the enclosure in it, and shows it in a
 * VariableEditDialog parented to the frame of the event's source component. That component is kept
 * in a field between the two calls. Only an admin user of the current bot can use the action.
 */
package com.calvator.plugins.av;

import com.apc.isxc.util.Host;
import com.calvator.gui.RequesterErrorHandler;
import com.calvator.gui.RequesterWorker;
import com.calvator.gui.VariableEditDialog;
import com.calvator.gui.VariableEditPanel;
import com.calvator.gui.av.AVBotz;
import com.calvator.gui.av.AVPluginAction;
import com.calvator.gui.av.AVUser;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbEncFolder;
import com.calvator.parser.variable.NbEnclosure;
import com.calvator.request.Requester;
import com.calvator.request.VariableSetRequester;
import com.calvator.widgets.GuiUtils;

import java.awt.Component;
import java.awt.event.ActionEvent;

/**
 * Allows editing of a CalvaTor Pro enclosure.
 */
public class ConfigurePodAction
    extends AVPluginAction
    implements RequesterWorker.Listener
{
    /**
     * Set by actionPerformed and cleared at the end of requestFinished, whether or not the request
     * failed.
     */
    private Component _component;

    public ConfigurePodAction() {
        super(NLS.getString("av.pod.config"));
    }

    public void actionPerformed(ActionEvent ev) {
        _component = (Component) ev.getSource();

        NbEnclosure enc = getEnclosure();
        Requester req = new PodRequester(getHost(), enc.getId());
        new RequesterWorker(_component, req, this).start();
    }

    public void requestFinished(Requester setReq, Throwable exception) {
        PodRequester req = (PodRequester) setReq;
        // Stays null when the request fails, and in that case no dialog is built.
        VariableEditPanel panel = null;
        if (! RequesterErrorHandler.error(req, exception)) {
            NbEnclosure enc = req.getVariable(NbEnclosure.class);
            NbEncFolder folder = req.getVariable(NbEncFolder.class);
            // The folder arrives through the followed nbEncFolderID slot of the query, so it can
            // be missing from the result.
            if (folder == null) {
                // no enclosure folder returned: use a default one for the enclosure type
                if (enc.isOwl()) {
                    folder = NbEncFolder.createOwlFolder();
                } else {
                    folder = NbEncFolder.createHawkFolder();
                }
            }

            // The checks run in this order, so a folder that reports both a camera and SNMP gets
            // the camera panel, and SNMP wins over IPMI. The sensor panel is the fallback when
            // none of them applies.
            if (folder.hasCamera()) {
                CameraPodEditPanel podPanel = new
                    CameraPodEditPanel(getHost(), folder);
                // Each branch gives its panel the enclosure id so the panel opens with this
                // enclosure selected.
                podPanel.setSelectedEnclosure(enc.getId());
                panel = podPanel;

            } else if (folder.hasSNMP()) {
                CrawlersPodEditPanel podPanel = new
                    CrawlersPodEditPanel(getHost(), folder);
                podPanel.setSelectedEnclosure(enc.getId());
                panel = podPanel;

            } else if (folder.hasIPMI()) {
                IPMIPodEditPanel podPanel = new
                    IPMIPodEditPanel(getHost(), folder);
                podPanel.setSelectedEnclosure(enc.getId());
                panel = podPanel;

            } else {
                SensorPodEditPanel podPanel = new
                    SensorPodEditPanel(getHost(), folder);
                podPanel.setSelectedEnclosure(enc.getId());
                panel = podPanel;
            }
            // The owner frame is found from the component stored in actionPerformed, so this runs
            // before that field is cleared.
            VariableEditDialog dialog = new VariableEditDialog(GuiUtils
                .findParentFrame(_component), panel);

            dialog.setVisible(true);
        }
        _component = null;
    }

    /**
     * False if there is no bot, no user, or a user who is not an admin.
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

        /**
         * Id of the enclosure to fetch; it is inserted unchanged into the varid attribute of the
         * query.
         */
        private String _encId;

        public PodRequester(Host host, String encId) {

            super(host);
            _encId = encId;
        }

        protected String getXMLQuery() {

            // fetches the enclosure and follows its folder slot
            return "<variable-query>" +
                     "<result-filter>" +
                       "<incmeta slotid=\"nbEncFolderID\" follow-slot=\"yes\"/>" +
                     "</result-filter>" +
                     "<id-query varid=\"" + _encId + "\"/>" +
                   "</variable-query>";
        }
    }
}
