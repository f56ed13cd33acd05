package com.calvator.plugins.nbc.alert;

import com.apc.varlib.model.alert.AlertClip;
import com.calvator.nls.NLS;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.NBFileChooser;
import com.calvator.widgets.ProgressDialog;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;

/**
 * An action to create an AVI file for given alert clip video.
 */
public class CreateAVIAction extends AbstractAction {
	private AlertDetailsDialog _owner;
	private AlertClip _alertClip;
	private boolean _signed;
	private ProgressDialog _progress;

	public CreateAVIAction(AlertDetailsDialog dialog, AlertClip alertClip,
			boolean signed) {
		super(NLS.tr(signed ? "plugin.alert.create.avi.signed" :
			"plugin.alert.create.avi.unsigned"));
		_owner = dialog;
		_alertClip = alertClip;
		_signed = signed;
	}

	/**
	 * Post-condition: the file chooser has been cancelled or we have kicked
	 * off the AVI creation.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		NBFileChooser chooser = new NBFileChooser();
		chooser.setMultiSelectionEnabled(false);
		chooser.addExtension(new String[] { "avi" }, "AVI File");
		chooser.showSaveDialog(_owner);
		File file = null;
		// Loops until the user cancels or picks a usable file; a null selection repeats without
		// reopening the dialog.
		while (!chooser.wasCanceled()) {
			file = chooser.getSelectedFile();
			if (file == null) continue;
			String name = file.getName();
			// The ".avi" suffix is added when missing, so "clip" becomes "clip.avi"; the check is
			// case-sensitive.
			if (!name.endsWith(".avi")) {
				file = new File(file.getAbsolutePath() + ".avi");
			}
			if (file.exists()) {
				int rc = AlertDialog.ask(_owner,
						NLS.tr("plugin.alert.encode.overwrite.msg",
						file.getName()), NLS.tr("plugin.alert.encode.overwrite.info"));
				// 2: do not overwrite, ask for another file
				if (rc == AlertDialog.NO_OPTION) {
					chooser.showSaveDialog(_owner);
				} else {
					file.delete();
					break;
				}
			} else {
				break;
			}
		}
		// Encode the AVI and save to the selected file
		if (!chooser.wasCanceled()) {
			_progress = new ProgressDialog(_owner);
			_progress.setIndeterminate(false);
			_progress.setCancelEnabled(true);
			_progress.setMessage(NLS.tr("plugin.alert.avi.progressMsg", file));
			// The progress dialog appears only if the work is still running after these delays.
			_progress.setMillisToDecideToPopup(100);
			_progress.setMillisToPopup(500);
			_progress.start();
			// The dialog and its cancel button are passed on so the encoding can report progress
			// and be cancelled.
			_owner.createAVI(_alertClip, _signed, file, _progress);
		}
	}
}
