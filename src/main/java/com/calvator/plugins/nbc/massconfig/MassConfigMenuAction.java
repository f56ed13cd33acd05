/*
 * Menu action that opens a mass-config dialog for a MassConfigPanel class fixed at construction.
 * The constructor checks the class and loads its icon. Each selection reflectively builds a new
 * panel through its Frame constructor and wraps it in a MassConfigDialog over the parent menu's
 * devices, logging reflection failures instead of throwing them.
 */
package com.calvator.plugins.nbc.massconfig;

import com.calvator.nls.NLS;
import com.calvator.plugins.config.MassConfigPanel;
import com.calvator.plugins.nbc.ConfigBotMenu;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.ImageMgr;
import com.calvator.widgets.NBFrame;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;

import org.apache.log4j.Logger;

/**
 * menu item to bring up a config dialog
 */
public class MassConfigMenuAction extends AbstractAction
{
	// fields
	private Class _configPanelClass;
	private String _name;
	private ConfigBotMenu _parent;
	private ImageIcon _icon;
	private String _desc;

	/**
	 * constructor
	 */
	public MassConfigMenuAction(String		name,
				 Class		configClass,
				 String		iconName,
				 String		desc,
				 ConfigBotMenu parent)
	{
		super(name);

		_name = name;
		_configPanelClass = configClass;
		_parent = parent;

		// Rejecting other classes here lets actionPerformed cast the new instance to
		// MassConfigPanel.
		if (!MassConfigPanel.class.isAssignableFrom(configClass)) {
			throw(new IllegalArgumentException("need MassConfigPanel class"));
		}

		// iconName names a PNG in the config plugin's images folder, loaded through this class's
		// class loader.
		_icon = ImageMgr.getImage("/com/calvator/plugins/config/images/"+iconName+".png", getClass().getClassLoader());

		_desc = desc;
	}


	/**
	 * invoked when user actually selects a menu option
	 */
	public void actionPerformed(ActionEvent ev)
	{
		Throwable cause = null;

		try {
			// create config object, bring up dialog
			Constructor cons = _configPanelClass.getConstructor(new Class[] { Frame.class });
			// The event source must sit inside an NBFrame, which also becomes the panel's
			// constructor argument.
			NBFrame frame = (NBFrame)GuiUtils.findParentFrame((Component)ev.getSource());
			MassConfigPanel panel = (MassConfigPanel)cons.newInstance(new Object[] { frame });

			// With no selected devices, the whole pool becomes the target set; the pool and the
			// device group are passed as well.
			new MassConfigDialog(panel, _desc, _icon, frame, _parent.getSelectedDevices().size()==0 ? (_parent.getPoolDevices() ): (_parent.getSelectedDevices()), _parent.getPoolDevices(), _parent.getDeviceGroup());
		}
		catch (IllegalAccessException ex) {
			cause = ex;
		}
		catch (InstantiationException ex) {
			cause = ex;
		}
		catch (InvocationTargetException ex) {
			// Unwrap so that the log shows the panel constructor's own error.
			cause = ex.getTargetException();
		}
		catch (NoSuchMethodException ex) {
			cause = ex;
		}

		// Failures are only logged; no dialog opens and nothing is rethrown.
		if (cause != null) {
			Logger log = Logger.getLogger(getClass());
			log.error(NLS.getString("plugin.config.error", _configPanelClass.getName(), cause.getMessage()), cause);
		}
	}

}
