/*
 * Saves an AVI from the owning alert camera dialog. A save chooser picks the target file, a ".avi"
 * suffix is added when missing, and the path and the signed flag are passed to the owner's
 * downloadAVI.
 */
package com.calvator.plugins.av;

import com.calvator.nls.NLS;
import com.calvator.widgets.NBFileChooser;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;

public class DownloadAVIAction extends AbstractAction
{
    AlertCameraDialog _owner;    // The dialog that owns this action.
    private boolean _signed;
    
    public DownloadAVIAction(AlertCameraDialog owner, boolean signed)
    {
        // The signed flag chooses the label key, which ends in either "signed" or "unsigned".
        super(NLS.getString("plugin.alerts.downloadavi." + (signed ? "signed" : "unsigned")));
        _owner = owner;
        _signed = signed;
    }

    public void actionPerformed(ActionEvent e)
    {
        // Ask the user where they want to save the file.
        NBFileChooser chooser = new NBFileChooser();
        chooser.setMultiSelectionEnabled(false);
        chooser.addExtension(new String[]{"avi"}, "AVI File");
        chooser.showSaveDialog(_owner);

        if(chooser.wasCanceled()) return;
        File saveFile = chooser.getSelectedFile();
        if(saveFile == null) return;
        String name = saveFile.getName();
        // For example, "clip" becomes "clip.avi". The check is case sensitive, so "clip.AVI"
        // becomes "clip.AVI.avi".
        if(!name.endsWith(".avi"))
            saveFile = new File(saveFile.getAbsolutePath() + ".avi");
        _owner.downloadAVI(saveFile.getAbsolutePath(), _signed);
    }
}
