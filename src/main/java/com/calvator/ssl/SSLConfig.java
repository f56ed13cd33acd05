package com.calvator.ssl;

import com.calvator.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.Principal;
import java.util.Properties;

import javax.naming.CompoundName;
import javax.naming.InvalidNameException;
import javax.net.ssl.SSLException;

/**
 *
 * This class represents the Subject DN fields of an SSL configuration.
 *
 */
public class SSLConfig {
   
   private String _cn;
   private String _org;
   private String _orgUnit;
   private String _locality;
   private String _state;
   private String _country;
   private String _email;

   /**
    * Creates a new configuration with the given values for the SSL
    * Subject DN.
    *
    * @param cn    Common Name.
    * @param org   Organization.
    * @param orgUnit  Organizational Unit.
    * @param locality Locality.
    * @param state State or Province.
    * @param country  Country.
    * @param email E-Mail Address.
    */
   public SSLConfig(String cn, String org, String orgUnit, String locality,
     String state, String country, String email) {
      _cn = cn;
      _org = org;
      _orgUnit = orgUnit;
      _locality = locality;
      _state = state;
      _country = country;
      _email = email;
   }

   /**
    * Creates an SSL configuration object from a file.
    *
    * @param file    The file.
    * @throws        IOException if there's an error reading from
    *                the file.
    */
   public SSLConfig(File file) throws IOException {
      FileInputStream in = null;
      Properties props = null;

      try {
         in = new FileInputStream(file);
         props = new Properties();
         props.load(in);

         _cn = props.getProperty("commonName");
         // The "0." prefix matches the key written by save(), so a saved file can be read back in.
         // Any key that is absent is left null.
         _org = props.getProperty("0.organizationName");
         _orgUnit = props.getProperty("organizationalUnitName");
         _locality = props.getProperty("localityName");
         _state = props.getProperty("stateOrProvinceName");
         _country = props.getProperty("countryName");

         _email = props.getProperty("emailAddress");
         if (_email == null) {
            // "emailAddress" is tried first. The short key "e" is only a fallback.
            _email = props.getProperty("e");
         }
      } finally {
         if (in != null) {
            // The stream is closed even when load() throws. An exception from close() replaces any
            // earlier one.
            in.close();
         }
      }
   }

   /**
    * Creates an SSL configuration object from a certificate Principal.
    *
    * @param principal  The Principal.
    * @throws        SSLException if the Principal cannot be parsed.
    */
   SSLConfig(Principal principal) throws SSLException {
      // This syntax makes CompoundName split the DN on commas, respect double quotes, and trim
      // blanks. Each component then stays as a raw "type=value" string for getNameComponent().
      Properties props = new Properties();
      props.setProperty("jndi.syntax.beginquote", "\"");
      props.setProperty("jndi.syntax.endquote", "\"");
      props.setProperty("jndi.syntax.direction", "left_to_right");
      props.setProperty("jndi.syntax.separator", ",");
      props.setProperty("jndi.syntax.separator.ava", ",");
      props.setProperty("jndi.syntax.separator.typeval", "=");
      props.setProperty("jndi.syntax.trimblanks", "true");
      props.setProperty("jndi.syntax.ignorecase", "true");

      try {
         // A DN that does not fit this syntax, such as one with an unbalanced quote, is reported
         // as an SSLException.
         CompoundName dn = new CompoundName(principal.getName(), props);

         // Email address can be stored under e= or emailaddress=.
         String email = getNameComponent(dn, "e=");
         if (email == null) {
            email = getNameComponent(dn, "emailaddress=");
         }

         _cn = getNameComponent(dn, "cn=");
         _org = getNameComponent(dn, "o=");
         _orgUnit = getNameComponent(dn, "ou=");
         _locality = getNameComponent(dn, "l=");
         _state = getNameComponent(dn, "st=");
         _country = getNameComponent(dn, "c=");
         _email = email;
      } catch (InvalidNameException e) {
         throw new SSLException(e);
      }
   }

   /**
    * Returns this configuration's Common Name CN subject component.
    *
    * @return The CN value.
    */
   public String getCommonName() {
      return _cn;
   }

   /**
    * Returns this configuration's Organizational Unit OU subject component.
    *
    * @return The OU value.
    */
   public String getOrganizationalUnit() {
      return _orgUnit;
   }

   /**
    * Returns this configuration's Organization O subject component.
    *
    * @return The O value.
    */
   public String getOrganization() {
      return _org;
   }

   /**
    * Returns this configuration's Locality L subject component.
    *
    * @return The L value.
    */
   public String getLocality() {
      return _locality;
   }

   /**
    * Returns this configuration's State or Province ST subject component.
    *
    * @return The State or Province value.
    */
   public String getState() {
      return _state;
   }

   /**
    * Returns this configuration's Country C subject component.
    *
    * @return The Country value.
    */
   public String getCountry() {
      return _country;
   }

   /**
    * Returns this configuration's E-Mail-Address subject component.
    *
    * @return The E-Mail value.
    */
   public String getEmail() {
      return _email;
   }

   /**
    * Saves this configuration to a file.
    *
    * @param out  The file to save the configuration to.
    * @throws     IOException in case of an I/O error.
    */
   public void save(File out) throws IOException {
      // This writes a request config in the openssl style with fixed options. A null field is
      // written as the literal text "null".
      StringBuffer buf = new StringBuffer();
      buf.append("[req]\n");
      buf.append("prompt=no\n");
      buf.append("default_bits=2048\n");
      buf.append("distinguished_name=req_DN\n");
      buf.append("[req_DN]\n");
      buf.append("countryName=").append(_country).append('\n');
      buf.append("stateOrProvinceName=").append(_state).append('\n');
      buf.append("localityName=").append(_locality).append('\n');
      buf.append("0.organizationName=").append(_org).append('\n');
      buf.append("organizationalUnitName=").append(_orgUnit).append('\n');
      buf.append("commonName=").append(_cn).append('\n');
      buf.append("emailAddress=").append(_email).append('\n');

      FileUtils.writeContents(out, buf.toString());
   }

   /**
    * Returns a human-readable representation of this configuration
    * in the LDAP format for a certificate's Subject DN.
    *
    * @return Human-readable subject string.
    */
   public String toString() {
      StringBuffer buf = new StringBuffer();
      buf.append("CN=").append(_cn).append(", ");
      buf.append("O=").append(_org).append(", ");
      buf.append("OU=").append(_orgUnit).append(", ");
      buf.append("L=").append(_locality).append(", ");
      buf.append("ST=").append(_state).append(", ");
      buf.append("C=").append(_country).append(", ");
      buf.append("EMAILADDRESS=").append(_email);
      return buf.toString();
   }

   /**
    * This returns the first component whose lowercased, trimmed text starts with the key,
    * including the "=". So "cn=" does not match "cname=...". An empty value, as in "cn=", counts
    * as absent and gives null.
    */
   private String getNameComponent(CompoundName dn, String key) {
      for (int i = 0; i < dn.size(); i++) {
         String comp = dn.get(i);
         if (comp.trim().toLowerCase().startsWith(key)) {
            int index = comp.indexOf('=');
            // Checking that index is below length-1 makes sure stripQuotes() never gets an empty
            // string, so its charAt(0) cannot fail.
            if ((index != -1) && (index < comp.length()-1)) {
               return stripQuotes(comp.substring(index+1));
            }
         }
      }
      return null;
   }

   private String stripQuotes(String str) {
      int len = str.length();
      // A value of just one quote character has the same first and last char, so substring(1, 0)
      // would throw here.
      if ((str.charAt(0) == '"') && (str.charAt(len-1) == '"')) {
         return str.substring(1, len-1);
      }
      return str;
   }

}
