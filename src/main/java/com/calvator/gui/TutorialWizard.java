/*
 * Builds a wizard whose pages are the tutorial help pages, then fetches each page's HTML over HTTP
 * when that page is shown. The constructor adds one empty panel per help key and records its URL
 * at the same index, and showPage uses the selected index to find both and start a background job
 * running PageLoader. Every page shares one HTML pane and one checkbox, which handleJob moves into
 * the page being shown. The checkbox state is saved under PREF_SHOW_NEXT_STARTUP on dispose, and
 * showTutorial reads it back, defaulting to true.
 */
package com.calvator.gui;

import com.calvator.job.JobEvent;
import com.calvator.job.MethodInvokingJobListener;
import com.calvator.net.url.Http;
import com.calvator.net.url.HttpHints;
import com.calvator.net.url.HttpResult;
import com.calvator.nls.NLS;
import com.calvator.util.Preferences;
import com.calvator.widgets.NBWizardDialog;
import com.calvator.widgets.SwingJob;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.apache.log4j.Logger;

public class TutorialWizard extends NBWizardDialog
{
	private static final String PREF_SHOW_NEXT_STARTUP = "tutorial.show";

	private JEditorPane _htmlPane;
	private JScrollPane _scrollPane;
	private List<String> _helps = new ArrayList<String>();
	private JCheckBox _startup = new JCheckBox(NLS.getString("tutorial.startup"), true);

	private ArrayList<JPanel> _pages;


	public static boolean showTutorial()
	{
		Preferences prefs = Preferences.getInstance();
		return (prefs.getBoolean(PREF_SHOW_NEXT_STARTUP, true));
	}

	public TutorialWizard(Frame owner)
	{
		super(owner, NLS.getString("tutorial.title"), true, false, false);

		_htmlPane = new JEditorPane();
		_htmlPane.setBackground(owner.getBackground());
		_htmlPane.setContentType("text/html");
		_htmlPane.setEditable(false);
		_htmlPane.setOpaque(false);

		_scrollPane = new JScrollPane(_htmlPane);

		String url = HelpLauncher.getHelpPage("tutorial." + 0);
		String title;
		int index = 0;

		JPanel panel = null;

		_pages = new ArrayList<JPanel>();

		/* Add a page for each tutorial help page until none is found */
		while (url != null)
		{
			title = HelpLauncher.getHelpProperty("tutorial." + index + ".name");

			panel = new JPanel(new BorderLayout(0, 5));

			addPage(panel, title);
			_pages.add(index,panel);
			_helps.add(url);

			// Advancing index keeps _pages and _helps aligned: with keys tutorial.0 to tutorial.2,
			// three pages are added and the loop stops when tutorial.3 has no page.
			index++;
			url = HelpLauncher.getHelpPage("tutorial." + index);
		}

		// panel is null only when no help page exists; otherwise it is the last page added, which
		// gets the finish button.
		if (panel != null)
			setFinishEnabled(panel, true);

		Preferences prefs = Preferences.getInstance();
		_startup.setSelected(prefs.getBoolean(PREF_SHOW_NEXT_STARTUP, true));
	}

	public Dimension getPreferredSize() { return (new Dimension(600, 400)); }

	public void dispose()
	{
		super.dispose();

		Preferences prefs = Preferences.getInstance();
		// The saved value decides whether showTutorial offers the tutorial at the next startup.
		prefs.putBoolean(PREF_SHOW_NEXT_STARTUP, _startup.isSelected());
	}

	protected void showPage(JComponent page)
	{
		super.showPage(page);

		int index = getSelectedIndex();
		// This assumes the selected index counts pages in the order the constructor added them.
		String help = _helps.get(index);

		SwingJob job = new SwingJob(new PageLoader(help), _pages.get(index));
		job.addJobListener(new MethodInvokingJobListener(this));
		job.setUserObject(page);
		job.start();
	}


	private void handleJob(SwingJob job, JobEvent ev)
	{
		JPanel page = (JPanel)job.getUserObject();

		// A Swing component has only one parent, so adding the shared scroll pane and checkbox
		// here removes them from the page shown before.
		page.removeAll();

		page.add(_scrollPane,BorderLayout.CENTER);
		page.add(_startup, BorderLayout.SOUTH);

		page.revalidate();
		page.repaint();
	}


	private class PageLoader implements Runnable
	{
		private String _help;

		public PageLoader(String help) { _help = help; }

		public void run()
		{
			try
			{
				HttpHints hints = new HttpHints(new URL(_help));
				HttpResult result = Http.execute(hints);

				if (result.isSuccess())
				{
					String page = (result.getResultString());
					_htmlPane.setText(page);
					// Scrolling to a 1x1 rectangle at the pane's origin makes each newly loaded
					// page start at its top.
					_htmlPane.scrollRectToVisible(new Rectangle(_htmlPane.getX(), _htmlPane.getY(), 1, 1));
				}
				else
				{
					// On a failed response the pane keeps the previous page's text, and only the
					// return code is logged.
					Logger.getLogger(getClass()).error(NLS.tr("tutorial.error") + result.getURLReturnCodeString());
				}

			}
			catch (IOException e)
			{
				Logger.getLogger(getClass()).error(NLS.tr("tutorial.error"), e);
			}
		}
	}
}
