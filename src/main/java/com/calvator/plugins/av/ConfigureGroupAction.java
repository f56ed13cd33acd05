/*
 * Opens an editor for an output group. actionPerformed sends the action variable's id in a
 * background request, and requestFinished uses the returned group and its sensors to fill a
 * GroupEditPanel, shown in a VariableEditDialog. The source component of the triggering event is
 * kept in a field between these two calls so the dialog can be parented to that component's frame.
 * Only an admin user of the current bot can use the action.
 */
package com.calvator.plugins.av;

import com.apc.isxc.util.Host;
import com.jgoodies.forms.factories.Borders;
import com.calvator.gui.RequesterErrorHandler;
import com.calvator.gui.RequesterWorker;
import com.calvator.gui.VariableEditDialog;
import com.calvator.gui.av.AVBotz;
import com.calvator.gui.av.AVPluginAction;
import com.calvator.gui.av.AVUser;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbSensorSet_Group;
import com.calvator.parser.variable.Variable;
import com.calvator.parser.variable.sensor.NbSensor;
import com.calvator.plugins.config.GroupEditPanel;
import com.calvator.request.Requester;
import com.calvator.request.VariableSetRequester;
import com.calvator.widgets.GuiUtils;

import java.awt.Component;
import java.awt.event.ActionEvent;

/**
 * Allows editing of a CalvaTor Pro output group.
 */
public class ConfigureGroupAction
    extends AVPluginAction
    implements RequesterWorker.Listener
{
    /**
     * Source of the last action event; actionPerformed sets it, and requestFinished uses it to
     * find the dialog's parent frame and then resets it to null.
     */
    private Component _component;

    public ConfigureGroupAction() {
        super(NLS.getString("av.enclosure.groups.config"));
    }

    public void actionPerformed(ActionEvent ev) {
        _component = (Component) ev.getSource();

        Variable var = getActionVariable();
        // The request is built from the variable id only; this action is passed as the listener,
        // so requestFinished receives this same GroupRequester back.
        Requester req = new GroupRequester(getHost(), var.getId());
        new RequesterWorker(_component, req, this).start();
    }

    public void requestFinished(Requester setReq, Throwable exception) {
        // The cast holds because actionPerformed only starts GroupRequester instances with this
        // listener.
        GroupRequester req = (GroupRequester) setReq;
        if (! RequesterErrorHandler.error(req, exception)) {
            NbSensorSet_Group group
                = req.getVariable(NbSensorSet_Group.class);
            // The sensors come from the type-class part of the query as an NbSensor array, while
            // the group comes from the id part.
            NbSensor[] sensors
                = (NbSensor[]) req.getVariableArray(NbSensor.class);
            GroupEditPanel panel = new GroupEditPanel(getHost(),
                group.getIconName(), group, sensors);
            panel.setBorder(Borders.DIALOG_BORDER);
            VariableEditDialog dialog = new VariableEditDialog(GuiUtils
                .findParentFrame(_component), panel);
            dialog.setVisible(true);
        }
        // Cleared on both success and error so that the component is not held after the request
        // ends.
        _component = null;
    }

    /**
     * True only when a bot exists, it has a user, and that user is an admin; a null at any step
     * gives false.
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


    private static class GroupRequester extends VariableSetRequester {

        private String _groupId;

        public GroupRequester(Host host, String groupId) {

            super(host);
            _groupId = groupId;
        }

        protected String getXMLQuery() {

            // fetches the group variable together with its relay output switches
            return "<variable-query>" +
                     "<result-filter><incmeta/></result-filter>" +
                     "<id-query varid=\"" + _groupId + "\"/>" +
                     "<type-class-query class=\"nbRelayOutSwitch\"/>" +
                   "</variable-query>";
        }
    }
}
