/*
 * Lets an admin rename the selected pod. actionPerformed asks for a new label, trims it, rejects
 * blank or over-64-character text, and writes a copy of the enclosure with the new label on a
 * background RequesterWorker. requestFinished then sets the label on the live enclosure and sends
 * an enclosure event and a forced sensor update, or reports an error; _newLabel carries the label
 * between the two calls.
 */
package com.calvator.plugins.av;

import com.calvator.event.EventChannel;
import com.calvator.gui.RequesterWorker;
import com.calvator.gui.av.AVBotz;
import com.calvator.gui.av.AVPluginAction;
import com.calvator.gui.av.AVUser;
import com.calvator.gui.av.EnclosureEvent;
import com.calvator.gui.av.ForceSensorUpdateEvent;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbEnclosure;
import com.calvator.request.EnclosureWriteRequester;
import com.calvator.request.Requester;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.ImageMgr;
import com.calvator.widgets.NBInputDialog;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class ChangePodLabelAction extends AVPluginAction 
	implements RequesterWorker.Listener 
{

	/**
	 * Trimmed label from the last accepted dialog, read again in requestFinished after the write
	 * completes.
	 */
	private String _newLabel;


	// ---------------------------------------------------------------------
	
    public ChangePodLabelAction() {
        super(NLS.tr("av.pod.changeLabel"));
    }

	// ---------------------------------------------------------------------
	
	public void actionPerformed(ActionEvent ev) {
		NbEnclosure enc = getEnclosure();
		String label = enc.getLabel();
		String iconName = enc.getIconName();

		Icon icon = null;
		// Without a matching image the dialog is shown with no icon.
		if (ImageMgr.contains(iconName)) {
			ImageIcon img = ImageMgr.getImage(iconName);
			icon = img;
		}

		NBInputDialog dialog = new NBInputDialog(
			GuiUtils.findParentDialog(GuiUtils.getActiveWindow()),
			icon,
			NLS.tr("av.pod.changeLabel.title"),
			NLS.tr("av.pod.changeLabel.msg"),
			label,
			64
		);
		dialog.setVisible(true);

		if (dialog.isOk()) {
			_newLabel = dialog.getText();

			if (_newLabel != null) {
				_newLabel = _newLabel.trim();

				// Example: "   " trims to "" and gets the blank error; a 65-character label gets
				// the too-long error; neither case sends a write.
				if (_newLabel.length() == 0) {
					AlertDialog.error(
						GuiUtils.getActiveWindow(),
						NLS.tr("av.pod.changeLabel.blank")
					);
				}
				else if (_newLabel.length() > 64) {
					AlertDialog.error(
						GuiUtils.getActiveWindow(),
						NLS.tr("av.pod.changeLabel.tooLong", new Integer(64))
					);
				}
				else {

					// Make a copy of the enclosure so we don't modify the original
					NbEnclosure nbEnc = new NbEnclosure(enc);
					nbEnc.setLabel(_newLabel);

					// The event source serves as the component the worker is tied to.
					Component src = (Component)ev.getSource();

					Requester req; 
					req = new EnclosureWriteRequester(getHost(), nbEnc);
					
					// The write runs off the event thread; the outcome arrives through
					// requestFinished because this action is passed as the listener.
					new RequesterWorker(src, req, this).start();
				}
			}
		}
	}

	// ---------------------------------------------------------------------
	
	public void requestFinished(Requester req, Throwable exception) {
		// Only EnclosureWriteRequester instances are started by this action, so the cast holds.
		EnclosureWriteRequester write = (EnclosureWriteRequester)req;

		if (write.isSuccess()) {
			NbEnclosure enc = getEnclosure();
			// The live enclosure changes only after a successful write, so a failed write leaves
			// the displayed label as it was.
			enc.setLabel(_newLabel);

			EventChannel.getInstance().send(
				new EnclosureEvent(enc, 1)
			); 
			// Force sensors to update immediately
			EventChannel.getInstance().send(new ForceSensorUpdateEvent(getHost()));
		}
		else {
			error(NLS.tr("av.pod.changeLabel.error"), exception);
		}
	}

	// ---------------------------------------------------------------------

	public boolean isAvailable() {
		// Available only when there is a botz, a user and a selected enclosure, and the user is an
		// admin.
		boolean isAvailable = false;

		AVBotz bot = getBotz();
		if (bot != null) {
			AVUser user = bot.getUser();

			if (user != null) {
				NbEnclosure enc = getEnclosure();
				if (enc != null) {
					if (user.isAdmin()) {
						isAvailable = true;
					}
				}
			}
		}

		return isAvailable;
	}

	// ---------------------------------------------------------------------
}
