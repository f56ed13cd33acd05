/*
 * Menu action that builds a PostOnlyEditPanel for the selected device's host and shows it inside a
 * VariableEditDialog.
 */
package com.calvator.gui.av;

import com.calvator.gui.VariableEditDialog;
import com.calvator.nls.NLS;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class PostOnlyRegisterAction extends AbstractAction
{
	private AVAppFrame    _frame;
	private AVBotz        _botz;

	public PostOnlyRegisterAction(AVAppFrame frame)
	{
		super(NLS.tr("av.menu.tools.postOnly"));
		_frame = frame;
	}

	public void actionPerformed(ActionEvent e)
	{
		// The selection is read on each invocation, so the panel targets whichever device is
		// selected at that moment.
		_botz = _frame.getSelectedBotz();

	    // Set up the post dialog
	    PostOnlyEditPanel panel = new PostOnlyEditPanel(_botz.getHost());
	    VariableEditDialog dialog = new VariableEditDialog(_frame, panel);
	    dialog.setVisible(true);

	}
}
