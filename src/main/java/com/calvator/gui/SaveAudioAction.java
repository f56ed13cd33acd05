/*
 * Saves an audio byte array to an Ogg file the user picks. actionPerformed runs on the calling
 * thread: it picks and opens the file, shows an indeterminate progress dialog, and starts a
 * thread. That thread runs run, which writes the bytes, stops the progress dialog and closes the
 * stream. setAudioData must be called before the action fires, because run writes whatever array
 * is held.
 */
package com.calvator.gui;

import com.calvator.nls.NLS;
import com.calvator.widgets.NBFileChooser;
import com.calvator.widgets.ProgressDialog;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

import org.apache.log4j.Logger;

public class SaveAudioAction extends AbstractAction implements Runnable {

    private Dialog _owner;
    private ProgressDialog _progress;
    private BufferedOutputStream _out;
    private byte[] _audioData;

    public SaveAudioAction(Dialog owner) {
        super(NLS.getString("plugin.alert.save.audio"));
        _owner = owner;

    }

    /**
     * @param audioData the audio data to save
     */
    public void setAudioData(byte[] audioData) {
        _audioData = audioData;
    }

    /**
     * Run the save
     * 
     * @param ev
     *            the event
     */
    public void actionPerformed(ActionEvent ev) {
        // Prompt for the filename
        NBFileChooser chooser = new NBFileChooser();
        chooser.setMultiSelectionEnabled(false);
        chooser.addExtension(
                new String[] { "ogg" },
                "Ogg File");

        // Cancelling or closing the chooser saves nothing.
        if (chooser.showSaveDialog(_owner) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File file = chooser.getSelectedFile();

        if (file != null) {
            String name = file.getName();
            // The check is case sensitive: "clip" becomes "clip.ogg", while "clip.OGG" becomes
            // "clip.OGG.ogg".
            if (!name.endsWith(".ogg")) {
                file = new File(file.getAbsolutePath() + ".ogg");
            }

            // Any existing file at the final path is removed before writing.
            if (file.exists()) {
                file.delete();
            }

            try {
                _out = new BufferedOutputStream(new FileOutputStream(file));
            } catch (IOException e) {
                // No progress dialog or thread is started when the file can't be opened.
                Logger.getLogger(getClass()).error(NLS.getString("plugin.alert.mpeg.badFile"), e);
                return;
            }

            _progress = new ProgressDialog(_owner);
            _progress.setIndeterminate(true);
            // run never checks for cancellation, so the cancel button is disabled.
            _progress.setCancelEnabled(false);
            _progress.setMessage(NLS.getString("plugin.alert.ogg.progressMsg", file));
            _progress.start();
            new Thread(this).start();
        }
    }

    public void run() {

        try {
            _out.write(_audioData);
        } catch (IOException e) {
            Logger.getLogger(getClass()).error("Error writing to file");
        }
        // Stop animating.
        _progress.stopMe();

        // The stream is closed even when the write failed.
        try {
            if (_out != null) {
                _out.close();
            }
        } catch (IOException e) {
            // Ignore close failures
        }
    }
}
