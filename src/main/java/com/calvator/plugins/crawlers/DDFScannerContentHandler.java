/*
 * SAX handler that builds one ScanDDF from DDF XML. An APC_DDF start tag creates the ScanDDF from
 * its attributes, and each device start tag begins a new ScanOID. End tags for type, getOid, units
 * and label copy the collected text into that ScanOID, and a numSensor end tag adds it to the DDF.
 * Text is gathered in a shared buffer that every end tag clears; getScanDDF returns the result
 * after parsing.
 */
package com.calvator.plugins.crawlers;

import java.io.StringReader;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class DDFScannerContentHandler extends DefaultHandler {

	//top level ddf values
	private static final String PARENT_NODE_VARIABLE = "APC_DDF";
	private static final String PARENT_VARID_DDFID = "ddfid";
	private static final String PARENT_VARID_DDFNAME = "ddfname";
	private static final String PARENT_VARID_CANREMOVE = "canremove";

	private static final String PARENT_NODE_SCHEMAVERSION = "schemaVersion";
	private static final String PARENT_NODE_VERSION = "ddfversion";

	//Variable specific values
	private static final String NODE_VARIABLE = "numSensor";

	private static final String NODE_TYPE     = "type";
	private static final String NODE_VALUE    = "value";
	private static final String NODE_GETOID   = "getOid";

	private static final String NODE_UNITS    = "units";
	private static final String NODE_LABEL    = "label";

	private static final String VARID_RULEID  = "ruleid";

	//common
	private static final String NODE_DEVICE   = "device";
	private static final String VARID_DEVICEID = "deviceid";

	/**
	 * Holds all character data since the previous end tag, so a value may include whitespace that
	 * came before its own start tag.
	 */
	private StringBuilder _buffer = new StringBuilder();
	private ScanDDF _scanDDF = null;
	private ScanOID _scanOID;

	public DDFScannerContentHandler() {
	}

	public void startElement(String uri, String localName, String qName,
	                         Attributes attrs) throws SAXException {
		if(PARENT_NODE_VARIABLE.equals(qName)) {
			String id = attrs.getValue(PARENT_VARID_DDFID);

			// A later APC_DDF element replaces the earlier result.
			_scanDDF = new ScanDDF(id);

			//these values are not always present. Just continue on if they are not there.
			try {
				if (attrs.getIndex(PARENT_VARID_DDFNAME) != -1) {
					_scanDDF.setName(attrs.getValue(PARENT_VARID_DDFNAME));
				}

				if (attrs.getIndex(PARENT_VARID_CANREMOVE) != -1) {
					// canremove is true only for the exact text "yes"; an absent attribute leaves
					// the DDF's flag unset.
					_scanDDF.setCanRemove(attrs.getValue(PARENT_VARID_CANREMOVE).toString().equals("yes")? true : false);
				}

				if (attrs.getIndex(PARENT_NODE_VERSION) != -1) {
					_scanDDF.setVersion(attrs.getValue(PARENT_NODE_VERSION));
				}
			}
			catch (Exception exc) {
				//ignore..
			}
		}

		//<device deviceid="32" type="string" ruleid="1.3.3.0.0.0.0.0" className="VersionGen">
		else if (NODE_DEVICE.equals(qName)) {
			// Each device element starts a fresh ScanOID; fields closed before the first device
			// are ignored because _scanOID is still null.
			_scanOID = new ScanOID();
			
			String devId =  attrs.getValue(VARID_DEVICEID);
			_scanOID.setDeviceId(devId);
		}

	}

	public void characters(char[] ch, int start, int length) throws SAXException {
		this._buffer.append(ch, start, length);
	}

	public void endElement (String uri, String localName, String qName) throws SAXException {
		//handle parent node(s)
		if(PARENT_NODE_SCHEMAVERSION.equals(qName)) {
			// Needs an APC_DDF start tag earlier, since _scanDDF is null before one.
			_scanDDF.setSchemeVersion(_buffer.toString());
		}

		//handle device node(s)
		if (_scanOID != null) {
			//<type />
			if(NODE_TYPE.equals(qName)) {
				_scanOID.setType(_buffer.toString());

			}
			//set getOid
			else if (NODE_GETOID.equals(qName)) {
				_scanOID.setOID(_buffer.toString());
			}
			//units
			else if (NODE_UNITS.equals(qName)) {
				_scanOID.setUnits(_buffer.toString());
			}
			//label
			else if (NODE_LABEL.equals(qName)) {
				_scanOID.setLabel(_buffer.toString());
			}
			//add numsensor to list of devices
			else if (NODE_VARIABLE.equals(qName)) {
				_scanDDF.addScanOID(_scanOID);
			}
		}
		_buffer.setLength(0);
	}

	//always return a blank file
	public InputSource resolveEntity(String publicId, String systemId)  {
		// Because an InputSource is returned, the parser reads this bare declaration instead of
		// opening the referenced DTD or entity.
		return new InputSource(new StringReader("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"));
	}

	public ScanDDF getScanDDF() {
		// Null when no APC_DDF element was parsed.
		return _scanDDF;
	}

}
