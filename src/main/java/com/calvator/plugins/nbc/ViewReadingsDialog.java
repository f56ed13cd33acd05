/*
 * Shows sensor readings for a group of devices and, when a pod in the group has a camera, a split
 * pane that adds its live pictures. getDialog reuses the open dialog registered for any of the
 * devices, or builds a new one placed 20 pixels down and right of the last. setVisible starts the
 * sensor panel; with a camera and the view-sensors permission it requests camera details and
 * defers showing until handleRequest has started the pictures panel. dispose unregisters the
 * devices and stores the window bounds in Preferences.
 */
package com.calvator.plugins.nbc;

import com.apc.isxc.util.Host;
import com.apc.varlib.model.devices.Bot;
import com.apc.varlib.model.devices.Device;
import com.apc.varlib.model.devices.Pod;
import com.apc.varlib.model.security.Permission;
import com.jgoodies.forms.factories.Borders;
import com.calvator.gui.RequestJob;
import com.calvator.gui.nbc.BCApp;
import com.calvator.gui.nbc.RendererHelper;
import com.calvator.model.devices.BotAuthentication;
import com.calvator.model.devices.DeviceUtils;
import com.calvator.net.url.Http;
import com.calvator.nls.NLS;
import com.calvator.request.nbc.botservice.GetCameraRequester;
import com.calvator.util.Preferences;
import com.calvator.widgets.NBDialog;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
 * Dialog showing the sensor readings of a set of devices and, when
 * one of them is a pod with a camera, its pictures.
 */
public class ViewReadingsDialog
	extends NBDialog
{	
	/**
	 * dispose saves the bounds under the class name plus these suffixes, for example the full
	 * class name followed by ".bounds.x".
	 */
	private static final String PREF_X = ".bounds.x";
	private static final String PREF_Y = ".bounds.y";
	private static final String PREF_WIDTH = ".bounds.width";
	private static final String PREF_HEIGHT = ".bounds.height";	
			
	// makes new windows appear along the + diagonal from the first one
	private static final int OFFSET = 20;  		
	
	private Host _host;
	private Collection<Device> _devices;
	private ViewPicturesPanel _picsPanel;
	private ViewSensorsPanel _sensorPanel;
	
	/**
	 * Shared by all dialogs. A dialog built for several devices is stored under each of them, and
	 * dispose removes those entries.
	 */
	private static Map<Device, ViewReadingsDialog> 
		_dialogs = new HashMap<Device, ViewReadingsDialog>();

	// last dialog location
	private static Point _lastDialogLocation = null;

	/**
	 * Public method to get a ViewReadingsDialog
	 */
	public static ViewReadingsDialog getDialog(Frame owner, 
		Host host, Bot bot, Collection<Device> devices)
	{
		ViewReadingsDialog dialog = null;

		for (Device device : devices) {
			// Returns the first dialog found for any of the devices, even if it was opened for a
			// different set of devices.
			dialog = _dialogs.get(device);
			if (dialog != null) {
				break;
			}
		}
		
		
		if( dialog == null )
		{
			dialog = new ViewReadingsDialog(owner, host, bot, devices);
			dialog.pack();
	
			Dimension screen = 
				Toolkit.getDefaultToolkit().getScreenSize();
			Dimension size = dialog.getSize();
			Dimension ownerSize = owner.getSize();
	
			// Cascades from the shared last position; (100,100) becomes (120,120). If the dialog
			// would then run past the screen's right or bottom edge, it is centred on the owner
			// instead and the cascade restarts from there.
			if( _lastDialogLocation != null )
			{
				// offset by +20
				_lastDialogLocation.x += ViewReadingsDialog.OFFSET;
				// Changes the shared Point in place, and setLocation then uses that same Point.
				_lastDialogLocation.y += ViewReadingsDialog.OFFSET;
				if( _lastDialogLocation.x + size.width > screen.width ||
					_lastDialogLocation.y + size.height > screen.height )
				{
					dialog.setLocationRelativeTo(owner);
					_lastDialogLocation = dialog.getLocation();
				}
				else 
				{
					dialog.setLocation(_lastDialogLocation);
				}
			}
			else 
			{
				dialog.setLocationRelativeTo(owner);
				_lastDialogLocation = dialog.getLocation();
			}
			
			// Registered under every device, so a later request for any one of them returns this
			// dialog.
			for (Device device : devices)
			{
				_dialogs.put(device, dialog);
			}
		}
		return dialog;
	}

	public static ViewReadingsDialog getDialog(Frame owner, 
		Host host, Bot bot, Device device)
	{
		// Wraps the single device so that both entry points share the same lookup and placement.
		ArrayList<Device> al = new ArrayList<Device>(1);
		al.add(device);
		return getDialog(owner, host, bot, al);
	}

	private String getTitle(Collection<Device> devices)
	{
		Device device = null;
		// The title names the first Bot in the collection. Without a Bot it names the last device,
		// and an empty collection passes null.
		for (Device d : devices) 
		{
			if (d instanceof Bot) 
			{
				device = d;
				break;
			}
			device = d;
		}
		
		return RendererHelper.getDeviceLabel(device);
	}

	/**
	 * Private constructor.
	 */
	private ViewReadingsDialog(Frame owner, 
		Host host, Bot bot, Collection<Device> devices)
	{
		super(owner, null, false, 8);

		_host = host;
		_devices = devices;
		_sensorPanel = new ViewSensorsPanel(host, bot, devices); 
		
		setTitle(NLS.tr("plugin.viewSensors.title", getTitle(devices)));
		
		boolean hasCamera = false;
		// Skips devices that are not pods and stops at the first pod that reports a camera.
		for (Device device : devices)
		{
			if (!(device instanceof Pod))
				continue;
			hasCamera = ((Pod)device).hasCamera();
			if (hasCamera)
				break;
				
		}
		
		JComponent center = null;
		if( hasCamera )
		{
			_picsPanel = new ViewPicturesPanel();
			
			JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
				_sensorPanel, _picsPanel);
				
			split.setBorder(null);
			split.setOneTouchExpandable(true);
			// Gives the sensor panel 35% of any extra width when the split pane grows.
			split.setResizeWeight(0.35);
			
			center = split;
		}
		else
		{
			center = _sensorPanel;
		}
		
		JPanel pane = (JPanel)this.getContentPane();
		
		pane.setBorder(Borders.DIALOG_BORDER);
		pane.setLayout(new BorderLayout());
		pane.add(center, BorderLayout.CENTER);

		setCenterPaneBorder(null);

	}
	
	public void dispose()
	{
		// Closes the window before stopping the pictures panel, then unregisters the devices so
		// getDialog builds a fresh dialog next time.
		super.dispose();
		if( _picsPanel != null )
			_picsPanel.dispose();
		
		for (Device device : _devices)
			_dialogs.remove(device);
			
		Preferences prefs = Preferences.getInstance();
		String name = getClass().getName();
		Rectangle rect = getBounds();
		if( rect != null )
		{
			prefs.putInt(name + PREF_WIDTH, rect.width);
			prefs.putInt(name + PREF_HEIGHT, rect.height);
			prefs.putInt(name + PREF_X, rect.x);
			prefs.putInt(name + PREF_Y, rect.y);
		}
	}

	public void setVisible(boolean v)
	{
		// With a camera, showing is deferred until the camera request returns in handleRequest.
		// Without the permission or a pod, the dialog is shown at once without the pictures.
		if( v )
		{
			_sensorPanel.start();
			if( _picsPanel != null )
			{
				// Checks the view-sensors permission as well, because without it the camera
				// request is skipped and the dialog shows at once without pictures.
				Pod pod = DeviceUtils.findPodWithCamera(_devices);
				BCApp app = (BCApp)BCApp.getInstance();
				
				if (pod != null && 
					app.hasCurrentDGPluginPermission(app.getCurrentPlugin(),
						new Permission[] { Permission.PERM_BOT_VIEW_SENSORS }))
				{
					GetCameraRequester req = 
						new GetCameraRequester(_host, pod.getId());
					// Showing now waits for handleRequest.
					new RequestJob(req, this, this).start();
				}
				else
				{
					super.setVisible(v);
				}
			}
			else
			{
				super.setVisible(v);
			}
		}
		else
		{
			super.setVisible(v);
		}
		
	}
	private void handleRequest(RequestJob job, GetCameraRequester req)
	{
		Bot bot = req.getBot();
		BotAuthentication botAuth = req.getBotAuthentication();
		// HTTP credentials are registered only when the reply includes them and BCApp.tryDirect
		// allows the bot. Otherwise the bot is marked as unreachable from the console, but the
		// pictures panel is still started.
		if (botAuth != null && BCApp.tryDirect(bot.getId()))
		{
			Host host = bot.getHost();
			Http.addAuthentication(host.getHostString(), host.getPort(),
					"CalvaTor Appliance", botAuth.getUser(),
					botAuth.getPassword());
		}
		else {
			BCApp.setConsoleCantConnect(bot.getId());
		}

		_picsPanel.start(
			bot,
			req.getCamera(),
			req.getVariableSet());
			
		// Packs again because the started pictures panel changes the preferred size.
		pack();

		Dimension screen = 
			Toolkit.getDefaultToolkit().getScreenSize();
			
		Dimension size = getSize();
		
		// The shared last location is always set by getDialog before any dialog exists, so it is
		// non-null here. It is checked against the new size, and the dialog is recentred on its
		// owner when it would go off screen.
		if( _lastDialogLocation.x + size.width > screen.width ||
			_lastDialogLocation.y + size.height > screen.height )
		{
			Container owner = getParent();
			setLocationRelativeTo(owner);
			_lastDialogLocation = getLocation();	
		}
		
		super.setVisible(true);
	}
}
