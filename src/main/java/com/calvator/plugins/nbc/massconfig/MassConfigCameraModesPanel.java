package com.calvator.plugins.nbc.massconfig;

import com.apc.isxc.util.Host;
import com.apc.varlib.model.devices.Device;
import com.apc.varlib.model.devices.Pod;
import com.calvator.nls.NLS;
import com.calvator.parser.VariableSet;
import com.calvator.parser.variable.NbCamera;
import com.calvator.parser.variable.NbEnclosure;
import com.calvator.parser.variable.Variable;
import com.calvator.plugins.config.CameraPanTiltDialog;
import com.calvator.plugins.config.MassConfigPanel;
import com.calvator.request.CameraWriteRequester;
import com.calvator.request.MassConfigCameraModesRequester;
import com.calvator.request.MassConfigSetRequester;
import com.calvator.request.MassConfigWriteRequester;
import com.calvator.request.Requester;
import com.calvator.xfer.settings.MassConfigDataContainer;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JPanel;

/**
 * Panel that controls the pan/tilt (modes) settings.
 **/
public class MassConfigCameraModesPanel extends JPanel implements MassConfigPanel
{
    private final static String title = NLS.getString("config.panTilt.title");
    private static final String[] columnNames = {NLS.getString("config.panTilt.mode"),
                                                 NLS.getString("config.panTilt.flip")};

    private MassConfigDialog _parent;
    /**
     * Filled by requestFinished; getPanelForTab dereferences it, so a modes read holding a camera
     * must finish first.
     */
    private NbCamera _camera;
    /**
     * Stays null if the read held no NbEnclosure, and null is then passed to the dialog.
     */
    private String _cameraLabel;
    private MassConfigCameraModesRequester _requester;
    /**
     * Set only when the read held a camera, so it is kept together with _camera and _requester.
     */
    private Host _bot;
    private CameraPanTiltDialog _avDialog = null;
    private boolean _isPostOnly;

    /**
     * Constructs a new settings panel for these settings.
     **/
    public MassConfigCameraModesPanel(Frame parent)
    {
        // The 5 pixel gaps only matter if more than one component is added; only the dialog
        // content pane is ever added.
        super(new BorderLayout(5, 5));
    }
    //****************************************************************************************
    //
    // Requesting methods
    //
    //****************************************************************************************

    /**
     * Returns the class type of the SetRequester that is used to set these settings.
     **/
    public Class getSetRequester(int tab)
    {
        return CameraWriteRequester.class;
    }
    //----------------------------------------------------------------------------------------

    /**
     * returns an instanced setrequester.
     **/
    public MassConfigSetRequester getGetRequester(Host bot, Object encIds, int tab)
    {
        // The object must be a single enclosure id String despite the plural name, or the cast
        // throws.
        String encId = (String) encIds;
        return new MassConfigCameraModesRequester(bot, encId);
    }
    //----------------------------------------------------------------------------------------

    public String getDialogTitle()
    {
        return title;
    }
    //----------------------------------------------------------------------------------------

    public void pack()
    {
        //nothing to do here.
    }
    //----------------------------------------------------------------------------------------

    /**
     * Called when a request is completed.
     **/
    public void requestFinished(Requester requester, Throwable exception, boolean setVisible)
    {
        if (requester instanceof MassConfigCameraModesRequester)
        {
            MassConfigCameraModesRequester camReq =
                                            (MassConfigCameraModesRequester) requester;
            VariableSet vars = camReq.getVariableSet();
            // When several variables match, the last ones win; a read without a camera leaves any
            // earlier camera, host and requester in place.
            for (int cnt = 0; cnt < vars.getVariableSize(); cnt++)
            {
                Variable var = vars.getVariable(cnt);
                if (var instanceof NbCamera)
                {
                    _camera = (NbCamera) var;
                    _bot = camReq.getHost();
                    _requester = camReq;
                }
                else if (var instanceof NbEnclosure)
                {
                    _cameraLabel = ((NbEnclosure) var).getDisplayLabel();
                }
            }
        }
    }
    //----------------------------------------------------------------------------------------

    /** Clears all of the panel's data and resets to initial state. */
    public void clearData()
    {
        removeAll();
        if (_avDialog != null)
        {
            //Need to do any necessary office cleaning in here.
            _avDialog.dispose();
            _avDialog = null;
        }
    }
    //----------------------------------------------------------------------------------------

    public MassConfigWriteRequester getWriteRequester(int tab,
                                                      MassConfigDataContainer container)
    {
        CameraWriteRequester retval = null;
        if (_avDialog != null)
        {
            // The dialog holds one requester; each target gets a clone bound to its own host.
            CameraWriteRequester cloned = _avDialog.getWriterRequester();
            // The result of cloneRequester is cast back to CameraWriteRequester, so that cast
            // fails if the clone has another type.
            retval = (CameraWriteRequester) cloned.cloneRequester(container.getHost());
            // The clone is given the request key of the dialog's requester, since the key is set
            // here rather than taken from the copy.
            retval.setRequestKey(cloned.getRequestKey());
        }
        return retval;
    }
    //----------------------------------------------------------------------------------------


    //****************************************************************************************
    //
    // Setting methods.
    //
    //****************************************************************************************

    /** Mass configuration is not currently supported for this panel. */
    public boolean canBeSetToServer(int tab)
    {
        return false;
    }
    //----------------------------------------------------------------------------------------

    /** Mass configuration is not currently supported for this panel. */
    public void setToServer(Host[] servers, int httpPort, int httpsPort)
    {
    }
    //----------------------------------------------------------------------------------------

    public void setPanelEnabled(boolean enabled)
    {
    }
    //----------------------------------------------------------------------------------------

    /** Mass configuration is not currently supported for this panel. */
    public boolean supportsMassConfig()
    {
        return false;
    }
    //----------------------------------------------------------------------------------------

    /** Mass configuration is not currently supported for this panel. */
    public void setIsMassConfig()
    {
    }
    //----------------------------------------------------------------------------------------

    public void setSampleHost(Host bot)
    {
        // requestFinished replaces this again whenever a read holding a camera arrives.
        _bot = bot;
    }
    //----------------------------------------------------------------------------------------

    /** Irrelevant */
    public void setNumTargets(int num)
    {
    }
    //----------------------------------------------------------------------------------------


    //****************************************************************************************
    //
    // Panel structure methods.
    //
    //****************************************************************************************

    /**
     * Sets up the panels for the user to manipulate, using the selected devices that have
     * a camera.
     **/
    public void setupPanels(Collection<Device> devices, MassConfigDialog parent)
    {
        // Stores the parent for getPanelForTab, which hands it to the dialog constructor.
        _parent = parent;

        ArrayList<Device> tmpList = new ArrayList<Device>();
        for (Device dev : devices)
        {
            // Only pods that report a camera are offered; any other device is dropped before
            // selection.
            if (dev instanceof Pod && ((Pod) dev).hasCamera())
            {
                tmpList.add(dev);
            }
        }

        _parent.panelSetupComplete(_parent.getSelectedDevices(this, tmpList, false, true), false);
    }
    //----------------------------------------------------------------------------------------

    public int getNumPanels()
    {
        //No tabs, only have one panel.
        return 1;
    }
    //----------------------------------------------------------------------------------------

    public ArrayList getTabTitles()
    {
        return null;
    }
    //----------------------------------------------------------------------------------------

    /**
     * @param tab Ignored as there are no tabs.
     */
    public JPanel getPanelForTab(int tab)
    {
        // Clears any earlier dialog content so that repeated calls do not stack content panes.
        removeAll();
        // Throws NullPointerException if no modes read with a camera has finished yet.
        _avDialog = new CameraPanTiltDialog(_parent, _bot, _camera.getEnclosureId(),
                                            _cameraLabel, getPanelKey(), _isPostOnly);
        // Passes the stored read to the new dialog, because requestFinished here never forwards to
        // the dialog.
        _avDialog.requestFinished(_requester, null);
        add(_avDialog.getContentPane());
        return this;
    }
    //----------------------------------------------------------------------------------------

    //****************************************************************************************
    //
    // Mass configuration methods
    //
    //****************************************************************************************

    /** Mass configuration is not currently supported for this panel. */
    public boolean canAdd()
    {
        return false;
    }
    //----------------------------------------------------------------------------------------

    /** Mass configuration is not currently supported for this panel. */
    public boolean canTest()
    {
        return false;
    }
    //----------------------------------------------------------------------------------------

    /** Mass configuration is not currently supported for this panel. */
    public MassConfigDataContainer[] addAction(int tab, Host[] servers, int httpPort, int httpsPort)
    {
        return null;
    }
    //----------------------------------------------------------------------------------------

    /** Mass configuration is not currently supported for this panel. */
    public boolean canDelete()
    {
        return false;
    }
    //----------------------------------------------------------------------------------------

    /** Mass configuration is not currently supported for this panel. */
    public boolean deleteAction(int tab, Object key)
    {
        return false;
    }
    //----------------------------------------------------------------------------------------

    /** Mass configuration is not currently supported for this panel. */
    public void testAction(int tab, Object action)
    {
    }
    //----------------------------------------------------------------------------------------

    /**
     * Returns the column names for the support columns.
     **/
    public String[] getColumnNamesForTab(int tab)
    {
        return columnNames;
    }
    //----------------------------------------------------------------------------------------

    public boolean willBecomeInvisible()
    {
        return true;
    }
    //----------------------------------------------------------------------------------------

    /** Returns true when the panel's UI is in a state from which the user can navigate.*/
    public boolean isPanelOk()
    {
        if (_avDialog != null)
        {
            // Validation is left to the dialog; with no dialog the panel is never OK, which blocks
            // navigation.
            return _avDialog.validatePanel();
        }
        return false;
    }
    //----------------------------------------------------------------------------------------

    /**
     * Sets the mass config dialog that this panel works with/for.
     **/
    public void setMassConfigDialog(MassConfigDialog dialog)
    {
        //Nothing for this to do.
    }
    //----------------------------------------------------------------------------------------

    /**
     * Returns true if the specified tab index refers to a tab that supports mass
     * configuration.  False otherwise.
     **/
    public boolean tabSupportsMassConfig(int tab)
    {
        return supportsMassConfig();
    }
    //----------------------------------------------------------------------------------------

    /**
     * Returns true if this panel supports server bots, false otherwise.
     **/
    public boolean supportsServerBot()
    {
        //Not relevant.
        return false;
    }
    //----------------------------------------------------------------------------------------

    /** set post only mode */
    public void setPostOnlyMode(boolean isPostOnly)
    {
        _isPostOnly = isPostOnly;
    }
    //----------------------------------------------------------------------------------------

    /**
     * Returns the 'key' of this panel for built-in 'default' values.
     */
    public String getPanelKey()
    {
        // The same key goes to the dialog constructor, so changing it changes which defaults the
        // dialog uses.
        return "nbc.config.panTilt";
    }
    //----------------------------------------------------------------------------------------
}
