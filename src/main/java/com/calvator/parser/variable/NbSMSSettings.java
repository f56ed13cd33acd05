/*
 * Wraps the SMS settings struct for a modem, covering the character set choice and length, the
 * modem defaults flag, the init string and PIN, and the PPP interrupt, debug and PDU flags. It
 * also holds the SMS centre, the email address, the modem server and a remote list. Most values
 * are fields of the struct returned by getStruct, while the character set choices and the remote
 * list are separate slots read with get. String getters go through getStringField, so a missing
 * field reads as "" rather than null. finishParse strips the PIN after parsing, so a PIN is
 * present only if setPin is called afterwards.
 */
package com.calvator.parser.variable;

import com.calvator.parser.datatype.ListType;
import com.calvator.parser.datatype.PasswordType;
import com.calvator.parser.datatype.StringListType;
import com.calvator.parser.datatype.StringType;
import com.calvator.parser.datatype.VaridType;

/** SMS Settings */
public class NbSMSSettings extends Variable
{
  private static final String FIELD_CHAR_SET           = "char_set";
  private static final String FIELD_DEBUG              = "debug";
  private static final String FIELD_EMAIL              = "email_sms_addr";
  private static final String FIELD_INITSTRING         = "initstring";
  private static final String FIELD_INTERRUPT_PPP      = "interrupt_ppp";
  private static final String FIELD_PDU                = "use_pdu_mode";
  private static final String FIELD_PIN                = "pin";
  private static final String FIELD_SMSC               = "smsc";
  private static final String FIELD_USE_DEFAULTS       = "use_modem_defaults";
  /**
   * A variable slot rather than a struct field: getCharSetChoices reads it with get instead of
   * through getStruct.
   */
  private static final String SLOT_ENUM_CHAR_SET       = "nbEnum_char_set";
  private static final String FIELD_MAX_CHAR_SET_LEN   = "max_char_set_len";
  private static final String FIELD_MODEM_SERVER       = "nbModemServer";
  private static final String FIELD_REMOTE_LIST        = "nbRemoteList";

  //---------------------------------------------------------------------------
	// constructor
	//---------------------------------------------------------------------------
  public NbSMSSettings()
  {
  }

  //---------------------------------------------------------------------------
	// Post process xml parsing
	//---------------------------------------------------------------------------
  public void finishParse()
 {
    // remove PIN
    getStruct().remove(FIELD_PIN);
 }

  public boolean isSettings(NbModemSettings settings)
  {
    // The modem reference is a varid stored in the struct field "modem".
    VaridType varid = (VaridType)getStruct().get("modem");
    if(varid != null)
    {
      // Matches when the referenced varid equals the id of the given modem settings; a missing
      // modem field never matches.
      return settings.getId().equals(varid.getValue());
    }
    else
    {
      return false;
    }
  }

  //---------------------------------------------------------------------------
	// Get any charset enums defined in the sms settings
	//---------------------------------------------------------------------------
  public String[] getCharSetChoices()
  {
    ListType list = (ListType)get(SLOT_ENUM_CHAR_SET);
    // A missing slot yields an empty array, so callers can loop over the result without a null
    // check.
    return list == null ? new String[0] : list.toStringArray();
  }

  //---------------------------------------------------------------------------
	// Get/set index of selected character set enum
	//---------------------------------------------------------------------------
  public int getCharSet()
  {
    return getStruct().getInt(FIELD_CHAR_SET);
  }

  public void setCharSet(int v)
  {
    // Written with setUInt32 but read back with getInt; getMaxCharSetLen and setMaxCharSetLen use
    // the same pair.
    getStruct().setUInt32(FIELD_CHAR_SET, v);
  }
	//---------------------------------------------------------------------------
	// Get/set selected max character set length
	//---------------------------------------------------------------------------
	public int getMaxCharSetLen()
	{
	  return getStruct().getInt(FIELD_MAX_CHAR_SET_LEN);
	}
	
	public void setMaxCharSetLen(int v)
	{
		getStruct().setUInt32(FIELD_MAX_CHAR_SET_LEN, v);	
	}

  //---------------------------------------------------------------------------
	// Get/set use modem defaults flag
	//---------------------------------------------------------------------------
  public boolean isUseModemDefaults()
  {
    return getStruct().getBoolean(FIELD_USE_DEFAULTS);
  }

  public void setUseModemDefaults(boolean v)
  {
    // Each flag is written with putBool and read with getBoolean under the same field name.
    getStruct().putBool(FIELD_USE_DEFAULTS,v);
  }

  //---------------------------------------------------------------------------
	// Get/set modem initialization string
	//---------------------------------------------------------------------------
  public String getInitString()
  {
    // Goes through getStringField, so a missing init string reads as "" instead of null.
    return getStringField(FIELD_INITSTRING);
  }

  public void setInitString(String v)
  {
    getStruct().setString(FIELD_INITSTRING, v);
  }

  //---------------------------------------------------------------------------
	// Set pin password
	//---------------------------------------------------------------------------
  public void setPin(char[] v)
  {
    // The PIN is wrapped in a PasswordType. No getter reads it back, and finishParse removes this
    // field after parsing.
    getStruct().put(FIELD_PIN, new PasswordType(v));
  }

  //---------------------------------------------------------------------------
	// Get/set interrupt PPP flag
	//---------------------------------------------------------------------------
  public boolean isInterruptPPP()
  {
    return getStruct().getBoolean(FIELD_INTERRUPT_PPP);
  }

  public void setInterruptPPP(boolean v)
  {
    getStruct().putBool(FIELD_INTERRUPT_PPP, v);
  }

  //---------------------------------------------------------------------------
	// Get/set debug flag
	//---------------------------------------------------------------------------
  public boolean isDebug()
  {
    return getStruct().getBoolean(FIELD_DEBUG);
  }

  public void setDebug(boolean v)
  {
    getStruct().putBool(FIELD_DEBUG, v);
  }

  //---------------------------------------------------------------------------
	// Get/set PDU flag
	//---------------------------------------------------------------------------
  public boolean isPDU()
  {
    return getStruct().getBoolean(FIELD_PDU);
  }

  public void setPDU(boolean v)
  {
    getStruct().putBool(FIELD_PDU, v);
  }

  //---------------------------------------------------------------------------
	// Get/set smsc
	//---------------------------------------------------------------------------
  public String getSMSC()
  {
    // A missing SMS centre reads as "", as with the other string getters.
    return getStringField(FIELD_SMSC);
  }

  public void setSMSC(String v)
  {
    getStruct().setString(FIELD_SMSC, v);
  }

  //---------------------------------------------------------------------------
	// Get/set email sms address
	//---------------------------------------------------------------------------
  public String getEmailAddress()
  {
    return getStringField(FIELD_EMAIL);
  }

  public void setEmailAddress(String v)
  {
    getStruct().setString(FIELD_EMAIL, v);
  }

  //---------------------------------------------------------------------------
	// get string value for string field
	//---------------------------------------------------------------------------
  private String getStringField(String id)
  {
    String rc = getStruct().getStringValue(id);
    // Turns a null string value into "", so none of the string getters that use it return null.
    return rc == null ? "" : rc;
  }

  //---------------------------------------------------------------------------
	// get nb-modemserver settings remote list
	//---------------------------------------------------------------------------
  public String[] getRemoteList()
  {
    // Like the character set choices, the remote list is a variable slot read with get, and a
    // missing slot gives an empty array.
    ListType list = (ListType)get(FIELD_REMOTE_LIST);
    return list == null ? new String[0] : list.toStringArray();
  }

  //---------------------------------------------------------------------------
	// set the nb-modemserver settings remote list
	//---------------------------------------------------------------------------
	public void setRemoteList(Object[] list)
	{
	  // A null array leaves the existing remote list untouched, while an empty array replaces it
	  // with an empty list.
	  if (list != null)
	  {
	    ListType l = new StringListType();
	    for (int i = 0; i < list.length; i++)
	    {
	      // Each element is stored by its toString value, so elements must be non-null. For
	      // example, an Integer 5 becomes the string "5".
	      StringType s = new StringType(list[i].toString());
	      l.add(s);
	    }
	    // The new list replaces the whole slot, so earlier entries are not merged in.
	    put(FIELD_REMOTE_LIST, l);
	  }
	}

  //---------------------------------------------------------------------------
	// get the nb-modemserver settings modem server field
	//---------------------------------------------------------------------------
	public String getModemServer()
	{
	  // The modem server is a struct field, unlike the remote list slot, and reads as "" when
	  // absent.
	  return getStringField(FIELD_MODEM_SERVER);
	}

  //---------------------------------------------------------------------------
	// set the nb-modemserver settings modem server field
	//---------------------------------------------------------------------------
  public void setModemServer(String v)
  {
    getStruct().setString(FIELD_MODEM_SERVER, v);
  }

}
