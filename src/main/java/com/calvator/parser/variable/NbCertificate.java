package com.calvator.parser.variable;

import com.calvator.parser.datatype.PasswordType;

/**
 * This variable represents a certificate that is managed by the calvator device.
 * The private key associated with the certificate is write-only and cannot be 
 * read from the device.
 */
public class NbCertificate extends Variable
{
	private static final String FIELD_CERTIFICATE = "certificate";
	private static final String FIELD_PRIVKEY = "privkey";
	
	/**
	 * Use this constructor to create a NbCertificate object. The NbCertificate variable
	 * does not have a static instantiation.
	 * 
	 * @param cert the copy of the NbCertificate to be made
	 */
	public NbCertificate(NbCertificate cert)
	{
		// Copies id, class path and slots.
		super(cert);
	}

	/**
	 * This constructor should be called by the poll() in order to get a populated
	 * object with the current set entity.
	 */
	protected NbCertificate()
	{
	}

	/**
	 * Get a copy of the PEM encoded certificate.
	 * @return the PEM encoded certificate
	 */
	public String getCertificate()
	{
		return getStruct().getStringValue(FIELD_CERTIFICATE);
	}
	
	/**
	 * Sets the PEM encoded certificate.
	 * @param v the PEM encoded certificate
	 */
	public void setCertificate(String v)
	{
		getStruct().setString(FIELD_CERTIFICATE, v);
	}
	
	/**
	 * Sets the RSA private key associated with the above certificate in PKCS8 
	 * PEM encoded format. If this field is not set, an online RSA private key 
	 * will be automatically generated.
	 * 
	 * @param v the PKCS8 PEM encoded form of the key
	 */
	public void setPrivateKey(String v)
	{
		// Copies the key into a char array for PasswordType; a null key stores an empty
		// PasswordType instead of dropping the field.
		if(v != null)
		{
			char[] chars = new char[v.length()];
			v.getChars(0, v.length(), chars, 0);
			getStruct().put(FIELD_PRIVKEY, new PasswordType(chars));
		}
		else
		{
			getStruct().put(FIELD_PRIVKEY, new PasswordType());
		}
	}
}
