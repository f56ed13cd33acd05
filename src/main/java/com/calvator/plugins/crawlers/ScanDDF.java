/*
 * Holds one DDF's id, name, version, schema version, removal flag and list of ScanOIDs, and writes
 * them back as APC_DDF XML through toXml. DDFScannerContentHandler fills it while parsing, and
 * callers can add or remove ScanOIDs afterwards.
 */
package com.calvator.plugins.crawlers;

import com.calvator.util.ToXml;

import java.util.ArrayList;
import java.util.List;

public class ScanDDF implements ToXml {

	private static final String DEFAULT_VERSION = "1";

	private String 	_id;
	private String 	_name;
	private String	_schemaVersion;
	/**
	 * Stored as "yes" or "no" so toXml can write it directly; null means it was never set.
	 */
	private String	_canRemove;
	private String  _version;
	private ArrayList<ScanOID> _oids;

	public ScanDDF(String id){
		_id = id;
		_oids = new ArrayList<ScanOID>();
	}

	public String getDDFId() {
		return _id;
	}

	public void setName(String name) {
		_name = name;
	}

	public String getName() {
		return _name;
	}

	public void setSchemeVersion(String version) {
		_schemaVersion = version;
	}

	public void setVersion(String version) {
		_version = version;
	}

	public String getVersion() {
		// A null or blank version reads as "1" here, but toXml still omits a null version and
		// writes a blank one as it is.
		if(_version == null) {
			return DEFAULT_VERSION;
		}
		//return DEFAULT_VERSION if there is nothing
		if (_version.toString().trim().length() == 0) {
			return DEFAULT_VERSION;
		}
		return _version;
	}

	public void addScanOID(ScanOID scanOID) {
		if (scanOID!=null) {
			_oids.add(scanOID);
		}
	}

	public void  setCanRemove(boolean canRemove) {
		_canRemove = canRemove ? "yes" : "no";
	}

	public boolean getCanRemove() {
		if(_canRemove == null) {
			return false;
		}
		else {
			return _canRemove.equals("yes");
		}
	}

	public List<ScanOID> getScanOIDs() {
		// Returns the list itself, so a caller's changes show up in toXml.
		return _oids;
	}

	/**
	 * Removes only the first ScanOID with a matching device id; no match leaves the list
	 * unchanged.
	 */
	public void removeScanOID(String deviceId) {
		for (int i =0; i < _oids.size(); i++) {

			if (_oids.get(i).getDeviceId().equals(deviceId)){
				_oids.remove(i);
				break;
			}
		}
	}

	public String toXml() {

		StringBuffer xml = new StringBuffer();
		xml.append("<APC_DDF ddfid=\"" + _id + "\"");
		if (_name != null) {
			xml.append(" ddfname=\"" + _name + "\"");
		}
		if (_version !=  null) {
			xml.append(" ddfversion=\"" + _version + "\"");
		}
		if (_canRemove != null) {
			xml.append(" canremove=\"" + _canRemove + "\"");
		}
		xml.append(">");

		if (_schemaVersion!=null) {
			xml.append("<schemaVersion>" + _schemaVersion + "</schemaVersion>");
		}
		else {
			// Schema version 1.1 is written when none was set.
			xml.append("<schemaVersion>1.1</schemaVersion>");
		}

		//now do DDFs
		xml.append("<!-- Customer defined supplemental OIDs -->");
		for (ScanOID scanOID : _oids) {
			xml.append(scanOID.toXml());
		}

		xml.append("</APC_DDF>");

		return xml.toString();
	}

}
