/*
 * Dialog showing one enclosure's sensors in a table, above a threshold table for the chosen
 * sensor. Both constructors differ only in the owner type and share initFrame. initFrame builds
 * the header and lays out the two panels. It then widens the packed dialog to a minimum, centers
 * it, hands the enclosure to the sensor table and wires the events. Selecting exactly one sensor
 * row shows that sensor's thresholds; a multi-row selection or no selection clears the threshold
 * table.
 */
package com.calvator.plugins.av;

import com.apc.isxc.util.Host;
import com.jgoodies.forms.factories.Borders;
import com.calvator.gui.HelpLauncher;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbEncFolder;
import com.calvator.parser.variable.NbEnclosure;
import com.calvator.parser.variable.sensor.NbSensor;
import com.calvator.widgets.ImageMgr;
import com.calvator.widgets.NBDialog;
import com.calvator.widgets.NBTable;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;

//			       ========================
//			       class SensorListEditDialog
//			       ========================
class SensorListEditDialog
	extends NBDialog
{
// Member data
private NbEnclosure		_enc;
/**
 * Its id picks the help topic and its icon fills the header.
 */
private NbEncFolder		_encFolder;
/**
 * Upper table of the enclosure's sensors; its selection drives the threshold table.
 */
private SensorTablePanel	_sensorPanel;
/**
 * Lower table; it shows thresholds only for the sensor passed to setSensor, or nothing when given
 * null.
 */
private ThreshTablePanel	_threshPanel;

//			   ============
//			   Constructor
//			   ============
public
SensorListEditDialog(Dialog owner, Host host, NbEncFolder folder, NbEnclosure enc)
{
	// The enclosure fills the localized title.
	super(owner, NLS.getString("config.sensor.title", enc), true, 12);
	initFrame(host, folder, enc);
}

public
SensorListEditDialog(Frame owner, Host host, NbEncFolder folder, NbEnclosure enc)
{
	super(owner, NLS.getString("config.sensor.title", enc), true, 12);
	initFrame(host, folder, enc);
}

private void
initFrame(Host host, NbEncFolder folder, NbEnclosure enc)
{
	_enc = enc;
	_encFolder = folder;
	_sensorPanel = new SensorTablePanel(host, folder);
	// The threshold panel starts with no sensor; the selection handler below supplies one.
	_threshPanel = new ThreshTablePanel(host, folder.getIconName());

	// Create the help panel.

	JLabel header = new JLabel(NLS.getString("config.sensor.help"), ImageMgr.getImage(_encFolder.getIconName()), JLabel.LEFT);
	header.setIconTextGap(8);

	JPanel pane = (JPanel)getContentPane();
	pane.setLayout(new BorderLayout(0, 11));
	pane.setBorder(com.jgoodies.forms.factories.Borders.DIALOG_BORDER);
	pane.add(header, BorderLayout.NORTH);
	pane.add(_sensorPanel, BorderLayout.CENTER);
	pane.add(_threshPanel, BorderLayout.SOUTH);

	// The dialog is packed first, then only widened: a packed width of 450 becomes 600, while 700
	// stays.
	pack();

	Dimension size = getSize();
	if (size.width < MINIMUM_WIDTH) {
		size.width = MINIMUM_WIDTH;
		setSize(size);
	}

	// Centered after the final size is known, so the widened dialog is centered too.
	centerInFrame();

	_sensorPanel.setEnclosure(_enc);
	EventInitializer.addEventListeners(this);
}

//			   ========
//			   dispose
//			   ========
public synchronized void
dispose()
{
	// Each panel is disposed once, and the null checks let a repeated dispose skip them.
	_enc = null;
	_encFolder = null;

	if (_sensorPanel != null) {
		_sensorPanel.dispose();
		_sensorPanel = null;
	}

	if (_threshPanel != null) {
		_threshPanel.dispose();
		_threshPanel = null;
	}

	super.dispose();
}

//			   ==================
//			   setSelectedSensor
//			   ==================
public void
setSelectedSensor(NbSensor sensor)
{
	// Ignored after dispose, when the sensor panel is gone.
	if (_sensorPanel != null) {
		_sensorPanel.setSelectedSensor(sensor);
	}
}

//			   ====
//			   help
//			   ====
public void
help()
{
	// The help topic is the class name, a dot and the folder id.
	HelpLauncher.showHelp(getClass().getName() + '.' + _encFolder.getId());
}

/////////////////////////////////////////////////////////////////////////////////////////
//
//				Private Member Functions: Event Handlers
//
/////////////////////////////////////////////////////////////////////////////////////////

//			   =====================
//			   this_windowOpened
//			   =====================
/**
* this_windowOpened
*/
private void
this_windowOpened(WindowEvent e)
{
}

private void
_sensorPanel_nbTableEvent(NBTable.Event e)
{
	// A SELECT with two or more rows clears the thresholds, because only a single sensor can be
	// shown.
	if (e.getType() == NBTable.Event.SELECT) {
		if (e.getTable().getSelectedRowCount() == 1) {
			_threshPanel.setSensor(_sensorPanel.getSelectedSensor());
		}
		else {
			_threshPanel.setSensor(null);
		}
	}
	else if (e.getType() == NBTable.Event.NOSELECT) {
		_threshPanel.setSensor(null);
	}
}

//////////////////////////////////////////////////////////////////////////////
//
//				Class Constants
//
//////////////////////////////////////////////////////////////////////////////
private static final int MINIMUM_WIDTH = 600;
}; // SensorListEditDialog
