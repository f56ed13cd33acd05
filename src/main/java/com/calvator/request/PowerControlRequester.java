/*
 * Queries the host for power-control product configs, enclosures, sensor groups, relay output
 * variables and the product list, then sorts the returned variable set into typed results. The
 * constructor ignores both bad-class and bad-variable errors. getSensors, getGroups and getPorts
 * return null when no set is held and an empty array when the set has no match, while supportsV3
 * and getNbLocaleSettings expect a set to be present.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.parser.VariableSet;
import com.calvator.parser.variable.NbLocaleSettings;
import com.calvator.parser.variable.NbPowerCtlEnclosure;
import com.calvator.parser.variable.NbPowerCtlProductConfig;
import com.calvator.parser.variable.NbPowerCtlProducts;
import com.calvator.parser.variable.NbRelayOutPort;
import com.calvator.parser.variable.NbRelayOutType;
import com.calvator.parser.variable.NbSNMPSettings;
import com.calvator.parser.variable.NbSensorSet_Group;
import com.calvator.parser.variable.Variable;
import com.calvator.parser.variable.sensor.NbSensor;

import java.util.ArrayList;

public class PowerControlRequester extends VariableSetRequester {

	public PowerControlRequester(Host host) {
		super(host);
		setIgnoreBadClassError(true);
		setIgnoreBadVariableError(true);
	}

	public NbPowerCtlEnclosure [] getEnclosures() {
		return (NbPowerCtlEnclosure [])getVariableArray(NbPowerCtlEnclosure.class);
	}

	/**
	 * List capacity is the set size, the upper bound on matches; the returned array is sized
	 * exactly to the matches.
	 */
	public NbSensor [] getSensors() {
		VariableSet set = getVariableSet();
		if(null != set){
			ArrayList list = new ArrayList(set.getVariableSize());
			for(int i=0; i<set.getVariableSize(); i++) {
				Variable var = set.getVariable(i);
				if(var instanceof NbSensor){
					list.add(var);
				}
			}
			return (NbSensor [])list.toArray(new NbSensor [list.size()]);		
		}
		return null;
	}
	
	public NbSensorSet_Group [] getGroups() {
		VariableSet set = getVariableSet();
		if(null != set){
			ArrayList list = new ArrayList(set.getVariableSize());
			for(int i=0; i<set.getVariableSize(); i++) {
				Variable var = set.getVariable(i);
				if(var instanceof NbSensorSet_Group){
					list.add(var);
				}
			}
			return (NbSensorSet_Group [])list.toArray(new NbSensorSet_Group [list.size()]);		
		}
		return null;
	}
	
	public NbRelayOutType [] getRelayOutTypes() {
		return (NbRelayOutType [])getVariableArray(NbRelayOutType.class);
	}

	public NbRelayOutPort [] getPorts() {
		VariableSet set = getVariableSet();
		if(null != set){
			ArrayList list = new ArrayList(set.getVariableSize());
			for(int i=0; i<set.getVariableSize(); i++) {
				Variable var = set.getVariable(i);
				if(var instanceof NbRelayOutPort){
					list.add(var);
				}
			}
			return (NbRelayOutPort [])list.toArray(new NbRelayOutPort [list.size()]);		
		}
		return null;
	}
	/**
	 * False unless an NbSNMPSettings variable is present and reports V3 support.
	 */
	public boolean supportsV3(){
		boolean rc = false;
		NbSNMPSettings settings = getVariableSet().getVariable(NbSNMPSettings.class);
		if(null != settings){
			rc = settings.supportsV3();
		}
		return rc;
	}
	
	/**
	 * Looked up by variable id, not by class; the instanceof test also rejects a null lookup, so a
	 * missing or differently typed variable yields null.
	 */
	public NbPowerCtlProductConfig getDefaultController(){
		VariableSet set = getVariableSet();
		if(null != set){
			Variable v = set.getVariable("nbPowerCtlProdCfg_Default");//Get the Default Controller
			if(null != v && v instanceof NbPowerCtlProductConfig){
				return (NbPowerCtlProductConfig)v;
			}
		}
		return null;
	}
	
	public NbPowerCtlProducts getProductList(){
		return getVariable(NbPowerCtlProducts.class);
	}	
	
	/**
	 * First NbLocaleSettings in set order, or null when the set holds none.
	 */
	public NbLocaleSettings getNbLocaleSettings() {
		NbLocaleSettings locale = null;
		int i;
		VariableSet varset = getVariableSet();
		for (i=0;i<varset.getVariableSize();i++) {
			Variable var =  varset.getVariable(i);
			if (var instanceof NbLocaleSettings){
				locale = (NbLocaleSettings)var;
				break;
			} 
		}
		return locale;
	}
	
	/**
	 * The first filter, with GUIDs and meta, precedes the class queries; the second, with values,
	 * precedes the id query for the product list.
	 */
	protected String getXMLQuery() {
		String query_string = 
		"<variable-query>"+
			"<result-filter incguid=\"yes\">" +
				"<incmeta/>"+
			"</result-filter>" +
			"<type-class-query class=\"nbPowerCtlProductConfig\"/>" +
			"<type-class-query class=\"nbPowerCtlEnclosure\"/>"+
			"<type-class-query class=\"nbSensorSet_Group\"/>"+
			"<type-class-query class=\"nbRelayOutSwitch\"/>"+
			"<type-class-query class=\"nbRelayOutButton\"/>"+
			"<type-class-query class=\"nbRelayOutPort\"/>"+
			"<type-class-query class=\"nbRelayOutType\"/>"+
			"<result-filter incvalue=\"yes\"/>"+
			"<id-query varid=\"nbPowerCtlProductList\"/>";
		query_string += "</variable-query>";
		return query_string;
	}
}
