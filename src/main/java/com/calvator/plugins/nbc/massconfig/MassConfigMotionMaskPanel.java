package com.calvator.plugins.nbc.massconfig;

import com.apc.isxc.util.Host;
import com.apc.varlib.model.devices.Device;
import com.apc.varlib.model.devices.Pod;
import com.calvator.nls.NLS;
import com.calvator.parser.VariableSet;
import com.calvator.parser.variable.NbCamera;
import com.calvator.parser.variable.NbEnclosure;
import com.calvator.parser.variable.Variable;
import com.calvator.plugins.config.CameraMasksDialog;
import com.calvator.plugins.config.MassConfigPanel;
import com.calvator.request.CameraWriteRequester;
import com.calvator.request.MassConfigCameraMotionRequester;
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
 * panel to edit motion mask settings
 */
public class MassConfigMotionMaskPanel extends JPanel
	implements MassConfigPanel
{
	// fields
	private static final String [] columnNames = {
		NLS.getString("config.motion.enabled"),
		NLS.getString("config.motion.outline"),
	};
	/**
	 * Resolved once at class load.
	 */
	private static final String title = NLS.getString("config.motion.title");
	private CameraMasksDialog	_avDialog = null;
	private MassConfigCameraMotionRequester _reader = null;
	private boolean _isPostOnly;
	private int _numTargets;

	private Host		_bot;
	private MassConfigDialog	_parent;
	private String		_encId;



	/**
	 * constructor
	 */
	public MassConfigMotionMaskPanel(Frame frame)
	{
		super(new BorderLayout(5,5));
		// Defaults to one target until setNumTargets is called.
		_numTargets = 1;
	}


	/**
	 * return the class of the set requester
	 */
	public Class getSetRequester(int tab) {
		return(CameraWriteRequester.class);
	}


	/**
	 * return a pre-initialized set requester
	 */
	public MassConfigSetRequester getGetRequester(Host bot, Object obj, int tab) {
		String encId = (String)obj;
		return(new MassConfigCameraMotionRequester(bot, encId));
	}


	/**
	 * return the dialog title
	 */
	public String getDialogTitle()
	{
		return title;
	}


	public void pack()
	{
	}


	public void requestFinished( Requester requester, Throwable exception, boolean setVisible)
	{
		if (requester instanceof MassConfigCameraMotionRequester) {

			// The reader's host and its camera's enclosure id become the seed for the masks
			// dialog.
			_reader = (MassConfigCameraMotionRequester)requester;
			_bot = _reader.getHost();

			NbCamera camera = _reader.getCamera();

			// Throws NullPointerException if the reader returned no camera.
			_encId = camera.getEnclosureId();
		}
	}


	/**
	 * remove any existing panel for this bot
	 */
	public void clearData()
	{
		removeAll();

		if (_avDialog != null) {
			_avDialog.dispose();
			_avDialog = null;
		}
	}


	/**
	 * return a pre-initialized write requester for an event
	 */
	public MassConfigWriteRequester getWriteRequester(int tab, MassConfigDataContainer container)
	{
		if (_avDialog != null) {

			CameraWriteRequester writer = _avDialog.getWriterRequester();

			// The edited settings are cloned per target host; the request key is copied explicitly
			// so every clone shares the original key.
			CameraWriteRequester retval =(CameraWriteRequester)writer.cloneRequester(container.getHost());
			retval.setRequestKey( writer.getRequestKey());
			return(retval);
		}
		else {
			return(null);
		}
	}


	/**
	 * returns true if the current tab can be set to a host
	 */
	public boolean canBeSetToServer(int tab)
	{
		return(false);
	}


	/**
	 * sets the currently edited lines to a particular server
	 */
	public void setToServer(Host server[], int httpPort, int httpsPort)
	{
	}

	/**
	 * sets whether the panel is enabled for edit
	 */
	public void setPanelEnabled(boolean flag)
	{
	}

	/**
	 * returns true if this write requester supports the mass config interface
	 */
	public boolean supportsMassConfig()
	{

		return(false);
	}


	/**
	 * invoked before every other method in this interface if this is a mass config operation
	 */
	public void setIsMassConfig()
	{
	}


	/**
	 * called once when a host has been acquired from which to seed the panel
	 */
	public void setSampleHost(Host host)
	{
		_bot = host;
	}


	/**
	 * tells the panel how many raptors or pods are being edited
	 */
	public void setNumTargets(int numTargets)
	{
		_numTargets = numTargets;
	}


	public void setupPanels(Collection<Device> selectedDevices, MassConfigDialog parent)
	{

		_parent = parent;
		ArrayList<Device> eligibleDevices = new ArrayList<Device>();

		for(Device d: selectedDevices) {
			// Only pods with a camera are eligible; raptors are never included here.
			if (d instanceof Pod && ((Pod)d).hasCamera())
				eligibleDevices.add(d);
		}

		// The dialog builds the containers for the eligible devices, and setup is reported as
		// complete synchronously.
		_parent.panelSetupComplete( parent.getSelectedDevices(this,eligibleDevices , false, true), false);
	}

	public int getNumPanels()
	{
		return(1);
	}


	public ArrayList getTabTitles()
	{
		return(null);
	}


	public JPanel getPanelForTab(int tab)
	{
		// Needs a prior requestFinished; with no reader, the next line throws
		// NullPointerException.
		removeAll();

		// get the camera
		NbCamera	camera = _reader.getCamera();
		String cameraLabel = "";
		VariableSet vars = _reader.getVariableSet();
		// The first enclosure variable supplies the label; if there is none, the label stays
		// empty.
		for (int cnt = 0; cnt < vars.getVariableSize(); cnt++) {
			Variable	var = vars.getVariable(cnt);
			if (var instanceof NbEnclosure) {
				 cameraLabel = ((NbEnclosure)var).getDisplayLabel();
				 break;
			}
		}
		
		// Motion is shown enabled when the camera has not disabled it; post-only mode comes from
		// setPostOnlyMode.
		_avDialog = new CameraMasksDialog( _parent, _bot, _encId, cameraLabel, true, getPanelKey(), _isPostOnly, !camera.isMotionDisabled(), camera.isBlockoutEnabled(), camera.isBlockoutCapable());

		// Feeds the stored read result into the new dialog so it shows the current masks.
		_avDialog.requestFinished(_reader, null);

		add(_avDialog.getContentPane());

		return(this);
	}



	/**
	 * returns true if this tab supports adds
	 */
	public boolean canAdd()
	{
		return(false);
	}


	/**
	 * returns true if this tab supports tests
	 */
	public boolean canTest()
	{
		return(false);
	}


	/**
	 * handle an add button
	 */
	public MassConfigDataContainer[] addAction(int tab, Host[] servers, int httpPort, int httpsPort)
	{
		return(null);
	}


	/**
	 * returns true if this tab supports deletes
	 */
	public boolean canDelete()
	{
		return(false);
	}


	/**
	 * handle a delete button
	 */
	public boolean deleteAction(int tab, Object target)
	{
		// not supported
		return(false);
	}


	/**
	 * handle a test button
	 */
	public void testAction(int tab, Object target)
	{
		// not supported
	}


	/**
	 * get a list of column names for this tab, return null if none
	 */
	public String[] getColumnNamesForTab(int tab)
	{
		return(columnNames);
	}


	public boolean willBecomeInvisible()
	{
		return(true);
	}


	public boolean isPanelOk()
	{
		return(_avDialog != null);
	}


	public void setMassConfigDialog( MassConfigDialog dialog) {
		_parent = dialog;
	}


	public boolean tabSupportsMassConfig( int tab)
	{
		return supportsMassConfig();
	}


	public boolean supportsServerBot()
	{
		return(false);
	}


	public void setPostOnlyMode( boolean isPostOnly) {
		_isPostOnly = isPostOnly;
	}


	public String getPanelKey() {
		return "nbc.config.motion.mask";
	}
}
