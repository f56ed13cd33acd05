package com.calvator.plugins.nbc.reports;

import com.calvator.gui.RequestJob;
import com.calvator.model.report.ReportEntry;
import com.calvator.nls.NLS;
import com.calvator.request.nbc.report.CreateReportRequester;
import com.calvator.widgets.NBAction;
import com.calvator.widgets.NBWizardDialog;

import java.awt.event.ActionEvent;

/**
 * Saves the report set up in the view on the server, after its label, schedule, export and
 * delimiter are confirmed in a SaveReportPanel. The server's report event then lists it.
 */
class SaveReportAction extends NBAction {
    private ReportControlsPluginView _view;
    private boolean _isAdmin;
    private boolean _userDefault;

    /**
     * @param view the view holding the report
     * @param isAdmin whether the user may save reports
     * @param userDefault whether the report is saved as the user's default report
     */
    public SaveReportAction(ReportControlsPluginView view, boolean isAdmin, boolean userDefault) {
        super(NLS.tr("plugin.report.save"));
        _view = view;
        _isAdmin = isAdmin;
        _userDefault = userDefault;
    }

    /**
     * Only users passed in as admins can use the action.
     */
    @Override
    public boolean isEnabled() {
        return _isAdmin;
    }

    public void actionPerformed(ActionEvent ev) {
        ReportEntry entry = _view.getReport().getReportEntry();
        // The flag is set on the view's own entry before the panel is built from it.
        entry.setUserDefault(_userDefault);
        SaveReportPanel panel = new SaveReportPanel(entry);

        NBWizardDialog wizard = new NBWizardDialog(getFrame(ev), NLS.tr("plugin.report.save.title"), true);
        wizard.addPage(panel, NLS.tr("plugin.report.save.desc"));
        // Finish is allowed from the start, since the wizard has only this page.
        wizard.setFinishEnabled(panel, true);
        wizard.setVisible(true);

        // On finish the panel has checked the choices and put them into the entry.
        if (wizard.didFinish()) {
            // _view receives the outcome of the save request.
            new RequestJob(new CreateReportRequester(panel.getReportEntry()), _view).start();
        }
    }
}
