/*
 * Builds a Swing panel where the user switches camera analytics on or off and sees which behaviors
 * apply to a camera. The caller hands the camera image labels and the remote-link status to the
 * constructor. It then fills the panel with setCamera and setBehaviors and reads the edited result
 * back with getCameraSettings. setBehaviors splits the given behaviors between the two sides of a
 * read-only dual list and flags those named in the camera's assigned list as activated. The row
 * renderer then highlights eligible behaviors that are not activated and shows a warning label.
 */
package com.calvator.plugins.config;

import com.calvator.camera.CameraMotionCapabilities;
import com.calvator.gui.BrowserLauncher;
import com.calvator.nls.NLS;
import com.calvator.parser.datatype.ListType;
import com.calvator.parser.datatype.StringListType;
import com.calvator.parser.datatype.StringType;
import com.calvator.parser.variable.NbAudioIn;
import com.calvator.parser.variable.NbCamera;
import com.calvator.parser.variable.NbCaptureLimit;
import com.calvator.parser.variable.NbRmtLinkStatus;
import com.calvator.widgets.BorderUtils;
import com.calvator.widgets.DualListPanel;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.NBButton;
import com.calvator.widgets.NBSortedTableModel;
import com.calvator.widgets.NBTableCellRenderer;
import com.meldavik.Behavior;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;

import org.apache.axis.types.UnsignedInt;

/** A panel used to configure camera analytics settings
 */
	public class CameraAnalyticsPanel extends JPanel
{

	public CameraAnalyticsPanel(JLabel cameraImage, JLabel cameraImageLabel, JLabel cameraImageTime, NbRmtLinkStatus rmtLinkStatus)
	{

		super(new BorderLayout(2,2));
		_rmtLinkStatus = rmtLinkStatus;
		_enabled = new JCheckBox(NLS.getString("config.analytics.enabled"));
		_remoteCameraButton = new NBButton(NLS.getString("config.analytics.remote"));

		setPreferredSize(new Dimension(400, 440));
		cameraImage.setVerticalAlignment(JLabel.TOP);
		FormPanel pane = new FormPanel();
		// The two empty labels fill the middle columns, so the remote button lands in the fourth
		// column of the first row.
		pane.addRow(_enabled, new JLabel(), new JLabel(), _remoteCameraButton);
		pane.addRow(cameraImage, true);
		pane.addRow(cameraImageLabel, true);
		pane.addRow(cameraImageTime, true);

		FormPanel bottom = new FormPanel();
		bottom.setBorder(BorderUtils.createTitledBorder(NLS.getString("config.analytics.camTitle")));
		// _behaviorList is built in its field initializer, so it already exists when the
		// constructor body reaches this line.
		bottom.addRow(_behaviorList, true);
		// Read-only, so the user cannot move behaviors between lists; only setBehaviors decides
		// which side each behavior is on.
		_behaviorList.setReadOnly(true);
		_behaviorList.setRenderer(new BehaviorTableCellRenderer());
		pane.addRow(bottom, true);

		// Starts empty; the renderer fills it when it paints an eligible row that is not
		// activated, and setBehaviors clears it again.
		_unactivated = new JLabel("");
		_unactivated.setOpaque(true);
		_unactivated.setBackground(Color.YELLOW);
		_unactivated.setFont(GuiUtils.FONT_BOLD);
		pane.addRow(new JLabel(), new JLabel(), _unactivated, null);


		add(pane, BorderLayout.CENTER);
		EventInitializer.addEventListeners(this);
	}



	/**
	 * Returns true without checking anything, so this panel never blocks a save.
	 */
	public boolean verify()
	{
		return true;
	}

	/**
	 * Needs setCamera first, because _nbCamera is null until then. It takes the camera's motion
	 * capabilities and overwrites their behavior list and enabled flag, storing each selected
	 * behavior by its toString name, the same form setBehaviors matches against.
	 */
	public CameraMotionCapabilities getCameraSettings() {
		CameraMotionCapabilities settings = _nbCamera.getMotionCapabilities();
		Collection selected = _behaviorList.getSelected();
		Iterator iter = selected.iterator();
		ListType behaviors = new StringListType();
		while(iter.hasNext()){
			Behavior behavior = (Behavior)iter.next();
			behaviors.add(new StringType(behavior.toString()));
		}
		settings.setBehaviors(behaviors);
		settings.setAnalyticsEnabled(_enabled.isSelected());
		return settings;
	}
	/**
	 * Only nbCamera is stored; getCameraSettings reads from it.
	 */
	public void setCamera(NbCaptureLimit limits, NbCamera nbCamera, NbAudioIn nbAudioIn)
	{
		_nbCamera = nbCamera;
	}

	/**
	 * Example: list [A with availability 2, B with availability 1] and assigned ["A"] leaves B
	 * available and puts A in selected with A activated. The code only ever sets activated to
	 * true, so a behavior flagged earlier stays flagged.
	 */
	public void setBehaviors(List list, CameraMotionCapabilities cap){
		ArrayList avail = new ArrayList();
		ArrayList applied = new ArrayList();
		_unactivated.setText("");
		ListType assigned = cap.getBehaviors();
		// Every behavior is copied first and the applied ones are removed at the end, so each
		// behavior ends up on exactly one side.
		for(int i = 0; i < list.size(); i++){
			Behavior behavior = (Behavior)list.get(i);
			avail.add(behavior);
		}
		for(int i = 0; i < list.size(); i++){
			Behavior behavior = (Behavior)list.get(i);
			UnsignedInt available = behavior.getAvailability().getValue();
			// A null availability or any value other than 2 keeps the behavior on the available
			// side.
			if((available != null) && (available.intValue() == 2)){
				// Compares the behavior's name with each assigned entry's string and stops at the
				// first match.
				if (assigned != null && assigned.size() > 0) {
					for (int j = 0; j < assigned.size(); j++) {
						String assignedName = assigned.get(j).toString();
						if (behavior.toString().equals(assignedName)) {
							behavior.setActivated(true);
							break;
						}
					}
				}
				applied.add(behavior);
			}
		}
		avail.removeAll(applied);
		_behaviorList.setAvailable(avail);
		_behaviorList.setSelected(applied);
		// The checkbox mirrors the capabilities' flag each time behaviors are loaded.
		_enabled.setSelected(cap.isAnalyticsEnabled());
	}

	//Listener handlers

	private void _remoteCameraButton_mousePressed(MouseEvent ev)
	{
		// With no link status, pressing the button does nothing.
		if (_rmtLinkStatus != null)
		{
			new BrowserLauncher(_rmtLinkStatus.getURL()).start();
			// After the browser starts, the enclosing dialog is cancelled, but only when it is a
			// CameraAnalyticsDialog.
			Container parent = GuiUtils.findParentDialog(this);
			if (parent != null && parent instanceof CameraAnalyticsDialog)
				((CameraAnalyticsDialog) parent).cancel();
		}
	}

	private class ModeHandler implements ActionListener {
		public void actionPerformed(ActionEvent ev) {
		}
	}

	static class AnalyticSelectPanel extends DualListPanel {
		public AnalyticSelectPanel(String avail, String select, String title) {
			super(avail, select, title);
		}

		public Dimension getPreferredSize() {
			return super.getPreferredSize();
		}
	}

	public class BehaviorTableCellRenderer extends NBTableCellRenderer
	{
		private final Color WARN = new Color(0xFF, 0xFF, 0x80);
		private final Color ERROR = new Color(0xFF, 0x80, 0x80);

		public BehaviorTableCellRenderer(){}

		public Component getTableCellRendererComponent(
			JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col)
		{

			// Assumes the table model is an NBSortedTableModel whose row entries are Behavior
			// objects.
			NBSortedTableModel model = (NBSortedTableModel)table.getModel();
			Behavior behavior = (Behavior)model.get(row);
			UnsignedInt available = behavior.getAvailability().getValue();
			// Eligible but not activated rows get the WARN background and a bold font. They also
			// set the shared warning label, which stays set until setBehaviors clears it.
			if((!behavior.isActivated()) && (available != null) && (available.intValue() == 2)){
				setBackground(WARN);
				setFont(GuiUtils.FONT_BOLD);
				_unactivated.setText("Behaviors not activated");
			}
			else{
				// Resets the style because one renderer component paints every cell.
				setBackground(null);
				setFont(GuiUtils.FONT_PLAIN);
			}

			// Passes false for isSelected and hasFocus, so every row is drawn as unselected and
			// unfocused.
			super.getTableCellRendererComponent(table, value, false, false, row, col);
			return this;
		}
	}

	// End Listener handlers


	// Fields
	private AnalyticSelectPanel _behaviorList = new AnalyticSelectPanel(NLS.tr("config.analytics.availbehaviors"), NLS.tr("config.analytics.selectedbehaviors"), NLS.tr("config.analytics.behaviors"));
	private JCheckBox _enabled;
	/**
	 * Null until setCamera is called.
	 */
	private NbCamera _nbCamera; // reference to back-end structure
	private JLabel _unactivated;
	private NBButton _remoteCameraButton;
	/**
	 * May be null; the remote button then has no effect.
	 */
	private NbRmtLinkStatus _rmtLinkStatus;
}
