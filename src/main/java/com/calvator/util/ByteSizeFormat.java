package com.calvator.util;

import java.text.FieldPosition;
import java.text.Format;
import java.text.NumberFormat;
import java.text.ParsePosition;

/** Human readable formatting of byte sizes.
 * 
 * <br>
 * <code><pre>  
 *   java.text.Format f = new com.calvator.util.ByteSizeFormat();
 *   System.out.println(f.format(123456*1024))
 * </pre></code>
 * 
 * <br>
 * or <br>
 * <code><pre>  
 *   com.calvator.util.ByteSizeFormat f = com.calvator.util.ByteSizeFormat.getInstance();
 *   f.setSeparator("");
 *   System.out.println(f.format(123456*1024))
 * </pre></code>
 *
 */
public class ByteSizeFormat extends Format {
	
	public static final String TWO_TO_ONE_SUFFIX = "B";
	public static final String TWO_TO_TEN_SUFFIX = "KB";

	public static final String TWO_TO_TWENTY_SUFFIX = "MB";

	public static final String TWO_TO_THIRTY_SUFFIX = "GB";

	public static final String TWO_TO_FOURTY_SUFFIX = "TB";

	public static final String TWO_TO_FIFTY_SUFFIX = "PB";

	public static final String TWO_TO_SIXTY_SUFFIX = "EB";

	/**
	 * This shared instance is mutable, so setSeparator or setDecimalPlaces called through
	 * getInstance changes output for every caller.
	 */
	public static ByteSizeFormat instance = null;

	public static Object lock = new Object();

	private String separator = " ";

	private int decimalPlaces = 1; // number of digits after the decimal point

	public ByteSizeFormat() {
		super();
	}

	/**
	 * The lock makes sure only one instance is ever created; callers still share that instance's
	 * settings without further locking.
	 */
	public static ByteSizeFormat getInstance() {
		synchronized (lock) {
			if (instance == null) {
				instance = new ByteSizeFormat();
			}
		}

		return instance;
	}

	/** Sets the separator that is used to separate the size from the
	 * size units in the formated string. The default is a single space " "
	 * character. This can be set to "" if a space is not desired between the
	 * size and units.
	 * @param s The String to use as the spearator.
	 */
	public void setSeparator(String s) {
		separator = s;
	}

	/** Sets the number of decimal places included in the formatted size.
	 * 
	 * @param places The number of decimal places allowed in the returned String.
	 * A value of Zero (0) displays no decimal places. If decimalPlaces is not 
	 * set, the default value is one (1).
	 */
	public void setDecimalPlaces(int places) {
		decimalPlaces = places;
	}

	// 2^10 == 1024
	// 2^20 == 1048576
	// 2^30 == 1073741824
	// 2^40 == 1099511627776
	// 2^50 == 1125899906842624
	// 2^60 == 1152921504606846976
	// 2^70 == 1180591620717411303424
	// 2^80 == 1208925819614629174706176

	/** Formats a long number of bytes into human readable form.
	 * 
	 * @param bytes The number of bytes to format.
	 * 
	 * @return A String showing the number of bytes in human readable format.
	 * 
	 */
	public String format(long bytes) {
		// Uses the default-locale NumberFormat, so the decimal mark follows the locale. Values
		// under 1024 ignore decimalPlaces and print as whole bytes.
		NumberFormat nF = NumberFormat.getInstance();
		nF.setMinimumFractionDigits(decimalPlaces);
		nF.setMaximumFractionDigits(decimalPlaces);
		String formatted = null;

		if (bytes < 1024) {
			formatted = ((bytes + separator) + TWO_TO_ONE_SUFFIX);
		} else if (bytes < 1048576) {
			double kbytes = bytes / 1024.0;
			formatted = nF.format(kbytes) + separator + TWO_TO_TEN_SUFFIX;
		} else if (bytes < 1073741824) {
			double megs = bytes / 1048576.0;
			formatted = nF.format(megs) + separator + TWO_TO_TWENTY_SUFFIX;
		} else if (bytes < 1099511627776L) {
			double gigs = bytes / 1073741824.0;
			formatted = nF.format(gigs) + separator + TWO_TO_THIRTY_SUFFIX;
		} else if (bytes < 1125899906842624L) {
			double tbyte = bytes / 1099511627776.0;
			formatted = nF.format(tbyte) + separator + TWO_TO_FOURTY_SUFFIX;
		} else if (bytes < 1152921504606846976L) {
			double pbyte = bytes / 1125899906842624.0;
			formatted = nF.format(pbyte) + separator + TWO_TO_FIFTY_SUFFIX;
		} else { // biggest long
			formatted = (bytes + separator + "bytes");
		}

		return formatted;
	}

	/** Formats an Object into human readable format.
	 * 
	 * @param obj The Object to format. The {@link Object#toString} method is invoked
	 * on the Object to obtain the number of Bytes.
	 * @param toAppendTo StringBuffer to hold the formatted String.
	 * @param pos FieldPosition.
	 * 
	 * @return The formatted String.
	 * 
	 * @throws NullPointerException if obj or toAppendTo is null
	 * @throws IllegalArgumentException if the value of obj is not an integer.
	 */
	public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {

		if (obj == null || toAppendTo == null) {
			throw new NullPointerException();
		}
		try {
			// Works with any object whose toString is a decimal long, such as Integer, Long or
			// "123".
			long bytes = Long.parseLong(obj.toString());
			String formatted = format(bytes);
			if (formatted != null)
				toAppendTo.append(formatted);

			return toAppendTo;
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("Cannot convert " + obj + " to long", e);
		}
	}

	/** Used to convert a String size representation into the equivelant Object.
	 * In the case of ByteSizeFormat this function returns null.
	 * 
	 * @param source The String to parse and return an Object form of that
	 * String.
	 * @param pos The parser cursor within the source String.
	 * 
	 * @return This method returns null in the case of ByteSizeFormat. 
	 */
	public Object parseObject(String source, ParsePosition pos) {
		// Parsing is not supported, so parseObject of this Format always fails.
		return null;
	}

}
