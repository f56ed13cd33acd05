/*
 * Starts and ends the application. The constructor reads the -t option to choose which bundled
 * version resource to describe, and shows a splash screen. It then applies the look and feel,
 * loads user preferences from .icu.xml in the home directory, registers the message bundles, sets
 * up logging, loads icu.properties and opens the wizard. The single instance sits in a static
 * field that getWizard reads, and main assigns it only after the constructor returns. exit closes
 * the device, disposes the frames, saves preferences to the same file, optionally launches a
 * companion program and stops the JVM.
 */
package com.calvator.icu;

import com.calvator.gui.MessageAppender;
import com.calvator.gui.NBApp;
import com.calvator.nls.NLS;
import com.calvator.util.GetOpt;
import com.calvator.util.NBConstants;
import com.calvator.util.Preferences;
import com.calvator.widgets.FrameManager;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.SplashWindow;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Properties;

import javax.swing.UIManager;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class Main
{

	private static Main _main;
	private Preferences _prefs;
	private ICUWizard _wizard;
	private Properties _props;

	private String _version;

	public static void main(String[] args)
	{
		_main = new Main(args);
	}

	public static ICUWizard getWizard()
	{
		return _main._wizard;
	}

	public Main(String[] args)
	{
		// Only -t with an argument is recognised. With several -t options the last one wins, and
		// with none the type stays null and the version reads "Version: Unknown".
		ArrayList   opts = GetOpt.getopts(args, "t:");
		GetOpt      opt  = null;
		String      type = null;

		for (int i = 0; i < opts.size(); i++)
		{
			opt = (GetOpt)opts.get(i);
			switch (opt.getOption())
			{
				case 't':
					type = opt.getArgument();
					break;
			}
		}

		if ("isxc".equals(type))
		{
			Properties props = new Properties();
			try
			{
				props.load(getClass().getResourceAsStream("/META-INF/calvator/NBC_VERSION"));
				_version = "Build Number: " +
					props.getProperty("NBVERSION") + "-" +
					props.getProperty("NBBUILD");
			}
			catch (IOException iox)  // this should never happen
			{
				iox.printStackTrace();
			}
		}
		else if ("av".equals(type))
		{
			Properties props = new Properties();
			try
			{
				props.load(getClass().getResourceAsStream("/META-INF/calvator/AV_VERSION"));
				// For example, NBVERSION 2.1 and NBBUILD 45 give "Version: 2.1 : 45" here and
				// "Build Number: 2.1-45" in the branch above; a missing key shows up as the text
				// null.
				_version = "Version: " +
					props.getProperty("NBVERSION") + " : " +
					props.getProperty("NBBUILD");
			}
			catch (IOException iox)  // this should never happen
			{
				iox.printStackTrace();
			}
		}
		else // something is wrong
		{
			_version = "Version: Unknown";
		}

		SplashWindow splash = new SplashWindow("/com/calvator/icu/splash.jpg");
		splash.setVisible(true);

		// initialize the look and feel
		try
		{
			// Any failure to set the look and feel is ignored, leaving Swing's default in place.
			UIManager.setLookAndFeel(GuiUtils.getDefaultLookAndFeelClassName());
		}
		catch (Exception ex) {}

		// load the users preferences
		_prefs = Preferences.getInstance();
		// This is the same file that exit saves to, so preferences carry over between runs.
		_prefs.load(new File(NBConstants.getHomeDirectory(), ".icu.xml"));

		// Add the bundles that we have props
		NLS.addBundle("com.calvator.icu.icu");
		NLS.addBundle("com.calvator.widgets.widgets");
		NLS.addBundle("com.calvator.gui.gui");
		NLS.addBundle("com.calvator.plugins.common.common");
		NLS.addBundle("com.calvator.util.util");

		// initialize log4j
		initLog();

		// Always show the underlining of the mnemonic keys on buttons
		UIManager.put("Button.showMnemonics", Boolean.TRUE);

		// Load this packages properties.
		_props = new Properties();

		InputStream in = null;

		try
		{
			in = getClass().getResourceAsStream("icu.properties");
			// The resource name has no leading slash, so Class.getResourceAsStream resolves it in
			// this class's own package, com/calvator/icu.
			_props.load(in);
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			try { if (in != null) { in.close(); } } catch (IOException ignore) {}
		}

		// The wizard is built last, once bundles, logging and properties are in place, and it is
		// handed this Main.
		_wizard = new ICUWizard(this);
		_wizard.setVisible(true);

		// The splash stays up until the wizard has been made visible.
		splash.setVisible(false);
	}

	public String getProperty(String key)
	{
		return _props.getProperty(key);
	}

	public String getVersion()
	{
		return _version;
	}

	public void exit(boolean launchApp, boolean isBot, String hostname, Device device)
	{
		if (device != null)
			device.close();

		Logger.getLogger(getClass()).info("Exiting...");

		// dispose of all the frames, and then dispose of the framemanager
		FrameManager.dispose();

		// save preferences
		_prefs.save(new File(NBConstants.getHomeDirectory(), ".icu.xml"));

		if (launchApp)
		{
			try
			{
				String[] cmdArray = null;
				String cmd = "Advanced View.exe";
				// The command defaults to one program and switches to the other only for a
				// DeviceIsxc30 device.
				if (device instanceof DeviceIsxc30)
					cmd = "StruxureWare Central Console.exe";
				Logger.getLogger(getClass()).info("Attempting to launch app with command " + cmd + "...");
				if (hostname != null)
				{
					hostname = "http://" + hostname;
					cmdArray = new String[] { cmd, "-s", hostname };
				}
				else
				{
					cmdArray = new String[] { cmd };
				}
				Process p = Runtime.getRuntime().exec(cmdArray);
				Logger.getLogger(getClass()).info("process handle is " + p);
			}
			catch (Exception e)
			{
				// A launch failure is only logged, and the exit below still happens.
				Logger.getLogger(getClass()).info("failed exception: ", e);
			}
		}

		// The JVM stops here whether or not the launch worked, so exit does not return to its
		// caller.
		System.exit(0);
	}

	private void initLog()
	{
		try
		{
			File custom = new File(NBConstants.getHomeDirectory(), "log4j.properties");
			// A readable log4j.properties in the home directory, if present, configures log4j
			// before the application log file is set up.
			if (custom.exists() && custom.canRead())
				PropertyConfigurator.configure(custom.getAbsolutePath());
			File logFile = new File(NBConstants.getHomeDirectory(), "logs" + File.separator + "icu.txt");
			NBApp.createLogger(logFile);
			MessageAppender.initialize();
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
		}
	}

}
