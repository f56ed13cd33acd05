/*
 * Wraps a LicenseEditPanel for one function in a dialog that the constructor shows itself, so
 * callers read isOk and getLicenseKey once construction returns.
 */
package com.calvator.plugins.config;

import com.apc.isxc.util.Host;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbLicensableFunc;
import com.calvator.widgets.NBDialog;

import java.awt.Dialog;

public class MassConfigLicenseEditDialog extends NBDialog
{
    private LicenseEditPanel _panel;

    public MassConfigLicenseEditDialog(Dialog owner,
                                       NbLicensableFunc func,
                                       Host bot)
    {
        super(owner, NLS.getString("config.license.edit"), true, 10);
        _panel = new LicenseEditPanel(bot, func, null);
        setContentPane(_panel);
        pack();
        centerInScreen();
        setVisible(true);
    }

    public String getLicenseKey()
    {
        return _panel.getKey();
    }

    /**
     * The dialog closes as OK only when the panel's verify passes; otherwise it stays open.
     */
    public void ok()
    {
        if (_panel.verify())
        {
            super.ok();
        }
    }

}
