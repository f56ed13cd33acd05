/*
 * Wraps one crawler-config variable describing an SNMP-scanned device, reading and writing named
 * fields of its underlying struct. updateCrawler copies an SnmpDeviceAddModel into those fields
 * and toSnmpDeviceAddModel builds a model back from them, so the two must stay in step on
 * encodings. The scan interval is scaled by 60 on the way in and divided by 60 on the way out. The
 * SNMP version is stored as 0, 1 or 2, and the v3 protocols are stored as enum names. String
 * getters that go through getStringField return "" rather than null for absent fields.
 */
package com.calvator.parser.variable;

import com.calvator.device.model.snmp.SnmpAuthenticationProtocol;
import com.calvator.device.model.snmp.SnmpCapabilities;
import com.calvator.device.model.snmp.SnmpDeviceAddModel;
import com.calvator.device.model.snmp.SnmpEncryptionProtocol;
import com.calvator.device.model.snmp.SnmpUserOption;
import com.calvator.device.model.snmp.SnmpVersion;
import com.calvator.parser.datatype.BoolType;
import com.calvator.parser.datatype.Int64Type;
import com.calvator.parser.datatype.PasswordType;
import com.calvator.parser.datatype.StructType;
import com.calvator.parser.datatype.UInt32Type;
import com.calvator.parser.datatype.VaridType;

import java.util.ArrayList;
import java.util.List;

public class NbCrawledObject
extends Variable 
{
  //
  // Constants
  //
  
  private static final String FIELD_COMMUNITY =             "nbCommunity";
  /**
   * Keys into the variable's struct; each getter and setter below reads or writes the field under
   * one of these names.
   */
  private static final String FIELD_DO_TRACE_ROUTE =        "nbDoTraceRoute";
  private static final String FIELD_HOST =                  "nbHost";
  private static final String FIELD_MAX_HOPS =              "nbMaxHop";
  private static final String FIELD_OFFLINE_PING_FAIL =     "nbOfflinePingFail";
  private static final String FIELD_OFFLINE_SCAN_FAIL =     "nbOfflineScanFail";
  private static final String FIELD_PERIODIC_UPDATE =       "nbPeriodicUpdate";
  private static final String FIELD_LAST_SCAN_TIME =        "nbLastScanTime";
  private static final String FIELD_PORT =                  "nbPort";
  private static final String FIELD_LAUNCH_HTTPS   =        "nbLaunchWithHttps";
  private static final String FIELD_RETRIES =               "nbRetries";  
  private static final String FIELD_TIMEOUT =               "nbTimeout";  
  private static final String FIELD_TRACE_ROUTE =           "nbDoTraceRoute";

  // For more advanced versions of SNMP crawling.
  private static final String FIELD_CRAWL_INTERFACES =  "crawl_interfaces";
  /**
   * Keys for the extended crawling switches read by scanInterfaces, scanAdvanced and scrubSensors.
   */
  private static final String FIELD_ADV_CRAWLERS =      "adv_crawlers";
  private static final String FIELD_SCRUB_SENSORS =	"scrub_sensors";
  
  // Slot that triggers an immediate scan when set in a crawler.
  public static final String SLOT_SCAN_NOW = "nbSNMPScanNow";

  // SNMP version and v3 credentials.
  private static final String FIELD_VERSION =         "version";
  /**
   * Credential keys that updateCrawler fills only for version 3 and blanks otherwise; passwords
   * are held as PasswordType values.
   */
  private static final String FIELD_V3_USER =         "v3userid";
  private static final String FIELD_V3_PASSWORD =     "v3authpwd";
  private static final String FIELD_V3_AUTH_PROTO =   "v3authproto";
  private static final String FIELD_V3_ENC_PROTO =    "v3encproto";
  private static final String FIELD_V3_ENC_PASSWORD =   "v3encpwd";

  private static final String FIELD_FTPUSER = "ftpuser";
  private static final String FIELD_FTPPASSWORD = "ftppasswd";

  /**
   * Stored as a VaridType rather than a plain string.
   */
  private static final String FIELD_DEVICE_ALARM_PROFILE = "devicealarmprofile";

  //
  // Public Constructor
  //

  public NbCrawledObject() {
      // New objects carry a wildcard id pattern and the crawled-object class path.
      super("nbCrawledObject_*",
	    "/nbCrawlerConfig/nbCrawledObject");
  }

  public NbCrawledObject(NbCrawledObject oldCrawlee) {
      super(oldCrawlee);
  }

  /**
   * Starts from an empty crawled object and then fills every field that updateCrawler writes.
   */
  public NbCrawledObject(SnmpDeviceAddModel model) {
      this();
      updateCrawler(model);
  }


  public void updateCrawler(SnmpDeviceAddModel model) {
      SnmpCapabilities  caps = model.getCapabilities();

      setHost(model.getHost());
      setPort(model.getPort());
      setLaunchHttps(model.getLaunchHttps());      
      setRetries(model.getRetries());
      setTimeout(model.getTimeoutInSeconds());
      setDeviceAlarmProfile(model.getAlertProfile());
      // A zero interval leaves the stored periodic update unchanged; otherwise the model value is
      // multiplied by 60, so 15 is stored as 900.
      if (model.getScanInterval() != 0)
    	  setPeriodicUpdate(model.getScanInterval() * 60);

      // Without capability support the field is never written, so on a new object
      // supportsScrubingSensors stays false.
      if (caps.isScrubSensorsSupported())
          setScrubSensors(model.isScrubSensors());

      setFtpUser(model.getFtpUser());
      
      // A null FTP password leaves any previously stored password in place.
      if(model.getFtpPassword() != null) {
          setFtpPassword(model.getFtpPassword().toCharArray());
      }


      // Each user option becomes a boolean struct field under its own id, the same ids that
      // getSnmpUserOptions reads back.
      for (SnmpUserOption opt : model.getUserOptions()) {
          getStruct().putBool(opt.getId(), opt.getValue());
      }


      // For v3 the community is cleared, and null passwords in the model keep whatever passwords
      // were already stored.
      if (SnmpVersion.V3.equals(model.getVersion())) {
	  setCommunity("");
	  setV3User(model.getUser());
	  if(model.getPassword() != null)
	      setV3Password(model.getPassword().toCharArray());
	  if(model.getEncryptionPassword() != null)
	      setEncryptionPassword(model.getEncryptionPassword().toCharArray());
	  // Protocols are stored by enum name so toSnmpDeviceAddModel can restore them with valueOf;
	  // the model's protocols must be non-null here.
	  setEncryptionProtocol(model.getEncryptionProtocol().name());
	  setAuthenticationProtocol(model.getAuthenticationProtocol().name());
      }
      else {
	  // For v1 and v2c the v3 user and both passwords are blanked, but the stored protocol names
	  // are left as they were.
	  setCommunity(model.getCommunity());
	  setV3User("");
	  setV3Password("".toCharArray());
	  setEncryptionPassword("".toCharArray());
      }

      // Encodes V1 as 0, V2c as 1 and V3 as 2, the same numbers the switch in toSnmpDeviceAddModel
      // decodes.
      switch (model.getVersion()) {
      case V1:
	  setVersion(0);
	  break;
      case V2c:
	  setVersion(1);
	  break;
      case V3:
	  setVersion(2);
	  break;
      }

  }

  /** 
   * @return	encapsulated snmp crawled object
   */
  public SnmpDeviceAddModel toSnmpDeviceAddModel(SnmpCapabilities  o) {
    SnmpDeviceAddModel result = new SnmpDeviceAddModel(o);

    result.setHost(getHost());
    result.setPort(getPort());
    result.setLaunchHttps(getLaunchHttps());
    result.setRetries(getRetries());
    result.setTimeoutInSeconds(getTimeout());
    result.setAlertProfile(getDeviceAlarmProfile());
    // Integer division undoes the factor of 60 from updateCrawler: a stored 900 gives 15, while a
    // stored 90 gives 1.
    result.setScanInterval(getPeriodicUpdate() / 60);
    result.setFtpUser(getFtpUser());
    if(getFtpPassword() != null) {
      result.setFtpPassword(new String(getFtpPassword()));
    }

    if (o.isScrubSensorsSupported())
      result.setScrubSensors(scrubSensors());


    // Decodes the numeric version written by updateCrawler; any other stored number leaves the
    // model's version as its constructor set it.
    switch (getVersion()) {
    case 0:
      result.setVersion(SnmpVersion.V1);
      break;
    case 1:
      result.setVersion(SnmpVersion.V2c);
      break;
    case 2:
      result.setVersion(SnmpVersion.V3);
      break;
    }

    // Protocol names are restored only when non-empty, because valueOf throws
    // IllegalArgumentException for a name that matches no constant, including "".
    if (result.getVersion().equals(SnmpVersion.V3)) {
	result.setUser(getV3User());
	if(getV3Password() != null)
	    result.setPassword(new String(getV3Password()));

	if(null != getEncryptionPassword())
	    result.setEncryptionPassword(new String(getEncryptionPassword()));
	String encProtocol = getEncryptionProtocol();
	if(null != encProtocol && !encProtocol.isEmpty())
	    result.setEncryptionProtocol(SnmpEncryptionProtocol.valueOf(encProtocol));

	String authProtocol = getAuthenticationProtocol();
	if(null != authProtocol && !authProtocol.isEmpty())
	    result.setAuthenticationProtocol(SnmpAuthenticationProtocol.valueOf(authProtocol));


    }else {
	// Non-v3 models get the community back and have every v3 credential reset, with both protocols
	// set to NONE.
	result.setCommunity(getCommunity());
	result.setUser("");
	result.setPassword("");
	result.setEncryptionPassword("");
	result.setEncryptionProtocol(SnmpEncryptionProtocol.NONE);
	result.setAuthenticationProtocol(SnmpAuthenticationProtocol.NONE);
    }

    return result;
  }


  /**
   * Will set and give SnmpUserOptions from list.  If list is null then return the snmp
   * user options at this point in time.
   */
  public List<SnmpUserOption> getSnmpUserOptions(List<SnmpUserOption> listFromBot) {
    // A null list falls back to the default option set without supplemental OIDs.
    if (listFromBot == null)
      return getSnmpUserOptions();

    final List<SnmpUserOption> result = new ArrayList<SnmpUserOption>(listFromBot.size());

    StructType struct = getStruct();

    // Id, label and prerequisite come from the given list, while the checked state comes from the
    // struct field under that id.
    for (SnmpUserOption option : listFromBot) {
      // Use the prerequisite id of the given list rather than that of the stored option.
      result.add(new SnmpUserOption(option.getId(),
				    option.getLabel(),
				    struct.getBool(option.getId()),
				    option.getPrerequisiteId()));
    }

    return result;
  }

  /**
   * @return	a user options list, including supplemental OIDs if allowSupplOids is true
   */
  public List<SnmpUserOption> getSnmpUserOptions(boolean allowSupplOids) {
    // The option set depends on allowSupplOids, and only the checked states are taken from this
    // object.
    final List<SnmpUserOption> list = 
        SnmpUserOption.getPreBotzWare27Options(allowSupplOids);
    final List<SnmpUserOption> result = new ArrayList<SnmpUserOption>(list.size());

    StructType struct = getStruct();

    // Options built here carry no prerequisite id, unlike those from the list-taking overload.
    for (SnmpUserOption option : list) {
      result.add(new SnmpUserOption(option.getId(),
				    option.getLabel(),
				    struct.getBool(option.getId())));
    }

    return result;
  }

  public List<SnmpUserOption> getSnmpUserOptions() {
      return getSnmpUserOptions(false);
  }

  //
  // Class functions
  // 

  /**
   * @return			true if the id is nbCrawledObject_Default
   */
  public boolean isDefault()
  {
    // Compares the whole id, so only the exact default id matches, never the wildcard pattern.
    return ("nbCrawledObject_Default".equals(this.getId()));
  }

  public String getHost() {
    return getStringField(FIELD_HOST);
  }
  
  public void setHost(String v) {
    getStruct().setString(FIELD_HOST, v);
  }

  public String getCommunity() {
    return getStringField(FIELD_COMMUNITY);
  }
  
  public void setCommunity(String v) {
    getStruct().setString(FIELD_COMMUNITY, v);
  }

  /**
   * Numeric fields are written as UInt32 and read back through getInt.
   */
  public int getRetries() {
    return getStruct().getInt(FIELD_RETRIES);
  }
  
  public void setRetries(int v) {
    getStruct().setUInt32(FIELD_RETRIES, v);
  }

  public int getPort() {
    return getStruct().getInt(FIELD_PORT);
  }
  
  public void setPort(int v) {
    getStruct().setUInt32(FIELD_PORT, v);
  }

  public boolean getLaunchHttps() {
    return getStruct().getBool(FIELD_LAUNCH_HTTPS);
  }
  
  public void setLaunchHttps(boolean v) {
    getStruct().setBool(FIELD_LAUNCH_HTTPS, v);
  }

  public int getTimeout() {
    return getStruct().getInt(FIELD_TIMEOUT);
  }
  
  public void setTimeout(int v) {
    getStruct().setUInt32(FIELD_TIMEOUT, v);
  }

  public String getDeviceAlarmProfile() {
    // Returns null when no alarm profile has been stored.
    VaridType varId = (VaridType)getStruct().get(FIELD_DEVICE_ALARM_PROFILE);
    return (varId != null ? varId.getStringValue() : null);
  }
  
  public void setDeviceAlarmProfile(String varId) {
    getStruct().put(FIELD_DEVICE_ALARM_PROFILE, new VaridType(varId));
  }

  public boolean isOfflinePingFail() {
    return getStruct().getBoolean(FIELD_OFFLINE_PING_FAIL);
  }
  
  public void setOfflinePingFail(boolean v) {
    getStruct().putBool(FIELD_OFFLINE_PING_FAIL, v);
  }

  public boolean isOfflineScanFail() {
    return getStruct().getBoolean(FIELD_OFFLINE_SCAN_FAIL);
  }
  
  public void setOfflineScanFail(boolean v) {
    getStruct().putBool(FIELD_OFFLINE_SCAN_FAIL, v);
  }

  public int getPeriodicUpdate() {
    return getStruct().getInt(FIELD_PERIODIC_UPDATE);
  }
  
  public void setPeriodicUpdate(int v) {
    getStruct().setUInt32(FIELD_PERIODIC_UPDATE, v);
  }
  
  public long getLastScanTime() {
    // Read from the variable itself rather than its struct; the stored value is multiplied by
    // 1000, so 1700 gives 1700000, and an absent field gives 0.
    Int64Type scanTime = (Int64Type)get(FIELD_LAST_SCAN_TIME);
    if(scanTime != null) {
       return scanTime.getValue()*1000;
    }
    return 0;
  }

  public boolean isTraceRoute() {
    return getStruct().getBoolean(FIELD_TRACE_ROUTE);
  }
  
  public void setTraceRoute(boolean v) {
    getStruct().putBool(FIELD_TRACE_ROUTE, v);
  }
  
  public int getMaximumHops() {
    // An absent field gives 16 hops.
    UInt32Type v = (UInt32Type)getStruct().get(FIELD_MAX_HOPS);
    if(v != null)
       return v.intValue();
    return 16;
  }
  
  public void setMaximumHops(int v) {
    getStruct().setUInt32(FIELD_MAX_HOPS, v);
  }

  @Override
  public String toString() {
    // Shows the host, which is "" when unset because getHost goes through getStringField.
    return getHost();
  }

  public boolean scanInterfaces() {
    return getStruct().getBoolean(FIELD_CRAWL_INTERFACES);
  }

  public void setScanInterfaces(boolean v) {
    getStruct().putBool(FIELD_CRAWL_INTERFACES, v);
  }

  public boolean scanAdvanced() {
    return getStruct().getBoolean(FIELD_ADV_CRAWLERS);
  }

  public void setScanAdvanced(boolean v) {
    getStruct().putBool(FIELD_ADV_CRAWLERS, v);
  }

  public boolean supportsScanningNow() {
    // Support is signalled by the slot's presence alone, whatever its value.
    return get(SLOT_SCAN_NOW) != null;
  }

  public void setScanNow(boolean scanNow) {
    // Stored as a slot on the variable, not inside the struct, matching the lookup in
    // supportsScanningNow.
    put(SLOT_SCAN_NOW, BoolType.valueOf(scanNow));
  }

  public boolean supportsScrubingSensors() {
    // Support means the field exists, as it does once updateCrawler has written it with capability
    // support.
    return (getStruct().get(FIELD_SCRUB_SENSORS) != null);
  }
  
  public void setScrubSensors(boolean v) {
    getStruct().putBool(FIELD_SCRUB_SENSORS, v);
  }
  
  public boolean scrubSensors() {
    return (getStruct().getBoolean(FIELD_SCRUB_SENSORS));
  }

  public void setFtpUser(String v)
  {
    getStruct().setString(FIELD_FTPUSER, v);
  }
  
  public String getFtpUser()
  {
   String ftpuser = getStringField(FIELD_FTPUSER);
   // Both a missing and an empty stored user fall back to a fixed default user name.
   if(ftpuser.equals("")) ftpuser = "apc";
   return ftpuser;
  }

  public void setFtpPassword(char[] pwd) {
      getStruct().put(FIELD_FTPPASSWORD, new PasswordType(pwd));
  }

  public char[] getFtpPassword() {
      char[] password_value = null;
      // Returns null when no FTP password field exists.
      PasswordType password = (PasswordType)getStruct().get(FIELD_FTPPASSWORD);
      if(password != null)
	  password_value = password.getValue();
      return password_value;
  }

  public int getVersion() {
    return getStruct().getInt(FIELD_VERSION);
  }
  
  public void setVersion(int v) {
    getStruct().setUInt32(FIELD_VERSION, v);
  }


  public String getV3User() {
    return getStringField(FIELD_V3_USER);
  }

  public void setV3User(String v) {
    getStruct().setString(FIELD_V3_USER, v);
  }

  public void setV3Password(char[] pwd) {
      getStruct().put(FIELD_V3_PASSWORD, new PasswordType(pwd));
  }

  public char[] getV3Password() {
      PasswordType password = (PasswordType)getStruct().get(FIELD_V3_PASSWORD);
      // Returns null when the field is absent, which toSnmpDeviceAddModel checks before building a
      // String.
      return (password != null) ? password.getValue() : null;
  }

  public String getAuthenticationProtocol() {
    return getStringField(FIELD_V3_AUTH_PROTO);
  }

  public void setAuthenticationProtocol(String v) {
    getStruct().setString(FIELD_V3_AUTH_PROTO, v);
  }

  public String getEncryptionProtocol() {
    return getStringField(FIELD_V3_ENC_PROTO);
  }

  public void setEncryptionProtocol(String v) {
    getStruct().setString(FIELD_V3_ENC_PROTO, v);
  }

  public void setEncryptionPassword(char[] pwd) {
      getStruct().put(FIELD_V3_ENC_PASSWORD, new PasswordType(pwd));
  }

  public char[] getEncryptionPassword() {
      PasswordType password = (PasswordType)getStruct().get(FIELD_V3_ENC_PASSWORD);
      return (password != null) ? password.getValue() : null;
  }

  /**
   * Turns a missing string field into "", so callers can call equals and isEmpty without a null
   * check.
   */
  private String getStringField(String id) {
    String rc = getStruct().getStringValue(id);
    if (rc == null)
      rc = "";
    return rc;
  }

  /**
   * Uses the same 0, 1, 2 mapping as toSnmpDeviceAddModel; any other number gives null.
   */
  private SnmpVersion getSnmpVersion(int version) {
    switch (version) {
    case 0:
      return SnmpVersion.V1;
    case 1:
      return SnmpVersion.V2c;
    case 2:
      return SnmpVersion.V3;
    }
    return null;
  }

}
