/*
 * A modal dialog that plays an alert's camera movie and can save it from the host as an AVI file.
 * The constructor connects an AlertCacheLoader to a MovieViewer, falls back to 640x480 when the
 * file set reports a zero dimension, and lays out a hidden progress row. setAVIExportSupported and
 * setSignedAVIExportSupported must be called before initPopupMenu, which adds at most one download
 * action of each kind to the viewer's popup. downloadAVI starts an asynchronous HTTP request.
 * handleAVIHttpComplete streams the response into the chosen file, posts progress to the event
 * thread, and always clears the busy state.
 */
package com.calvator.plugins.av;

import com.apc.isxc.util.Host;
import com.calvator.gui.RequesterErrorHandler;
import com.calvator.movie.MovieViewer;
import com.calvator.net.url.Http;
import com.calvator.net.url.HttpHints;
import com.calvator.net.url.HttpListener;
import com.calvator.net.url.HttpResult;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbAudioFileSet;
import com.calvator.parser.variable.NbJPEGSeqFileSet;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.ImageMgr;
import com.calvator.widgets.NBDialog;
import com.calvator.widgets.NBMenuItem;

import java.awt.Dialog;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.DefaultBoundedRangeModel;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * Dialog to play the camera movie of an alert and export it as AVI.
 *
 */
public class AlertCameraDialog extends NBDialog
{
    private Host _host;
    private NbAudioFileSet _audioSet;
    private NbJPEGSeqFileSet _jpegSet;
    private MovieViewer _movie;
    private JProgressBar _progress;
    private boolean _isDone;
    private FormPanel _pane;
    private JLabel _progressLabel;
    private File _aviOutputFile;
    private boolean _unsignedAVISupported;
    private boolean _signedAVISupported;
    private DownloadAVIAction _unsignedAVIAction;
    private DownloadAVIAction _signedAVIAction;
    private int _xRes;
    private int _yRes;
    private int _quality;

    //-----------------------------------------------------------------------
    // ctor
    //-----------------------------------------------------------------------
    public AlertCameraDialog(
            Dialog owner,
            Host host,
            NbJPEGSeqFileSet fileSet,
            NbAudioFileSet audioSet)
    {
        super(owner, NLS.getString("plugin.alerts.camera.title"), true, 8);
        _host = host;
        _jpegSet = fileSet;
        _xRes = fileSet.getXResolution();
        _yRes = fileSet.getYResolution();
        _quality = 50;
        // If either dimension is zero, both are replaced, so 0x480 becomes 640x480, and a warning
        // with the set id is logged.
        if (_xRes == 0 || _yRes == 0)
        {
            _xRes = 640;
            _yRes = 480;
            Logger.getLogger(getClass()).warn(
                    "NbJPEGSeqFileSet with 0 dimensions: " + fileSet.getId());
        }

        AlertCacheLoader cacheLoader = new AlertCacheLoader(host, fileSet, audioSet);
        _movie = new MovieViewer(
                _xRes,
                _yRes,
                cacheLoader, host.getHostName(),
                host.getIpAddress().toString(),
                null);
        _movie.showMovie(0, 0);

        // Setup the title and progress panel
        _pane = new FormPanel();
        JLabel header = new JLabel(fileSet.getLabel());
        header.setIcon(ImageMgr.getImage("/com/calvator/plugins/av/images/camera.png"));
        _pane.addRow(header, true);
        _progress = new JProgressBar(0, 100);
        _progress.setStringPainted(true);
        _progressLabel = new JLabel(NLS.getString("plugin.alerts.camera.aviprogresslabel"));
        _pane.addRow(_movie, true);
        _pane.addRow(_progressLabel, _progress, false);
        setContentPane(_pane);
        pack();

        // Center in the parent window and hide the progress
        centerInFrame();
        // The progress row is hidden only after pack(), so the packed dialog size already leaves
        // room for it when a download shows it later.
        _progressLabel.setVisible(false);
        _progress.setVisible(false);
    }

    //-----------------------------------------------------------------------
    // dispose
    //-----------------------------------------------------------------------
    public void dispose()
    {
        _isDone = true;
        // The movie viewer is disposed before the dialog itself.
        _movie.dispose();
        super.dispose();
    }

    //-----------------------------------------------------------------------
    // getKey
    //-----------------------------------------------------------------------
    public String getKey()
    {
        return "";
    }

    //-----------------------------------------------------------------------
    // setProgress
    //-----------------------------------------------------------------------
    private void setProgress(final int value)
    {
        // setProgress is called from the download callback, and posting through invokeLater makes
        // sure the progress bar is only changed on the Swing event thread.
        Runnable r = new Runnable()
        {
            public void run()
            {
                _progress.setValue(value);
            }
        };
        SwingUtilities.invokeLater(r);
    }

    //-----------------------------------------------------------------------
    // downloadAVI
    //-----------------------------------------------------------------------
    public void downloadAVI(String aviFileName, boolean getSigned)
    {
        _aviOutputFile = new File(aviFileName);
        // An existing file needs confirmation. Any answer other than YES returns before the busy
        // state is set, so nothing needs undoing.
        if (_aviOutputFile.exists())
        {
            int rc = AlertDialog.save(
                    this,
                    NLS.getString("alertDialog.save.fileExists"),
                    NLS.getString("alertDialog.save.fileAnyway"));
            if (rc != AlertDialog.YES_OPTION)
                return;
        }

        setBusy(true);

        // URL format for getting an AVI is:
        // /imageavi/<file-set-id>.avi or /signedimageavi/<file-set-id>.avi
        String filesetid = _jpegSet.getId();
        try
        {
            // With signing requested, a set id of 42 gives /signedimageavi/42.avi; without it,
            // /imageavi/42.avi.
            String avipage = (getSigned ? "/signedimageavi/" : "/imageavi/")
                + filesetid + ".avi";
            URL url = _host.createURL(avipage);

            HttpHints hints = new HttpHints(url);
            hints.setTimeout(1200000);

            HttpListener aviListener = new HttpListener()
            {
                public void httpComplete(HttpResult result)
                {
                    handleAVIHttpComplete(result, _aviOutputFile);
                }
            };
            
            // The listener receives the result when the request completes. downloadAVI therefore
            // returns at once, and handleAVIHttpComplete clears the busy state later; only a
            // malformed URL clears it here.
            hints.setListener(aviListener);

            // Start the retrieval
            Http.execute(hints);
        }
        catch (MalformedURLException e)
        {
            setBusy(false);
        }
    }

    /**
     * Process the results of the AVI streaming file download request
     */
    protected void handleAVIHttpComplete(HttpResult result, File outputFile)
    {
        try
        {
            if (!RequesterErrorHandler.error(result, "plugin.alerts.camera.badResult"))
            {
                InputStream in = result.getInputStream();
                int contentLength = result.getContentLength();
                byte[] data = new byte[4096];
                int num = 0;
                int total = 0;

                // Setup the progress bar
                if (_progress == null)
                {
                    _progress = new JProgressBar(0, contentLength);
                    _progress.setStringPainted(true);
                    _progressLabel = new JLabel(NLS
                            .getString("plugin.alerts.camera.aviprogresslabel"));
                    _pane.addRow(_progressLabel, _progress, false);
                }
                else
                {
                    // Resets the bar to the range 0..contentLength with value 0, so the shown
                    // percentage tracks the bytes of this download.
                    _progress.setModel(new DefaultBoundedRangeModel(0, 0, 0, contentLength));
                    _progressLabel.setText(NLS
                            .getString("plugin.alerts.camera.aviprogresslabel"));
                }
                _progressLabel.setVisible(true);
                _progress.setVisible(true);

                // Delete the old output file
                if (outputFile.exists())
                    outputFile.delete();

                // Download the AVI
                FileOutputStream fos = new FileOutputStream(outputFile);
                // Stops at the announced content length or at end of stream. Progress is posted
                // before each write, so a length of 10000 posts 0, 4096 and 8192, then 10000 after
                // the loop.
                while (total < contentLength && (num = in.read(data, 0, 4096)) != -1)
                {
                    setProgress(total);
                    fos.write(data, 0, num);
                    total += num;
                    fos.flush();
                }
                fos.close();
                setProgress(contentLength);
            }
        }
        catch (IOException e)
        {
            // A read or write failure reports the error and hides the progress row again. The
            // partly written file is left as it is.
            error(NLS.getString("plugin.map.image.invalid"), e);
            hideProgress();
        }
        catch (Exception e)
        {
            error(NLS.getString("plugin.map.image.invalid"), e);
            hideProgress();
        }
        finally
        {
            // Runs on success, error and exception alike, so the HTTP result is always closed and
            // the dialog never stays busy.
            result.close();
            setBusy(false);
        }
    }

    private void hideProgress()
    {
        _progressLabel.setVisible(false);
        _progress.setVisible(false);
    }

    public void setAVIExportSupported(boolean b)
    {
        _unsignedAVISupported = b;
    }

    public void setSignedAVIExportSupported(boolean b)
    {
        _signedAVISupported = b;
    }

    /**
     * Each action is created only once, so repeated calls add no duplicate menu items. The support
     * flags must be set before this call, or the matching item is never added.
     */
    public void initPopupMenu()
    {
        // See if we want to add the menu to download the AVI
        if (_unsignedAVISupported && _unsignedAVIAction == null)
        {
            _unsignedAVIAction = new DownloadAVIAction(this, false);
            _movie.addPopupMenuItem(new NBMenuItem(_unsignedAVIAction, 1000));
        }
        if (_signedAVISupported && _signedAVIAction == null)
        {
            _signedAVIAction = new DownloadAVIAction(this, true);
            _movie.addPopupMenuItem(new NBMenuItem(_signedAVIAction, 1001));
        }
    }

}
