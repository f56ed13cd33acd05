/*
 * Exposes IPMI capability data read from the struct: device and license limits, a power control
 * flag, and two parallel lists of protocol ids and their display labels. getProtocolLabel and
 * getProtocol translate between the two lists by position.
 */
package com.calvator.parser.variable;

import com.calvator.parser.datatype.BoolType;
import com.calvator.parser.datatype.NlsStringListType;
import com.calvator.parser.datatype.StringListType;
import com.calvator.parser.datatype.UInt32Type;

import org.apache.log4j.Logger;

public class NbIPMICap extends Variable {
	private static final String FIELD_MAX_DEVICES = "max_devices";
	private static final String FIELD_PROTOCOLS = "protocols";
	private static final String FIELD_PROTOCOL_LABELS = "protocol_labels";
	private static final String FIELD_SUPPORTS_PWR_CTRL = "power_control_support";
	private static final String FIELD_REMAINING_LIC_AVAIL = "remaining_licenses_avail";
	private static final Logger logger = Logger.getLogger(NbIPMICap.class);
	
	public int getRemainingLicenses() {
		// -1 marks an absent field, so callers can tell unknown apart from zero remaining. The
		// stored value is narrowed to int.
		int remaining = -1;
		UInt32Type temp = (UInt32Type)getStruct().get(FIELD_REMAINING_LIC_AVAIL);
		if(temp != null) {
			remaining = (int)temp.getValue();
		}
		// The guard skips building the debug string when debug logging is off.
		if(logger.isDebugEnabled()){
			logger.debug("Can add upto : " + remaining);
		}
		return remaining;
	}

	public void setRemainingLicenses(int remaining) {
		getStruct().put(FIELD_REMAINING_LIC_AVAIL, new UInt32Type(remaining));
	}

	public int getMaxDevices() { 
		return getStruct().getInt(FIELD_MAX_DEVICES); 
	}
	
	public String [] getProtocols() { 
		String [] ret = null;
		StringListType l = (StringListType)getStruct().get(FIELD_PROTOCOLS);
		if(l != null) {
			ret = l.toStringArray();
		}
		return ret;
	}
	
	public String[] getProtocolLabels() { 
		String [] ret = null;
		NlsStringListType l = (NlsStringListType)getStruct().get(FIELD_PROTOCOL_LABELS);
		if(l != null) {
			ret = l.toStringArray();
		}
		return ret;
	}
	
	/**
	 * Finds the first index whose protocol equals the argument and returns the label at that same
	 * index. For example, protocols a,b with labels A,B map b to B. Null comes back for a null
	 * argument, a missing list, no match, or a label list too short for the index.
	 */
	public String getProtocolLabel(String protocol) {
		String label = null;
		int index = -1;

		String [] protocols = this.getProtocols();
		if((protocol == null) || (protocols == null)) {
			return label;
		}

		int i;
		for(i=0; i<protocols.length; i++) {
			if(protocol.equals(protocols[i])) {
				index = i;
				break;
			}
		}
		if(index != -1) {
			String [] protocolLabels = this.getProtocolLabels();
			if((protocolLabels == null) || (index >= protocolLabels.length)) {
				return label;
			}
			label = protocolLabels[index];
		}

		return label;
	}

	/**
	 * Mirror of getProtocolLabel: the index of the first matching label picks the protocol.
	 */
	public String getProtocol(String protocolLabel) {
		String protocol = null;
		int index = -1;

		String [] protocolLabels = this.getProtocolLabels();
		if((protocolLabel == null) || (protocolLabels == null)) {
			return protocol;
		}

		int i;
		for(i=0; i<protocolLabels.length; i++) {
			if(protocolLabel.equals(protocolLabels[i])) {
				index = i;
				break;
			}
		}
		if(index != -1) {
			String [] protocols = this.getProtocols();
			if((protocols == null) || (index >= protocols.length)) {
				return protocol;
			}
			protocol = protocols[index];
		}

		return protocol;
	}

	public boolean supportsPowerControl() { 
		// An absent field counts as no support.
		boolean rc = false;
		BoolType v = (BoolType)getStruct().get(FIELD_SUPPORTS_PWR_CTRL);
		if(v != null) {
			rc = v.getValue();
		}
		return rc; 
	}
}
