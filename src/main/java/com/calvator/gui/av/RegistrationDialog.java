package com.calvator.gui.av;

import com.jgoodies.forms.factories.Borders;
import com.calvator.nls.NLS;
import com.calvator.widgets.ImageMgr;
import com.calvator.widgets.NBDialog;
import com.calvator.widgets.NBTextField;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Registration dialog to prompt the user to register the product.
 */
class RegistrationDialog extends NBDialog {

    /**
     * True only when the user chose "never" (the apply button); the caller reads it through
     * isApply() after the dialog closes. "Register now" is the OK button (isOk()).
     */
    private boolean _isApply = false;

    /**
     * Constructs the registration dialog.
     */
    public RegistrationDialog(Frame owner)
    {

        // construct dialog
        super(owner, NLS.getString("av.register.title"), true, 11);
        setResizable(false);

        JComponent contentPane = (JComponent)getRootPane().getContentPane();
        contentPane.setBorder(null);
        // The content pane border is removed so the banner image reaches the edges, and the button
        // panel gets its own small padding instead.
        getButtonPanel().setBorder(BorderFactory.createEmptyBorder(4, 0, 4, 3));

        JPanel pane = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = gbc.BOTH;

        // about image
        gbc.gridwidth  = 2;
        gbc.gridx      = 0;
        gbc.gridy      = 0;
        gbc.weightx    = 1.0;
        gbc.weighty    = 1.0;

        pane.add(new JLabel(ImageMgr.getImage("/com/calvator/gui/images/av_about.jpg")), gbc);

        // product image
        gbc.gridheight = 3;
        gbc.gridwidth  = 1;
        gbc.gridy      = 1;
        gbc.insets     = new Insets(5, 10, 0, 10);
        gbc.weighty    = 1.0;

        pane.add(new JLabel(ImageMgr.getImage("/com/calvator/gui/images/av_icon.png")), gbc);

        // message
        gbc.anchor     = gbc.WEST;
        gbc.gridheight = 1;
        gbc.gridx      = 1;
        gbc.gridy      = 1;
        gbc.insets     = new Insets(5, 0, 0, 10);

        pane.add(new JLabel(NLS.getString("av.register.message")), gbc);
        
        gbc.gridy      = 2;
        gbc.insets     = new Insets(0, 0, 0, 10);

        pane.add(NBTextField.createLabel(NLS.getString("av.register.prompt")), gbc);

        // button descriptors
        setButtonText(8, NLS.getString("av.register.now"));
        setButtonText(2, NLS.getString("av.register.later"));
        setButtonText(1, NLS.getString("av.register.never"));

        pane.setBorder(Borders.DIALOG_BORDER);
        setContentPane(pane);
        pack();
        centerInFrame();
    }
    
    /**
     * "Never" closes through cancel() and records the choice in a flag, so the caller tells it
     * from "later" by isApply(), not by how the dialog closed.
     */
    public void apply()
    {
        _isApply = true;
        super.cancel();
    }

    public boolean isApply()
    {
        return _isApply;
    }
}
