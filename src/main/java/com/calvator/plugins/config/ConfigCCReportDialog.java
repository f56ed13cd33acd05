/*
 * A dialog fetches a report from the host, shows it read-only, and lets the user save it as a file
 * or send it, after a privacy prompt each time. start(Host) stores the host and calls reload(),
 * which runs two loads. A RequesterWorker fetches the HTTP settings, and requestFinished puts them
 * in _settings and the SSL combo box. A SwingJob runs LoadReport, which GETs the CGI generate
 * action and streams the body into the shared text Document. ok() writes a changed SSL choice
 * first, then GETs the send action.
 */
package com.calvator.plugins.config;

import com.apc.isxc.util.Host;
import com.jgoodies.forms.factories.Borders;
import com.calvator.gui.RequesterWorker;
import com.calvator.gui.av.AVBotz;
import com.calvator.net.url.Http;
import com.calvator.net.url.HttpHints;
import com.calvator.net.url.HttpResult;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbCCReportHTTPSettings;
import com.calvator.plugins.av.ConfigRequester;
import com.calvator.request.NbCCReportHTTPRequester;
import com.calvator.request.NbCCReportHTTPWriteRequester;
import com.calvator.request.Requester;
import com.calvator.request.VariableSetRequester;
import com.calvator.request.VariableWriteRequester;
import com.calvator.ssl.SSLMode;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.FileBrowseButton;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.NBTextArea;
import com.calvator.widgets.NBTextField;
import com.calvator.widgets.SwingJob;
import com.zookitec.event.EventInitializer;

import java.awt.Dimension;
import java.awt.Frame;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public class ConfigCCReportDialog 
    extends ConfigDialog
    implements RequesterWorker.Listener
{
    /**
     * Set by start(); every URL and requester in this dialog is built from it, so start must run
     * before reload, ok or export.
     */
    private Host _host;
    private JScrollPane _scrollPane;
    private NBTextArea _textArea;
    /**
     * The text area's Document; LoadReport fills it, and the export handler reads it back from
     * here.
     */
    private Document _doc = null;
    
    private FileBrowseButton _browse = new FileBrowseButton(true);
    private NBTextField _fileText;
    private JComboBox _ssl;
    
    /**
     * Holds the settings from the last completed load request; it stays null until requestFinished
     * gets a value, and while null, ok() writes nothing.
     */
    private NbCCReportHTTPSettings _settings;
    
    private final static String title = NLS.getString("config.ccreport.title");
    
    
    public ConfigCCReportDialog(Frame frame)
    {
        super(frame, title, 14);
        
        _browse.setText(NLS.getString("plugin.about.export"));
        _browse.setAcceptAllFileFilterAvailable(false);
        _browse.addExtension("xml",NLS.getString("plugin.about.export"));
        _browse.setInstructions(NLS.getString("config.ccreport.filenote"));
        
        _fileText = new NBTextField(30);

        _textArea = new NBTextArea(40,60);
        // The Document is cached so that LoadReport and the export code can reach the text without
        // going through the widget.
        _doc = _textArea.getDocument();
        _textArea.setEditable(false);
        _scrollPane = new JScrollPane(_textArea);
        
        _ssl = SSLMode.buildComboBox(true);
        
        // The label on this button changes to the send text because ok() sends the report instead
        // of only closing the dialog.
        setButtonText(8, NLS.getString("nbDialog.send"));
        
        FormPanel form = new FormPanel();
        form.setPreferredSize(new Dimension(640,480));
        form.setBorder(Borders.DIALOG_BORDER);
        form.addRow(createHelpLabel(NLS.getString("config.ccreport.help"),"log"),true);
        form.addRow(_scrollPane,true);
        form.addRow(_browse,new JLabel(),new JLabel(NLS.getString("config.report.http.ssl")),_ssl);
        setContentPane(form);
        pack();
        centerInFrame();
        EventInitializer.addEventListeners(this);
    }


    public void start(AVBotz botz)
    {
        _host = botz.getHost();
        // The host from the AVBotz is stored first and then passed on, so both overloads do the
        // same work.
        start(_host);
    }


    public void start(Host host)
    {
        // With a null host the dialog is neither loaded nor shown.
        if(host == null)
            return;
        
        _host = host;
        reload();
        setVisible(true);
    }

    /**
     * Returns a write requester only if settings are loaded and the combo's SSL mode differs from
     * the stored option; otherwise it returns null. If the values are equal, ok() skips the write.
     * It updates _settings in place before the requester is built.
     */
    public VariableWriteRequester getWriteRequester()
    {
        NbCCReportHTTPWriteRequester req = null;
        if (_settings != null) 
        {
            SSLMode mode = SSLMode.getInstance(_ssl.getSelectedIndex());
            if (mode.getValue() != _settings.getSecurityOption())
            {
                _settings.setSecurityOption(mode.getValue());
                req = new NbCCReportHTTPWriteRequester(_host);
                req.getVariableWrite().add(_settings);
            }
        }
        
        return req;
    }

    
    public VariableSetRequester getLoadRequester()
    {
        // Get current ssl settings, fill in combo box
        return new NbCCReportHTTPRequester(_host);
    }

    
    /**
     * The request runs through a RequesterWorker that has this dialog as its listener, so the
     * result arrives in requestFinished.
     */
    protected void runRequest(Requester req)
    {
        new RequesterWorker(this, req, this).start();
    }

    
    /**
     * Only the settings load is handled here; other requesters, such as the write from ok(), and
     * the exception argument get no handling.
     */
    public void requestFinished(Requester req, Throwable exception)
    {
        if (req instanceof NbCCReportHTTPRequester) 
        {
            NbCCReportHTTPRequester r = (NbCCReportHTTPRequester) req;
            _settings = r.getVariable(NbCCReportHTTPSettings.class);
            if (_settings != null) {
                SSLMode mode = SSLMode.getInstance(_settings.getSecurityOption());
                _ssl.setSelectedIndex(mode.getValue());
            }
        }
    }
    
    /**
     * A successful load causes a reload; a failed one shows the localized load error together with
     * the exception.
     */
    private void handleLoad(ConfigRequester req, Throwable exception, boolean setVisible)
    {
        if(req.isSuccess())
        {
            if(req != null)
                reload();
        }
        else
        {
            error(NLS.getString("config.log.error.load"), exception);
        }
    }
    
    
    /**
     * The settings request and the report download are started one after the other and are not
     * tied to each other. The job is attached to the dialog only when the dialog is already
     * visible.
     */
    private void reload()
    {
        Requester req = getLoadRequester();
        
        runRequest(req);
        SwingJob j = new SwingJob(new LoadReport(this));
        if(isVisible())
            j.setComponent(this);
        j.start();
    }

    /**
     * The changed SSL option is written before the privacy prompt, so it is saved even if the user
     * then rejects sending.
     */
    public void ok()
    {
        if (_settings != null) 
        {
            Requester req = getWriteRequester();
            if (req != null)
                runRequest(req);
        }

        int rc = privacyNote();
        // The privacy prompt's result is treated as acceptance only when it equals 1; for any
        // other result the dialog stays open and nothing is sent.
        if(rc==1)
        { 
            // send report via HTTP
            try {
                setBusy(true);
                URL url = _host.createURL("/cgi-bin/nbCCReportCGI?action=send");
                // The GET runs within this call and is bracketed by the busy state.
                HttpResult result = Http.execute(new HttpHints(url));
                setBusy(false);
                
                if(result.isSuccess())
                {
                    JOptionPane.showMessageDialog(this, NLS.getString("config.ccreport.sent"));
                    // close dialog
                    super.ok();
                }                
                else
                {
                    JOptionPane.showMessageDialog(this, NLS.getString("config.ccreport.notsent"));
                }
            }
            catch(MalformedURLException e)
            {
                e.printStackTrace();
            }
        }
    }
    
    private int privacyNote()
    {
        return AlertDialog.ask(this,
                NLS.getString("config.ccreport.privacy"),
                NLS.getString("config.ccreport.privacynot"),
                NLS.getString("nbDialog.accept"),
                NLS.getString("nbDialog.reject"),null,1);
    }

    /**
     * Export starts by showing the chosen path, and nothing is written unless the privacy prompt
     * returns 1.
     */
    private void _browse_fileBrowseButtonEvent(com.calvator.widgets.FileBrowseButton.Event ev) 
    {
        //export report event
        _fileText.setText(ev.getFile().getAbsolutePath());
        int rc = privacyNote();
        if(rc!=1)
            return;
        
        String filename = _fileText.getText().trim();
        // ".xml" is added only if the path has no dot anywhere. For example, /home/u/report
        // becomes /home/u/report.xml, while /home/u.d/report stays as it is, because the dot is in
        // a directory name.
        if (filename.indexOf(".") == -1)
            filename = filename + ".xml";
        File file = new File(filename);
        // If the file exists, a CANCEL on the overwrite question stops the export; any other
        // answer overwrites the file.
        if (file.exists()) {
            rc = AlertDialog.save(this, 
                                  NLS.getString("alertDialog.save.fileExists"), 
                                  NLS.getString("alertDialog.save.fileAnyway"));
            // no
            if (rc == AlertDialog.CANCEL_OPTION)
                return;
        }
                
        BufferedOutputStream out = null;
        String resultstring = "config.ccreport.filesaved";
        try {
            out = new BufferedOutputStream(new FileOutputStream(file));
            // The text is encoded with the platform default charset from String.getBytes().
            byte[] bytes = _doc.getText(0,_doc.getLength()).getBytes();
            out.write(bytes,0,bytes.length);
            out.flush();
        } 
        catch (FileNotFoundException e) {
            resultstring = "config.ccreport.filenotsaved";
        } 
        catch (IOException e) {
            resultstring = "config.ccreport.filenotsaved";
        } 
        catch (BadLocationException e) {
            resultstring = "config.ccreport.filenotsaved";
        }
        // The stream is closed whatever the outcome, and an error from close is ignored, so the
        // message below depends only on the write.
        if (out != null) {
            try { out.close(); } catch(IOException e2) {}
        }
        
        // The localized message gets the absolute path as its argument.
        JOptionPane.showMessageDialog(this, NLS.getString(resultstring,file.getAbsolutePath()));
    }

    /**
     * The runnable that SwingJob executes; it downloads the generated report into the Document.
     */
    private class LoadReport
        implements Runnable
    {
        ConfigCCReportDialog _dialog;
        
        
        public LoadReport(ConfigCCReportDialog dialog)
        {
            _dialog = dialog;
        }

        
        /**
         * The output of the generate action is read in chunks of up to 2048 bytes; each chunk is
         * decoded as UTF-8 and appended to the end of the Document.
         */
        public void run()
        {
            InputStream input = null;
            HttpResult result = null;

            try {
                setBusy(true);
                URL url = _host.createURL("/cgi-bin/nbCCReportCGI?action=generate");
                result = Http.execute(new HttpHints(url));
                if(result.isSuccess())
                {
                    input = result.getInputStream();
                    int num = 0;
                    byte[] buf = new byte[2048];
                    // The Document is cleared only after a successful response, so a failed
                    // request keeps the earlier text.
                    _doc.remove(0,_doc.getLength());
                    while((num = input.read(buf)) != -1) {
                        try {
                            _doc.insertString(_doc.getLength(),new String(buf,0,num,"UTF-8"),null);
                        }
                        catch (UnsupportedEncodingException e) {
                            // UTF-8 support is required by the Java platform, so this branch turns
                            // that checked exception into an Error.
                            throw new Error("Cannot find UTF-8 encoding", e);
                        }
                    }
                }
                else
                {
                    JOptionPane.showMessageDialog(_dialog, NLS.getString("config.ccreport.cantget"));
                }
            } catch (BadLocationException e) {
                e.printStackTrace();
            } catch(IOException e) {
                e.printStackTrace();
            } finally {
                // Cleanup runs on every path and closes the stream and the result when they exist.
                // setBusy(false) is called last in the try block, so if input.close() throws,
                // neither result.close() nor setBusy(false) is reached.
                try {
                    if (input != null)
                        input.close();
                    if (result != null)
                        result.close();
                    setBusy(false);                
                } catch (IOException e) {
                }
            }

        }
    }
}
