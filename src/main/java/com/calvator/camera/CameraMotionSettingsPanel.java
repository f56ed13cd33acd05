/*
 * Builds the motion-detection settings form: optional enable and outline check boxes, sensitivity
 * and motion-size sliders, and a scrollable CameraMotionMaskPanel for editing the mask. The
 * constructor sizes the mask grid from the capabilities before laying anything out, and setImage
 * forwards camera frames to the mask panel. setCameraMotionSettings and getCameraMotionSettings
 * move values between the widgets and a CameraMotionSettings object, and reading commits the mask
 * panel's pending edits.
 */
package com.calvator.camera;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.calvator.nls.NLS;
import com.calvator.widgets.ImageDisplayer;

import java.awt.BorderLayout;
import java.awt.Image;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.SwingConstants;

public class CameraMotionSettingsPanel extends JPanel implements ImageDisplayer {

    private CameraMotionMaskPanel _maskPanel = new CameraMotionMaskPanel();
    /**
     * Null when not requested or not supported; a null box is left out of the layout and out of
     * the settings read and written.
     */
    private JCheckBox _enabled;
    private JCheckBox _outline;
    /**
     * Both sliders come from buildSlider and share its range of 1 to 15.
     */
    private JSlider _sensitivity = buildSlider();
    private JSlider _motionSize = buildSlider();
    private JLabel _cameraImageTime;

    public CameraMotionSettingsPanel(CameraMotionCapabilities caps,
				     boolean isShowEnable) { 
        super(new BorderLayout(0, 10));

	if(isShowEnable) {
            _enabled = new JCheckBox(NLS.getString("config.motion.enabled"));
        }

        if(caps.isOutlineSupported()) {
            _outline = new JCheckBox(NLS.getString("config.motion.outline"));
        }

        // Must come before any image reaches the mask panel, because the panel's resizing needs
        // the patch size and arrays this call creates.
        _maskPanel.setMotionCapabilities(caps);

        add(buildNorthPanel(), BorderLayout.NORTH);
        add(buildMaskPanel(), BorderLayout.CENTER);
    }

    private JPanel buildNorthPanel() {
        // Three columns and three rows, each with a gap in the middle; nextColumn(2) and
        // nextLine(2) step over the gaps. Without the enable box, the outline box takes the first
        // column.
        FormLayout layout = new FormLayout("p, 7dlu, p", "p, 4dlu, p");
        PanelBuilder builder = new PanelBuilder(layout);
        if(_enabled != null) {
            builder.add(_enabled);
            builder.nextColumn(2);
        }
        if(_outline != null)
            builder.add(_outline);
        builder.nextLine(2);

        builder.add(buildSliderPanel("config.motion.sensitivity", _sensitivity));
        builder.nextColumn(2);
        builder.add(buildSliderPanel("config.motion.size", _motionSize));

        return builder.getPanel();
    }

    private JPanel buildMaskPanel() {
        // The mask panel's Scrollable methods keep it at its preferred size, so a large image
        // scrolls here rather than shrinking.
        JScrollPane scrollPane = new JScrollPane(_maskPanel);
        scrollPane.setBorder(null);

        JLabel label = new JLabel(NLS.getString("config.motion.note"));
        label.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));

        JPanel pane = new JPanel(new BorderLayout(0, 5));
        pane.setBorder(BorderFactory.createTitledBorder(NLS.getString(
                                                        "config.motion.maskTitle")));
        pane.add(label, BorderLayout.NORTH);
        pane.add(scrollPane, BorderLayout.CENTER);
        return pane;
    }

    public CameraMotionSettings getCameraMotionSettings() {
        CameraMotionSettings settings = new CameraMotionSettings();
        settings.setSensitivity(_sensitivity.getValue());
        settings.setMotionSize(_motionSize.getValue());
        // Commits pending mask edits first so that getMask, which reads only the committed mask,
        // includes them; calling this method therefore makes those edits permanent in the panel.
        _maskPanel.applyChangeMask();
        settings.setMask(_maskPanel.getMask());
        if(_enabled != null)
            settings.setEnabled(_enabled.isSelected());
        if(_outline != null)
            settings.setShowOutline(_outline.isSelected());
        return settings;
    }

    public void setCameraMotionSettings(CameraMotionSettings settings) {
        _sensitivity.setValue(settings.getSensitivity());
        _motionSize.setValue(settings.getMotionSize());
        // setMask drops pending edits, and a null mask stages every cell as unmasked.
        _maskPanel.setMask(settings.getMask());
        if(_enabled != null)
            _enabled.setSelected(settings.isEnabled());
        if(_outline != null)
            _outline.setSelected(settings.isShowOutline());
    }

    public void setImage(Image image) {
        _maskPanel.setImage(image);
    }

    private JSlider buildSlider() {
        // Range 1 to 15 snapping to whole steps; labels follow the major spacing of 2, so 1, 3,
        // ..., 15 are labelled.
        JSlider slider = new JSlider(1, 15);
        slider.setPaintLabels(true);
        slider.setPaintTicks(true);
        slider.setSnapToTicks(true);
        slider.setMajorTickSpacing(2);
        slider.setMinorTickSpacing(1);
        return slider;
    }

    /**
     * Places the localized text for key, centered, above the slider.
     */
    private JPanel buildSliderPanel(String key, JSlider slider) {
        JPanel pane = new JPanel(new BorderLayout(0, 5));
        pane.add(new JLabel(NLS.getString(key), SwingConstants.CENTER), BorderLayout.NORTH);
        pane.add(slider, BorderLayout.CENTER);
        return pane;
    }
}
