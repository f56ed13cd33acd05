/*
 * Saves all cached audio as one Ogg file. actionPerformed runs on the event thread: it asks for a
 * file, appends .ogg when the name lacks it, opens the output stream, shows an indeterminate
 * dialog that can't be cancelled, then starts a thread running run. run stitches each in-cache
 * chunk into that stream, then stops the dialog and closes the stream. setAudioLoader must be
 * called before the action fires, since run reads the cache it stores.
 */
package com.calvator.movie;

import com.calvator.nls.NLS;
import com.calvator.util.OggStitcher;
import com.calvator.widgets.NBFileChooser;
import com.calvator.widgets.ProgressDialog;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

import org.apache.log4j.Logger;

public class SaveAudioAction extends AbstractAction implements Runnable
{
    private Dialog _owner;
    private ProgressDialog _progress;
    private BufferedOutputStream _out;
    private Cache _cache;

    public SaveAudioAction(Dialog owner)
    {
        super(NLS.getString("plugin.alert.save.audio"));
        _owner = owner;
    }

    public void setAudioLoader(Cache cache)
    {
        _cache = cache;
    }
	
    public void dispose()
    {
        _owner = null;
    }
    
    public void actionPerformed(ActionEvent ev)
    {
        NBFileChooser chooser = new NBFileChooser();
        chooser.setMultiSelectionEnabled(false);
        chooser.addExtension(new String[] {"ogg"}, "Ogg File");
        if (chooser.showSaveDialog(_owner) != JFileChooser.APPROVE_OPTION)
        {
            return;
        }

        File file = chooser.getSelectedFile();

        if (file != null)
        {
            String name = file.getName();

            // The check is case-sensitive, so name.OGG becomes name.OGG.ogg.
            if (!name.endsWith(".ogg"))
            {
                file = new File(file.getAbsolutePath() + ".ogg");
            }
            
            if (file.exists())
            {
                file.delete();
            }
            
            try
            {
                // If opening fails, the error is logged and no dialog or thread is started.
                _out = new BufferedOutputStream(new FileOutputStream(file));
            }
            catch (IOException e)
            {
                Logger.getLogger(getClass()).error(NLS.getString("plugin.alert.mpeg.badFile"), e);
                return;
            }

            _progress = new ProgressDialog(_owner);
            _progress.setIndeterminate(true);
            _progress.setCancelEnabled(false);
            _progress.setMessage(NLS.getString("plugin.alert.ogg.progressMsg", file));
            _progress.start();

            // _out and _progress are set before the thread starts, and run reads both.
            new Thread(this).start();
        }
    }
    
     public void run()
     {
        AudioData[] audioData = _cache.getAllAudio();
        
        if (audioData != null)
        {
            OggStitcher s = null;
            
            for (int i = 0; i < audioData.length; i++)
            {
                if (audioData[i].isInCache())
                {
                    try
                    {
                        // The first in-cache chunk opens the stitcher on the output stream and
                        // later ones are appended; chunks not in cache are skipped, and a chunk
                        // that throws is printed and skipped, so the file may lack parts or be
                        // empty when none are loaded.
                        if (s == null)
                        {
                            s = new OggStitcher(_out, new ByteArrayInputStream(audioData[i].getData()));
                        }
                        else
                        {
                            s.addChunk(new ByteArrayInputStream(audioData[i].getData()));
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }

            if (s != null)
            {
                s.done();
            }
        }

        // Runs also when getAllAudio returns null, so the dialog is stopped and the stream closed.
        _progress.stopMe();

        try { if (_out != null) _out.close(); } catch (IOException e) {}
    }
}
