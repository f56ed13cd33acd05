/*
 * Lets a policy parameter pick an alert profile from the variables whose class path contains the
 * subtype's text after the colon, shown sorted in a combo box with an edit button. When added to a
 * panel, it takes the host from the selected device in the app frame and loads profiles through an
 * AlertProfileRequester; the edit button is shown only if that load succeeds. The button opens an
 * edit dialog on the requester's copy of the selected profile, then reloads and rebuilds the list.
 * Choosing a combo item enables the button only for editable profiles. Combo events are ignored
 * until addToPanel runs.
 */
package com.calvator.plugins.config.policy;

import com.apc.isxc.util.Host;
import com.calvator.gui.NBApp;
import com.calvator.gui.NBAppFrame;
import com.calvator.gui.VariableEditDialog;
import com.calvator.gui.av.AVApp;
import com.calvator.gui.av.AVAppFrame;
import com.calvator.gui.av.AVBotz;
import com.calvator.nls.NLS;
import com.calvator.parser.datatype.DataType;
import com.calvator.parser.datatype.StringType;
import com.calvator.parser.variable.NbAlertProfile;
import com.calvator.parser.variable.NbPolicyBlock;
import com.calvator.parser.variable.NbPolicyClass;
import com.calvator.parser.variable.Variable;
import com.calvator.parser.variable.sensor.NbSensor;
import com.calvator.plugins.config.AlertProfileEditPanel;
import com.calvator.request.AlertProfileRequester;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.NBButton;
import com.calvator.widgets.NBComboBox;
import com.zookitec.event.EventInitializer;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

class AlertProfilePolicyElement extends PolicyElement {
    private String _initialValue;
    private Host _host;
    private AlertProfileRequester _profileReq;
    private NBComboBox _profileCombo;
    private NBButton _profileButton;
    private List _profileList;
    private boolean _ignoreComboEvents;

    public AlertProfilePolicyElement(NbSensor sensor, NbPolicyClass.Parameter classParm,
                                     List policyParms) {
        super(sensor, classParm, policyParms);
        String subtype = classParm.getSubType();
        int colon = subtype.indexOf(':');
        // This stays true until addToPanel, so selections made while filling and initialising the
        // combo do not run the combo handler.
        _ignoreComboEvents = true;
        _profileList = new ArrayList();
        _profileCombo = new NBComboBox();
        _profileButton = new NBButton(NLS.getString("config.profile.editprofile"));
        // As with the other selection elements, a missing colon or a trailing colon leaves the
        // profile list empty.
        if((colon != -1) && (colon < subtype.length() - 1)) {
            String varClass = subtype.substring(colon+1);
            // A null policyParms leaves the combo with no items, and addToPanel then adds no row.
            if (policyParms != null) {
                for(int i = 0; i < policyParms.size(); i++) {
                    Variable var = (Variable)policyParms.get(i);
                    if(var.getClassPath().indexOf(varClass) != -1)
                        _profileList.add(var);
                }
            }
        }

        initializeComboBox();
        // Wires the <field>_actionPerformed methods below to their components
        EventInitializer.addEventListeners(this);
    }

    @Override
    public void addToPanel(FormPanel pane, int numTargets, boolean isOwl) {
        // With no items, no row is added and combo events stay ignored.
        if (_profileCombo.getItemCount() > 0) {
            NBApp app = NBApp.getInstance();
            // The host is looked up only when the app is an AVApp whose frame is an AVAppFrame;
            // otherwise _host keeps any earlier value, and a null host adds no row.
            NBAppFrame frame = app instanceof AVApp ? ((AVApp)app).getAppFrame() : null;
            AVBotz botz;
            if (frame instanceof AVAppFrame) {
                botz = ((AVAppFrame)frame).getSelectedBotz();
                _host = botz.getHost();
            }
            if (_host != null) {
                _profileReq = new AlertProfileRequester(_host);
                // The request runs within this call, and its success decides whether the edit
                // button is shown beside the combo.
                _profileReq.run();
                if (_profileReq.isSuccess()) {
                    JPanel panel = new JPanel(new FlowLayout());
                    panel.setBorder(BorderFactory.createEmptyBorder());
                    panel.add(_profileCombo);
                    panel.add(_profileButton);
                    pane.addRow(getLabel(), panel);
                } else {
                    pane.addRow(getLabel(), _profileCombo);
                }
            }
            // From here on, combo selections update the edit button's enabled state.
            _ignoreComboEvents = false;
        }
    }

    @Override
    public DataType getValue() {

        if (_profileCombo == null) {
            return null;
        }
        Variable var = (Variable)_profileCombo.getSelectedItem();
        return new StringType(var.getId());
    }

    @Override
    public void reset() {
        if (_profileCombo != null) {
            for(int i = 0; i < _profileCombo.getItemCount(); i++) {
                Variable var = (Variable)_profileCombo.getItemAt(i);
                // A null or unmatched initial id leaves the selection unchanged.
                if(var.getId().equals(_initialValue)) {
                    _profileCombo.setSelectedIndex(i);
                    return;
                }
            }
        }
    }

    @Override
    public void setInitialValue(Map units, NbSensor sensor, NbPolicyBlock.Parameter blockParm) {
        if (blockParm != null) {
            // The saved setting is assumed to be a StringType.
            _initialValue = ((StringType) blockParm.getSetting()).getValue();
            boolean found = false;

            if (null != _profileCombo) {
                for (int i = 0; i < _profileCombo.getItemCount(); i++) {
                    Variable var = (Variable)_profileCombo.getItemAt(i);
                    if (var.getId().equals(_initialValue)) {
                        found = true;
                        break;
                    }
                }
            }
            // An id that no combo item carries falls back to the class default below.
            if (!found) {
                _initialValue = null;
            }
        }
        if (_initialValue == null) {
            StringType def = (StringType)getClassParameter().getDefault();
            _initialValue = (def != null) ? def.getValue() : null;
        }
        // The initial value is applied at once, so the combo shows it without a separate reset
        // call.
        reset();
    }

    private void initializeComboBox() {
        // The combo is cleared first so that rebuilding after an edit does not duplicate items;
        // sorting needs the list elements to be mutually Comparable.
        _profileCombo.removeAllItems();
        Collections.sort(_profileList);
        for(int i = 0; i < _profileList.size(); i++)
            _profileCombo.addItem(_profileList.get(i));
    }


    private void _profileButton_actionPerformed(ActionEvent ev) {

        // This is the requester's copy that matches the selected id, or an empty profile if none
        // matches, or null when no requester exists.
        NbAlertProfile selected_profile = getComboProfile();
        AlertProfileEditPanel panel = new AlertProfileEditPanel(_profileReq, selected_profile);
        VariableEditDialog dialog = new VariableEditDialog(((AVApp)AVApp.getInstance()).getAppFrame(), panel);
        dialog.setVisible(true);

        if (dialog.isOk()){
            NbAlertProfile new_profile = panel.getAlertProfile();
            String selection_label = _profileCombo.getSelectedItem().toString();

            // A renamed profile replaces its list entry so the rebuilt combo shows the new label;
            // an unchanged label keeps the existing entry.
            if (!new_profile.getLabel().equals(selection_label)) {
                _profileList.remove(selected_profile);
                _profileList.add(new_profile);
            }
            // Reloading the profiles lets later getComboProfile calls see the saved changes.
            _profileReq.run();
            initializeComboBox();
            _profileCombo.setSelectedItem(new_profile);
        }
    }

    private void _profileCombo_actionPerformed(ActionEvent ev) {
        if (_ignoreComboEvents)
            return;

        // The button is turned off first and stays off when getComboProfile returns null, which
        // happens only when no requester exists.
        _profileButton.setEnabled(false);
        NbAlertProfile selected_profile = getComboProfile();

        if (selected_profile != null)
            _profileButton.setEnabled(selected_profile.isEditable());
    }

    private NbAlertProfile getComboProfile(){
        if (_profileReq == null)
            return null;

        // This starts as a fresh empty profile, so an unmatched or non-profile selection returns
        // that profile rather than null.
        NbAlertProfile selected_profile = new NbAlertProfile();
        NbAlertProfile combo_profile;
        Variable var = (Variable)_profileCombo.getSelectedItem();

        if (var instanceof NbAlertProfile) {
            combo_profile = (NbAlertProfile)var;
            // The lookup is by id in the requester's list, so callers get the loaded server data
            // rather than the combo's own object.
            List profile_list = _profileReq.getVariableList(NbAlertProfile.class);
            for (int i = 0; i < profile_list.size(); i++) {
                NbAlertProfile temp = (NbAlertProfile)profile_list.get(i);
                if (combo_profile.getId().equals(temp.getId())) {
                    selected_profile = temp;
                    break;
                }
            }
        }
        return selected_profile;
    }
}
