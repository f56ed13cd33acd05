/*
 * Builds a modal dialog that shows a RequestController's UI under a bold header with the
 * controller's label and icon, and runs the request when OK is pressed. create picks the Dialog or
 * Frame constructor from the owner's window, and both constructors share init. ok proceeds only if
 * the controller validates. It then passes the UI's current model to executeRequest with a
 * callback whose only action is the base ok, so the dialog stays open until the controller calls
 * that callback.
 */
package com.calvator.widgets;

import com.apc.isxc.util.Host;
import com.jgoodies.forms.factories.Borders;
import com.calvator.gui.HelpLauncher;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
    A RequestDialog is a functional NBDialog container for an Edit UI
    from a ModelUI component.  This works in conjunction with a
    RequestController.

*/
public class RequestDialog extends NBDialog
{
	public static RequestDialog create(Component owner, String title, 
			Host host, RequestController controller)
	{
		Window w = GuiUtils.getWindow(owner);
		RequestDialog dialog = null;
		if (w instanceof Dialog)
		{
			dialog = new RequestDialog((Dialog)w, title, host, 
						controller);
		}
		else
		{
			// Any window that is not a Dialog is cast to Frame.
			dialog = new RequestDialog((Frame)w, title,
						host, controller);
		}
		return dialog;
	}


	private Host      		_host;
	private RequestController   _controller;
	
	private RequestDialog(Dialog owner, String title, 
		Host host, RequestController controller)
	{
		super(owner, title, true);
		init(host, controller);
	}
	
	private RequestDialog(Frame owner, String title, 
		Host host, RequestController controller)
	{
		super(owner, title, true);
		init(host, controller);
	}

	private void init(Host host, RequestController controller)
	{
		_host = host;
		_controller = controller;
		
		JPanel pane = (JPanel)getContentPane();        
		pane.setBorder(Borders.DIALOG_BORDER);
		pane.add(controller.getUI().getComponent(), BorderLayout.CENTER);

		FormPanel header = new FormPanel();
		JLabel label = new JLabel(controller.getLabel(),
			controller.getIcon(), JLabel.LEFT);
		label.setFont(GuiUtils.FONT_BOLD.deriveFont(14f));
		header.addRow(label, true);
		header.addSeparator("");
		pane.add(header, BorderLayout.NORTH);
		
		// Packing after both the body and the header are added sizes the dialog to fit both, and
		// centring uses that size.
		pack();
		centerInFrame();
		setResizable(false);

	}
	
	public void ok()
	{                        
		if (_controller.validate())
		{
			Object model = _controller.getUI().getModel();
			RequestControllerCallback cb = new RequestControllerCallback()
			{
				public void executeRequestCallback(RequestController controller)
				{
					RequestDialog.super.ok();
				}
			};
			_controller.executeRequest(this, _host, model, cb);
		}
	}
	
	public void help()
	{   
		// The help topic is the UI class's qualified name: toString gives "class a.b.Name", and
		// the token after the space is "a.b.Name".
		HelpLauncher.showHelp(
			_controller.getUI().getClass().toString().split(" ")[1]);
	}
}
