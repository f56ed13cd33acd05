/*
 * Shows a device's syslog in a read-only text window, with a Refresh button and the device's debug
 * level. Showing the frame starts two jobs. A SyslogRequester job's result goes through
 * handleRequest into the level label. A SwingJob runs LoadSyslog, which fetches /syslog.txt over
 * HTTP from the stored host and rewrites the shared Document. Refresh reruns only the log load,
 * not the level request. Both the Close menu item and cancel end in dispose.
 */
package com.calvator.gui.av;

import com.apc.isxc.util.Host;
import com.calvator.gui.HelpLauncher;
import com.calvator.gui.RequestJob;
import com.calvator.net.url.Http;
import com.calvator.net.url.HttpHints;
import com.calvator.net.url.HttpResult;
import com.calvator.nls.NLS;
import com.calvator.request.SyslogRequester;
import com.calvator.widgets.Cancellable;
import com.calvator.widgets.EscapeAction;
import com.calvator.widgets.FrameManager;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.NBButton;
import com.calvator.widgets.NBFrame;
import com.calvator.widgets.NBMenu;
import com.calvator.widgets.NBMenuItem;
import com.calvator.widgets.NBTextArea;
import com.calvator.widgets.SwingJob;
import com.zookitec.event.EventInitializer;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;

import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public class SyslogFrame extends NBFrame
    implements Cancellable
{
	/**
	 * Host taken from the botz at construction; both the log fetch and the level request use it.
	 */
	private Host _host;

	private NBMenuItem  _closeMenuItem;
	private NBMenuItem  _helpMenuItem;
	
	private NBButton    _refresh;
	private JLabel      _level;
	
	private NBTextArea _textArea;
	/**
	 * The text area's document, written by LoadSyslog; setEditable(false) blocks user typing but
	 * not these programmatic inserts and removals.
	 */
	private Document   _doc;
	
	public SyslogFrame(AVBotz botz)
	{
		super(NLS.getString("av.syslog.title", botz.toString()));
    	
    	_host  = botz.getHost();

    	// Starts blank and stays blank until handleRequest receives the debug level.
    	_level = new JLabel();
    	
    	_refresh        = new NBButton(NLS.getString("av.syslog.refresh"));
    	_closeMenuItem  = new NBMenuItem(NLS.getString("menu.file.close"), 100);
    	_helpMenuItem   = new NBMenuItem(NLS.getString("av.syslog.help"), 0);
    	
    	_textArea = new NBTextArea(40, 60);
    	_doc = _textArea.getDocument();
    	_textArea.setEditable(false);

    	this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        setIconImage(AVApp.getInstance().getIcon().getImage());

        initMenuBar();
    	
        JPanel pane = new JPanel(new GridBagLayout());
        GridBagConstraints  gbc;
        
        gbc = new GridBagConstraints();        
        gbc.anchor = GridBagConstraints.WEST;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.insets = new Insets(5, 3, 5, 2);
        pane.add(_refresh, gbc);
        
        // Column 1 is left empty, so the level caption and value sit apart from the button.
        gbc.gridx = 2;
        pane.add(GuiUtils.createBoldLabel(NLS.getString("av.syslog.level")), gbc);
        gbc.gridx = 3;
        pane.add(_level, gbc);
        
        // The log row spans all columns and, with both weights at 1.0, takes all extra space when
        // the window is resized.
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.insets = new Insets(0, 0, 0, 0);
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        pane.add(new JScrollPane(_textArea), gbc);
        
        setContentPane(pane);
    
        EscapeAction.attach(getRootPane());
        EventInitializer.addEventListeners(this);
	}
	
	public void setVisible(boolean v)
	{
		if(v)
		{
			// Each show issues a fresh level request and a fresh log load, so hiding and showing
			// again refreshes both.
			RequestJob job = new RequestJob(new SyslogRequester(_host), null, this);
			job.start();
			// reload runs before super.setVisible, so on a first show isVisible is still false and
			// the load job gets no component attached.
			reload();
		}
		super.setVisible(v);
	}
	
	/**
	 * Result handler for the level request; only the requester's debug level string is used, the
	 * job argument is not.
	 */
	private void handleRequest(RequestJob job, SyslogRequester req)
	{
		_level.setText(req.getDebugLevel().getLevelString());
	}
	
	public void cancel()
	{
		dispose();
	}
	
	private void reload()
	{
		// The frame is attached to the job only when it is already on screen, as when Refresh is
		// pressed.
		SwingJob job = new SwingJob(new LoadSyslog());
		if(isVisible())
		{
			job.setComponent(this);
		}
        job.start();
	}
	
    private class LoadSyslog
        implements Runnable
    {
    	public void run()
    	{
            InputStream		input = null;
            HttpResult		result = null;

            try
            {
                URL            url;

                // The path is resolved against the stored host; the request below blocks this
                // thread until the server answers.
                url  = _host.createURL("/syslog.txt");
                
                // Send the synchronous HTTP request
                result = Http.execute(new HttpHints(url));

                // On a failed response nothing is cleared, so the earlier log text stays visible.
                if(result.isSuccess())
                {
                	// Get the input stream and start reading
                    input = result.getInputStream();
                    
                    int     num = 0;
                    byte[]  buf = new byte[2048];
                    
                    // Clear the old document
                	_doc.remove(0, _doc.getLength());
                    // The document was emptied first, then each read appends at the current end: a
                    // 5000-byte log read as 2048, 2048 and 904 bytes gives three inserts in that
                    // order.
                    while((num = input.read(buf)) != -1)
                    {
	                    try
	                    {
	                    	_doc.insertString(_doc.getLength(), new String(buf, 0, num, "UTF-8"), null);
	                    }
	                    catch(UnsupportedEncodingException e)
	                    {
	                        // UTF-8 must be supported by every Java platform, so this escalation
	                        // to Error is not expected to happen.
	                        throw new Error("Cannot find UTF-8 encoding", e);
	                    }
                    }
                }
            }
            catch(BadLocationException e)
            {
                e.printStackTrace();
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
            finally
            {
                // The stream is closed before the result; close failures are swallowed so both
                // closes are attempted.
                try
                {
                	if(input  != null) input.close();
                	if(result != null) result.close();
                }
                catch(IOException e)
                {
                }
            }
		}
    }
	
    /**
     * Menu order is File, Window, Help; Help holds this frame's help item followed by the
     * application's shared help items.
     */
    private void initMenuBar()
    {
        NBMenu   file = new NBMenu(NLS.getString("menu.file"));
        NBMenu   help = new NBMenu(NLS.getString("menu.help"));
        JMenuBar menu = null;
            
        file.add(_closeMenuItem);
        help.add(_helpMenuItem);
        AVApp.getInstance().addHelpMenuItems(help);
    
        menu = new JMenuBar();
        menu.add(file);
        menu.add(FrameManager.createWindowMenu());
        menu.add(help);
    
         this.setJMenuBar(menu);
    }

    private void _closeMenuItem_actionPerformed(ActionEvent e)
    {
        dispose();
    }
    
    private void _helpMenuItem_actionPerformed(ActionEvent e)
    {
    	HelpLauncher.showHelp(this);
    }

    /**
     * Reloads only the log text; the debug level keeps its value until the frame is shown again.
     */
    private void _refresh_actionPerformed(ActionEvent evt)
    {
        reload();
    }

}
