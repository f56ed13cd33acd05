/*
 * Dialog that edits proxy settings through a preferences panel. The panel loads the current values
 * when the dialog is built, and ok saves them before the base dialog finishes its own ok handling.
 */
package com.calvator.gui.nbc;

import com.jgoodies.forms.factories.Borders;
import com.calvator.gui.PrefProxyPanel;
import com.calvator.nls.NLS;
import com.calvator.widgets.NBDialog;

import java.awt.Dialog;

class ProxySetupDialog extends NBDialog {

    private PrefProxyPanel panel;
    
    public ProxySetupDialog(Dialog owner) {
        super(owner, null, false, 10);
        panel = new PrefProxyPanel();
        panel.setBorder(Borders.DIALOG_BORDER);
        panel.load();
        add(panel);
        setTitle(NLS.tr("loginDialog.proxyConfig")); //$NON-NLS-1$
        pack();
        centerInFrame();
    } // constructor


    public void ok() {

        // Saving comes before super.ok so the values are stored before the base dialog's ok
        // handling runs.
        panel.save();
        super.ok();
        
    } // ok

}
