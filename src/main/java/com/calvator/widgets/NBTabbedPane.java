package com.calvator.widgets;

import javax.swing.JTabbedPane;

/**
 * The tabbed pane used by the dialogs.
 */
public class NBTabbedPane extends JTabbedPane
{
	public NBTabbedPane()
	{
		super();
	}

	public NBTabbedPane(int tabPlacement)
	{
		// tabPlacement is TOP, BOTTOM, LEFT or RIGHT of JTabbedPane; other values throw.
		super(tabPlacement);
	}
}
