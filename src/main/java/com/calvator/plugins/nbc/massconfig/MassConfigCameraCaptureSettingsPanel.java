/*
 * Hosts a camera capture settings dialog inside one untabbed panel for the mass configuration
 * flow, with mass add, delete, test and server pushes all switched off. setupPanels narrows the
 * chosen devices to pods with a camera and hands them to the parent dialog. getGetRequester builds
 * the reader, requestFinished stores that reader and its host, and getPanelForTab then builds a
 * CameraCaptureDialog from the reader's variables and embeds its content. Writing and validation
 * are delegated to that dialog, so getWriteRequester and isPanelOk only give real answers after
 * getPanelForTab has run and before the next clearData.
 */
package com.calvator.plugins.nbc.massconfig;

import com.apc.isxc.util.Host;
import com.apc.varlib.model.devices.Device;
import com.apc.varlib.model.devices.Pod;
import com.calvator.nls.NLS;
import com.calvator.parser.VariableSet;
import com.calvator.parser.variable.NbCamera;
import com.calvator.parser.variable.NbEnclosure;
import com.calvator.parser.variable.Variable;
import com.calvator.plugins.config.CameraCaptureDialog;
import com.calvator.plugins.config.MassConfigPanel;
import com.calvator.request.CameraWriteRequester;
import com.calvator.request.MassConfigCameraCaptureRequester;
import com.calvator.request.MassConfigSetRequester;
import com.calvator.request.MassConfigWriteRequester;
import com.calvator.request.Requester;
import com.calvator.xfer.settings.MassConfigDataContainer;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JPanel;

public class MassConfigCameraCaptureSettingsPanel extends JPanel implements MassConfigPanel
{
    /**
     * Headers for the mode, rate and capture time columns, localized once when the class loads;
     * every instance returns this same array from getColumnNamesForTab.
     */
    private static final String[] columnNames = {NLS.getString("config.capture.mode"),
                                                 NLS.getString("config.capture.rate"),
                                                 NLS.getString("config.capture.captureTime")};

    /**
     * Last capture reader passed to requestFinished; getPanelForTab reads its variable set, so a
     * read must finish before the panel is built.
     */
    private MassConfigCameraCaptureRequester _reader;
    /**
     * Host handed to the capture dialog; setSampleHost sets it, and each finished capture read
     * replaces it with the reader's host.
     */
    private Host _bot;
    /**
     * Target count passed to the capture dialog, 1 until setNumTargets changes it.
     */
    private int _numTargets = 1;
    /**
     * Recorded by setupPanels and used as the owner of the capture dialog made in getPanelForTab.
     */
    private MassConfigDialog _parent;
    /**
     * Embedded dialog that owns the editing controls; null until getPanelForTab and again after
     * clearData, and every method that uses it checks for null first.
     */
    private CameraCaptureDialog _avDialog = null;
    /**
     * Passed to the dialog only when it is constructed, so setPostOnlyMode takes effect on the
     * next getPanelForTab.
     */
    private boolean _postOnlyMode;

    /**
     * The frame argument is not kept; the 5-pixel gaps belong to the BorderLayout that holds the
     * dialog content.
     */
    public MassConfigCameraCaptureSettingsPanel(Frame parent)
    {
        super(new BorderLayout(5, 5));
        _postOnlyMode = false;
    }
    //****************************************************************************************
    //
    // Requesting methods
    //
    //****************************************************************************************

    public Class getSetRequester(int tab)
    {
        // The write class is CameraWriteRequester whatever tab is given.
        return CameraWriteRequester.class;
    }
    //----------------------------------------------------------------------------------------

    public MassConfigSetRequester getGetRequester(Host bot, Object obj, int tab)
    {
        // The key object must be a String; any other type throws ClassCastException at the cast.
        return new MassConfigCameraCaptureRequester(bot, (String) obj);
    }
    //----------------------------------------------------------------------------------------

    public String getDialogTitle()
    {
        return NLS.getString("config.capture.title");
    }
    //----------------------------------------------------------------------------------------

    public void pack()
    {
        //nothing to pack.
    }
    //----------------------------------------------------------------------------------------

    /**
     * Called when a request is completed.
     */
    public void requestFinished(Requester requester, Throwable exception, boolean setVisible)
    {
        // Completions from other requester types are ignored, as is the exception argument.
        if (requester instanceof MassConfigCameraCaptureRequester)
        {
            // Stored rather than applied right away, since getPanelForTab builds the dialog from
            // it later.
            _reader = (MassConfigCameraCaptureRequester) requester;
            _bot = _reader.getHost();
            // If a dialog already exists, it is given the fresh data as well, with null in place
            // of any exception.
            if (_avDialog != null)
            {
                _avDialog.requestFinished(requester, null);
            }
        }
    }
    //----------------------------------------------------------------------------------------

    /** Clears all of the panel's data and resets to initial state. */
    public void clearData()
    {
        // Detaches the embedded dialog content before the dialog itself is disposed.
        removeAll();
        if (_avDialog != null)
        {
            //Need to do any necessary office cleaning in here.
            _avDialog.dispose();
            // Clearing the reference makes getWriteRequester return null and isPanelOk return
            // false until getPanelForTab builds a new dialog.
            _avDialog = null;
        }
    }
    //----------------------------------------------------------------------------------------

    public MassConfigWriteRequester getWriteRequester(int tab, MassConfigDataContainer container)
    {
        CameraWriteRequester retval = null;
        if (_avDialog != null)
        {
            // The dialog builds the writer for the container's host; with no dialog the method
            // returns null.
            retval = _avDialog.getWriterRequester(container.getHost());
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
        // tabSupportsMassConfig forwards to this, so every tab reports false.
        return false;
    }
    //----------------------------------------------------------------------------------------

    /** Irrel. */
    public void setIsMassConfig()
    {
    }
    //----------------------------------------------------------------------------------------

    public void setSampleHost(Host bot)
    {
        // A later finished capture read overwrites this with the reader's host.
        _bot = bot;
    }
    //----------------------------------------------------------------------------------------

    public void setNumTargets(int num)
    {
        _numTargets = num;
    }
    //----------------------------------------------------------------------------------------


    //****************************************************************************************
    //
    // Panel structure methods.
    //
    //****************************************************************************************

    /**
     * Pass the selected target devices to this panel so it can do it's own processing.
     */
    public void setupPanels(Collection<Device> devices, MassConfigDialog parent)
    {
        // Kept as the owner of the dialog made later in getPanelForTab.
        _parent = parent;

        ArrayList<Device> tmpList = new ArrayList<Device>();
        for (Device dev : devices)
        {
            // Only pods that report a camera pass; other device types and pods without a camera
            // are dropped, so three pods of which one has a camera leave a one-item list.
            if (dev instanceof Pod && ((Pod) dev).hasCamera())
            {
                tmpList.add(dev);
            }
        }

        // The parent picks from the filtered list, and the result goes straight back to it through
        // panelSetupComplete.
        _parent.panelSetupComplete(_parent.getSelectedDevices(this, tmpList, false, true), false);
    }
    //----------------------------------------------------------------------------------------

    /** Returns 1. */
    public int getNumPanels()
    {
        //no tabs, only a single panel.
        return 1;
    }
    //----------------------------------------------------------------------------------------

    /** Null, no tabs. */
    public ArrayList getTabTitles()
    {
        return null;
    }
    //----------------------------------------------------------------------------------------

    /**
     * @param tab ignored as tabs not supported.
     */
    public JPanel getPanelForTab(int tab)
    {
        // Drops earlier dialog content so that repeat calls leave only the new content attached.
        removeAll();
        NbCamera camera = null;
        String cameraLabel = "";
        // Needs requestFinished to have stored a reader first.
        VariableSet vars = _reader.getVariableSet();
        // Scans every variable; if several cameras or enclosures appear, the last of each wins.
        for (int cnt = 0; cnt < vars.getVariableSize(); cnt++)
        {
            Variable var = vars.getVariable(cnt);
            if (var instanceof NbCamera)
            {
                camera = (NbCamera) var;
            }
            else if (var instanceof NbEnclosure)
            {
                cameraLabel = ((NbEnclosure) var).getDisplayLabel();
            }
        }
        // The set must hold an NbCamera, because its enclosure id is read here; the panel key,
        // target count and post-only flag also go to the dialog.
        _avDialog = new CameraCaptureDialog(_parent, _bot, camera.getEnclosureId(),
                        cameraLabel, true, getPanelKey(), _numTargets, _postOnlyMode);

        // Feeds the stored reader into the new dialog so it starts with the values already read,
        // the same call requestFinished makes for later reads.
        _avDialog.requestFinished(_reader, null);

        // Only the dialog's content pane is embedded, so the caller shows this panel, not the
        // dialog window.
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
    public MassConfigDataContainer[] addAction(int tab, Host[] serverBots, int httpPort, int httpsPort)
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

    public boolean isPanelOk()
    {
        if (_avDialog != null)
        {
            // Validity comes from the dialog's verifyPanel; with no dialog the panel never counts
            // as OK.
            return _avDialog.verifyPanel();
        }
        return false;
    }
    //----------------------------------------------------------------------------------------

    /** Irrelevant */
    public void setMassConfigDialog(MassConfigDialog parent)
    {
    }
    //----------------------------------------------------------------------------------------

    public boolean tabSupportsMassConfig(int tab)
    {
        return supportsMassConfig();
    }
    //----------------------------------------------------------------------------------------

    public boolean supportsServerBot()
    {
        return false;
    }
    //----------------------------------------------------------------------------------------

    /** set post only mode */
    public void setPostOnlyMode(boolean isPostOnly)
    {
        _postOnlyMode = isPostOnly;
    }
    //----------------------------------------------------------------------------------------

    /**
     * Returns the 'key' of this panel for built-in 'default' values.
     */
    public String getPanelKey()
    {
        // Key for the built-in defaults, also handed to the dialog when getPanelForTab constructs
        // it.
        return "nbc.config.capture";
    }
    //----------------------------------------------------------------------------------------
}
