/*
 * Defines four shared SSL mode constants, each built by the private constructor, so callers get
 * modes only through the constants or getInstance. Each mode has an int value from 0 to 3 and a
 * message key. getName looks the key up through NLS on every call, and toString returns that text,
 * so the combo boxes built here show localized labels.
 */
package com.calvator.ssl;

import com.calvator.nls.NLS;

import javax.swing.JComboBox;

/**
 *
 * This class is an enumerator for SSL modes, allowing a user to (for 
 * examples) disable SSL, or disable only certain verification options.
 *
 */
public class SSLMode {

   public static final SSLMode NO_VERIFICATION = new SSLMode(0);
   public static final SSLMode VERIFY_CERT = new SSLMode(1);
   public static final SSLMode VERIFY_CERT_HOSTNAME = new SSLMode(2);
   public static final SSLMode NO_SSL = new SSLMode(3);

   /**
    * Maps a stored value back to its shared constant, for example 2 gives VERIFY_CERT_HOSTNAME.
    * Any value outside 0 to 3 throws IllegalArgumentException.
    */
   public static SSLMode getInstance(int v) {
      switch (v) {
      case 0: return NO_VERIFICATION;
      case 1: return VERIFY_CERT;
      case 2: return VERIFY_CERT_HOSTNAME;
      case 3: return NO_SSL;
      default: throw new IllegalArgumentException("Invalid SSL mode: " + v);
      }
   }

   /**
    * Offers the three verifying modes without NO_SSL, the same items as buildComboBox(false).
    */
   public static JComboBox buildComboBox() {
      JComboBox combo = new JComboBox();
      combo.addItem(NO_VERIFICATION);
      combo.addItem(VERIFY_CERT);
      combo.addItem(VERIFY_CERT_HOSTNAME);

      return combo;
   }

   public static JComboBox buildComboBox(boolean withNoSSLOption) {
      JComboBox combo = new JComboBox();
      combo.addItem(NO_VERIFICATION);
      combo.addItem(VERIFY_CERT);
      combo.addItem(VERIFY_CERT_HOSTNAME);
      if (withNoSSLOption) {
         combo.addItem(NO_SSL);
      }

      return combo;
   }

   private int _value;
   private String _name;

   private SSLMode(int value) {
      _value = value;
      switch (value) {
      case 0:
         _name = "ssl.noVerify";
         break;
      case 1:
         _name = "ssl.verifyCert";
         break;
      case 2:
         _name = "ssl.verifyCertHostname";
         break;
      case 3:
         _name = "ssl.noSSL";
         break;
      }
   }

   public String getName() {
      return NLS.getString(_name);
   }

   public int getValue() {
      return _value;
   }

   public String toString() {
      return getName();
   }

   /**
    * Equality rests on the value alone.
    */
   public boolean equals(Object o) {
      if (o instanceof SSLMode) {
         SSLMode mode = (SSLMode)o;
         return (mode.getValue() == getValue());
      }
      return false;
   }

}
