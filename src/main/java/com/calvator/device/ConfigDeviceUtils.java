package com.calvator.device;

import java.util.ResourceBundle;

/**
 * This class is an utility class that is used to access the various methods that are common to all configuration
 * classes.
 */
public abstract class ConfigDeviceUtils
{
	/**
	 * Retrieve the properties file's base name
	 * @return The properties file's base name.
	 */
	public static String getBundleBaseName()
	{
		return "com.calvator.device.device";
	}


	/**
	 * Retrieve the properties bundle
	 * @return The properties bundle
	 */
	public static ResourceBundle getBundle()
	{
		// Each call goes through ResourceBundle.getBundle, so enum constructors and option
		// factories all read the same bundle by this base name.
		return ResourceBundle.getBundle( getBundleBaseName() );
	}
}
