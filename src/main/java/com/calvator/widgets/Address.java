package com.calvator.widgets;

/**
 * This class defines a basic email address class.
 * It also contains a local so that the recipient know that 
 * language the alarm/report, etc. is coming in.
 */
public class Address
{
    private String _address;
    private LocaleItem _locale;

	public Address(String address, LocaleItem locale)
	{
		_address = address;
		_locale = locale;
	}

	public Address(String address, String locale)
	{
		_address = address;
		// Trimmed so entries such as " en" from comma-separated input match; a null locale throws.
		_locale = new LocaleItem(locale.trim());
	}

	public String getAddress()
	{
		return _address;
	}

	public String getLocale()
	{
		// Display text of the locale; getLocaleId gives its identifier.
		return _locale.toString();
	}

	public String getLocaleId()
	{
		return _locale.getId();
	}

	public void setAddress(String address)
	{
		_address = address;
	}

	public void setLocale(String locale)
	{
		_locale = new LocaleItem(locale.trim());
	}

	public void setLocale(LocaleItem locale)
	{
		_locale = locale;
	}
}
