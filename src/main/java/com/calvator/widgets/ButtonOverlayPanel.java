package com.calvator.widgets;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;

/**
 * A panel that displays buttons on top of another component added to it.
 */
public class ButtonOverlayPanel
	extends JLayeredPane
{
	/** Do not display buttons */
	public static final int ANCHOR_NOSHOW = 0;

	/** Display buttons starting at the top left corner of the panel */
	public static final int ANCHOR_TOPLEFT = 1;

	/** Display buttons starting at the top right corner of the panel */
	public static final int ANCHOR_TOPRIGHT = 2;

	/** Display buttons starting at the bottom left corner of the panel */
	public static final int ANCHOR_BOTTOMLEFT = 3;

	/** Display buttons starting at the bottom right corner of the panel */
	public static final int ANCHOR_BOTTOMRIGHT = 4;

	// --Fields
	private Dimension _preferredSize;

	/**
	 * The most recently added component, which add(Component) and setPreferredSize size to the
	 * whole panel.
	 */
	private Component _overlayComp;

	private int _anchor = ANCHOR_TOPLEFT;

	private JPanel _buttonPanel;

	private PanelBuilder _builder;

	private ArrayList<JButton> _buttonList;

	private boolean _show;

	/**
	 * Create a new panel of the specified size.
	 */
	public ButtonOverlayPanel(int prefWidth, int prefHeight)
	{
		super();
		_preferredSize = new Dimension(prefWidth, prefHeight);
		_buttonList = new ArrayList<JButton>();
		_show = true;
		_buttonPanel = new JPanel();
		_buttonPanel.setOpaque(false);
		_buttonPanel.setBounds(0, 0, prefWidth, prefHeight);
		super.add(_buttonPanel);
		// The buttons are added first on the same layer as the overlaid component; showButtons
		// moves them to the front when re-added.
		super.setLayer(_buttonPanel, DEFAULT_LAYER.intValue());
	}

	/**
	 * Create a new panel of the specified size.
	 */
	public ButtonOverlayPanel(Dimension size)
	{
		// Reads the width and height at once; later changes to the Dimension are not followed.
		this(size.width, size.height);
	}

	/**
	 * Returns the size set for this panel.
	 */
	public Dimension getPreferredSize()
	{
		return _preferredSize;
	}

	/**
	 * Only the last added component is tracked as the overlaid component. The
	 * buttons are added to a transparent panel on top of it.
	 */
	public Component add(Component comp)
	{
		// Components go through here; buttons use the JButton overload.
		super.add(comp);
		super.setLayer(comp, DEFAULT_LAYER.intValue());
		comp.setBounds(0, 0, _preferredSize.width, _preferredSize.height);
		_overlayComp = comp;

		return comp;
	}

	/**
	 * Throws NullPointerException before any component has been added, since _overlayComp is
	 * dereferenced.
	 */
	public void setPreferredSize(Dimension size)
	{
		_overlayComp.setBounds(0, 0, size.width, size.height);
		_buttonPanel.setBounds(0, 0, size.width, size.height);
		_preferredSize = size;
	}

	/**
	 * Adds or removes the button panel.
	 */
	public void showButtons(boolean b)
	{
		// Only a change of state does anything, so repeated calls cannot add the button panel
		// twice.
		if (_show != b)
		{ // state of show has changed from current state
			_show = b;

			if (_show)
			{ // add the button panel
				super.add(_buttonPanel);
				super.setLayer(_buttonPanel, DEFAULT_LAYER.intValue());
				super.moveToFront(_buttonPanel);
			}
			else
			{ // remove the button panel
				// Removes the panel by index; the button list stays intact for showing again.
				super.remove(super.getIndexOf(_buttonPanel));
			}
		}
	}

	/**
	 * Sets the button overlay position. Valid positions are the ANCHOR_
	 * constants of this class, i.e. ANCHOR_TOPLEFT, ANCHOR_BOTTOMRIGHT, etc.
	 */
	public void setAnchorPosition(int anchor)
	{
		_anchor = anchor;
	}

	/**
	 * Add a button.
	 * 
	 * <bold>NOTE</bold> that when you add a button, you must call layoutButtons
	 * to arrange them!
	 */
	public void add(JButton button)
	{
		_buttonList.add(button);
	}

	/**
	 * Remove a button.
	 * 
	 * <bold>NOTE</bold> that when you remove a button, you will probably want
	 * to call layoutButtons to rearrange them!
	 */
	public void remove(JButton button)
	{
		_buttonList.remove(button);
	}

	/**
	 * Layout buttons according to setAnchorPosition.
	 */
	public void layoutButtons()
	{
		// Rebuilt from scratch on every call, so a removed button goes and the order follows
		// _buttonList.
		_buttonPanel.removeAll();

		if (_show && (_anchor != ANCHOR_NOSHOW))
		{
			// col fmt: tiny invisible gap, preferred button column, wide
			// invisible column (mirrored for the right anchors), so that the
			// buttons sit against one edge while still letting each one flex
			// as big as it wants
			// row: tiny invisible gap to keep it off the top edge, or a
			// growing row to push the buttons to the bottom
			CellConstraints cc = new CellConstraints();

			FormLayout layout;
			if ((_anchor == ANCHOR_TOPLEFT) || (_anchor == ANCHOR_BOTTOMLEFT))
			{
				layout = new FormLayout("1dlu, fill:pref, pref:grow", "");
			}
			else
			{
				layout = new FormLayout("pref:grow, fill:pref, 1dlu", "");
			}

			_builder = new PanelBuilder(layout, _buttonPanel);

			// The first row is a growing spacer for bottom anchors, pushing the buttons down, or a
			// 1dlu gap that keeps top anchors off the edge.
			if ((_anchor == ANCHOR_BOTTOMRIGHT)||(_anchor == ANCHOR_BOTTOMLEFT))
			{
				_builder.appendRow(new RowSpec("pref:grow"));
				_builder.nextLine();
			}
			else
			{
				_builder.appendRow(new RowSpec("1dlu"));
				_builder.nextLine();
			}

			for (int i = 0; i < _buttonList.size(); i++)
			{
				_builder.appendRow(FormFactory.DEFAULT_ROWSPEC);
				// Skips the spacer column, so each button lands in the fill:pref column.
				_builder.nextColumn();
				_builder.add(_buttonList.get(i));
				_builder.setColumnSpan(1);
				_builder.setHAlignment(CellConstraints.DEFAULT);
				_builder.setVAlignment(CellConstraints.DEFAULT);

				_builder.nextLine();
				// A line gap row separates each button from the next one.
				_builder.appendRow(FormFactory.LINE_GAP_ROWSPEC);
				_builder.nextLine();
			}
		}

		// Revalidation shows the new layout even when no other layout event follows.
		_buttonPanel.invalidate();
		_buttonPanel.validate();
		_buttonPanel.repaint();
	}
}
