package com.calvator.plugins.av.wizard.setup;

import com.calvator.nls.NLS;
import com.calvator.plugins.av.wizard.AVWizardPage;
import com.calvator.widgets.ImageMgr;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Introductory page that explains the wizard and the meaning of the status icons.
 */
public class GettingStartedPage extends AVWizardPage
{
	// The labels on this page.
	private JLabel _label1 = new JLabel("<html>"+NLS.getString("avwizard.gettingstarted.label1"));
	private JLabel _label3 = new JLabel("<html>"+NLS.getString("avwizard.gettingstarted.label3"));
	private JLabel _label4 = new JLabel("<html>"+NLS.getString("avwizard.gettingstarted.label4"));
	private JPanel _symbolsPanel;
	private JPanel _symbolsSubPanel;
	private JLabel _completeLabel;
	private JLabel _currentLabel;
	private JLabel _incompleteLabel;
	private JLabel _bottomLabel;
	private JLabel _defaultLabel;

	public GettingStartedPage()
	{
		super(NLS.getString("avwizard.pagetitle.gettingstarted"));

		// Use a vertical layout and add our labels in the proper order.
		_contentPane.setLayout(new BoxLayout(_contentPane, BoxLayout.Y_AXIS));

		_contentPane.add(_label1);
		_contentPane.add(Box.createVerticalStrut(10));

		// This replaces the label built in the field initializer, so the gettingstarted.label3
		// text is never shown.
		_label3 = new JLabel("<html>"+NLS.getString("avwizard.usingthewizard.toplabel"));
		_contentPane.add(_label3);
		_contentPane.add(Box.createVerticalStrut(10));

		_symbolsPanel = new JPanel();
		_symbolsPanel.setAlignmentX(LEFT_ALIGNMENT);
		// We want the symbols panel to be a horizontal box layout.
		_symbolsPanel.setLayout(new BoxLayout(_symbolsPanel, BoxLayout.X_AXIS));

		// But to start, we need to indent it to be inline with the text above.
		_symbolsPanel.add(Box.createHorizontalStrut(20));

		// Sub-panel, a vertically-aligned box.
		_symbolsSubPanel = new JPanel();
		// Without top alignment the vertical sub-panel would be centred in the horizontal row when
		// heights differ.
		_symbolsSubPanel.setAlignmentY(TOP_ALIGNMENT);	// so this sub-panel is Top-aligned within the _symbolsPanel
		_symbolsSubPanel.setLayout(new BoxLayout(_symbolsSubPanel, BoxLayout.Y_AXIS));

		// First item goes into the vertical box.
		Icon completeIcon = ImageMgr.getImage("/com/calvator/gui/images/ci_complete.png");
		_completeLabel = new JLabel(NLS.getString("avwizard.usingthewizard.completelabel"), completeIcon, SwingConstants.CENTER);
		_symbolsSubPanel.add(_completeLabel);
		_symbolsSubPanel.add(Box.createVerticalStrut(5));	// Add some padding below the label

		// Second item.
		Icon currentIcon = ImageMgr.getImage("/com/calvator/gui/images/ci_current.png");
		_currentLabel = new JLabel(NLS.getString("avwizard.usingthewizard.currentlabel"), currentIcon, SwingConstants.CENTER);
		_symbolsSubPanel.add(_currentLabel);
		_symbolsSubPanel.add(Box.createVerticalStrut(5));	// Add some padding below the label

		// Third item.
		Icon incompleteIcon = ImageMgr.getImage("/com/calvator/gui/images/ci_incomplete.png");
		_incompleteLabel = new JLabel(NLS.getString("avwizard.usingthewizard.skippedlabel"), incompleteIcon, SwingConstants.CENTER);
		_symbolsSubPanel.add(_incompleteLabel);
		_symbolsSubPanel.add(Box.createVerticalStrut(5));	// Add some padding below the label

		// Last item in the vertical box.
		Icon defaultIcon = ImageMgr.getImage("/com/calvator/gui/images/ci_default.png");
		_defaultLabel = new JLabel(NLS.getString("avwizard.usingthewizard.defaultlabel"), defaultIcon, SwingConstants.CENTER);
		_symbolsSubPanel.add(_defaultLabel);

		// Finally add the vertical box to the horizontal box.
		_symbolsPanel.add(_symbolsSubPanel);

		// The last label.
		_bottomLabel = new JLabel("<html>"+NLS.getString("avwizard.usingthewizard.bottomlabel"));

		// Add the symbols panel and the filler space.
		_contentPane.add(_symbolsPanel);
		_contentPane.add(Box.createVerticalGlue());	// push the final line to the bottom of the panel

		// Add the last label below the blank vertical space.
		_contentPane.add(_bottomLabel);
	}

	public void notifyNextPageDisplayed()
	{
		// This page counts as done only once the user has moved to the next page.
		setDataState(STATE_COMPLETE);
		super.notifyNextPageDisplayed();
	}

	public void load() { }
}
