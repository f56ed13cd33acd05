/*
 * A preferences panel offering three color pickers, for alert background, alert foreground and
 * selection color, each seeded from the current UserPreferences values when the panel is built.
 */
package com.calvator.gui.nbc;

import com.calvator.nls.NLS;
import com.calvator.widgets.ColorPanel;
import com.calvator.widgets.FormPanel;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class BCColorPreferencesPanel extends JPanel {

	private ColorPanel errorFg;

	private ColorPanel errorBg;
	
	private ColorPanel select;

	public BCColorPreferencesPanel() {
		super();
		setLayout(new BorderLayout());
		
		String alertStr = NLS.getString("nbc.prefs.alert");
		String selectStr = NLS.getString("nbc.prefs.selection");
		errorFg = new ColorPanel(UserPreferences.errorPair.getForeground(), alertStr);
		errorBg = new ColorPanel(UserPreferences.errorPair.getBackground(), alertStr);
		select = new ColorPanel(UserPreferences.selectColor, selectStr);
		
		FormPanel form = new FormPanel();
		form.addRow(NLS.getString("nbc.prefs.alertbg"), errorBg, false);
		form.addRow(NLS.getString("nbc.prefs.alertfg"), errorFg, false);
		form.addRow(NLS.getString("nbc.prefs.selection"), select, false);
		add(form);		
	}
	
	/**
	 * Nothing is stored until this runs; each picker's color goes to the preference key matching
	 * the value it was seeded from.
	 */
	public void saveColors() {
		UserPreferences prefs = UserPreferences.getInstance();
		prefs.setColor("errorBgColor", errorBg.getColor());
		prefs.setColor("errorFgColor", errorFg.getColor());
		prefs.setColor("selectColor", select.getColor());

	}
}
