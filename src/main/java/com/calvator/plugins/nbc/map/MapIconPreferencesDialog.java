/*
 * Offers a modal editor for how map icons look. It starts from the view's custom map, using global
 * map preferences as fallbacks, or from the preferences alone. Any change in any control copies
 * every control's state into the working fields and rebuilds a live sample icon. ok then writes
 * those fields into the custom map, creating one for the selected device group if the view has
 * none.
 */
package com.calvator.plugins.nbc.map;

import com.apc.isxc.util.HostImpl;
import com.apc.varlib.VarUtils;
import com.apc.varlib.model.devices.Status;
import com.apc.varlib.model.devices.impl.BotImpl;
import com.apc.varlib.model.sensors.StringSensor;
import com.jgoodies.forms.factories.Borders;
import com.calvator.model.map.CustomMap;
import com.calvator.nls.NLS;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.NBDialog;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class MapIconPreferencesDialog extends NBDialog implements ChangeListener
{
    // Example
    private IconPanel           _example;

    // Icon layout
    private ButtonGroup         _layoutGroup;
    private JRadioButton        _horzRadio;
    private JRadioButton        _vertRadio;
    /**
     * Working copies of the settings, updated by stateChanged and written out by ok.
     */
    private boolean             _layoutHorizontal;

    // Icon sizing
    private JSlider             _widthSlider;
    private JSlider             _heightSlider;
    /**
     * Its width and height are changed in place by stateChanged.
     */
    private Dimension           _iconSize;

    // Icon style
    private ButtonGroup         _iconRadioGroup;
    private JRadioButton        _largeIconRadio;
    private JRadioButton        _smallIconRadio;
    private boolean             _largeIcons;

    // Show label
    private JCheckBox           _labelCheckBox;
    private JCheckBox           _sensorCheckBox;
    private boolean             _showLabel;
    private boolean             _showSensor;

    // Saved data
    private MapPluginView       _view;
    private MapPreferences      _prefs;
    /**
     * Null when the view has no custom map; ok creates and assigns one.
     */
    private CustomMap           _customMap;

    public MapIconPreferencesDialog(Frame frame, MapPluginView view)
    {
        super(frame, NLS.tr("plugin.map.iconPrefs.title"), true);
        MapPlugin plugin = (MapPlugin) view.getPlugin();

        // Save data
        _view = view;
        _prefs = plugin.getMapPreferences();
        _customMap = view.getCustomMap();

        // Basics
        if (_customMap != null) {
            // Each custom map getter receives the matching global preference value as its
            // argument.
            Dimension d = _prefs.getIconSize();
            _largeIcons = _customMap.useLargeIcons(_prefs.useLargeIcons());
            _iconSize = new Dimension(_customMap.getIconWidth(d.width), _customMap.getIconHeight(d.height));
            _showLabel = _customMap.getShowLabels(_prefs.showLabel());
            _showSensor = _customMap.getShowSensorLabels(_prefs.showSensor());
            _layoutHorizontal = _customMap.isLabelHorizontal(_prefs.isHorizontalRenderer());
        }
        else {
            _largeIcons = _prefs.useLargeIcons();
            _iconSize = _prefs.getIconSize();
            _showLabel = _prefs.showLabel();
            _showSensor = _prefs.showSensor();
            _layoutHorizontal = _prefs.isHorizontalRenderer();
        }

        // Icon layout
        _horzRadio = new JRadioButton("Horizontal", _layoutHorizontal);
        _vertRadio = new JRadioButton("Vertical", !_layoutHorizontal);
        // A ChangeListener on a button fires on any change to its model, including rollover and
        // press, so stateChanged and the preview rebuild run often.
        _horzRadio.addChangeListener(this);
        _vertRadio.addChangeListener(this);
        _layoutGroup = new ButtonGroup();
        _layoutGroup.add(_horzRadio);
        _layoutGroup.add(_vertRadio);

        // Icon sizing
        _widthSlider = new JSlider(JSlider.HORIZONTAL, 26, 150, _iconSize.width);
        _heightSlider = new JSlider(JSlider.HORIZONTAL, 26, 150, _iconSize.height);
        _widthSlider.addChangeListener(this);
        _heightSlider.addChangeListener(this);

        // Icon style
        _largeIconRadio = new JRadioButton(NLS.tr("plugin.map.prefs.largeIcons"), _largeIcons);
        _smallIconRadio = new JRadioButton(NLS.tr("plugin.map.prefs.smallIcons"), !_largeIcons);
        _largeIconRadio.addChangeListener(this);
        _smallIconRadio.addChangeListener(this);
        _iconRadioGroup = new ButtonGroup();
        _iconRadioGroup.add(_largeIconRadio);
        _iconRadioGroup.add(_smallIconRadio);

        // Show label
        _labelCheckBox = new JCheckBox(NLS.tr("plugin.map.prefs.showLabel"), _showLabel);
        _sensorCheckBox = new JCheckBox(NLS.tr("plugin.map.prefs.showSensorLabel"), _showSensor);
        _labelCheckBox.addChangeListener(this);
        _sensorCheckBox.addChangeListener(this);

        // Example
        _example = new IconPanel(_layoutHorizontal);
        _example.setBorder(LineBorder.createBlackLineBorder());

        // Layout tabs
        JTabbedPane tabs = new JTabbedPane();
        tabs.add(NLS.tr("plugin.map.prefs.iconSpacing"), buildTab());
        JPanel pane = (JPanel)getContentPane();
        pane.setBorder(Borders.TABBED_DIALOG_BORDER);
        pane.add(buildTab());
        pack();
        centerInFrame();
        EventInitializer.addEventListeners(this);
        // Rebuilds the preview once with the complete initial state.
        redrawAll();
    }

    /**
     * Puts the preview in a fixed 175 by 175 area above a form that groups the sliders, label
     * options and icon style buttons.
     */
    private JPanel buildTab()
    {
        JPanel pane = new JPanel(new BorderLayout());
        pane.setBorder(Borders.TABBED_DIALOG_BORDER);
        JPanel tmpPanel = new JPanel();
        tmpPanel.setPreferredSize(new Dimension(175, 175));
        tmpPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        tmpPanel.add(_example);
        pane.add(tmpPanel, BorderLayout.CENTER);

        FormPanel pnl = new FormPanel();

        pnl.addSeparator(NLS.tr("plugin.map.prefs.iconSpacing"));
        pnl.addRow(NLS.tr("plugin.map.prefs.iconWidth"), _widthSlider, true);
        pnl.addRow(NLS.tr("plugin.map.prefs.iconHeight"), _heightSlider, true);
        pnl.addRow(10);

        pnl.addSeparator(NLS.tr("plugin.map.prefs.iconLabels"));
        pnl.addRow("", _labelCheckBox, true);
        pnl.addRow("", _sensorCheckBox, true);
        pnl.addRow(10);
        pnl.addRow("", _horzRadio, true);
        pnl.addRow("", _vertRadio, true);

        pnl.addSeparator(NLS.tr("plugin.map.prefs.iconSizing"));
        pnl.addRow("", _largeIconRadio, true);
        pnl.addRow("", _smallIconRadio, true);

        pane.add(pnl, BorderLayout.SOUTH);
        return (pane);
    }

    public void ok()
    {
        // With no custom map yet, a new one is tied to the view's selected device group and
        // registered with the view before the settings are written.
        if (_customMap == null) {
            _customMap = new CustomMap();
            _customMap.setDeviceGroupId(_view.getSelectedDeviceGroupId());
            _view.setCustomMap(_customMap);
        }

        // Push changes to custom map
        _customMap.setUseLargeIcons(_largeIcons);
        _customMap.setIconHeight(_iconSize.height);
        _customMap.setIconWidth(_iconSize.width);
        _customMap.setShowLabels(_showLabel);
        _customMap.setShowSensorLabels(_showSensor);
        _customMap.setLabelHorizontal(_layoutHorizontal);
        // Called last, after all settings are stored.
        super.ok();
    }

    // --- Event processing ---

    public void stateChanged(ChangeEvent e)
    {
        // Reads every control no matter which one fired, so the fields always match the whole
        // dialog.
        _layoutHorizontal = _horzRadio.isSelected();
        _iconSize.width = _widthSlider.getValue();
        _iconSize.height = _heightSlider.getValue();
        _largeIcons = _largeIconRadio.isSelected();
        _showLabel = _labelCheckBox.isSelected();
        _showSensor = _sensorCheckBox.isSelected();
        redrawAll();
    }

    // --- Private methods ---

    private class IconPanel extends JPanel
    {
        /**
         * Replaced on each redraw; the sample icon is kept.
         */
        private MapRenderer         _renderer;
        private MapIcon             _icon;

        public IconPanel(boolean isHorizontal)
        {
            // Create renderer
            _renderer = new MapRenderer(_view, isHorizontal, MapIconPreferencesDialog.this._showLabel, 
                    MapIconPreferencesDialog.this._showSensor, MapIconPreferencesDialog.this._largeIcons);

            // Create bot
            BotImpl bot = new BotImpl();
            bot.setStatus(new Status (true, ""));
            bot.setId("TEST");
            bot.setLabel("192.168.0.1");
            bot.setHost(new HostImpl("192.168.0.1", "hostname", 80, false, true));
            StringSensor sensor = new StringSensor();
            sensor.setId("sensor");
            sensor.setLabel("sensor");
            sensor.setValue(VarUtils.makeString("Online"));

            // Create icon
            _icon = new MapIcon(bot, bot);
            // Supplies a fixed "Online" string value so the sensor line of the preview has text.
            _icon.setSensorValue(sensor.getSensorValue());

            // Add icon to renderer
            _renderer.renderIcon(_icon);
            _renderer.setPreferredSize(MapIconPreferencesDialog.this._iconSize);
            add(_renderer);
        }

        public void redraw()
        {
            // Remove old renderer
            remove(_renderer);

            // Create new one
            _renderer = new MapRenderer(_view, MapIconPreferencesDialog.this._layoutHorizontal,
                    MapIconPreferencesDialog.this._showLabel, MapIconPreferencesDialog.this._showSensor,
                    MapIconPreferencesDialog.this._largeIcons);
            _renderer.renderIcon(_icon);
            _renderer.setPreferredSize(MapIconPreferencesDialog.this._iconSize);
            add(_renderer);
            // Needed after swapping a child component, so the layout is redone and the new
            // renderer is painted.
            revalidate();
            repaint();
        }
    }

    private void  redrawAll()
    {
        _example.redraw();
    }
}
