package com.calvator.icu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvator.widgets.IPAddressPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.comm.CommPortIdentifier;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import standin.serial.SerialConsoleStandIn;

/**
 * The setup wizard's jobs against the serial-console stand-in, through the devices the scan
 * finds (the log-in prompt opens a window: run with a display).
 */
class IcuWizardJobsTest
{
	private SerialConsoleStandIn _appliance;

	/** The prompts ask Main for the wizard to centre on: a Main without one (nor its splash). */
	@BeforeAll
	static void noWizard() throws Exception
	{
		Field unsafe = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
		unsafe.setAccessible(true);
		Field main = Main.class.getDeclaredField("_main");
		main.setAccessible(true);
		main.set(null, ((sun.misc.Unsafe)unsafe.get(null)).allocateInstance(Main.class));
	}

	private Device scan(String kind) throws Exception
	{
		_appliance = SerialConsoleStandIn.start(kind, 0, null);
		System.setProperty("javax.comm.ports", "COM9=127.0.0.1:" + _appliance.getPort());
		return DeviceFactory.create((CommPortIdentifier)CommPortIdentifier.getPortIdentifiers().nextElement());
	}

	@AfterEach
	void stop() throws Exception
	{
		if (_appliance != null)
			_appliance.stop();
	}

	/** A Main that records its exit instead of ending the JVM. */
	static class ExitingMain extends Main
	{
		static final CountDownLatch EXITED = new CountDownLatch(1);

		ExitingMain() { super(new String[0]); }

		public void exit(boolean launchApp, boolean isBot, String hostname, Device device)
		{
			EXITED.countDown();
		}
	}

	/** Finishing exits the wizard even when the page's exit work fails (e.g. its port will not close). */
	@Test
	@Timeout(30)
	void finishExitsWhenThePagesExitWorkFails() throws Exception
	{
		Field unsafe = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
		unsafe.setAccessible(true);
		Main main = (Main)((sun.misc.Unsafe)unsafe.get(null)).allocateInstance(ExitingMain.class);
		ICUWizard[] wizard = new ICUWizard[1];
		SwingUtilities.invokeAndWait(() -> {
			wizard[0] = new ICUWizard(main);
			Page page = new Page() {
				public void exiting() { throw new IllegalStateException("port will not close"); }
			};
			wizard[0].addPage(page);
			wizard[0].showPage(page);
			wizard[0].finish();
		});
		try {
			assertTrue(ExitingMain.EXITED.await(10, TimeUnit.SECONDS));
		} finally {
			SwingUtilities.invokeAndWait(wizard[0]::dispose);
		}
	}

	/** A wrong root password is refused (slow: the load waits out 50 silent lines). */
	@Test
	@Timeout(120)
	void wrongPasswordIsRefused() throws Exception
	{
		Device device = scan("bot20");
		assertTrue(device instanceof DeviceBot20, String.valueOf(device));
		logIn("wrong");
		assertThrows(DeviceException.class, device::load);
	}

	/**
	 * Going back from the settings of a 1.3 appliance, once its start-up dialog is over, gives
	 * its console back (close used to wait for a menu line that never came).
	 */
	@Test
	@Timeout(value = 30, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	void backFromSettingsReleasesBot13() throws Exception
	{
		Device device = scan("bot13");
		assertTrue(device.load());
		Thread.sleep(4000);
		device.close();
		assertTrue(DeviceFactory.create((CommPortIdentifier)CommPortIdentifier.getPortIdentifiers().nextElement()) instanceof DeviceBot13);
	}

	/**
	 * For a 2.0 appliance: logged in with root's password, its settings are read; an address
	 * and host name edited in the panel are saved through the console's prompts.
	 */
	@Test
	@Timeout(90)
	void bot20SavesEditedSettings() throws Exception
	{
		Device device = scan("bot20");
		logIn("calvator");
		assertTrue(device.load());
		Container panel = (Container)device.getLoadPanel();
		((IPAddressPanel)find(panel, c -> c instanceof IPAddressPanel)).setText("192.168.2.21");
		((JTextField)find(panel, c -> c instanceof JTextField && "appliance20".equals(((JTextField)c).getText()))).setText("rack-bot");
		assertTrue(device.doneEditing());
		device.save();
		assertEquals("192.168.2.21", _appliance.getSetting("ip"));
		assertEquals("rack-bot", _appliance.getSetting("hostname"));
		assertEquals("192.168.2.1", _appliance.getSetting("gateway"));
	}

	/** Answers the wizard's log-in prompt, when it shows, with the password. */
	private static void logIn(String password)
	{
		Thread t = new Thread(() -> {
			try {
				for (int i = 0; i < 400; i++) {
					for (Window w : Window.getWindows()) {
						if (w instanceof LoginDialog && w.isVisible()) {
							SwingUtilities.invokeAndWait(() -> {
								((JPasswordField)find(w, c -> c instanceof JPasswordField)).setText(password);
								((LoginDialog)w).ok();
							});
							return;
						}
					}
					Thread.sleep(50);
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		t.setDaemon(true);
		t.start();
	}

	/** The first component, depth first, that passes the test. */
	private static Component find(Container c, Predicate<Component> test)
	{
		for (Component child : c.getComponents()) {
			if (test.test(child))
				return child;
			if (child instanceof Container) {
				Component found = find((Container)child, test);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
