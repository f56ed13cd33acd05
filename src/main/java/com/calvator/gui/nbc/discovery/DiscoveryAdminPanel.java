package com.calvator.gui.nbc.discovery;

import com.jgoodies.forms.factories.Borders;
import com.calvator.gui.RequestJob;
import com.calvator.gui.nbc.AdminPanel;
import com.calvator.nls.NLS;
import com.calvator.request.nbc.discovery.GetDiscoveryRequester;
import com.calvator.request.nbc.discovery.SetDiscoveryRequester;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.NBButton;
import com.calvator.widgets.NBSpinner;
import com.calvator.widgets.NBTextField;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * The device discovery category of the administration window: whether the server searches the
 * network for devices, the addresses it searches and how often.
 */
public class DiscoveryAdminPanel extends JPanel implements AdminPanel
{
    private JCheckBox _enabled = new JCheckBox(NLS.tr("nbc.discoveryadmin.enabled"));
    private NBTextField _ipRange = new NBTextField(30);
    private NBSpinner _intervalHours = new NBSpinner(24, 1, 720, 1);
    private NBButton _applyButton = new NBButton(NLS.tr("nbc.admin.apply"));
    /** the settings as the server last reported them */
    private boolean _savedEnabled;
    /**
     * Empty, like a new text field, and _savedEnabled is false like the unchecked box. An
     * untouched form therefore compares equal before the first read.
     */
    private String _savedIpRange = "";
    private int _savedIntervalHours = _intervalHours.getIntValue();

    public DiscoveryAdminPanel()
    {
        super(new BorderLayout());

        FormPanel form = new FormPanel();
        form.setBorder(Borders.DIALOG_BORDER);
        form.addRow(_enabled, false);
        form.addRow(NLS.tr("nbc.discoveryadmin.ipRange"), _ipRange);
        form.addRow(NLS.tr("nbc.discoveryadmin.intervalHours"), _intervalHours);
        form.addRow(_applyButton, false);
        add(form, BorderLayout.NORTH);

        EventInitializer.addEventListeners(this);
    }

    /** Reads the settings from the server each time the category is shown. */
    public void willBecomeVisible()
    {
        new RequestJob(new GetDiscoveryRequester(), this, this).start();
    }

    /** Settings not yet applied are given up only if the administrator agrees. */
    public boolean willBecomeInvisible()
    {
        // The address text is compared exactly as typed, so added spaces count as a change.
        if (_enabled.isSelected() == _savedEnabled && _ipRange.getText().equals(_savedIpRange)
            && _intervalHours.getIntValue() == _savedIntervalHours)
            return true;
        return AlertDialog.ask(this, NLS.tr("nbc.discoveryadmin.unsavedChanges")) == AlertDialog.YES_OPTION;
    }

    private void handleRequest(RequestJob job, GetDiscoveryRequester req)
    {
        // The saved copies are set before the widgets, so the form counts as unchanged once this
        // returns.
        _savedEnabled = req.isEnabled();
        _savedIpRange = req.getIpRange();
        _savedIntervalHours = req.getIntervalHours();
        _enabled.setSelected(_savedEnabled);
        _ipRange.setText(_savedIpRange);
        _intervalHours.setIntValue(_savedIntervalHours);
    }

    /** Shows what the server saved. */
    private void handleRequest(RequestJob job, SetDiscoveryRequester req)
    {
        // Reads back so the saved copies hold what the server reports, not what was sent.
        willBecomeVisible();
    }

    private void _applyButton_actionPerformed(ActionEvent ev)
    {
        // The address text goes to the server as typed, with no check here. The saved copies
        // change only on the read-back.
        new RequestJob(new SetDiscoveryRequester(_enabled.isSelected(), _ipRange.getText(), _intervalHours.getIntValue()), this, this).start();
    }
}
