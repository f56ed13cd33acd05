/*
 * Builds a modal dialog for choosing sensor types, with a default tab holding one tree and a
 * selected tab holding a table of the selected devices beside a second tree. The constructor lays
 * out both tabs, then starts two GetSensorTypesRequester jobs: one over all devices and one over
 * the selected devices. handleRequest routes each finished requester by its isAllDevices flag into
 * the matching tree. The getters read the trees' current selections.
 */
package com.calvator.plugins.nbc.map;

import com.apc.varlib.model.devices.Device;
import com.apc.varlib.model.sensors.Sensor;
import com.apc.varlib.model.sensors.SensorType;
import com.apc.varlib.model.sensors.SensorValue;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.uif_lite.panel.SimpleInternalFrame;
import com.calvator.gui.RequestJob;
import com.calvator.gui.nbc.DeviceRendererUtils;
import com.calvator.gui.nbc.RendererHelper;
import com.calvator.nls.NLS;
import com.calvator.plugins.nbc.SensorSelectionTree;
import com.calvator.request.nbc.sensor.GetSensorTypesRequester;
import com.calvator.widgets.ComponentFactory;
import com.calvator.widgets.EmptyListSelectionModel;
import com.calvator.widgets.NBDialog;
import com.calvator.widgets.NBTabbedPane;
import com.calvator.widgets.NBTable;
import com.calvator.widgets.NBTableCellRenderer;
import com.calvator.widgets.NBTableModel;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeSelectionModel;

public class SensorSelectionDialog
	extends NBDialog
{

	// the map plugin view
	private MapPluginView mapPluginView;
	
	// Sensores, por defecto.
	private SensorSelectionTree defaultTree;

	// split pane to divide the selected devices from their sensor types
	private JSplitPane selectedSplitPane;
	// sensor types of the selected devices
	private SensorSelectionTree selectedTree;
	
	/**
	 * Both device collections are iterated or handed to requesters, so neither may be null;
	 * mapPluginView is used for icon lookups here and for the current map sensor type in
	 * handleRequest.
	 */
	public SensorSelectionDialog(Frame parent,
								   Collection<Device> allDevices,
								   Collection<Device> selectedDevices,
	                               MapPluginView mapPluginView
	                               )
	{
		super(parent, NLS.tr("plugin.map.sensor.title"), true);

		this.mapPluginView = mapPluginView;
		
		NBTabbedPane tabbedPane = new NBTabbedPane(SwingConstants.TOP);

		ComponentFactory componentFactory = ComponentFactory.getInstance();
		
		// create device table for devices selected
		DeviceSensorTableModel selectedDevicesSensors = new DeviceSensorTableModel();
		// One row per selected device: when the view has an icon for the device's id, the row
		// shows that icon's current sensor; with no icon, the row carries a null sensor and the
		// sensor column shows "--".
		for (Device device : selectedDevices) {
			MapIcon mapIcon = mapPluginView.getIcon(device.getId());
			if (mapIcon != null) {
				selectedDevicesSensors.add(new DeviceSensorTableValue(device, mapIcon.getSensorValue()));
			} else {
				selectedDevicesSensors.add(new DeviceSensorTableValue(device, null));
			}
		}
		
		NBTable selectedDevicesTable = new NBTable(selectedDevicesSensors);
		// Registered for Object.class so every column goes through DeviceTableCellRenderer, which
		// draws Device cells with an icon.
		selectedDevicesTable.setDefaultRenderer(Object.class, new DeviceTableCellRenderer());
		selectedDevicesTable.setSelectionModel(new EmptyListSelectionModel());
		SimpleInternalFrame sensorsPanel = new SimpleInternalFrame(NLS.tr("plugin.map.sensor.devices"));
		sensorsPanel.add(new JScrollPane(selectedDevicesTable), BorderLayout.CENTER);


		// create selected panel
		DefaultTreeSelectionModel selectedSingleSelectModel = new DefaultTreeSelectionModel();
		// SINGLE_TREE_SELECTION limits the tree to one selected path at a time.
		selectedSingleSelectModel.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		selectedTree = new SensorSelectionTree();
		// Only this tree gets the extra default node; isDefaultSelected asks this tree, not
		// defaultTree, whether that node is chosen.
		selectedTree.addDefaultNode();
		selectedTree.setSelectionModel(selectedSingleSelectModel);
		
		SimpleInternalFrame selectedPanel = new SimpleInternalFrame(NLS.tr("plugin.map.sensor.sensorTypes"));
		selectedPanel.add(new JScrollPane(selectedTree), BorderLayout.CENTER);

		selectedSplitPane = componentFactory.createSplitPane();
		selectedSplitPane.setBorder(Borders.TABBED_DIALOG_BORDER);
		selectedSplitPane.add(sensorsPanel, JSplitPane.LEFT);
		selectedSplitPane.add(selectedPanel, JSplitPane.RIGHT);
			
		// create default panel
		SimpleInternalFrame defaultPanel = new SimpleInternalFrame(NLS.tr("plugin.map.sensor.defaultType"));
		
		defaultTree = new SensorSelectionTree();

		DefaultTreeSelectionModel defaultSingleSelectModel = new DefaultTreeSelectionModel();
		defaultSingleSelectModel.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		defaultTree.setSelectionModel(defaultSingleSelectModel);

		defaultPanel.setBorder(Borders.TABBED_DIALOG_BORDER);
		defaultPanel.add(new JScrollPane(defaultTree));

		tabbedPane.setBorder(Borders.TABBED_DIALOG_BORDER);
		tabbedPane.add(NLS.tr("plugin.map.sensor.default"), defaultPanel);
		tabbedPane.add(NLS.tr("plugin.map.sensor.selected"), selectedSplitPane);

		add(tabbedPane);


		// pack sizes the dialog from getPreferredSize, which this class overrides to fix the width
		// at 700, before it is centred.
		pack();
		centerInFrame();
		EventInitializer.addEventListeners(this);

		// Obtiene la lista completa de sensores
		GetSensorTypesRequester sensorTypesRequester = 
			new GetSensorTypesRequester(allDevices, false, true);
		RequestJob requestJob = new RequestJob(sensorTypesRequester, this, this);
		requestJob.start();
		
		// el segundo arbol muestra, inicialmente, los tipos de sensores que estan en los dispositivos seleccionados.
		GetSensorTypesRequester sensorTypesRequester2 = 
				new GetSensorTypesRequester(selectedDevices, false, false);
			RequestJob requestJob2 = new RequestJob(sensorTypesRequester2, this, this);
			requestJob2.start();
	}

	public void handleRequest(RequestJob requestJob, GetSensorTypesRequester sensorTypesRequester)
	{
		// A result over all devices fills the default tree and preselects the sensor type of the
		// view's current custom map, so that tree opens showing the type already in use.
		if (sensorTypesRequester.isAllDevices()) {
			defaultTree.addFilterMap(sensorTypesRequester.getSensors());
			Collection<SensorType> types = new ArrayList<>();
			types.add(mapPluginView.getCustomMap().getSensorType());
			defaultTree.setSelectedSensorTypes(types);
		} else {
			selectedTree.addFilterMap(sensorTypesRequester.getSensors());
			// A proportional divider location of 0.5 splits the pane evenly between the device
			// table and the tree; Swing ignores it while the pane has no size.
			selectedSplitPane.setDividerLocation(0.5);
		}
	}

	public List<SensorType> getDefaultSensorType()
	{
		return defaultTree.getSelectedSensorTypes();
	}

	public List<SensorType> getSelectedSensorType()
	{
		return selectedTree.getSelectedSensorTypes();
	}

	/**
	 * Reads the default node that only selectedTree has, so this reflects the selected tab's
	 * choice.
	 */
	public boolean isDefaultSelected()
	{
		return selectedTree.isDefaultNodeSelected();
	}

	/**
	 * Width is fixed at 700 pixels whatever the contents need; the height still comes from the
	 * layout.
	 */
	public Dimension getPreferredSize()
	{
		Dimension size = super.getPreferredSize();
		size.width = 700;
		return size;
	}

	///////////////////////////////////////////////////////////////////////////////////////////

	private static class DeviceSensorTableModel
		extends NBTableModel
	{

		/////////////////////////////////////////////////
		//
		// CONSTANTS
		//
		/////////////////////////////////////////////////

		private static final String[] COLUMNS = {
			NLS.tr("plugin.map.sensor.col.device"),
			NLS.tr("plugin.map.sensor.col.sensor")
		};

		/////////////////////////////////////////////////
		//
		// CONSTRUCTORS
		//
		/////////////////////////////////////////////////

		public DeviceSensorTableModel()
		{
			super(COLUMNS);
		}

		/////////////////////////////////////////////////
		//
		// TABLE MODEL
		//
		/////////////////////////////////////////////////

		public Object getValueAt(int row, int col)
		{
			// Rows are only ever added as DeviceSensorTableValue in the dialog constructor, so the
			// cast holds for every row.
			DeviceSensorTableValue value = (DeviceSensorTableValue)super.get(row);

			// Column 0 returns the Device itself so the renderer can draw its icon and label;
			// column 1 returns the sensor label, or "--" when the row has no sensor.
			switch (col) {
				case 0:
					return value.getDevice();

				case 1:
					if (value.getSensor() != null) {
						return Sensor.getLabel(value.getSensor());
					} else {
						return "--";
					}

				default:
					return null;
			}
		}

	}

	/**
	 * Keeps only the Sensor taken from the SensorValue; a null SensorValue leaves sensor null,
	 * which the model shows as "--".
	 */
	private static class DeviceSensorTableValue
	{

		private Device device;
		private Sensor sensor;

		public DeviceSensorTableValue(Device device, SensorValue sensorValue) {
			this.device = device;
			if (sensorValue != null) {
				this.sensor = sensorValue.getSensor();
			}
		}

		public Sensor getSensor() {
			return sensor;
		}

		public Device getDevice() {
			return device;
		}
		
	}

	public class DeviceTableCellRenderer
		extends NBTableCellRenderer
	{

		public Component getTableCellRendererComponent(JTable table,
													   Object value,
													   boolean selected,
													   boolean focused,
													   int row,
													   int column)
		{
			// The superclass call sets the base look of the cell first, and the icon and text set
			// below then replace its content.
			super.getTableCellRendererComponent(table, value, selected, focused, row, column);

			if (value instanceof Device) {
				Device device = (Device)value;
				setIcon(DeviceRendererUtils.getNormalStateIcon(device));
				setText(RendererHelper.getDeviceLabel(device));
			} else  {
				// The same component renders every cell, so the icon must be cleared here or a
				// device icon from an earlier cell would remain; value is never null because the
				// model returns null only past its two columns.
				setIcon(null);
				setText(value.toString());
			}

			return this;
		}

	}

}
