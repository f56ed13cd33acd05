/*
 * Modal dialog that hosts a Form and lets the form drive its life cycle. Showing the dialog asks
 * the form to load the host, and the dialog only becomes visible once the form fires its load
 * event. OK asks the form to save, and the dialog closes through NBDialog's ok only when the form
 * fires save. A cancel event hides and disposes the dialog, and the form's okEnabled property
 * drives the OK button.
 */
package com.calvator.gui;

import com.apc.isxc.util.Host;
import com.jgoodies.forms.factories.Borders;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.NBDialog;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingUtilities;

public class FormDialog extends NBDialog {
    private Host _host;
    private Form _form;
    
    public static FormDialog create(Component owner, String title, Form form, Host host) {
        Window parent = GuiUtils.getWindow(owner);
        FormDialog dialog = null;
        // A Dialog owner keeps the new dialog attached to that dialog; any other window is passed
        // on as a Frame.
        if (parent instanceof Dialog) {
            dialog = new FormDialog((Dialog)parent, title, form, host);
        } else {
            dialog = new FormDialog((Frame)parent, title, form, host);
        }
        return dialog;
    }
    
    private FormDialog(Dialog owner, String title, Form form, Host host) {
        // 14: NBDialog button flags
        super(owner, title, true, 14);
        init(form, host);
    }

    private FormDialog(Frame owner, String title, Form form, Host host) {
        // 14: NBDialog button flags
        super(owner, title, true, 14);
        init(form, host);
    }

    private void init(Form form, Host host) {
        _host = host;
        _form = form;
        _form.getControl().setBorder(Borders.DIALOG_BORDER);
        _form.addFormListener(new FormAdapter() {
            public void onLoad(FormEvent ev) {
                Runnable r = new Runnable() {
                    public void run() {
                        // Calls the inherited setVisible, since this class's override would only
                        // load the form again.
                        FormDialog.super.setVisible(true);
                    }
                };
                // Queued on the event thread so the modal dialog is shown after the load
                // notification has returned.
                SwingUtilities.invokeLater(r);
            }

            public void onSave(FormEvent ev) {
                FormDialog.super.ok();
            }

            public void onCancel(FormEvent ev) {
                FormDialog.super.setVisible(false);
                FormDialog.super.dispose();
            }
        });
        _form.addPropertyChangeListener(Form.PROPERTY_OK_ENABLED, new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent ev) {
                FormDialog.this.setOkEnabled((Boolean) ev.getNewValue());
            }
        });
        add(_form.getControl());
        pack();
        centerInFrame();
    }
    
    /* (non-Javadoc)
     * @see java.awt.Component#setVisible(boolean)
     */
    public void setVisible(boolean v) {
        if (v) {
            // Does not show the dialog yet; it appears when the form fires its load event.
            _form.load(_host);
        } else {
            super.setVisible(false);
        }
    }
    
    /* (non-Javadoc)
     * @see com.calvator.widgets.NBDialog#ok()
     */
    public void ok() {
        _form.save();
    }
    
    /* (non-Javadoc)
     * @see com.calvator.widgets.NBDialog#reset()
     */
    public void reset() {
        _form.reload();
    }
    
    /* (non-Javadoc)
     * @see com.calvator.widgets.NBDialog#help()
     */
    public void help() {
        _form.help();
    }
}
