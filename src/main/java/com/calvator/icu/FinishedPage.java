/*
 * Last wizard page. The first time it becomes visible, it adds the closing text and a checkbox
 * that starts selected. The checkbox label depends on the device kind the enclosing ICUWizard has
 * recorded. The wizard reads the checkbox through isLaunchAVChecked when finishing.
 */
package com.calvator.icu;

import com.calvator.nls.NLS;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class FinishedPage extends Page {
	private Box			_box;
	private JCheckBox	_launchAppBox;
	private JLabel      _text = null;

	public FinishedPage() {
		super(NLS.getString("icu.finished.title"), new GridBagLayout());
	}

	/*-----------------------------------------------------------------------*\
	    PUBLIC METHODS
	\*-----------------------------------------------------------------------*/
	public boolean isLaunchAVChecked() {
		// Returns false before the page has first been shown, because the checkbox does not exist
		// yet.
		return _launchAppBox != null && _launchAppBox.isSelected();
	}

	/*-----------------------------------------------------------------------*\
	    PROTECTED METHODS
	\*-----------------------------------------------------------------------*/
	protected void willBecomeVisible() {
		GridBagConstraints	gbc;
		ICUWizard           icuWiz = null;

		// Walks up the container chain to the enclosing wizard; the code below needs one to exist.
		for (Container c = getParent(); c != null; c = c.getParent()) {
			if (c instanceof ICUWizard) {
				icuWiz = (ICUWizard) c;
				break;
			}
		}

		// Built only once, so later visits keep the existing checkbox and its state.
		if (_text == null) {
	   		// The html prefix makes the label render its text as HTML.
	   		_text = new JLabel("<html>" + NLS.getString("icu.finished.text"));
	   		_text.setHorizontalAlignment(SwingConstants.LEFT);

	   		gbc = new GridBagConstraints();
			gbc.anchor = GridBagConstraints.WEST;
			gbc.fill = GridBagConstraints.BOTH;
			gbc.gridwidth = GridBagConstraints.REMAINDER;
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.insets = new Insets(0, 0, 15, 0);
			gbc.weightx = 1.0;
			getContentPane().add(_text, gbc);

			// The checkbox goes on the next row and reuses the same constraints.
			gbc.gridy = 1;
			// The wizard sets these flags when entering the load or save page, so the label
			// follows the selected device.
			if (icuWiz.isBot()) {
				_launchAppBox = new JCheckBox(NLS.getString("icu.finished.launchav"));
			} else if (icuWiz.isISXC()) {
				_launchAppBox = new JCheckBox(NLS.getString("icu.finished.launchisxc"));
			} else {
				_launchAppBox = new JCheckBox(NLS.getString("icu.finished.launchnbc"));
			}
			_launchAppBox.setSelected(true);
			getContentPane().add(_launchAppBox, gbc);
		}
	}
}
