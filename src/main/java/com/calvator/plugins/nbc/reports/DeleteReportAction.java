package com.calvator.plugins.nbc.reports;

import com.calvator.gui.RequestJob;
import com.calvator.nls.NLS;
import com.calvator.request.nbc.report.DeleteReportRequester;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.NBAction;

import java.awt.event.ActionEvent;

/**
 * Deletes saved reports on the server after confirmation. The server's report events then take
 * them out of the view's table.
 */
class DeleteReportAction extends NBAction {
    private ReportControlsPluginView _view;
    private String[] _ids;

    /**
     * @param view the view listing the reports
     * @param ids ids of the reports to delete
     */
    public DeleteReportAction(ReportControlsPluginView view, String[] ids) {
        super(NLS.tr("plugin.report.delete.yes"));
        _view = view;
        _ids = ids;
    }

    public void actionPerformed(ActionEvent ev) {
        // Only a YES answer sends the request; any other answer, including closing the dialog,
        // deletes nothing.
        int rc = AlertDialog.remove(_view, NLS.tr("plugin.report.delete.msg"), NLS.tr("plugin.report.delete.info"));

        // 1 means the user confirmed the deletion.
        if (rc == AlertDialog.YES_OPTION) {
            new RequestJob(new DeleteReportRequester(_ids), _view).start();
        }
    }
}
