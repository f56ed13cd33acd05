/*
 * Shows the devices of a selected device group as icons on a scrollable canvas laid over a
 * background image, and keeps that canvas in step with the application's device selection.
 * willBecomeVisible builds the widgets and subscribes to events, and willBecomeInvisible may save
 * the map, cancels jobs and drops the widgets, so the other methods expect to run between those
 * two calls. A device-group selection clears the canvas and starts a custom-map request. Its reply
 * sets the renderer and background, builds icons in showDevices, then requests sensor readings,
 * whose reply fills in icon values. Device events, sensor events and canvas clicks update icons in
 * place, and _ignoreSelectionEvents suppresses echoes while selection is pushed in either
 * direction.
 */
package com.calvator.plugins.nbc.map;

import com.apc.isxc.util.Host;
import com.apc.isxc.util.Predicate;
import com.apc.varlib.model.devices.Bot;
import com.apc.varlib.model.devices.Device;
import com.apc.varlib.model.devices.DeviceGroup;
import com.apc.varlib.model.devices.Pod;
import com.apc.varlib.model.security.Permission;
import com.apc.varlib.model.sensors.Sensor;
import com.apc.varlib.model.sensors.SensorType;
import com.calvator.event.EventChannel;
import com.calvator.event.EventChannelListener;
import com.calvator.gui.RequestJob;
import com.calvator.gui.SelectionEvent;
import com.calvator.gui.ViewHelpAction;
import com.calvator.gui.nbc.BCApp;
import com.calvator.gui.nbc.BCAppFrame;
import com.calvator.gui.nbc.BCPluginView;
import com.calvator.gui.nbc.DeviceRendererUtils;
import com.calvator.gui.nbc.DeviceSelectionEvent;
import com.calvator.gui.nbc.FindDeviceAction;
import com.calvator.gui.nbc.PermFilterPopupMenu;
import com.calvator.image.ImageCache;
import com.calvator.image.ImageCacheEvent;
import com.calvator.image.ImageCacheListener;
import com.calvator.job.JobManager;
import com.calvator.job.JobUtils;
import com.calvator.model.devices.DeviceEvent;
import com.calvator.model.map.CustomMap;
import com.calvator.model.map.MapBackgroundImage;
import com.calvator.model.sensors.SensorEvent;
import com.calvator.nls.NLS;
import com.calvator.parser.datatype.VaridType;
import com.calvator.plugins.nbc.ViewReadingsDialog;
import com.calvator.request.nbc.image.ImageCallable;
import com.calvator.request.nbc.map.GetCustomMapRequester;
import com.calvator.request.nbc.sensor.GetSensorsRequester;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.BackgroundPanel;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.ImageMgr;
import com.calvator.widgets.NBCanvas;
import com.calvator.widgets.NBMenu;
import com.calvator.widgets.NBMenuItem;
import com.calvator.widgets.NBPopupMenu;
import com.calvator.widgets.NBRadioButtonMenuItem;
import com.zookitec.event.EventInitializer;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.OverlayLayout;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

public class MapPluginView extends BCPluginView implements EventChannelListener,
	ImageCacheListener {

	/**
	 * Null before willBecomeVisible and after willBecomeInvisible; the handlers that can run late
	 * test it for null.
	 */
	private NBCanvas<MapIcon> _canvas;
	private MapRenderer _renderer;
	private BackgroundPanel _backgroundPanel;
	private JLabel _header;
	private ImageCache _imageCache;
	private NBMenuItem _selectAllMenuItem;
	private NBMenuItem _unselectAllMenuItem;
	private NBMenuItem _selectEncGroupMenuItem;
	/**
	 * Icons keyed by the id of the device each was created for: a bot id for a bot icon that
	 * gathers its base, docked and integrated pods, or a pod id for a standalone pod icon.
	 */
	private Map<String, MapIcon> _icons;
	private MapPreferences _prefs;
	/**
	 * Set while this view pushes a selection to the canvas or the bot view, or applies a device
	 * event, so nbObjectsSelected ignores selection events raised during that work.
	 */
	private boolean _ignoreSelectionEvents;
	/**
	 * Null after clear until the custom-map reply arrives; updateRenderer then replaces null with
	 * a map built from the preferences.
	 */
	private CustomMap _customMap;
	private boolean _canEdit = true;
	/**
	 * Makes the next selection event reload the whole map even when it is not a device-group
	 * selection; set on becoming visible and reset once used.
	 */
	private boolean _refreshMap;
	/**
	 * Id of the group whose map is shown; kept through clear so the old map can still be saved
	 * when another group is selected.
	 */
	private String _deviceGroupId;
	private DeviceGroup _deviceGroup;
	private JobManager _jobManager;
	// All devices in the selected device groups, keyed by id.
	private Map<String, Device> _allDevices;
	// All filtered devices
	private Set<Device> _filteredDevices;
	/**
	 * Cached sensor type; null makes getSelectedSensorType read it again from the preferences for
	 * the current group.
	 */
	private SensorType _sensorType;
	private Host _host;

	public MapPluginView(MapPlugin plugin) {
		super(plugin);
		// Tooltip Stuff
		ToolTipManager.sharedInstance().setInitialDelay(1000);
		// These go to the shared ToolTipManager, so they affect every tooltip in the application:
		// a one second initial delay, a dismiss delay of Integer.MAX_VALUE milliseconds and a 5 ms
		// reshow delay.
		ToolTipManager.sharedInstance().setDismissDelay(Integer.MAX_VALUE);
		ToolTipManager.sharedInstance().setReshowDelay(5);

		// Created in the constructor rather than in willBecomeVisible, so they outlive hide and
		// show cycles; nbObjectsSelected refills them.
		_allDevices = new HashMap<String, Device>();
		_filteredDevices = new HashSet<Device>();
	}

	/**
	 * Rebuilds every widget from the plugin's preferences each time the view is shown, because
	 * willBecomeInvisible drops them. The renderer starts from the preference settings;
	 * updateRenderer later swaps it if the custom map asks for different ones.
	 */
	public void willBecomeVisible() {
		_canEdit = BCApp.hasPermission(Permission.PERM_NBC_DEVICEGROUP_ADMIN);
		MapPlugin plugin = (MapPlugin) getPlugin();
		_refreshMap = true;
		_prefs = plugin.getMapPreferences();
		_imageCache = plugin.getImageCache();
		_renderer = new MapRenderer(this, _prefs.isHorizontalRenderer(),
				_prefs.showLabel(), _prefs.showSensor(),
				_prefs.useLargeIcons());
		_header = new JLabel(" ", JLabel.CENTER);
		_icons = new HashMap<String, MapIcon>();
		_jobManager = JobUtils.createJobManager();
		_header.setFont(GuiUtils.FONT_MEDIUM);
		_selectAllMenuItem = new NBMenuItem(NLS
				.tr("plugin.map.menu.select_all"), 0);
		_unselectAllMenuItem = new NBMenuItem(NLS
				.tr("plugin.map.menu.unselect_all"), 1);
		_selectEncGroupMenuItem = new NBMenuItem(NLS
				.tr("plugin.map.menu.selectEncGroup"), 2);
		_canvas = new NBCanvas<MapIcon>(_renderer, _prefs.getIconSize());
		_canvas.setOpaque(false);
		_canvas.setHGap(10);
		_canvas.setVGap(10);

		_backgroundPanel = new BackgroundPanel();
		_backgroundPanel.setBackgroundImage(ImageMgr.getImage(
				"/com/calvator/plugins/nbc/images/tile32x32.gif", getClass()
						.getClassLoader()));
		_backgroundPanel.setBackgroundStyle(BackgroundPanel.TILE);

		JPanel overlay = new JPanel();
		// OverlayLayout stacks both panels at the same place; the canvas, added first, is painted
		// on top, which is why it is made non-opaque so the background shows through.
		overlay.setLayout(new OverlayLayout(overlay));
		overlay.add(_canvas);
		overlay.add(_backgroundPanel);

		JScrollPane scrollPane = new JScrollPane(overlay);
		// Scroll 15 pixels per unit step.
		scrollPane.getVerticalScrollBar().setUnitIncrement(15);

		add(_header, "North");
		add(scrollPane, "Center");

		// Hack!
		_imageCache.addImageCacheListener(this);
		// Both caches report to imageCacheEvent, which tells the group's background apart from
		// other images by the event name.
		DeviceRendererUtils.addImageCacheListener(this);
		_canvas.setAllowDrag(false);
		// With auto-sort on, icons are ordered by AlertComparator, otherwise by PodComparator;
		// handleRequest recomputes this once the group id is known.
		_canvas.setAutoSort(_prefs.isGroupAutoSort(getSelectedGroupId()));
		_canvas.setComparator(_canvas.isAutoSort() ? new AlertComparator()
				: new PodComparator());

		// register listeners
		EventInitializer.addEventListeners(this);
		EventChannel.getInstance().subscribe(this, true);
	}

	/**
	 * Unsubscribes first so no channel event reaches the fields being nulled. If the view was
	 * built, it may save or close the edited map, then clears icons and cancels pending jobs.
	 */
	public boolean willBecomeInvisible() {
		EventChannel.getInstance().unsubscribe(this);
		if (_imageCache != null) {
			_imageCache.removeImageCacheListener(this);
		}
		// Hack!
		DeviceRendererUtils.removeImageCacheListener(this);
		if (_canvas != null) {
			checkIfNeedSaveCustomMap(_deviceGroupId);
			clear();
			_jobManager.cancelAll(true);
		}
		// Widgets and per-show state are dropped; _allDevices, _filteredDevices, _deviceGroupId,
		// _deviceGroup and _canEdit are kept.
		removeAll();
		setBorder(null);
		_backgroundPanel = null;
		_canvas = null;
		_customMap = null;
		_header = null;
		_host = null;
		_icons = null;
		_imageCache = null;
		_jobManager = null;
		_prefs = null;
		_renderer = null;
		_selectAllMenuItem = null;
		_selectEncGroupMenuItem = null;
		_sensorType = null;
		_unselectAllMenuItem = null;
		return true;
	}

	/**
	 * Takes the device selection from the rest of the application. A plain device selection only
	 * changes which icons are highlighted. A device-group selection, or the first event after
	 * becoming visible, saves or discards the old map, clears the canvas and starts a
	 * GetCustomMapRequester job whose reply arrives in handleRequest.
	 */
	public void nbObjectsSelected(SelectionEvent ev) {
		_canEdit = BCApp.hasPermission(Permission.PERM_NBC_DEVICEGROUP_ADMIN);
		DeviceSelectionEvent event = (DeviceSelectionEvent) ev;
		if (!_ignoreSelectionEvents) {
			// The device map and filter set are refreshed on every event that is not ignored, so
			// later handlers see the latest group contents.
			_allDevices.clear();
			for (Device device : event.getDevicesInDeviceGroups()) {
				_allDevices.put(device.getId(), device);
			}
			_filteredDevices.clear();
			_filteredDevices.addAll(event.getFilteredDevices());
			if (!event.isDeviceGroupSelection() && !_refreshMap) {
				selectDevices(event.getSelectedDevices(true));
			} else {
				_refreshMap = false;
				// Pending jobs for the previous group are cancelled before a new request starts.
				_jobManager.cancelAll(true);
				_sensorType = null;
				_deviceGroup = event.getDeviceGroup();
				_host = event.getHost();
				if (_deviceGroup != null) {
					// The old group's id is passed so the save goes to that group, before
					// _deviceGroupId is overwritten below.
					checkIfNeedSaveCustomMap(_deviceGroupId);
					clear();
					GetCustomMapRequester req = new GetCustomMapRequester(event
							.getHost(), _deviceGroup.getId());
					RequestJob job = new RequestJob(req, this, this);
					// The event and device map travel with the job so the reply can build icons
					// for this selection; the map passed is the shared _allDevices instance
					// itself.
					job.setUserObject(new GetCustomMapUserObject(event,
							_allDevices));
					_deviceGroupId = _deviceGroup.getId();
					_jobManager.start(job);
					updateHeaderText();
				} else {
					// With no group, the canvas is emptied and no request is made.
					clear();
				}
			}
		}
	}

	/**
	 * Carries the selection event and device map from nbObjectsSelected to the custom-map reply.
	 */
	private static class GetCustomMapUserObject {
		public DeviceSelectionEvent event;
		public Map<String, Device> devices;

		public GetCustomMapUserObject(DeviceSelectionEvent event,
				Map<String, Device> devices) {
			this.event = event;
			this.devices = devices;
		}
	}

	/**
	 * Applies the custom-map reply: renderer settings from the map, the group's background from
	 * the disk cache when its MD5 matches or by a reload from the server otherwise, then icons for
	 * the devices carried on the job.
	 */
	private void handleRequest(RequestJob job, GetCustomMapRequester req) {
		_customMap = req.getCustomMap();
		updateRenderer();
		MapBackgroundImage image = req.getMapBackgroundImage();
		if (image != null) {
			if (log.isDebugEnabled()) {
				log.debug("Found map background image: " + image);
			}
			MapPlugin plugin = (MapPlugin) getPlugin();
			// The cache is keyed by a host-specific path and the group id as name; imageCacheEvent
			// compares the event name with the group id to know the reloaded image is this
			// background.
			String path = plugin.getPathForImageCache(req.getHost());
			String name = req.getDeviceGroupId();
			_backgroundPanel.setBackgroundStyle(image.getStyle());
			if (_imageCache.isUpToDate(path, name, image.getMD5())) {
				if (log.isDebugEnabled()) {
					log
							.debug("Map background is up to date. Loading from disk cache.");
				}
				_backgroundPanel.setBackgroundImage(_imageCache.get(path, name));
				resizeCanvas(_imageCache.get(path, name), image.getStyle());
			} else {
				if (log.isDebugEnabled()) {
					log.debug("Map background is not up to date. Loading from server");
				}
				ImageCallable callable = new ImageCallable(req.getHost(),
						"nbDeviceGroupID", new VaridType(req.getDeviceGroupId()));
				// The reload finishes later; imageCacheEvent then sets the image and resizes the
				// canvas.
				_imageCache.reload(path, name, callable);
			}
		} else
		// Set Default background.
		{
			_backgroundPanel.setBackgroundStyle(MapPlugin.DEFAULT_BACKGROUND_STYLE);
			_backgroundPanel.setBackgroundImage(MapPlugin.DEFAULT_BACKGROUND_IMAGE);
		}
		GetCustomMapUserObject uo = (GetCustomMapUserObject) job
				.getUserObject();
		Map<String, Device> devices = uo.devices;
		DeviceSelectionEvent event = uo.event;
		// An empty group gets no icons and no sensor request.
		if (!devices.isEmpty()) {
			_canvas.setAutoSort(_prefs.isGroupAutoSort(getSelectedDeviceGroupId()));
			_canvas.setComparator(_canvas.isAutoSort() ? new AlertComparator()
					: new PodComparator());
			// The map's own sensor type replaces the cached one; setSensorType also repaints and
			// updates the header.
			setSensorType(_customMap.getSensorType());
			showDevices(event, devices);
		}
	}

	/**
	 * Sizes the background panel to the image so the scroll pane can scroll over all of it; for
	 * example a 1200x800 image gives a 1200x800 preferred size. With STRETCH the preferred size is
	 * removed and the layout computes it. The image must not be null unless the style is STRETCH.
	 */
	private void resizeCanvas(ImageIcon image, int style) {
		if (style != BackgroundPanel.STRETCH) {
			_backgroundPanel.setPreferredSize(new Dimension(image
					.getIconWidth(), image.getIconHeight()));
		} else {
			_backgroundPanel.setPreferredSize(null);
		}
		_backgroundPanel.revalidate();
	}

	/*
	 * Removes all icons and the current custom map from the canvas.
	 */
	private void clear() {
		// kill any in progress requests
		interruptRequests();

		_canvas.removeAll();
		// Turning drag off ends edit mode, which also changes the header text and the popup's Edit
		// Map choices.
		_canvas.setAllowDrag(false);
		_icons.clear();
		_customMap = null;
	}

	/**
	 * Builds a default map from the preferences if none exists. It replaces the renderer only when
	 * one of its four display flags differs from the map, then refreshes each icon's cached values
	 * for the new flags; the icon size is applied in every case.
	 */
	public void updateRenderer() {
		/** Update the Icon view values.* */
		if (_customMap == null) {
			_customMap = new CustomMap();
			_customMap.setDeviceGroupId(_deviceGroupId);
			_customMap.setUseLargeIcons(_prefs.useLargeIcons());
			_customMap.setShowLabels(_prefs.showLabel());
			_customMap.setShowSensorLabels(_prefs.showSensor());
			_customMap.setIconWidth(_prefs.getIconSize().width);
			_customMap.setIconHeight(_prefs.getIconSize().height);
			_customMap.setLabelHorizontal(_prefs.isHorizontalRenderer());
			_customMap.setSensorType(getSelectedSensorType());
		}
		Dimension size = new Dimension(_customMap.getIconWidth(),
				_customMap.getIconHeight());
		if (_customMap.isLabelHorizontal() != _renderer.isHorizontal()
				|| _customMap.getShowLabels() != _renderer.showLabel()
				|| _customMap.getShowSensorLabels() != _renderer.showSensor()
				|| _customMap.useLargeIcons() != _renderer.useLargeIcons()) {
			_renderer = new MapRenderer(this, _customMap.isLabelHorizontal(),
					_customMap.getShowLabels(), _customMap
							.getShowSensorLabels(), _customMap.useLargeIcons());
			_canvas.setRenderer(_renderer);
			for (MapIcon icon : _icons.values()) {
				icon.updateCachedValues(_renderer.useLargeIcons(), _renderer
						.showLabel(), false);
			}
		}
		_renderer.setPreferredSize(new Dimension(_customMap.getIconWidth(),
				_customMap.getIconHeight()));
		_canvas.setIconSize(size);
		_canvas.revalidate();
	}

	/**
	 * Lazy: the first call after _sensorType was reset to null reads the preference for the
	 * current group.
	 */
	public SensorType getSelectedSensorType() {
		if (_sensorType == null) {
			_sensorType = _prefs.getSensorType(getSelectedDeviceGroupId());
		}
		return _sensorType;
	}

	public boolean isSensorImaging() {
		return _prefs.isSensorImaging(getSelectedDeviceGroupId());
	}

	public ImageIcon getBackgroundImage() {
		return _backgroundPanel.getBackgroundImage();
	}

	public int getBackgroundStyle() {
		return _backgroundPanel.getBackgroundStyle();
	}

	/**
	 * Sets image and style together and resizes the panel to match.
	 */
	public void setBackground(ImageIcon icon, int style) {
		_backgroundPanel.setBackgroundImage(icon);
		_backgroundPanel.setBackgroundStyle(style);
		resizeCanvas(icon, style);
	}

	public void setBackgroundStyle(int style) {
		_backgroundPanel.setBackgroundStyle(style);
	}

	/**
	 * Searches every icon, because a pod inside a bot icon is not a key of _icons; returns null
	 * when the view is hidden or no icon holds the device.
	 */
	public MapIcon getIcon(String deviceId) {
		if (_icons != null) {
			for (MapIcon icon : _icons.values()) {
				if (icon.contains(deviceId)) {
					return icon;
				}
			}
		}
		return null;
	}

	public MapIcon getIcon(Device device) {
		return getIcon(device.getId());
	}

	public void setSensorType(SensorType type) {
		_sensorType = type;
		_canvas.repaint();
		updateHeaderText();
	}

	/**
	 * Requests readings of the selected sensor type for the filtered devices, plus the sensor the
	 * custom map assigns to each device. Without the view-sensors permission nothing is requested;
	 * with no filtered devices the reply handler runs directly on the unsent request instead of
	 * starting a job.
	 */
	public void updateSensorValues() {
		Collection<SensorType> sensorTypes = new ArrayList<SensorType>();
		sensorTypes.add(getSelectedSensorType());
		Collection<String> sensorIds = new ArrayList<String>();
		for (Device device : _filteredDevices) {
			// _customMap must be set here; both callers run after updateRenderer or setCustomMap
			// has assigned it.
			if (_customMap.getSensorId(device.getId()) != null) {
				sensorIds.add(_customMap.getSensorId(device.getId()));
			}
		}
		GetSensorsRequester req = new GetSensorsRequester(_filteredDevices,
				sensorTypes, sensorIds);
		if (((BCApp) BCApp.getInstance()).hasCurrentDGPluginPermission(
				getPlugin(),
				new Permission[] { Permission.PERM_BOT_VIEW_SENSORS })) {
			if (_filteredDevices.size() == 0) {
				handleRequest(null, req);
			} else {
				_jobManager.start(new RequestJob(req, null, this));
			}
		}
	}

	public CustomMap getCustomMap() {
		return _customMap;
	}

	/**
	 * While the canvas allows drag the map is being edited and the header says so, with the sensor
	 * label if there is one; otherwise it shows the sensor label or a single space.
	 */
	public void updateHeaderText() {
		SensorType type = getSelectedSensorType();
		if (_canvas.isAllowDrag()) {
			if (type == null) {
				_header.setText(NLS.tr("plugin.map.editing"));
			} else {
				_header.setText(NLS.tr("plugin.map.editing", type.getLabel()));
			}
		} else {
			_header.setText(type != null ? type.getLabel() : " ");
		}
	}

	public String getSelectedDeviceGroupId() {
		return _deviceGroupId;
	}

	public NBCanvas getCanvas() {
		return _canvas;
	}

	public Iterable<MapIcon> getIcons() {
		return _icons.values();
	}

	/**
	 * Places each icon at the point the custom map stores under its key id; _customMap must not be
	 * null.
	 */
	public void resetIconPositions() {
		setBorder(null);
		for (Map.Entry<String, MapIcon> entry : _icons.entrySet()) {
			String id = entry.getKey();
			MapIcon icon = entry.getValue();
			icon.setMapPosition(_customMap.getPoint(id));
		}
		_canvas.revalidate();
	}

	/**
	 * Adopts a map from elsewhere, applying its sensor type and requesting fresh readings; the
	 * renderer is not rebuilt here.
	 */
	public void setCustomMap(CustomMap custom) {
		_customMap = custom;
		setSensorType(custom.getSensorType());
		updateSensorValues();
	}

	/**
	 * Runs before the shown map is discarded and does nothing if no group was shown yet. While
	 * editing, the user is asked to save: yes saves through SaveMapAction, no leaves edit mode
	 * through EditMapAction. When not editing, a user with the group admin permission has an
	 * existing map saved without being asked.
	 */
	private void checkIfNeedSaveCustomMap(String deviceGroupId) {
		if (_deviceGroupId != null) {
			if (_canvas.isAllowDrag()) {
				int rc = AlertDialog.ask(this, NLS
						.tr("plugin.map.save.custom.msg"), NLS
						.tr("plugin.map.save.custom.info"));
				if (rc == AlertDialog.YES_OPTION) {
					SaveMapAction action = new SaveMapAction(this, _host,
							deviceGroupId, true);
					action.setFireCustomMapEvent(false);
					action.fireActionEvent(this);
				} else {
					new EditMapAction(this, false).fireActionEvent(this);
				}
			} else if (BCApp.hasPermission(Permission.PERM_NBC_DEVICEGROUP_ADMIN)
					&& getCustomMap() != null) {
				SaveMapAction action = new SaveMapAction(this, _host,
						deviceGroupId, false);
				action.setFireCustomMapEvent(false);
				action.fireActionEvent(this);
			}
		}
	}

	/**
	 * Builds icons in two passes. First it keeps the devices that pass the filter and, for each
	 * kept bot, adds its base, docked or integrated pods even if the filter left them out. Then
	 * each pod is placed; only pods create icons, so a bot with no pod in the set gets none.
	 */
	private void showDevices(DeviceSelectionEvent event,
			Map<String, Device> devices) {
		boolean isAutoSort = _canvas.isAutoSort();
		// Auto-sort is off while icons are added and is restored afterwards.
		_canvas.setAutoSort(false);

		Set<Device> filteredDevices = new HashSet<Device>();

		for (Device device : devices.values()) {
			if (_filteredDevices.contains(device)) {
				if (!filteredDevices.contains(device)) {
					filteredDevices.add(device);
				}
				if (device instanceof Bot) {
					Bot bot = (Bot) device;
					for (Device device2 : devices.values()) {
						if (device2 instanceof Pod) {
							Pod pod = (Pod) device2;
							if (bot.getId().equals(pod.getBotId())
									&& (pod.isBase() || pod.isDocked() || pod
											.isIntegrated())
									&& !filteredDevices.contains(pod)) {
								filteredDevices.add(pod);
							}
						}
					}
				}
			}
		}
		// Add all the pods and bots.
		for (Device device : filteredDevices) {
			MapIcon icon = null;
			if (device instanceof Pod) {
				Pod pod = (Pod) device;
				Bot bot = (Bot) devices.get(pod.getBotId());
				if (bot != null) {
					// Example: a docked pod of a reachable ordinary bot joins the bot's icon,
					// which the first such pod creates. A non-base pod of a server bot gets its
					// own icon; any other pod gets its own icon linked to its bot.
					if (bot.isAccessible() && !bot.isServer()
							&& (pod.isBase() || pod.isDocked() || pod.isIntegrated())) {
						icon = _icons.get(pod.getBotId());
						if (icon == null) {
							icon = createIcon(bot, bot.isPostOnly());
						}
						icon.add(pod);
					} else if (bot.isServer()) {
						if (!pod.isBase()) {
							icon = createIcon(pod, false);
							icon.setBot(bot);
						}
					} else {
						icon = createIcon(pod, bot.isPostOnly());
						icon.setBot(bot);
					}

					// An accessible server bot also gets one icon of its own, created for its
					// first pod and reused for later ones.
					if (bot.isServer() && bot.isAccessible()) {
						icon = _icons.get(bot.getId());
						if (icon == null) {
							icon = createIcon(bot, false);
						}
					}
				}
			}
		}
		resetIconPositions();
		_canvas.setAutoSort(isAutoSort);
		updateSensorValues();
		// A group selection starts with nothing highlighted; otherwise the event's selected
		// devices are highlighted again.
		if (event.isDeviceGroupSelection()) {
			selectDevices(new ArrayList<Device>());
		} else {
			selectDevices(event.getSelectedDevices(true));
		}
	}

	/**
	 * Applies a sensor reply, returning at once if the view was hidden meanwhile. Each icon takes
	 * the value of the first sensor whose pod it holds. Icons with no match lose their value on a
	 * full refresh but keep it on a sensor-event reply, which covers only the changed devices. The
	 * canvas then re-sorts and refreshes its tooltip.
	 */
	private void handleRequest(RequestJob job, GetSensorsRequester req) {
		if (_canvas == null) {
			return;
		}
		for (MapIcon icon : getIcons()) {
			boolean contains = false;
			for (Sensor sensor : req.getSensors()) {
				if (icon != null && icon.contains(sensor.getPodId())) {
					icon.setSensorValue(sensor.getSensorValue());
					contains = true;
					break;
				}
			}
			if (!contains) {
				if (!req.isSensorEvent()) {
					if (icon != null) {
						icon.setSensorValue(null);
					}
				}
			}
			if (icon != null) {
				_canvas.iconChanged(icon);
			}
		}
		_canvas.sort();
		_canvas.repaintToolTip();
	}

	/**
	 * Adds the icon to both the canvas and _icons, keyed by the device's id.
	 */
	private MapIcon createIcon(Device device, boolean isPostOnly) {
		MapIcon icon = new MapIcon(device, _renderer.useLargeIcons(), _renderer
				.showLabel(), isPostOnly);
		_canvas.addIcon(icon);
		_icons.put(device.getId(), icon);
		return icon;
	}

	/**
	 * Highlights exactly the icons that hold at least one given device also present in the current
	 * filter set, and unhighlights the rest, telling the canvas only about icons that changed. The
	 * first newly selected icon is scrolled into view.
	 */
	private void selectDevices(Collection<Device> devices) {
		_ignoreSelectionEvents = true;
		boolean firstOne = true;
		Set<Device> filteredDevices = new HashSet<Device>();
		for (Device device : devices) {
			if (_filteredDevices.contains(device)) {
				filteredDevices.add(device);
			}
		}
		for (MapIcon icon : _icons.values()) {
			if (icon != null) {
				boolean contains = false;
				boolean iconChanged = false;
				for (Device iconDevice : icon.getDevices()) {
					if (filteredDevices.contains(iconDevice)) {
						contains = true;
					}
				}
				if (!icon.isSelected() && contains) {
					icon.setSelected(true);
					iconChanged = true;
					if (firstOne) {
						Rectangle rect = _canvas.getRectangleForIcon(icon);
						if (rect != null) {
							_canvas.scrollRectToVisible(rect);
						}
						firstOne = false;
					}
				} else if (icon.isSelected() && !contains) {
					icon.setSelected(false);
					iconChanged = true;
				}
				if (iconChanged) {
					_canvas.iconChanged(icon);
				}
			}
		}
		_ignoreSelectionEvents = false;
	}

	/**
	 * Pushes the canvas selection to the bot view: the non-bot devices of every selected icon, not
	 * only the given one, become the selection there. The flag is set during the call so a
	 * selection event raised by it is ignored.
	 */
	private void selectFromCanvas(MapIcon icon) {
		_ignoreSelectionEvents = true;
		Set<Device> selectedIcons = new HashSet<Device>();
		for (MapIcon mapIcon : _canvas.getSelectedIcons()) {
			for (Device d : mapIcon.getDevices()) {
				if (!(d instanceof Bot)) {
					selectedIcons.add(d);
				}
			}
		}
		Predicate p = new Predicate<Device>() {
			public boolean evaluate(Device d) {
				return selectedIcons.contains(d);
			}
		};
		((BCAppFrame) getAppFrame()).getBotView().select(p);

		_ignoreSelectionEvents = false;
	}

	/**
	 * The bot view is set to the devices of the icons still selected, so the unselected icon's
	 * devices drop out.
	 */
	private void unselectFromCanvas(MapIcon icon) {
		_ignoreSelectionEvents = true;
		ArrayList<Device> selectedIcons = new ArrayList<Device>();
		for (MapIcon mapIcon : _canvas.getSelectedIcons()) {
			for (Device d : mapIcon.getDevices()) {
				if (!(d instanceof Bot)) {
					selectedIcons.add(d);
				}
			}
		}
		Predicate p = new Predicate<Device>() {
			public boolean evaluate(Device d) {
				return selectedIcons.contains(d);
			}
		};
		((BCAppFrame) getAppFrame()).getBotView().select(p);

		_ignoreSelectionEvents = false;
	}

	/**
	 * An event named after the shown group carries the background: its icon is applied, or if it
	 * has none the current image is resized again. Any other name refreshes each icon's cached
	 * values and repaints. Both run later on the Swing event thread through invokeLater; the
	 * second checks for null because the view may have been hidden by then.
	 */
	public void imageCacheEvent(final ImageCacheEvent ev) {
		if (ev.getName().equals(_deviceGroupId)) {
			Runnable r = new Runnable() {
				public void run() {
					if (ev.getIcon() != null) {
						_backgroundPanel.setBackgroundImage(ev.getIcon());
						resizeCanvas(ev.getIcon(), _backgroundPanel
								.getBackgroundStyle());
					} else {
						resizeCanvas(_backgroundPanel.getBackgroundImage(),
								_backgroundPanel.getBackgroundStyle());
					}
				}
			};
			SwingUtilities.invokeLater(r);
		} else {
			Runnable r = new Runnable() {
				public void run() {
					if (_icons != null) {
						for (MapIcon icon : _icons.values()) {
							icon.updateCachedValues(_renderer.useLargeIcons(),
									_renderer.showLabel(), false);
						}
					}
					if (_canvas != null) {
						_canvas.repaint();
					}
				}
			};
			SwingUtilities.invokeLater(r);
		}
	}

	/**
	 * A published custom map is adopted and edit mode is turned off through EditMapAction.
	 */
	private void handleEventChannel(CustomMapEvent ev) {
		if (_canvas != null) {
			setCustomMap(ev.getCustomMap());
			new EditMapAction(this, false).fireActionEvent(this);
		}
	}

	/**
	 * Keeps icons in step with device changes. A deleted device removes its whole icon, even when
	 * it was one pod inside a bot's icon. A created pod that passes the filter and belongs to the
	 * group with a known bot joins or starts an icon by the same rule as showDevices; a created
	 * bot is only remembered in _allDevices. An update swaps the device in its icon.
	 */
	private void handleEventChannel(DeviceEvent ev) {
		_ignoreSelectionEvents = true;
		Device device = ev.getDevice();
		if (ev.isDelete()) {
			MapIcon icon = getIcon(device);
			if (icon != null) {
				_canvas.removeIcon(icon);
				_icons.remove(icon.getDevice().getId());
			}
		} else if (ev.isCreate()
				&& ((BCApp) BCApp.getInstance()).getCurrentDeviceFilter()
						.evaluate(device)) {
			if (device instanceof Pod) {
				Pod pod = (Pod) device;
				Bot bot = (Bot) _allDevices.get(pod.getBotId());
				if (bot != null
						&& _deviceGroup != null
						&& _deviceGroup.contains(pod, bot)) {
					MapIcon icon = null;
					// Base, docked and integrated pods share the bot's icon.
					if (pod.isBase() || pod.isDocked() || pod.isIntegrated()) {
						icon = getIcon(pod.getBotId());
						if (icon == null) {
							icon = createIcon(bot, bot.isPostOnly());
						}
						icon.add(pod);
					} else {
						icon = createIcon(pod, bot.isPostOnly());
						icon.setBot(bot);
					}
					_canvas.iconChanged(icon);
				}
			} else if (device instanceof Bot) {
				_allDevices.put(device.getId(), device);
			}
		} else if (ev.isUpdate()
				&& ((BCApp) BCApp.getInstance()).getCurrentDeviceFilter()
						.evaluate(device)) {
			MapIcon icon = getIcon(device);
			if (icon != null) {
				icon.setDevice(device);
				_canvas.iconChanged(icon);
			}
		}
		_ignoreSelectionEvents = false;
	}

	/**
	 * Asks again for readings of the event's devices that have icons, passing the known sensor id
	 * for icons that already show a value. The request is marked as a sensor event so icons it
	 * leaves out keep their values.
	 */
	private void handleEventChannel(SensorEvent ev) {
		if (BCApp.hasPermission(Permission.PERM_BOT_VIEW_SENSORS)) {
			List<Device> devices = new ArrayList<Device>();
			Collection<String> sensorIds = new ArrayList<String>();
			for (String id : ev.getDeviceIds()) {
				MapIcon icon = getIcon(id);
				if (icon != null && icon.getSensorValue() != null) {
					sensorIds.add(icon.getSensorValue().getSensor().getId());
					devices.addAll(icon.getDevices());
				} else if (icon != null) {
					devices.addAll(icon.getDevices());
				}
			}
			Collection<SensorType> sensorTypes = new ArrayList<SensorType>();
			sensorTypes.add(getSelectedSensorType());
			if (!devices.isEmpty() || !sensorIds.isEmpty()) {
				GetSensorsRequester req = new GetSensorsRequester(devices,
						sensorTypes, sensorIds);
				req.setSensorEvent(true);
				_jobManager.start(new RequestJob(req, null, this));
			}
		}
	}

	/**
	 * Opens readings for the icon's bot, the device itself for a bot icon or the bot linked to a
	 * pod icon, together with every device in the icon.
	 */
	private void _canvas_iconDoubleClicked(NBCanvas.Event<MapIcon> ev) {
		MapIcon icon = ev.getIcon();
		Device device = icon.getDevice();
		Bot bot = null;
		if (device instanceof Bot) {
			bot = (Bot) device;
		} else {
			bot = icon.getBot();
		}
		ViewReadingsDialog.getDialog(
				getAppFrame(), // frame
				getSelectionEvent().getHost(), // host
				bot, // device
				icon.getDevices() // pod list
		).setVisible(true);
	}

	private void _canvas_iconSelected(NBCanvas.Event<MapIcon> ev) {
		selectFromCanvas(ev.getIcon());
	}

	private void _canvas_iconUnselected(NBCanvas.Event<MapIcon> ev) {
		unselectFromCanvas(ev.getIcon());
	}

	/**
	 * selectFromCanvas already takes the whole canvas selection, so each pass pushes the same set.
	 */
	private void _canvas_iconsSelected(NBCanvas.Event<MapIcon> ev) {
		for (MapIcon icon : ev.getIcons()) {
			selectFromCanvas(icon);
		}
	}

	private void _canvas_iconsUnselected(NBCanvas.Event<MapIcon> ev) {
		for (MapIcon icon : ev.getIcons()) {
			unselectFromCanvas(icon);
		}
	}

	/**
	 * Builds a fresh context menu on each trigger, after pushing the clicked icon's selection to
	 * the bot view. Radio groups show the current imaging and auto-sort settings. The Edit Map
	 * submenu appears only for group admins and is enabled only for a single selected group; in
	 * edit mode it offers Save, otherwise Delete when the map has stored points.
	 */
	private void _canvas_popupTriggered(NBCanvas.Event<MapIcon> ev) {
		MapIcon icon = ev.getIcon();

		String[] filter = { NLS.tr("nbc.action.filters"),
				NLS.tr("plugin.map.add_bot.noAccel"),
				NLS.tr("plugin.map.del_bot.noAccel"),
				NLS.tr("plugin.map.del_pod") };

		// Permissions are all the same

		NBPopupMenu popup = new PermFilterPopupMenu(filter,
				Permission.PERM_NBC_DEVICEGROUP_ADMIN);

		ButtonGroup bg = null;

		selectFromCanvas(ev.getIcon());

		// Find Device
		popup.add(new NBMenuItem(new FindDeviceAction(), 100));

		// Imaging
		NBMenu imaging = new NBMenu(NLS.tr("plugin.map.prefs.useImaging"), 103);
		NBRadioButtonMenuItem imagingOn = new NBRadioButtonMenuItem(
				new SetSensorImagingAction(this, true), 0);
		NBRadioButtonMenuItem imagingOff = new NBRadioButtonMenuItem(
				new SetSensorImagingAction(this, false), 1);

		imaging.add(imagingOn);
		imaging.add(imagingOff);

		bg = new ButtonGroup();
		bg.add(imagingOn);
		bg.add(imagingOff);

		imagingOn.setSelected(isSensorImaging());
		imagingOff.setSelected(!imagingOn.isSelected());

		popup.add(imaging);

		// Sensor Thresholds
		popup.add(new NBMenuItem(new ViewThresholdPreferencesAction(this), 104));

		// Select
		NBMenu select = new NBMenu(NLS.tr("plugin.map.menu.select"), 105);

		select.add(_selectAllMenuItem);
		select.add(_unselectAllMenuItem);
		select.add(new NBMenuItem(new SelectEnclosureGroupAction(this, icon,
				_allDevices.values()), 100));

		popup.add(select);
		// Autosort
		NBMenu sort = new NBMenu(NLS.tr("plugin.map.menu.autoSort"), 106);
		NBRadioButtonMenuItem autoSortOn = new NBRadioButtonMenuItem(
				new SetAutoSortAction(this, true), 0);
		NBRadioButtonMenuItem autoSortOff = new NBRadioButtonMenuItem(
				new SetAutoSortAction(this, false), 1);

		sort.add(autoSortOn);
		sort.add(autoSortOff);
		// Auto-sort can only be changed when not editing and when the map has no stored points.
		sort.setEnabled(!_canvas.isAllowDrag()
				&& (_customMap == null || !_customMap.hasPoints()));
		bg = new ButtonGroup();
		bg.add(autoSortOn);
		bg.add(autoSortOff);

		autoSortOn.setSelected(_prefs.isGroupAutoSort(getSelectedGroupId()));
		autoSortOff.setSelected(!autoSortOn.isSelected());
		popup.add(sort);

		if (_canEdit) {
			// Edit Map

			NBMenu edit = new NBMenu(NLS.tr("plugin.map.menu.edit_map"), 200);
			boolean isEdit = _canvas.isAllowDrag();
			if (getSelectionEvent().isSingleDeviceGroupSelected()) {
				EditMapAction editMapAction = null;
				if (isEdit) {
					editMapAction = new EditMapAction(this, false);
					edit.add(new NBMenuItem(new SaveMapAction(this, _host,
							_deviceGroupId, true), 0));
				} else {
					editMapAction = new EditMapAction(this, true);
					if (_customMap != null && _customMap.hasPoints()) {
						edit.add(new NBMenuItem(new DeleteMapAction(this,
								getSelectionEvent()), 2));
					}
				}
				// Edit is disabled when the selected groups hold no devices.
				editMapAction.setEnabled(!getSelectionEvent()
						.getDevicesInDeviceGroups().isEmpty());
				edit.add(new NBMenuItem(editMapAction, 1));
				edit.add(new NBMenuItem(new ChangeMapBackgroundAction(this),
						100));
				edit.add(new NBMenuItem(new ViewIconPreferencesAction(this),
						101));
				edit.add(new NBMenuItem(new SensorSelectionAction(this), 102));
			} else {
				edit.setEnabled(false);
			}
			popup.add(edit);
		}

		// Change Bitmap
		if (((BCApp) BCApp.getInstance()).getCurrentUser().isAdmin()) {
			popup.add(new NBMenuItem(new ChangeIconAction(this, _host), 102));
		}

		// Help
		popup.add(new NBMenuItem(new ViewHelpAction(this),
				10001));

		Object[] parms = { getSelectionEvent(), getAppFrame() };
		BCApp.showPluginPopupMenu(popup, "device", parms, _canvas, ev.getX(), // position
				ev.getY()
		// of popup menu
		);
	}

	/**
	 * Handler for the shared menu item created in willBecomeVisible and added to each popup.
	 */
	private void _selectAllMenuItem_actionPerformed(ActionEvent ev) {
		_canvas.selectAllIcons();
	}

	private void _unselectAllMenuItem_actionPerformed(ActionEvent ev) {
		_canvas.unselectAllIcons();
	}
}
