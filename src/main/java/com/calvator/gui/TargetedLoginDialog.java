package com.calvator.gui;

import com.calvator.nls.NLS;
import com.calvator.widgets.LengthLimitDocument;
import com.calvator.widgets.NBTextField;

import java.net.PasswordAuthentication;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * This class is used to open the loginDialog. It checks if
 * the user provided a host.
 *
 */
public class TargetedLoginDialog extends LoginDialog
{
	/**
	 * The component is used to display the host name.  The
	 * 	component depends on whether the host was specified
	 * upon construction.
	 */
	private JComponent hostField;

	/**
	 * Constructor.
	 *
	 * @param host -- the name of the host the UserProfile is for
	 * @param isSSL -- whether the connection is SSL or not
	 */
	public TargetedLoginDialog(String host, boolean isSSL)
	{
		// Empty strings are passed for the remaining credentials so the dialog opens blank.
		super(null, host, isSSL, "", "");
	}

	/**
	 * Gets the name of the host to contact.
	 *
	 * @return the host name shown or entered in the dialog.
	 * @see #getAuthentication
	 */
	public String getHostName()
	{
		String hostString;

		if (hostField instanceof JLabel)
			hostString = ((JLabel) hostField).getText();
		else
			hostString = ((NBTextField) hostField).getText();

		return hostString;
	}

	/**
	 * Initializes the validation/detail fields which ask for host, username, and
	 * password.  This method will ask for host if it wasn't specified in the
	 * constructor.
	 *
	 * @param hostStr the host name
	 */
   protected void initFieldPanel(String hostStr)
   {
		// With no host given an editable field of at most 32 characters is shown; otherwise the
		// host is fixed as a label.
		if ((hostStr == null) || (hostStr.length() == 0))
			hostField = new NBTextField(new LengthLimitDocument(32), "", 15);
		else
			hostField = new JLabel(getHost());

		fieldPanel.addRow(NLS.getString("loginDialog.host"), hostField, true);

		// The host row is added first so it sits above the rows the superclass adds; null stops
		// the superclass adding its own host row.
		super.initFieldPanel(null);
	}

	/**
	 * Sets the focus on the host field if there was no default value
	 *
	 * @param field the default field, should be null
	 */
	protected void setFocus(JComponent field)
	{
		if (hostField instanceof NBTextField)
			super.setFocus(hostField);
		else
			super.setFocus(null);
	}

	/**
	 * Gets the PasswordAuthentication built from the dialog.
	 */
	public PasswordAuthentication getAuthentication()
	{
		// The typed or fixed host is pushed into the superclass first, because the superclass
		// builds the authentication from its own host.
		super.setHost(getHostName());

		return super.getAuthentication();
	}
}
