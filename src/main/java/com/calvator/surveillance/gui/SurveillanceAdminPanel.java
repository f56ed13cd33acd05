package com.calvator.surveillance.gui;

import com.jgoodies.forms.factories.Borders;
import com.apc.varlib.model.devices.Device;
import com.apc.varlib.model.devices.Pod;
import com.calvator.camera.SurveillanceCameraSettings;
import com.calvator.gui.RequestJob;
import com.calvator.gui.nbc.AdminPanel;
import com.calvator.gui.nbc.BCApp;
import com.calvator.nls.NLS;
import com.calvator.request.nbc.botservice.GetCameraRequester;
import com.calvator.request.nbc.inventory.GetDeviceGroupRequester;
import com.calvator.widgets.NBTable;
import com.calvator.widgets.NBTableModel;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The surveillance category of the administration window: the server's cameras, one row each,
 * with the surveillance its appliance runs for it (the camera's surveillance settings): when
 * pictures are posted, their size and their rate.
 */
public class SurveillanceAdminPanel extends JPanel implements AdminPanel
{
    /**
     * The rows are the GetCameraRequester objects themselves; cells are read from them on demand.
     */
    private CameraTableModel _cameras = new CameraTableModel();

    public SurveillanceAdminPanel()
    {
        super(new BorderLayout());
        setBorder(Borders.DIALOG_BORDER);
        add(new JScrollPane(new NBTable(_cameras)), BorderLayout.CENTER);
    }

    /** Reads the cameras from the server each time the category is shown. */
    public void willBecomeVisible()
    {
        // Rows from the previous showing are removed before new requests start, and the table is
        // told to empty itself.
        _cameras.clear();
        _cameras.fireTableDataChanged();
        new RequestJob(new GetDeviceGroupRequester(((BCApp)BCApp.getInstance()).getCurrentServer()), this, this).start();
    }

    public boolean willBecomeInvisible()
    {
        // Hiding is always allowed, even while camera requests are still running.
        return true;
    }

    /** Asks for the camera of each enclosure that has one. */
    private void handleRequest(RequestJob job, GetDeviceGroupRequester req)
    {
        // One camera request is started for each Pod that has a camera. Rows are added as each
        // reply arrives.
        for (Device device : req.getDevices())
            if (device instanceof Pod && ((Pod)device).hasCamera())
                new RequestJob(new GetCameraRequester(req.getHost(), device.getId()), this, this).start();
    }

    private void handleRequest(RequestJob job, GetCameraRequester req)
    {
        // Only requesters that returned a camera are added, so getValueAt can rely on getCamera()
        // being non-null.
        if (req.getCamera() != null)
        {
            _cameras.add(req);
            _cameras.fireTableDataChanged();
        }
    }

    /** One row per camera: its appliance and label, and its surveillance mode, picture size and rate. */
    private static class CameraTableModel extends NBTableModel
    {
        CameraTableModel()
        {
            super(new String[] { NLS.tr("surveillance.admin.appliance"), NLS.tr("surveillance.admin.camera"),
                                 NLS.tr("surveillance.admin.mode"), NLS.tr("surveillance.admin.size"),
                                 NLS.tr("surveillance.admin.rate") });
        }

        public Object getValueAt(int row, int col)
        {
            GetCameraRequester req = (GetCameraRequester)get(row);
            SurveillanceCameraSettings settings = req.getCamera().getSurveillanceSettings();
            switch (col)
            {
            case 0:
                return req.getBot().getLabel();
            case 1:
                return req.getCamera().getLabel();
            case 2:
                return settings.getPostMode();
            case 3:
                return settings.getMode();
            // The model has five columns, so the default case serves column 4, the rate.
            default:
                return settings.getRate();
            }
        }
    }
}
