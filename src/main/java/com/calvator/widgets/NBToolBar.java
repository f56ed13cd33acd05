/*
 * Swing toolbar whose buttons must each carry an Action with a name and an "icon" value; from
 * these it can show each button's text, its icon, or both, and shrink the icons. A single mouse
 * handler is attached to the toolbar and to every child, so a popup trigger over any of them opens
 * a menu of display choices. Picking a menu item calls the matching setter, which updates its
 * flag, rewrites text or icons on every button, evens out button sizes and fires a property
 * change.
 */
package com.calvator.widgets;

import com.calvator.nls.NLS;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

public class NBToolBar extends JToolBar
{
	public static final String PROPERTY_SHOW_TEXT = "show-text";
	public static final String PROPERTY_SHOW_ICONS = "show-icons";
	public static final String PROPERTY_SHOW_SMALL_ICONS = "show-small-icons";

	/**
	 * Shared by the toolbar and every added child; remove and removeAll detach it again so removed
	 * components stop opening the menu.
	 */
	private MouseHandler _mouseHandler = new MouseHandler();
	private boolean _showText = true;
	private boolean _showIcons = true;
	private boolean _showSmallIcons = true;

	//---------------------------------------------------------------------------
	public NBToolBar()
	{
		setFloatable(false);
		addMouseListener(_mouseHandler);
	}

	//---------------------------------------------------------------------------
	public void setEnabled(boolean v)
	{
		// Children are disabled first, then the toolbar itself.
		Component[] c = getComponents();
		for(int i=0; i < c.length; ++i)
			c[i].setEnabled(v);
		super.setEnabled(v);
	}

	//---------------------------------------------------------------------------
	public boolean isShowText()
	{
		return _showText;
	}

	//---------------------------------------------------------------------------
	public void setShowText(boolean show)
	{
		// Skips the rewrite and the property change when the value is unchanged.
		if(show != _showText)
		{
			_showText = show;
			toggleText();
			firePropertyChange(PROPERTY_SHOW_TEXT, !show, show);
		}
	}

	//---------------------------------------------------------------------------
	public boolean isShowIcons()
	{
		return _showIcons;
	}
	
	//---------------------------------------------------------------------------
	public void setShowIcons(boolean show)
	{
		if(show != _showIcons)
		{
			_showIcons = show;
			toggleIcons();
			firePropertyChange(PROPERTY_SHOW_ICONS, !show, show);
		}
	}
	
	//---------------------------------------------------------------------------
	public boolean isShowSmallIcons()
	{
		return _showSmallIcons;
	}
	
	//---------------------------------------------------------------------------
	public void setShowSmallIcons(boolean show)
	{
		// There is no equality guard here. Icons are rebuilt only while they are shown; otherwise
		// the flag is simply stored and takes effect the next time icons are turned on.
		_showSmallIcons = show;
		if(_showIcons)
			toggleIcons();
		firePropertyChange(PROPERTY_SHOW_SMALL_ICONS, !show, show);
	}
	
	//---------------------------------------------------------------------------
	public void remove(int i)
	{
		// The listener is detached while index i still refers to the component.
		getComponent(i).removeMouseListener(_mouseHandler);
		super.remove(i);
	}

	//---------------------------------------------------------------------------
	public void removeAll()
	{
		Component[] c = getComponents();
		for(int i=0; i < c.length; ++i)
			c[i].removeMouseListener(_mouseHandler);
		super.removeAll();
	}

	//---------------------------------------------------------------------------
	protected void addImpl(Component c, Object constraints, int index)
	{
		// The component is placed first, so the size pass below sees it among getComponents().
		super.addImpl(c, constraints, index);
		if (c instanceof AbstractButton)
		{
			AbstractButton b = (AbstractButton) c;
			Action a = b.getAction();
			if (a == null)
				throw new IllegalArgumentException("Button must have an " +
												   "associated Action");
			if (a.getValue(Action.NAME) == null)
				throw new IllegalArgumentException("Button's Action does not "
												   + "have an Action.NAME "
												   + "property");
			// toggleIcons later reads this same key and casts it to ImageIcon, so the value must
			// be an ImageIcon.
			if (a.getValue("icon") == null)
				throw new IllegalArgumentException("Button's Action does not "
												   + "have an "
												   + "\"icon\" property");
			b.setHorizontalTextPosition(SwingConstants.TRAILING);
			b.setVerticalTextPosition(SwingConstants.CENTER);
			// Every button is re-measured, so adding one wider button raises the maximum size of
			// all of them.
			makeButtonsSameSize(getComponents());
		}
		// Attached to buttons and non-buttons alike.
		c.addMouseListener(_mouseHandler);
	}

	//---------------------------------------------------------------------------
	private void toggleText()
	{
		Component[] c = getComponents();
		for(int i=0; i < c.length; ++i)
		{
			if (c[i] instanceof AbstractButton)
			{
				AbstractButton b = (AbstractButton) c[i];
				// Showing text restores the Action's NAME; hiding it sets the empty string rather
				// than null.
				if(_showText)
					b.setText((String)b.getAction().getValue(Action.NAME));
				else
					b.setText("");
			}
		}
		makeButtonsSameSize(c);
	}
	
	//---------------------------------------------------------------------------
	private void toggleIcons()
	{
		Component[] c = getComponents();
		for(int i=0; i < c.length; ++i)
		{
			if (c[i] instanceof AbstractButton)
			{
				AbstractButton b = (AbstractButton) c[i];
				if(_showIcons)
				{
					ImageIcon icon = (ImageIcon) b.getAction().getValue("icon");
					// The small variant comes from GuiUtils.shrinkIcon on the Action's icon each
					// time, so repeated toggles start from the original rather than shrinking an
					// already-shrunk icon.
					if(_showSmallIcons)
						icon = GuiUtils.shrinkIcon(icon);
					b.setIcon(icon);
				}
				else
					b.setIcon(null);
			}
		}
		makeButtonsSameSize(c);
	}
	
	//---------------------------------------------------------------------------
	private void makeButtonsSameSize(Component[] c)
	{
		// Takes the largest preferred width and height across all buttons separately; for example,
		// buttons of 40x20 and 30x26 both get a maximum size of 40x26.
		int maxHeight = 0;
		int maxWidth = 0;
		for (int i = 0; i < c.length; ++i)
		{
			Component cItem = c[i];
			if(cItem instanceof AbstractButton)
			{
				Dimension size = cItem.getPreferredSize();
				if (size.width > maxWidth)
					maxWidth = size.width;
				if (size.height > maxHeight)
					maxHeight = size.height;
			}
		}
		Dimension size = new Dimension(maxWidth, maxHeight);
		for (int i = 0; i < c.length; ++i)
		{
			Component cItem = c[i];
			if(cItem instanceof AbstractButton)
			{
				AbstractButton b = (AbstractButton) cItem;
				b.setMaximumSize(size);
			}
		}
	}
	
	//---------------------------------------------------------------------------
	private class MouseHandler extends MouseAdapter
	{
		public void mousePressed(MouseEvent ev)
		{
			handlePopup(ev);
		}

		public void mouseReleased(MouseEvent ev)
		{
			handlePopup(ev);
		}

		private void handlePopup(MouseEvent ev)
		{
			if(ev.isPopupTrigger())
			{
				// The labels are reused by MenuHandler to tell the items apart, so each of the
				// four localized strings must be distinct.
				NBCheckBoxMenuItem text = new NBCheckBoxMenuItem(NLS.getString("nbToolBar.text"), 0);
				NBCheckBoxMenuItem icons = new NBCheckBoxMenuItem(NLS.getString("nbToolBar.icons"), 1);
				NBRadioButtonMenuItem smallIcons = new NBRadioButtonMenuItem(NLS.getString("nbToolBar.smallIcons"), 100);
				NBRadioButtonMenuItem largeIcons = new NBRadioButtonMenuItem(NLS.getString("nbToolBar.largeIcons"), 101);
				ButtonGroup bg = new ButtonGroup();
				bg.add(smallIcons);
				bg.add(largeIcons);
				
				MenuHandler handler = new MenuHandler();
				text.addActionListener(handler);
				icons.addActionListener(handler);
				smallIcons.addActionListener(handler);
				largeIcons.addActionListener(handler);

				text.setSelected(_showText);
				icons.setSelected(_showIcons);
				smallIcons.setSelected(_showSmallIcons);
				largeIcons.setSelected(!_showSmallIcons);
				
				// Whichever of text or icons is the only one showing cannot be switched off, so at
				// least one always stays visible.
				if(_showText && !_showIcons)
					text.setEnabled(false);
				else if(_showIcons && !_showText)
					icons.setEnabled(false);
				
				// The small and large choices only make sense while icons are showing.
				smallIcons.setEnabled(_showIcons);
				largeIcons.setEnabled(_showIcons);
				
				NBPopupMenu popup = new NBPopupMenu();
				popup.add(text);
				popup.add(icons);
				popup.add(smallIcons);
				popup.add(largeIcons);
				popup.show(ev.getComponent(), ev.getX(), ev.getY());
			}
		}
	}

	//---------------------------------------------------------------------------
	private class MenuHandler implements ActionListener
	{
		public void actionPerformed(ActionEvent ev)
		{
			// Chooses the setter by matching the item's text against the same localized strings
			// used to build the menu.
			JMenuItem mi = (JMenuItem) ev.getSource();
			if(mi.getText().equals(NLS.getString("nbToolBar.text")))
			{
				setShowText(mi.isSelected());
			}
			else if(mi.getText().equals(NLS.getString("nbToolBar.icons")))
			{
				setShowIcons(mi.isSelected());
			}
			else if(mi.getText().equals(NLS.getString("nbToolBar.smallIcons")))
			{
				setShowSmallIcons(mi.isSelected());
			}
			else if(mi.getText().equals(NLS.getString("nbToolBar.largeIcons")))
			{
				// Selecting large icons means small icons are off, hence the negation.
				setShowSmallIcons(!mi.isSelected());
			}
		}
	}
}
