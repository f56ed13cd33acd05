package com.calvator.widgets;

import java.awt.BorderLayout;
import java.awt.LayoutManager;

import javax.swing.JPanel;

import org.apache.log4j.Logger;

/**
 * Represents a page in the NBWizard.
 * 
 * <P>
 * Users of this class define the content of their contentPane (laid out by
 * the layout given to the constructor) by extending this class.
 */
public class NBWizardPage extends JPanel {

	public NBWizardPage(String title) {
		this(title, new BorderLayout());
	}

	public NBWizardPage(String title, boolean doContentPane) {
		this(title, new BorderLayout(), doContentPane);
	}

	public NBWizardPage(String title, LayoutManager layout) {
		this(title, layout, true);
	}

	public NBWizardPage(boolean doBorderLayout) {
		this("", new BorderLayout(), doBorderLayout);
	}

	// Create a simple JPanel contentPane with the given layout if requested;
	// the subclass can fill it through getContentPane().
	public NBWizardPage(String title, LayoutManager layout, boolean doContentPane) {
		super();
		this.title = title;
		// Name is the card key used by the wizard and stays fixed if title changes later.
		this.name = title;
		isBackEnabled = true;
		isNextEnabled = true;
		isCancelEnabled = true;
		isFinishEnabled = false;
		isAppropriate = true;
		// Without a content pane getContentPane returns null, and the subclass must lay out this
		// panel itself.
		if(doContentPane) {
			// Horizontal gap 10 spacing is for components a subclass adds beside the centre.
			setLayout(new BorderLayout(10, 0));
			_contentPane = new JPanel();
			_contentPane.setLayout(layout);
			add(_contentPane, BorderLayout.CENTER);
		}
	}
	
	public String title;
	public boolean isNextEnabled;
	public boolean isBackEnabled;
	public boolean isFinishEnabled;
	public boolean isCancelEnabled;
	public boolean isAppropriate;
	public String name;
	protected JPanel _contentPane;

	/**
	 * Returns whether the page's input is valid. Returns true by default.
	 */
	public boolean checkInput() {
		return true;
	}

	/**
	 * Returns the contentPane, the main body of this wizard page.
	 */
	public JPanel getContentPane() {
		return _contentPane;
	}

	/**
	 * Hook for when the page is about to become invisible. Does nothing by default.
	 */
	public void willBecomeInvisible() {
	}

	/**
	 * Hook for when the page is being left. Does nothing by default.
	 */
	public void exiting() {
	}

	protected void warn(String msg, Throwable exception) {
		Logger.getLogger(this.getClass()).warn(msg, exception);
	}
	
	public boolean isNextEnabled() {
		return isNextEnabled;
	}
}
