package com.calvator.util;

import com.apc.isxc.util.TEA;

import java.util.Calendar;
import java.util.Date;

/**
 * Decodes a 13-character base-32 license key into its fields. A constructed object has passed the
 * type check and its type's must-be-zero check.
 */
public class LicenseKey {
	
	private static int [] key = {0,0,0,0};
	private static TEA cipher = new TEA( key );
	
	public static final int LICENSE_TYPE_UNIQUE = 0;
	public static final int LICENSE_TYPE_EVAL = 1;
	public static final int LICENSE_TYPE_MULTI = 2;
	public static final int LICENSE_TYPE_BC = 3;
	/**
	 * Bit offsets count from bit 0, the lowest bit of the last byte of the 8-byte block. Function
	 * and type fields are shared by all types. Each LICENSEn group applies only to the type whose
	 * value is n.
	 */
	public static final int LICENSE_FUNC_BITLEN = 8;
	public static final int LICENSE_FUNC_BITOFF = 0;
	public static final int LICENSE_TYPE_BITLEN = 4;
	public static final int LICENSE_TYPE_BITOFF = 8;
	public static final int LICENSE0_MAC_BITLEN = 24;
	public static final int LICENSE0_MAC_BITOFF = 12;
	public static final int LICENSE0_UPGRADEDATE_BITLEN = 8;
	public static final int LICENSE0_UPGRADEDATE_BITOFF = 36;
	public static final int LICENSE0_MUSTBE0_BITLEN = 16;
	public static final int LICENSE0_MUSTBE0_BITOFF = 48;
	public static final int LICENSE1_NUMDAYS_BITLEN = 12;
	public static final int LICENSE1_NUMDAYS_BITOFF = 12;
	public static final int LICENSE1_LICNUM_BITLEN = 12;
	public static final int LICENSE1_LICNUM_BITOFF = 24;
	public static final int LICENSE1_MUSTBE0_BITLEN = 16;
	public static final int LICENSE1_MUSTBE0_BITOFF = 48;
	public static final int LICENSE2_NUMLICS_BITLEN = 12;
	public static final int LICENSE2_NUMLICS_BITOFF = 12;
	public static final int LICENSE2_LICNUM_BITLEN = 12;
	public static final int LICENSE2_LICNUM_BITOFF = 24;
	public static final int LICENSE2_UPGRADEDATE_BITLEN = 8;
	public static final int LICENSE2_UPGRADEDATE_BITOFF = 36;
	public static final int LICENSE2_MUSTBE0_BITLEN = 16;
	public static final int LICENSE2_MUSTBE0_BITOFF = 48;
	public static final int LICENSE3_MAC_BITLEN = 24;
	public static final int LICENSE3_MAC_BITOFF = 12;
	public static final int LICENSE3_LICNUM_BITLEN = 16;
	public static final int LICENSE3_LICNUM_BITOFF = 36;
	public static final int LICENSE3_MUSTBE0_BITLEN = 12;
	public static final int LICENSE3_MUSTBE0_BITOFF = 52;

	private int functionality;					// First 8 bits
	private int type;							// Next 4 bits is type
	private int license_number;
	private int expire_day;						// days since 1/1/2000
	private int license_count;					// Number of licenses in the key
	private byte[] mac_bytes = new byte[3];		// Bottom 3 bytes of MAC
	private String license_key;	
	private int upgradeprotdate; // Upgrade protection end, in months counted from January 2004; 0 if none
	
	//
	// Set specified bits in array of bytes.  The bitfield is stored big endian:
	// bit 0 is the lowest bit of the last byte.
	private static void setBits( byte[] buf, int value, int off, int bitlen )
	{
		// Bit i goes to byte 7-i/8, bit i%8. For example, offset 12 lands in byte 6, bit 4. Bits
		// past 63 give a negative index and are dropped.
		for( int i=off; i < off + bitlen; i++ ) {
			int index = 7-i/8;
			if( index < 0 )
				continue;
			int bitoff = i%8;

			// Copy bottom bit of val to bit location specified
			if( (value & 0x01) != 0 ) {
				buf[index] |= 1<<bitoff;
			} else {
				buf[index] &= ~(1<<bitoff);
			}

			// Shift the val to move next bit to correct location
			value >>= 1;
		}

		return;
	}

	//
	// Get specified bits in array of bytes.
	private static int getBits( byte[] buf, int off, int bitlen )
	{
		int accum=0;
	    
		// Reads from the highest bit down, so the field's top bit becomes the result's top bit.
		// This is the inverse of setBits.
		for( int i=off+bitlen-1; i >= off; i-- ) {

			// Shift over current bits to allow new bit to be added
			accum <<= 1;
			
			// Get the index for the appropriate byte within the array
			int index = 7-i/8;
			int bitoff = i%8;

			// Append the bit at the specified location to the accumulator
			if( (buf[index]&(1<<bitoff)) != 0 ) {
				accum |= 1;
			}

		}

		return accum;
	}

	/*
	 * Constuct a license object from a key string.
	 *
	 * @param keystr - 13 character license key string
	 */
	public LicenseKey( String keystr ) throws LicenseKeyInvalidException {
		// license_count defaults to 1 and expire_days to 0 for types whose layout has no such
		// field.
		int ktype, mbz, kfunc, expire_days = 0, license_num, license_count = 1;
	    byte[] keybuf = new byte[8];
	    byte[] keybuf2;

		keystr = keystr.trim();
	    // Length is checked after trimming, so surrounding whitespace is accepted.
	    if( keystr.length() != 13 ) {
			throw new LicenseKeyInvalidException( "bad license key" );
		}

	    // Each character is a 5-bit digit: 0-9, then A-V in either case for 10-31. The first
	    // character is the most significant. 13 digits make 65 bits, so the top bit of the first
	    // character falls outside the 8 bytes and is ignored.
	    for( int i=0; i < 13; i++ ) {

			char c = keystr.charAt( i );
	    		    		
		    if( c >= '0' && c <= '9' ) 
		    	setBits( keybuf, c-'0', 5*(12-i), 5 );
		    else if( c >= 'A' && c <= 'V' ) 
		    	setBits( keybuf, (c-'A')+10, 5*(12-i), 5 );
		    else if( c >= 'a' && c <= 'v' ) 
		    	setBits( keybuf, (c-'a')+10, 5*(12-i), 5 );
		    else throw new LicenseKeyInvalidException( "bad license key" );
	    }

		// All fields below are read from the deciphered block, not from the raw digits.
		keybuf2 = cipher.decode( keybuf, keybuf.length );
		ktype = getBits( keybuf2, LICENSE_TYPE_BITOFF, LICENSE_TYPE_BITLEN );
		kfunc = getBits( keybuf2, LICENSE_FUNC_BITOFF, LICENSE_FUNC_BITLEN );
		
		// Clear the MAC bytes
		mac_bytes[2] = mac_bytes[1] = mac_bytes[0] = 0;

		upgradeprotdate = 0; // types without upgrade protect date bits leave this at 0

		// Any type value other than 0 to 3 is rejected, so getType always returns 0..3.
		switch( ktype ) {

			//
			// Mac based license for unique calvator
			case LICENSE_TYPE_UNIQUE:
				// A nonzero must-be-zero field means the block did not decode to a valid layout.
				mbz = getBits( keybuf2, LICENSE0_MUSTBE0_BITOFF, 
					           LICENSE0_MUSTBE0_BITLEN );
				if( mbz != 0 ) {
					throw new LicenseKeyInvalidException( "bad license key" );
				}

				mac_bytes[0] = (byte)getBits( keybuf2, LICENSE0_MAC_BITOFF, 8 );
				mac_bytes[1] = (byte)getBits( keybuf2, LICENSE0_MAC_BITOFF + 8, 8 );
				mac_bytes[2] = (byte)getBits( keybuf2, LICENSE0_MAC_BITOFF + 16, 8 );

				// License number is just the MAC
				license_num = 0xf0000000 | getBits( keybuf2, LICENSE0_MAC_BITOFF, 24 );

				// Pick up the upgrade protection date bits
				upgradeprotdate = (byte)getBits( keybuf2, LICENSE0_UPGRADEDATE_BITOFF, LICENSE0_UPGRADEDATE_BITLEN );

				break;

			//
			// Time base license for temporary trials
			case LICENSE_TYPE_EVAL:
				mbz = getBits( keybuf2, LICENSE1_MUSTBE0_BITOFF, 
					           LICENSE1_MUSTBE0_BITLEN );
				if( mbz != 0 ) {
					throw new LicenseKeyInvalidException( "bad license key" );
				}

				// Days count from 1 January 2000 (see getExpirationDate), and 12 bits allow up to
				// 4095. The number packs days in bits 0-11 and the license number bits in 12-23.
				// For example, 0x123 days and license bits 0x045 give 0xF1045123.
				expire_days = getBits( keybuf2, LICENSE1_NUMDAYS_BITOFF, 
					                   LICENSE1_NUMDAYS_BITLEN );

				// License number is the type marker plus number of days and license number bits
				license_num = 0xf1000000 | expire_days | 
				           (getBits( keybuf2, LICENSE1_LICNUM_BITOFF, 
								     LICENSE1_LICNUM_BITLEN ) << 12);
				    
				break;

			//
			// Count based license for multiple CalvaTor
			case LICENSE_TYPE_MULTI:
				mbz = getBits( keybuf2, LICENSE2_MUSTBE0_BITOFF, 
					           LICENSE2_MUSTBE0_BITLEN );
				if( mbz != 0 ) {
					throw new LicenseKeyInvalidException( "bad license key" );
				}

				// Packed like EVAL, with the count in the low 12 bits. For example, count 5 and
				// license bits 0x010 give 0xF2010005.
				license_count = getBits( keybuf2, LICENSE2_NUMLICS_BITOFF, 
					                     LICENSE2_NUMLICS_BITLEN );

				// License number is the type marker plus license count and license number bits
				license_num = 0xf2000000 | license_count |
				           (getBits( keybuf2, LICENSE2_LICNUM_BITOFF, 
							         LICENSE2_LICNUM_BITLEN ) << 12);

				// Pick up the upgrade protection date bits
				upgradeprotdate = (byte)getBits( keybuf2, LICENSE2_UPGRADEDATE_BITOFF, LICENSE2_UPGRADEDATE_BITLEN );
				    
				break;

			//
			// Mac based license for BC sensor
			case LICENSE_TYPE_BC:
				mbz = getBits( keybuf2, LICENSE3_MUSTBE0_BITOFF, 
					           LICENSE3_MUSTBE0_BITLEN );
				if( mbz != 0 ) {
					throw new LicenseKeyInvalidException( "bad license key" );
				}

				mac_bytes[0] = (byte)getBits( keybuf2, LICENSE3_MAC_BITOFF, 8 );
				mac_bytes[1] = (byte)getBits( keybuf2, LICENSE3_MAC_BITOFF + 8, 8 );
				mac_bytes[2] = (byte)getBits( keybuf2, LICENSE3_MAC_BITOFF + 16, 8 );

				// License number is just the MAC
				license_num = 0xf0000000 | getBits( keybuf2, LICENSE3_MAC_BITOFF, 24 );

				// Pick up the license bits
				license_count = getBits( keybuf2, LICENSE3_LICNUM_BITOFF, 
					                     LICENSE3_LICNUM_BITLEN );

				break;

			//
			// Bad license key - fall out
			default:		    
				throw new LicenseKeyInvalidException( "bad license key" );

		}

		//
		// Fill in the rest of the license object
		this.functionality = kfunc;
		this.type = ktype;
		this.license_number = license_num;
		this.expire_day = expire_days;
		this.license_count = license_count;
		this.license_key = keystr;

		return;

	}

	//
	// Get the functionality bitmask
	public int getFunctionality() {
	    return functionality;
	}

	//
	// Get the type of license
	public int getType() {
	    return type;
	}

	//
	// Get license number
	public int getLicenseNumber() {
	    return license_number;
	}

	//
	// Get the expiration day count (days since 1/1/2000)
	public int getExpirationTime() {
	    return expire_day;
	}

	//
	// Get date of time based license expiration
	public Date getExpirationDate() {
	    Calendar cal = Calendar.getInstance();
	    // Counting starts at noon on 1 January 2000 in the default time zone. For example, 31 days
	    // gives noon on 1 February 2000.
	    cal.set( 2000, Calendar.JANUARY, 1, 12, 0, 0 );
	    cal.add( Calendar.DAY_OF_MONTH, expire_day );
	    return cal.getTime();
	}

	//
	// Get the end date of upgrade protection
	public Date getUpgradeProtectEndDate() {
		Date enddate = null;
		// Zero means the key carries no upgrade protection, which is returned as null.
		if (upgradeprotdate > 0){
	    		Calendar cal = Calendar.getInstance();
	    		// Calendar months are zero-based, so the remainder is used directly. For example,
	    		// 30 gives year 2004+2 = 2006 and month index 6, which is 1 July 2006.
	    		cal.set( 2004 + (upgradeprotdate/12), upgradeprotdate%12, 1, 12, 0, 0 );
	    		enddate = cal.getTime();
		}
		return enddate;
	}

	//
	// Get number of licenses in a key
	public int getLicenseCount() {
	    return license_count;
	}

	//
	// Get the bottom 3 bytes of the MAC
	public byte[] getMACBytes() {
		// Returns a copy, so callers cannot change this key's MAC bytes.
		byte[] b = new byte[3];
		b[0] = mac_bytes[0];
		b[1] = mac_bytes[1];
		b[2] = mac_bytes[2];
		return b; 
	}

	//
	// Get string representation of MAC
	private static final String hex = "0123456789ABCDEF";
	public String getMAC() {
		// All-zero bytes, as left by EVAL and MULTI keys, are reported as an empty string. The
		// trailer methods below apply the same rule.
		if (mac_bytes[0] == 0 && mac_bytes[1] == 0 && mac_bytes[2] == 0) return "";
	    // The fixed prefix is followed by the three stored bytes. For example, bytes 0x12 0x34
	    // 0x56 give "0002D3123456".
	    StringBuffer sb = new StringBuffer( "0002D3" );
		sb.append(hex.charAt((mac_bytes[0] >> 4) & 0x0F));
		sb.append(hex.charAt(mac_bytes[0] & 0x0F));
		sb.append(hex.charAt((mac_bytes[1] >> 4) & 0x0F));
		sb.append(hex.charAt(mac_bytes[1] & 0x0F));
		sb.append(hex.charAt((mac_bytes[2] >> 4) & 0x0F));
		sb.append(hex.charAt(mac_bytes[2] & 0x0F));

	    return sb.toString();
	}

	/**
	 * Get the last three octets of the MAC address separated with colons.
	 * 
	 * @return mac address trailer of a form like "01:02:03" 
	 */
	public String getMacTrailer() {
		if (mac_bytes[0] == 0 && mac_bytes[1] == 0 && mac_bytes[2] == 0) return "";
		String s = hexVal(mac_bytes[0]) + ":" + hexVal(mac_bytes[1]) + ":" + hexVal(mac_bytes[2]);
		return s.toUpperCase();
	}
	
	/**
	 * Get the last three octets of the MAC address separated with colons,
	 * with the octets in reverse order.
	 * 
	 * @return reversed mac address trailer of a form like "03:02:01" 
	 */
	public String getReverseMacTrailer() {
		if (mac_bytes[0] == 0 && mac_bytes[1] == 0 && mac_bytes[2] == 0) return "";
		String s = hexVal(mac_bytes[2]) + ":" + hexVal(mac_bytes[1]) + ":" + hexVal(mac_bytes[0]);
		return s.toUpperCase();
	}
	
	// Two digit hex string of a byte; negative values keep only their last two digits.
	private String hexVal(byte b){
		// For example, (byte)0x80 becomes "ffffff80" and keeps "80", while 0x0A becomes "a" and is
		// padded to "0a". Callers upper-case the result.
		Integer i = new Integer(b);
		String s = Integer.toHexString(i);
		int len = s.length();
		if (len > 2) return s.substring(len-2);
		else if (len == 2) return s;
		else return "0" + s;
	}

	//
	// Get the license key string
	@Override
	public String toString() {
	    return license_key;
	}

	//
	// Test harness
	public static void main( String[] args ) {
	    String[] types = {
			"UNIQUE", "EVAL", "MULTI", "BC-MULTI"
	    };
	    
	    if( args.length < 1 ) {
			System.out.println( "LicenseKey <keystring>" );
			System.exit( 1 );
	    }

	    try {
			LicenseKey k = new LicenseKey( args[0] );
			System.out.println( "  Function="+k.getFunctionality() );
			// The constructor guarantees a type of 0..3, so it indexes this array directly.
			System.out.println( "  Type="+types[k.getType()] );
			System.out.println( "  License Number="+Integer.toHexString( k.getLicenseNumber() ) );
			System.out.println( "  Expiration Time="+k.getExpirationTime() );
			System.out.println( "  Expiration Date="+k.getExpirationDate() );
			System.out.println( "  License Count="+k.getLicenseCount() );
			System.out.println( "  MAC="+k.getMacTrailer() );
			System.out.println( "  License Key="+k );
	    } catch( LicenseKeyInvalidException lkix ) {
			System.out.println( "ERROR: "+lkix );
	    }
	}
}
