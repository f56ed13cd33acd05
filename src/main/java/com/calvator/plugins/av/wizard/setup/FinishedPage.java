/*
 * Shows the wizard's closing page: a top text, a second text, and a bottom note that vertical glue
 * pushes to the foot of the page. The page takes no input, so it marks its data complete both when
 * it is about to be displayed and when its data is written, each time before calling the base
 * class.
 */
package com.calvator.plugins.av.wizard.setup;

import com.calvator.nls.NLS;
import com.calvator.plugins.av.wizard.AVWizardPage;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class FinishedPage extends AVWizardPage
{
	// The 3 labels on this page.
	private JLabel _topLabel = new JLabel("<html>"+NLS.getString("avwizard.finished.toptext"));
	private JLabel _topLabel2;
	private JLabel _bottomLabel;

	public FinishedPage()
	{
		super(NLS.getString("avwizard.pagetitle.finished"));

		// Don't really need to do anything for this page, just add the labels.
		_topLabel.setAlignmentX(LEFT_ALIGNMENT);
		_topLabel.setHorizontalAlignment(SwingConstants.LEFT);
		_contentPane.add(_topLabel);
		
		_contentPane.add(Box.createVerticalStrut(20));

		_topLabel2 = new JLabel("<html>"+NLS.getString("avwizard.finished.toptext2"));
		_topLabel2.setAlignmentX(LEFT_ALIGNMENT);
		_topLabel2.setHorizontalAlignment(SwingConstants.LEFT);
		_contentPane.add(_topLabel2);
		
		_contentPane.add(Box.createVerticalGlue());	// Push bottom stuff to the bottom.
		
		_bottomLabel = new JLabel("<html>"+NLS.getString("avwizard.finished.bottomtext"));
		_bottomLabel.setAlignmentX(LEFT_ALIGNMENT);
		_bottomLabel.setHorizontalAlignment(SwingConstants.LEFT);

		_contentPane.add(_bottomLabel);
	}
	
	public void writeData()
	{
		// The state is set before delegating, as in notifyPageAboutToBeDisplayed, so the page
		// reads as complete however it is reached.
		setDataState(STATE_COMPLETE);
		super.writeData();
	}

	public void notifyPageAboutToBeDisplayed()
	{
		setDataState(STATE_COMPLETE);
		super.notifyPageAboutToBeDisplayed();
	}

	/**
	 * Nothing to load: the constructor builds every component.
	 */
	public void load() { }
}
