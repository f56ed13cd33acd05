package com.calvator.widgets;

import com.incors.plaf.kunststoff.KunststoffLookAndFeel;
import com.calvator.nls.NLS;
import com.calvator.util.StringUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.EmptyBorder;
import javax.swing.event.EventListenerList;

/**
Container for some global static methods and constants, to make it easy to
share them with other classes.
*/
public final class GuiUtils {

	public static final int OK_CANCEL_OPTION = JOptionPane.CANCEL_OPTION;
	public static final int OK_OPTION = JOptionPane.OK_OPTION;
	public static final int CANCEL_OPTION = JOptionPane.CANCEL_OPTION;
	
	public static final Font FONT_BOLD = new Font("SansSerif", Font.BOLD, 12);
	public static final Font FONT_LARGE = new Font("SansSerif", Font.BOLD, 20);
	public static final Font FONT_MEDIUM = new Font("SansSerif", Font.BOLD, 16);
	public static final Font FONT_PLAIN = new Font("SansSerif", Font.PLAIN, 12);
	public static final Font FONT_ITALIC = new Font("SansSerif", Font.ITALIC, 12);

	public static final Color COLOR_ERROR = new Color(0xff, 0x00, 0x00);	// same as Color.red
	public static final Color COLOR_WARN = new Color(0xe6, 0xb3, 0x0);

	public static final Color COLOR_SCHNEIDER_STD = new Color(0, 149, 48);
	public static final Color COLOR_SCHNEIDER_TEXT = new Color(0, 51, 000);
	public static final Color COLOR_SCHNEIDER_HIGHLIGHT = new Color(79, 166, 0);
	public static final Color COLOR_SCHNEIDER_OK = new Color(0, 172, 40);

	private static UIManager.LookAndFeelInfo[] _lafs = null;

	/**
	The size of small icons.
	*/
	public static final int SMALL_ICON_SIZE = 18;

	/**
	The size of large icons.
	*/
	public static final int LARGE_ICON_SIZE = 32;

	/** Non instantiable */
	private GuiUtils() {
	}

	public static void setSizeToFitScreen(Window window) {
		Toolkit tk = Toolkit.getDefaultToolkit();
		Dimension screen = tk.getScreenSize();
		Dimension size = window.getPreferredSize();

		// remove room for the taskbars
		Insets insets = getScreenInsets();
		screen.width -= insets.left + insets.right;
		screen.height -= insets.top + insets.bottom;
	
		// The window is only resized and recentred when it overflows the usable screen; a window
		// that already fits keeps its size and position.
		if (size.width > screen.width || size.height > screen.height) {
			// compute new dimensions and resize window
			if (size.width > screen.width) {
				// An overflowing dimension is cut to 50 pixels less than the usable screen, e.g. a
				// 1040-pixel usable height gives a height of 990.
				size.width = (screen.width - 50);
			}
			if (size.height > screen.height) {
				size.height = (screen.height - 50);
			}

			window.setSize(size);

			// reposition to center in the parent frame
			centerInFrame(window);
		}
	}

	/**
	Returns true if the specified component is a direct child of the
	specified container (or a menu component of the specified menu).
	* @param parent
	* @param child
	* @return true if parent directly contains the child
	*/
	public static boolean contains(Container parent, Component child) {
		if (parent instanceof JMenu) {
			JMenu menu = (JMenu) parent;
			for (int i = 0; i < menu.getMenuComponentCount(); ++i) {
				if (menu.getMenuComponent(i) == child) {
					return true;
				}
			}
		} else {
			for (int i = 0; i < parent.getComponentCount(); ++i) {
				if (parent.getComponent(i) == child) {
					return true;
				}
			}
		}

		return false;
	}
	/**
	Returns the currently active Window.  This is considered to be the visible
	window that is in the foreground.  Falls back to the focused frame of
	FrameManager if no visible active window is found.
	*/
	public static Window getActiveWindow() {
		KeyboardFocusManager fm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
		Window parent = fm.getActiveWindow();
		// An invisible active window is replaced by its nearest visible parent; if none is
		// visible, the focused frame from FrameManager is used.
		while (parent != null && !parent.isVisible()) {
			parent = (Window) parent.getParent();
		}

		if (parent == null) {
			parent = FrameManager.getFocusedFrame();
		}

		return parent;
	}

	public static JLabel createBoldLabel(String text) {
		JLabel label = new JLabel(text);
		label.setFont(FONT_BOLD);
		return label;
	}

	public static JLabel createBoldLabel(String text, int align) {
		JLabel label = new JLabel(text, align);
		label.setFont(FONT_BOLD);
		return label;
	}

	public static JLabel createTitleLabel(String text) {
		JLabel label = new JLabel(text);
		label.setBorder(BorderUtils.createTitleBorder());
		label.setFont(FONT_BOLD);
		return label;
	}

	/**
	Notifies all registered ActionListeners in the specified EventListenerList
	of a new ActionEvent.
	* @param list
	* @param src
	* @see ActionListener
	*/
	public static void fireActionPerformed(EventListenerList list, Object src) {
		ActionEvent ev = null;
		Object[] listeners = list.getListenerList();
		// The listener list stores pairs of (class, listener), so the loop steps by 2 from the
		// last pair down, notifying the most recently added listener first.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == ActionListener.class) {
				// One event object is created lazily and shared by every listener, so nothing is
				// allocated when no ActionListener is registered.
				if (ev == null) {
					ev = new ActionEvent(src, ActionEvent.ACTION_PERFORMED, null);
				}
				((ActionListener)listeners[i + 1]).actionPerformed(ev);
			}
		}
	}


	/**
	Breaks the specified message into newline terminated lines which are no
	longer than maxLineLen.
	* @param message
	* @param maxLineLen
	* @return the message with newlines in it
	*/
	public static String breakIntoLines(String message, int maxLineLen) {
		return StringUtil.breakIntoLines(message, maxLineLen, "\n");
	}
	
	/**
	Breaks the specified message into HTML terminated lines which are no
	longer than maxLineLen.
	* @param message
	* @param maxLineLen
	* @return the message with HTML newlines (actually line breaks) in it
	*/
	public static String breakIntoHtmlLines(String message, int maxLineLen) {
		return StringUtil.breakIntoLines(message, maxLineLen, "<br>");
	}

	/**
	Displays an input dialog on the specified component, with the specified
	message and title.  If any text newlines are found in the message text,
	the client is assumed to know enough to pass in a correctly sized message.
	Otherwise, the message is fit to lines 100 characters long.
	* @param parent
	* @param message
	* @param title
	* @param initialVal
	* @return the string that the user entered, or null if they cancelled
	*/
	public static String showInputDialog(
		Component parent, String message, String title, Object initialVal) {

		if (message.indexOf('\n') == -1) {
			final int maxLineLen = 100;
			// A message with no newline at all is wrapped to 100 characters per line; one that
			// already contains a newline is shown exactly as given, so the caller controls its
			// layout.
			message = breakIntoLines(message, maxLineLen);
		}
		Object result = JOptionPane.showInputDialog(getWindow(parent),
			message, title, JOptionPane.WARNING_MESSAGE, null, null, initialVal);
		String val = null;
		if (result != null) {
			val = result.toString();
		}
		return val;
	}

	/**
	Displays an input dialog on the specified component, with the specified
	message and title, with an empty text box.
	* @param parent
	* @param message
	* @param title
	* @return the string that the user entered, or null if they cancelled
	*/
	public static String showInputDialog(Component parent, String message, String title) {
		return showInputDialog(parent, message, title, "");
	}

	/**
	Sets the busy state on the NBWindow containing the specified component
	(or the component that invoked its popup menu).
	@param comp
	@param busy whether we're now busy or not
	*/
	public static void setBusy(Component comp, boolean busy) {

		// Get the enclosing NBWindow, unless we're already on one; menu items
		// are resolved through the component that invoked their popup.
		if (!(comp instanceof NBWindow)) {
			// Menu items and popups are first mapped to the component that invoked them, since a
			// popup is not inside the window it was opened from.
			comp = SwingUtilities.getAncestorOfClass(
				NBWindow.class, getPopupInvoker(comp));
		}

		// use the nearest visible component
		while (comp != null && !comp.isVisible()) {
			comp = comp.getParent();
		}

		if (comp != null && comp instanceof NBWindow) {
			((NBWindow) comp).setBusy(busy);
		}
	}

	/**
	Iterates through this component's child components and recursively executes
	this on any container children.  It basically sets the Component's enabled (or
	disabled) state.
	@param container
	@param enabled
	*/
	public static void setEnabled(Container container, boolean enabled) {
		Component[] children = container.getComponents();
		for (int i = 0; i < children.length; i++) {
			// Children are recursed into before being set, so a whole subtree ends up with the
			// same enabled state.
			if (children[i] instanceof Container) {
				setEnabled((Container) children[i], enabled);
			}
			children[i].setEnabled(enabled);
		}
	}

	/**
	Set a group of related buttons to be of the same width. This will scan through the group of
	buttons looking for the one with the largest preferred size. Then it'll set all the buttons
	to that size. Useful for making sure a group of buttons are aligned with one another (e.g.,
	OK and Cancel buttons in a dialog, etc.)
	@param buttons A collection of buttons that need to be same size
	*/
	public static void setButtonsToSameWidth(JButton[] buttons) {

		// Go through the list and find the button with the largest preferred width.
		int maxWidth = 0;
		// The scan stops at the first null entry, so a null ends the group; buttons after it are
		// neither measured nor resized.
		for (int i = 0; i < buttons.length && buttons[i] != null; i++) {
			maxWidth = Math.max(maxWidth, buttons[i].getPreferredSize().width);
		}
		// The height comes from buttons[0], so the array must be non-empty with a non-null first
		// element, or this throws.
		final Dimension size =
			new Dimension(maxWidth, buttons[0].getPreferredSize().height);

		// Set all the buttons to use the max width and the first button's height
		for (int i = 0; i < buttons.length && buttons[i] != null; i++) {
			buttons[i].setMaximumSize(size);
			buttons[i].setMinimumSize(size);
			buttons[i].setPreferredSize(size);
		}
	}

	/**
	This will center the specified window in the specified parent frame. If the
	parent is missing or has no size, the window is centered in the screen; if the
	parent isn't visible, its own parent is tried.
	<p>
	@param parent The parent frame to center this window on
	@param window The window to center
	*/
	public static void centerInFrame(Window parent, Window window) {

		// A missing or zero-sized parent gives no usable centre, so the screen is used instead.
		if (parent == null || parent.getWidth() == 0 || parent.getHeight() == 0) {
			centerInScreen(window);
			return;
      }
		if (!parent.isVisible()) {
			// try the dialogs ancestor
			centerInFrame((Window)parent.getParent(), window);
			return;
		}
	
		Point loc = parent.getLocation();
		int x = (int)loc.getX() + parent.getWidth()/2;	// /2 in both truncates
		int y = (int)loc.getY() + parent.getHeight()/2;

		int w = window.getWidth();
		int h = window.getHeight();
		// The half-size offset is only applied when the parent's centre is positive; the clamps
		// below then keep the window at or below the screen edge.
		if (x > 0) {
			x -= w/2;
		}
		if (y > 0) {
			y -= h/2;
		}
		if (x < 0) {
			x = 0;
		}
		if (y < 0) {
			y = 0;
		}

		// remove room for the taskbars
		Insets insets = getScreenInsets();
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		screen.width -= insets.left + insets.right;
		screen.height -= insets.top + insets.bottom;
	
		// The window is pulled back so its right and bottom edges stay within the usable screen,
		// without going past the top-left corner.
		if (x + window.getWidth() > screen.width) {
			x = Math.max(0, screen.width - window.getWidth());
		}
		if (y + window.getHeight() > screen.height) {
			y = Math.max(0, screen.height - window.getHeight());
		}

		window.setLocation(x, y);
	}

	public static void centerInFrame(Window window) {
		centerInFrame((Window)window.getParent(), window);
	}

	public static void centerInScreen(Window window){
		Dimension loc = getScreenSize();
		int x = (int)loc.getWidth();
		int y = (int)loc.getHeight();

		int w = window.getWidth();
		int h = window.getHeight();
		if (x > 0) {
			// For a 1920-wide usable screen and an 800-wide window, x becomes (1920 - 800) / 2 =
			// 560.
			x = (x - w)/2;
		}
		if (y > 0) {
			y = (y - h)/2;
		}
		if (x < 0) {
			x = 0;
		}
		if (y < 0) {
			y = 0;
		}
		window.setLocation(x, y);
	}

	public static Dimension getScreenSize() {
		// remove room for the taskbars
		GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice device = env.getDefaultScreenDevice();
		GraphicsConfiguration config = device.getDefaultConfiguration();

		Dimension loc = Toolkit.getDefaultToolkit().getScreenSize();
		// The insets are the space taken by taskbars on the default screen, removed from both
		// dimensions so the result is the usable area.
		Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(config);
		loc.width -= insets.left + insets.right;
		loc.height -= insets.top + insets.bottom;

		return loc;
	}

	public static Frame findParentFrame(Component comp) {

		return (Frame) SwingUtilities.getAncestorOfClass(
			Frame.class, getPopupInvoker(comp));
	}

	/**
	If a popup menu (or a menu item on a popup menu) is passed in, returns the
	component that invoked the popup instead; otherwise returns the component.
	@param comp
	@return the component or a more relevant component than the component
	*/
	static Component getPopupInvoker(Component comp) {

		// A menu item with no popup ancestor, for example one in a menu bar, is returned
		// unchanged.
		if (comp instanceof JMenuItem) {
			JPopupMenu popup = (JPopupMenu) SwingUtilities.getAncestorOfClass(
				JPopupMenu.class, comp);
			if (popup != null) {
				// Recursing lets nested popups resolve all the way to the component that opened
				// the first one.
				return getPopupInvoker(popup.getInvoker());
			}
		}
		else if (comp instanceof JPopupMenu) {
			return getPopupInvoker(((JPopupMenu) comp).getInvoker());
		}
		return comp;
	}

	public static Dialog findParentDialog(Component comp) {

		return (Dialog) SwingUtilities.getAncestorOfClass(
			Dialog.class, getPopupInvoker(comp));
	}

	/**
	Finds the Window that the specified component is located in.  The
	Window is found by recursing up through the component's parents
	until a Dialog or Frame is found.
	* @return the Window containing the component, null if the component isn't
	*    currently on a window
	*/
	public static Window getWindow(Component comp) {
		if (comp == null) {
			return null;
		}

		comp = getPopupInvoker(comp);
		// Only a Dialog or a Frame ends the search, so other Window types are passed over in
		// favour of an enclosing Dialog or Frame.
		if (comp instanceof Dialog || comp instanceof Frame) {
			return (Window)comp;
		}

		return getWindow(comp.getParent());
	}

	/**
	Finds all the installed LookAndFeels on this platform,
	and returns them ordered by name.	 This LookAndFeelInfo
	can be than be passed to setLookAndFeel(String).
	* @return a list of the java.swing.plaf.LookAndFeel installed
	*   on this platform.  A LookAndFeelInfo can be passed to
	*   setLookAndFeel(String).
	*/
	public static UIManager.LookAndFeelInfo[] getInstalledLookAndFeels() {

		// The list is built once and cached, so look and feels installed later are not picked up.
		if (_lafs == null) {
			UIManager.LookAndFeelInfo[] ilafs =	UIManager.getInstalledLookAndFeels();
			ArrayList lafs = new ArrayList();

			// Add only LookAndFeels that test positive
			for(int i = 0 ; i < ilafs.length; i++) {
				try {
				// Each installed look and feel is instantiated and kept only if it reports itself
				// supported; any failure just leaves it out.
				Class clazz = Class.forName(ilafs[i].getClassName());
				LookAndFeel laf = (LookAndFeel)clazz.newInstance();
				if(laf.isSupportedLookAndFeel())
					lafs.add(ilafs[i]);
				} catch(Exception e) {
				// ignore
				}
			}

			// Add Kunststoff LnF if necessary
			KunststoffLookAndFeel kunststoff = new KunststoffLookAndFeel();
			boolean added = false;
			for (int i = 0; i < lafs.size(); i++) {
				UIManager.LookAndFeelInfo info = (UIManager.LookAndFeelInfo) lafs.get(i);
				if (info.getName().equals(kunststoff.getName())) {
					added = true;
					break;
				}
			}
			// Kunststoff is always offered, appended by name if the installed list does not
			// already include it.
			if (!added) {
				lafs.add(new UIManager.LookAndFeelInfo(
					kunststoff.getName(), kunststoff.getClass().getName()));
			}

			_lafs = 
				(UIManager.LookAndFeelInfo[])lafs.toArray(
					new UIManager.LookAndFeelInfo[lafs.size()]);
			// The list is sorted by display name.
			Arrays.sort(_lafs, new Comparator() {
				@Override
				public int compare(Object o1, Object o2){
					UIManager.LookAndFeelInfo laf1 = (UIManager.LookAndFeelInfo)o1;
					UIManager.LookAndFeelInfo laf2 = (UIManager.LookAndFeelInfo)o2;
					return laf1.getName().compareTo(laf2.getName());
				}
			});
		}
		return _lafs;
	}

	/**
	Sets the look and feel to the LookAndFeel with the specified
	class name. If the look and feel cannot be loaded or is not
	supported, this method throws an IllegalArgumentException.
	* @param className a String representing the class name
	*   of a LookAndFeel.
	*/
	public static void setLookAndFeel(String className){
		try {
			Class clazz = Class.forName(className);
			UIManager.setLookAndFeel((LookAndFeel)clazz.newInstance());
			if (className.equals("com.sun.java.swing.plaf.windows.WindowsLookAndFeel")) {
				// The Windows look and feel gets a split pane divider width of 7.
				UIManager.put("SplitPane.dividerSize", new Integer(7));
			}
		} catch (ClassNotFoundException e) {
			// Every load or support failure is reported the same way, as IllegalArgumentException.
			throw new IllegalArgumentException("Unsupported look and feel: " + className);
		} catch (IllegalAccessException e) {
			throw new IllegalArgumentException("Unsupported look and feel: " + className);
		} catch (InstantiationException e) {
			throw new IllegalArgumentException("Unsupported look and feel: " + className);
		} catch (UnsupportedLookAndFeelException e) {
			throw new IllegalArgumentException("Unsupported look and feel: " + className);
		}
	}

	public static String getDefaultLookAndFeelClassName() {
		// Try to instantiate Kunststoff L&F; if that fails or it isn't
		// supported, use the system L&F
		String laf_classname = UIManager.getSystemLookAndFeelClassName();
		try {
			LookAndFeel laf = (LookAndFeel)Class.
				forName(KunststoffLookAndFeel.class.getName()).
				newInstance();
			// Kunststoff is preferred when it loads and is supported; any exception leaves the
			// system look and feel as the answer.
			if (laf.isSupportedLookAndFeel())
				laf_classname = KunststoffLookAndFeel.class.getName();
		}
		catch (Exception ignore) {
		}
		return laf_classname;
	}

	private static Insets getScreenInsets() {
		// remove room for the taskbars
		GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice device = env.getDefaultScreenDevice();
		GraphicsConfiguration config = device.getDefaultConfiguration();
		return Toolkit.getDefaultToolkit().getScreenInsets(config);

	}

	public static JPanel createLicensePanel() {
		return createLicensePanel(null, null);
	}

	public static JPanel createLicensePanel(String functionText, Icon icon) {
		JPanel panel = new JPanel();
		BoxLayout lay = new BoxLayout(panel, BoxLayout.Y_AXIS);
		panel.setLayout(lay);
		if (functionText != null) {
			JLabel temp = new JLabel(functionText);
			temp.setBorder(new EmptyBorder(0, 0, 10, 0));
			panel.add(temp);
		}
		
		JLabel temp = new JLabel(NLS.getString("config.blockout.teasertext1"));
		temp.setFont(FONT_BOLD);
		panel.add(temp);

		JPanel flow = new JPanel();
		lay = new BoxLayout(flow, BoxLayout.X_AXIS);
		flow.setLayout(lay);
		flow.setAlignmentX(Component.LEFT_ALIGNMENT);
		flow.setBorder(null);

		temp = new JLabel(NLS.getString("config.blockout.teasertext2"));
		temp.setHorizontalAlignment(JLabel.LEFT);
		temp.setAlignmentX(Component.LEFT_ALIGNMENT);
		temp.setFont(FONT_BOLD);
		temp.setBorder(null);
		flow.add(temp);

		flow.add(Box.createHorizontalStrut(8));

		// The same localized string serves as both the label text and the link target.
		temp = new URLLabel(
			NLS.getString("config.blockout.teaserlink"),
			NLS.getString("config.blockout.teaserlink"));
		temp.setHorizontalAlignment(JLabel.LEFT);
		temp.setAlignmentX(Component.LEFT_ALIGNMENT);
		temp.setFont(FONT_BOLD);
		temp.setBorder(null);
		flow.add(temp);
		
		panel.add(flow);
        
		temp = new JLabel(NLS.getString("config.blockout.teasertext3"));
		temp.setFont(FONT_BOLD);
		panel.add(temp);

		JPanel north = new JPanel(new BorderLayout());
		north.add(panel, BorderLayout.NORTH);

		// Without an icon the text panel is returned on its own, pinned to the top by the
		// BorderLayout NORTH slot.
		if (icon == null) {
			return north;
		}

		JPanel outerPanel = new JPanel(new BorderLayout());
		outerPanel.add(north, BorderLayout.CENTER);
		temp = new JLabel(icon);
		temp.setBorder(new EmptyBorder(0, 0, 0, 8));
		outerPanel.add(temp, BorderLayout.WEST);
		return outerPanel;
	}

	/**
	Shrinks a CalvaTor icon to 18x18 pixels.
	*/
	public static ImageIcon shrinkIcon(ImageIcon iconImage) {
		Image image = iconImage.getImage().getScaledInstance(
			SMALL_ICON_SIZE, SMALL_ICON_SIZE, Image.SCALE_SMOOTH);
		return new ImageIcon(image);
	}

	/**
	Enlarges a CalvaTor icon to 32x32 pixels.
	*/
	public static ImageIcon enlargeIcon(ImageIcon iconImage) {
		Image image = iconImage.getImage().getScaledInstance(
			LARGE_ICON_SIZE, LARGE_ICON_SIZE, Image.SCALE_SMOOTH);
		return new ImageIcon(image);
	}

	public static void setEnabledComponents(Component[] comps, boolean val) {
		if (comps != null) {
			for (int i = 0; i < comps.length; i++) {
				comps[i].setEnabled(val);
				// Containers with no children are not recursed into; a null entry in the array
				// throws.
				if ( comps[i] instanceof Container &&
					((Container)comps[i]).getComponentCount() > 0)
				{
					setEnabledComponents(((Container)comps[i]).getComponents(), val);
				}
			}
		}
	}
}
