/*
 * Base for the wizard pages. Every constructor routes through the title-and-layout one, which
 * defaults the title to empty and the layout to a BorderLayout with a 10-pixel horizontal gap.
 * That constructor also places the backdrop image on the west side. willBecomeVisible is a no-op
 * that subclasses may override.
 */
package com.calvator.icu;

import com.calvator.widgets.ImageMgr;
import com.calvator.widgets.NBWizardPage;

import java.awt.BorderLayout;
import java.awt.LayoutManager;

import javax.swing.JLabel;
import javax.swing.JPanel;

abstract class Page extends NBWizardPage
{

	private JPanel _contentPane;

	public Page()
	{
		this(new BorderLayout(10, 0));
	}

	public Page(LayoutManager layout)
	{
		this("", layout);
	}

	public Page(String title)
	{
		this(title, new BorderLayout(10, 0));
	}

	public Page(String title, LayoutManager layout)
	{
		super(title, layout);
		add(new JLabel(ImageMgr.getImage("/com/calvator/icu/backdrop.jpg")), BorderLayout.WEST);
	}

	protected void willBecomeVisible()
	{
		// Dummy default implementation
	}

}
