package com.calvator.gui.nbc.connectivity;

import com.jgoodies.forms.factories.Borders;
import com.calvator.gui.RequestJob;
import com.calvator.gui.nbc.AdminPanel;
import com.calvator.nls.NLS;
import com.calvator.request.nbc.connectivity.GetTimeoutsRequester;
import com.calvator.request.nbc.connectivity.SetTimeoutsRequester;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.NBButton;
import com.calvator.widgets.NBSpinner;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.JPanel;

/**
 * The timeouts category of the administration window: how long the server waits for an
 * appliance to answer, and after how long without contact it shows an appliance as offline.
 */
public class TimeoutAdminPanel extends JPanel implements AdminPanel
{
    private NBSpinner _applianceTimeout = new NBSpinner(30, 1, 600, 1);
    private NBSpinner _offlineMinutes = new NBSpinner(5, 1, 1440, 1);
    private NBButton _applyButton = new NBButton(NLS.tr("nbc.admin.apply"));
    /** the timeouts as the server last reported them */
    private int _savedApplianceTimeout = _applianceTimeout.getIntValue();
    /**
     * Taken from the spinner like the field above, so an untouched form compares equal to the
     * saved values before the first read from the server.
     */
    private int _savedOfflineMinutes = _offlineMinutes.getIntValue();

    public TimeoutAdminPanel()
    {
        super(new BorderLayout());

        FormPanel form = new FormPanel();
        form.setBorder(Borders.DIALOG_BORDER);
        form.addRow(NLS.tr("nbc.timeoutadmin.appliance"), _applianceTimeout);
        form.addRow(NLS.tr("nbc.timeoutadmin.offline"), _offlineMinutes);
        form.addRow(_applyButton, false);
        add(form, BorderLayout.NORTH);

        // Called last, after every widget that the listener methods below refer to has been built.
        EventInitializer.addEventListeners(this);
    }

    /** Reads the timeouts from the server each time the category is shown. */
    public void willBecomeVisible()
    {
        // The reply is applied in handleRequest. Until then the spinners keep what they showed
        // before.
        new RequestJob(new GetTimeoutsRequester(), this, this).start();
    }

    /** Timeouts not yet applied are given up only if the administrator agrees. */
    public boolean willBecomeInvisible()
    {
        // Only the two spinners are compared, against the values last read rather than the values
        // last sent.
        if (_applianceTimeout.getIntValue() == _savedApplianceTimeout && _offlineMinutes.getIntValue() == _savedOfflineMinutes)
            return true;
        return AlertDialog.ask(this, NLS.tr("nbc.timeoutadmin.unsavedChanges")) == AlertDialog.YES_OPTION;
    }

    private void handleRequest(RequestJob job, GetTimeoutsRequester req)
    {
        // The saved copies and the spinners both take the server's values, so the form counts as
        // unchanged afterwards.
        _savedApplianceTimeout = req.getApplianceTimeout();
        _savedOfflineMinutes = req.getOfflineMinutes();
        _applianceTimeout.setIntValue(_savedApplianceTimeout);
        _offlineMinutes.setIntValue(_savedOfflineMinutes);
    }

    /** Shows what the server saved. */
    private void handleRequest(RequestJob job, SetTimeoutsRequester req)
    {
        // Reads back instead of keeping the sent values, so the saved copies hold what the server
        // reports.
        willBecomeVisible();
    }

    private void _applyButton_actionPerformed(ActionEvent ev)
    {
        // The saved copies change only when the read-back arrives. Closing before then still asks.
        new RequestJob(new SetTimeoutsRequester(_applianceTimeout.getIntValue(), _offlineMinutes.getIntValue()), this, this).start();
    }
}
