package com.calvator.gui.nbc.botservice;

import com.jgoodies.forms.factories.Borders;
import com.calvator.gui.RequestJob;
import com.calvator.gui.nbc.AdminPanel;
import com.calvator.nls.NLS;
import com.calvator.request.nbc.botservice.GetBotJobSettingsRequester;
import com.calvator.request.nbc.botservice.SetBotJobSettingsRequester;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.NBButton;
import com.calvator.widgets.NBSpinner;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.JPanel;

/**
 * The appliance job settings category of the administration window: after how long the server
 * tries a job that failed on an appliance again, and after how long it gives the job up.
 */
public class BotServiceAdminPanel extends JPanel implements AdminPanel
{
    /**
     * Retry is 1 to 1440 minutes and starts at 15. Expiry is 1 to 720 hours and starts at 24. Both
     * step by 1.
     */
    private NBSpinner _retryMinutes = new NBSpinner(15, 1, 1440, 1);
    private NBSpinner _expireHours = new NBSpinner(24, 1, 720, 1);
    private NBButton _applyButton = new NBButton(NLS.tr("nbc.admin.apply"));
    /** the settings as the server last reported them */
    private int _savedRetryMinutes = _retryMinutes.getIntValue();
    /**
     * Starting from the spinner defaults means that leaving before the first read counts as no
     * change.
     */
    private int _savedExpireHours = _expireHours.getIntValue();

    public BotServiceAdminPanel()
    {
        super(new BorderLayout());

        FormPanel form = new FormPanel();
        form.setBorder(Borders.DIALOG_BORDER);
        form.addRow(NLS.tr("nbc.botjob.retryMinutes"), _retryMinutes);
        form.addRow(NLS.tr("nbc.botjob.expireHours"), _expireHours);
        form.addRow(_applyButton, false);
        add(form, BorderLayout.NORTH);

        EventInitializer.addEventListeners(this);
    }

    /** Reads the settings from the server each time the category is shown. */
    public void willBecomeVisible()
    {
        // When the reply arrives it overwrites the spinners, so any edits not yet applied are
        // lost.
        new RequestJob(new GetBotJobSettingsRequester(), this, this).start();
    }

    /** Settings not yet applied are given up only if the administrator agrees. */
    public boolean willBecomeInvisible()
    {
        // Changing a value back to the saved one counts as no change.
        if (_retryMinutes.getIntValue() == _savedRetryMinutes && _expireHours.getIntValue() == _savedExpireHours)
            return true;
        // Any answer other than yes keeps the category open.
        return AlertDialog.ask(this, NLS.tr("nbc.botjob.unsavedChanges")) == AlertDialog.YES_OPTION;
    }

    private void handleRequest(RequestJob job, GetBotJobSettingsRequester req)
    {
        // The saved values are updated before the spinners, so the spinner updates do not count as
        // unsaved changes.
        _savedRetryMinutes = req.getRetryMinutes();
        _savedExpireHours = req.getExpireHours();
        _retryMinutes.setIntValue(_savedRetryMinutes);
        _expireHours.setIntValue(_savedExpireHours);
    }

    /** Shows what the server saved. */
    private void handleRequest(RequestJob job, SetBotJobSettingsRequester req)
    {
        // Until this read-back returns, the saved fields still hold the old values, so leaving the
        // category would prompt.
        willBecomeVisible();
    }

    private void _applyButton_actionPerformed(ActionEvent ev)
    {
        // The values are sent as shown, and only the spinner ranges limit them.
        new RequestJob(new SetBotJobSettingsRequester(_retryMinutes.getIntValue(), _expireHours.getIntValue()), this, this).start();
    }
}
