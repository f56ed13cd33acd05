package com.calvator.gui;

import com.jgoodies.forms.factories.Borders;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.NBDialog;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * This class is used to implement a standard dialog box that is registered with
 * the standard progress listener for the ok and cancel operations. There are
 * two types of VariableEditPanels. Those that are only used for adding new
 * variables, and those that are used for editing an existing variable.
 * VariableEditPanels for adds should not generate an onLoad event to tell their
 * listeners that the variable has been loaded. VariableEditPanels for edits
 * should generate this load event because before dialog can even be displayed
 * the items should be loaded which could cause failure.
 *
 */
public class VariableEditDialog extends NBDialog
	implements VariableEditPanel.Listener
{
	/** The panel to be display in the dialog */
	private VariableEditPanel _editPanel;
	/** Whether the panel should perform writes */
	private boolean _doUpdate;

	/**
	 * This constructor is used to create a dialog with the specified variable
	 * panel.
	 * @param owner the dialog that owns this dialog.
	 * @param panel the panel to display in the dialog.
	 */
	public VariableEditDialog(Dialog owner, VariableEditPanel panel)
	{
		super(owner, panel.getTitle(), true, getButtonMask(panel));
		_doUpdate = true;
		init(panel);
	}

	/**
	 * This constructor is used to create a dialog with the specified variable
	 * panel.
	 * @param owner the frame that owns this dialog.
	 * @param panel the panel to display in the dialog.
	 */
	public VariableEditDialog(Frame owner, VariableEditPanel panel)
	{
		super(owner, panel.getTitle(), true, getButtonMask(panel));
		_doUpdate = true;
		init(panel);
	}

	/**
	 * This constructor is used to create a dialog with the specified variable
	 * panel. Optionally, the panel can not perform user edits directly. This
	 * allows it to be used in a non-modal fashion.
	 * @param owner the dialog that owns this dialog.
	 * @param panel the panel to display in the dialog.
	 * @param doUpdate true if writes can be performed by the panel or false if
	 *          they can't be performed.
	 */
	public VariableEditDialog(Dialog owner, VariableEditPanel panel,
		boolean doUpdate)
	{
		super(owner, panel.getTitle(), true, getButtonMask(panel));
		_doUpdate = doUpdate;
		init(panel);
	}

	/**
	 * This method calculates the button mask that controls what buttons will be
	 * displayed in the dialog. It mirrors the layout properties of the
	 * VariableEditPanel.
	 */
	private static int getButtonMask(VariableEditPanel panel)
	{
		/* 0xc are the buttons that are always shown */
		int mask = 0xc;

		// Apply adds 1, cancel 2 and reset 16 to the base 0xc; for example apply and reset give
		// 0xc|1|16 = 29.
		mask |= ((panel.isApplyButton()) ? (1) : (0));
		mask |= ((panel.isCancelButton()) ? (2) : (0));
		mask |= ((panel.isResetButton()) ? (16) : (0));

		return (mask);
	}

	/**
	 * This method returns the variable edit panel that is displayed into this
	 * dialog.
	 * @return the variable edit panel.
	 */
	public VariableEditPanel getVariableEditPanel() { return(_editPanel); }

	/**
	 * This method overrides the setVisible method in order to configure the edit
	 * panel when the dialog is displayed.
	 * @param v the visible state true for visible.
	 */
	public void setVisible(boolean v)
	{
		// With updates on the dialog stays hidden until the load event arrives and centerDialog
		// shows it; a failed load cancels instead.
		if (v)
		{
			/* Once visible we should start loading. Note that this assumes that
			 * setVisible true will be done only when the user wants to see the
			 * dialog. So we assume modal */
			if (_doUpdate)
				_editPanel.load();
			/* It doesn't perform writes, make the dialog visible */
			else
				centerDialog();
		}
		else
			super.setVisible(v);
	}

	/**
	 * This method disposes the variable panel.
	 */
	public void dispose()
	{
		if (_editPanel != null)
		{
			// The listener is removed before disposing so the panel cannot call back into a
			// disposed dialog; the null guard makes a second dispose harmless.
			_editPanel.removeVariableEditPanelListener(this);
			_editPanel.dispose();
			_editPanel = null;
		}

		super.dispose();
	}

	/* The following methods override those in the superclass */

	/**
	 * This method disposes the dialog if the variable edit panel supports
	 * cancel. It is called by the actual cancel button or when the user presses
	 * escape in the dialog.
	 */
	public void cancel()
	{
		// The panel may veto closing.
		if (_editPanel.willBecomeInvisible()) super.cancel();
	}

	/**
	 * This method performs the ok request on the variable edit panel.
	 */
	public void ok()
	{
		if (_editPanel.verify())
		{
			/* Should we actually perform the writes */
			if (_doUpdate)
			{
				// The ok flag tells the write event handler that success should close the dialog;
				// apply clears it.
				_editPanel.setOk(true);
				_editPanel.write();
			}
			/*
			 * It's up to calling panel to do writes, just tell them ok was pressed
			 */
			else
				super.ok();
		}
	}

	/**
	 * This method performs the apply request on the variable edit panel.
	 */
	public void apply()
	{
		if (_editPanel.verify() && _doUpdate)
		{
			/* The variable doesn't become invisible on an apply */
			_editPanel.setOk(false);
			_editPanel.write(false);
		}
	}

	/**
	 * This method is used to reload the data in the dialog from the objects.
	 */
	public void reset()
	{
		_editPanel.load();
	}

	/**
	 * This method is called by the help button on the dialog.
	 */
	public void help()
	{
		_editPanel.help();
	}

	/**
	 * This method is called when an event occurs in the variable edit panel.
	 * These events are associated with tasks from the variable edit panel. This
	 * allows the variable edit panel to control when the dialog is displayed.
	 * @param ev the event object.
	 */
	public void variableEditPanelEvent(VariableEditPanel.Event ev)
	{
		/* The event was for a load operation */
		if (ev.isLoad())
		{
			/* If it's not already visible */
			if (!isVisible())
			{
				/* We successed at trying to load */
				if (ev.isSuccess())
				{
					/* Add a panel to allow the object to license itself */
					if (!_editPanel.isLicensed())
					{
						/*
						 * Create a panel to that will allow the object to send a license
						 * string.
						 */
						JPanel temp = GuiUtils.createLicensePanel(
							_editPanel.getHeaderText(), _editPanel.getHeaderIcon());
						temp.setBorder(BorderFactory.createEmptyBorder(11, 14, 2, 14));
						getContentPane().add(temp, BorderLayout.NORTH);
					}

					/* We were able to load the data, so this can be displayed. */
					centerDialog();
				}
				/* If the failed to load then need to cancel this dialog */
				else
					super.cancel();
			}
		}
		/* This was a write operation */
		else
		{
			/* If success then call the superclass ok method to close the dialog */
			if (ev.isSuccess())
				super.ok();
			else
				super.cancel();
		}
	}

	/**
	 * This method centers the dialog before it is displayed.
	 */
	private void centerDialog()
	{
		// Packing first gives a real preferred size, then a table panel gets at least 400 pixels
		// and others 300.
		pack();
		/* Force the dialog to be wide enough to show multiple columns */
		int minWidth = (_editPanel instanceof VariableTablePanel) ? (400) : (300);
		Dimension size = getPreferredSize();
		if (size.width < minWidth)
			size.width = minWidth;
		setSize(size);
		centerInFrame();
		// Calls the superclass directly because this class's setVisible(true) would start a load
		// again.
		super.setVisible(true);
	}

	/**
	 * This method initializes the dialog for display of the specified panel.
	 *
	 * @param panel the panel to initialize.
	 */
	private void init(VariableEditPanel panel)
	{
		_editPanel = panel;
		_editPanel.addVariableEditPanelListener(this);

		/* If the panel has a header then we will need to modify the layout to add
		 * this text to the dialog.
		 */
		String text = panel.getHeaderText();
		Icon icon = panel.getHeaderIcon();

		JLabel header = null;
		// A header is added only if there is text or an icon; the license panel may later also be
		// placed in the north slot.
		if ((text != null) || (icon != null))
		{
			header = new JLabel(text, icon, SwingConstants.LEFT);
			header.setIconTextGap(8);

			/* Get the text to have a nice, relative place in the dialog */
			Insets insets = Borders.DIALOG_BORDER.getBorderInsets(header);
			header.setBorder(BorderFactory.createEmptyBorder(insets.top, insets.left, 2,
				insets.right));
			getContentPane().add(header, BorderLayout.NORTH);
		}

		getContentPane().add(panel, BorderLayout.CENTER);
		setRevertButtonText(panel.isRevertButton());
	}
}
