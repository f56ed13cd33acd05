/*
 * Fetches the port-related variables of one enclosure, or of all enclosures when the id is null,
 * and exposes them as typed arrays for a one-column mass-configuration table. The enclosure id
 * from the constructor is the shared state: it becomes the request key, picks the query form in
 * getXMLQuery and filters the ports returned by the *EnclosurePorts methods. The scanning methods
 * read the base class's variable set directly, so they expect a response to be held; addSensorType
 * alone creates the set when it is missing.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.nls.NLS;
import com.calvator.parser.VariableSet;
import com.calvator.parser.variable.NbAlinkInputPort;
import com.calvator.parser.variable.NbAlinkOutputPort;
import com.calvator.parser.variable.NbDINPort;
import com.calvator.parser.variable.NbDINSensorType;
import com.calvator.parser.variable.NbEnclosure;
import com.calvator.parser.variable.NbPort;
import com.calvator.parser.variable.NbRelayOutPort;
import com.calvator.parser.variable.NbRelayOutType;
import com.calvator.parser.variable.NbSensorType;
import com.calvator.parser.variable.NbSoftUpgradeCls;
import com.calvator.parser.variable.NbUnits;
import com.calvator.parser.variable.Variable;

import java.util.ArrayList;

public class PortListRequester extends MassConfigSetRequester {

	/**
	 * Looked up once when the class loads and shared by all instances; its single entry matches
	 * getVisibleColumnCount.
	 */
	private static final String [] columnNames = {NLS.getString("plugin.massconfig.portColumn")};

	/**
	 * Null means every enclosure in getEnclosurePorts and getXMLQuery; the typed port filters keep
	 * only ports whose enclosure id equals it.
	 */
	private String _nbEncId;
	
	public PortListRequester(Host host, String nbEncId) {
		super(host);
		_nbEncId = nbEncId;
		setIgnoreBadClassError(true);
		setRequestKey(_nbEncId);
	}

	public NbSoftUpgradeCls getSoftUpgrade() {
		return getVariable(NbSoftUpgradeCls.class);
	}
	
	public NbDINPort [] getDINPorts() {
		return (NbDINPort [])getVariableArray(NbDINPort.class);
	}

	public NbRelayOutPort [] getRelayOutPorts() {
		return (NbRelayOutPort [])getVariableArray(NbRelayOutPort.class);
	}

	public NbAlinkInputPort [] getAlinkInputPorts() {
		return (NbAlinkInputPort [])getVariableArray(NbAlinkInputPort.class);
	}

	public NbAlinkOutputPort [] getAlinkOutputPorts() {
		return (NbAlinkOutputPort [])getVariableArray(NbAlinkOutputPort.class);
	}
	
	
	/**
	 * Scans the whole set in order and keeps DIN ports of this enclosure; the array is sized to
	 * the matches, so it is empty, not null, when none match.
	 */
	public NbDINPort[] getDINEnclosurePorts(){
		ArrayList list = new ArrayList();
		VariableSet set = getVariableSet();
		for(int i=0; i<set.getVariableSize(); i++) {
			Variable var = set.getVariable(i);
			if (var instanceof NbDINPort){
				NbDINPort port = (NbDINPort) var;
				if (port.getEnclosureId().equals(_nbEncId)){
					list.add(port);
				}
			}
		}
		return (NbDINPort[])list.toArray(new NbDINPort[list.size()]);
	}

	/**
	 * Same scan as getDINEnclosurePorts, limited to NbAlinkInputPort variables.
	 */
	public NbAlinkInputPort[] getAlinkInputEnclosurePorts(){
		ArrayList list = new ArrayList();
		VariableSet set = getVariableSet();
		for(int i=0; i<set.getVariableSize(); i++) {
			Variable var = set.getVariable(i);
			if (var instanceof NbAlinkInputPort){
				NbAlinkInputPort port = (NbAlinkInputPort) var;
				if (port.getEnclosureId().equals(_nbEncId)){
					list.add(port);
				}
			}
		}
		return (NbAlinkInputPort[])list.toArray(new NbAlinkInputPort[list.size()]);
	}

	/**
	 * Same scan, limited to NbAlinkOutputPort variables.
	 */
	public NbAlinkOutputPort[] getAlinkOutputEnclosurePorts(){
		ArrayList list = new ArrayList();
		VariableSet set = getVariableSet();
		for(int i=0; i<set.getVariableSize(); i++) {
			Variable var = set.getVariable(i);
			if (var instanceof NbAlinkOutputPort){
				NbAlinkOutputPort port = (NbAlinkOutputPort) var;
				if (port.getEnclosureId().equals(_nbEncId)){
					list.add(port);
				}
			}
		}
		return (NbAlinkOutputPort[])list.toArray(new NbAlinkOutputPort[list.size()]);
	}

	/**
	 * Matches every NbPort subtype. Example: a set with two ports of enclosure "A" and one of "B"
	 * gives 2 ports for id "A" and all 3 for a null id.
	 */
	public NbPort [] getEnclosurePorts() {
		ArrayList list = new ArrayList();
		VariableSet set = getVariableSet();
		for(int i=0; i<set.getVariableSize(); i++) {
			Variable var = set.getVariable(i);
			if (var instanceof NbPort){
				NbPort port = (NbPort)var;
				// Tested first so equals is never reached with a null id.
				if (_nbEncId == null) {
					list.add(port);
					continue;
				}
				if (port.getEnclosureId().equals(_nbEncId)){
					list.add(port);
				}
			}
		}
		return (NbPort[])list.toArray(new NbPort[list.size()]);
	}
	
	public NbRelayOutPort[] getRelayOutEnclosurePorts() { 
		ArrayList list = new ArrayList();
		VariableSet set = getVariableSet();
		for(int i=0; i<set.getVariableSize(); i++) {
			Variable var = set.getVariable(i);
			if (var instanceof NbRelayOutPort){
				NbRelayOutPort port = (NbRelayOutPort)var;
				if (port.getEnclosureId().equals(_nbEncId)){
					list.add(port);
				}
			}
		}
		return (NbRelayOutPort[])list.toArray(new NbRelayOutPort[list.size()]);
	}
	
	public NbDINSensorType[] getDINSensorTypes() {
		return (NbDINSensorType [])getVariableArray(NbDINSensorType.class);
	}

	public NbRelayOutType[] getRelayOutTypes() {
		return (NbRelayOutType [])getVariableArray(NbRelayOutType.class);
	}

	public NbUnits [] getUnits() {
		return (NbUnits [])getVariableArray(NbUnits.class);
	}
	
	/**
	 * Ignores the enclosure id; stops at the first DIN port and gives false for an empty set.
	 */
	public boolean containsDINPorts() {
		VariableSet set = getVariableSet();
		for(int i=0; i<set.getVariableSize(); i++) {
			if (set.getVariable(i) instanceof NbDINPort) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Untyped list of every NbSensorType in set order, including NbDINSensorType values added
	 * through addDINSensorType.
	 */
	public ArrayList getSensorTypesArray() {
		ArrayList retval = new ArrayList();
		VariableSet set = getVariableSet();
		for(int cnt=0; cnt<set.getVariableSize(); cnt++) {
			Variable var = set.getVariable(cnt);
			if (var instanceof NbSensorType) {
				retval.add(var);
			}
		}
		return retval;
	}
	
	/**
	 * Installs an empty set when none is held, so types can be added before any response arrives.
	 */
	public void addSensorType(NbSensorType sensorType) {
		VariableSet set = getVariableSet();
		if (set == null) {
			set = new VariableSet();
			setVariableSet(set);
		}
		set.add(sensorType);
	}

	public void addDINSensorType(NbDINSensorType sensorType) {
		addSensorType(sensorType);
	}
	
	public NbEnclosure getEnclosure() {
		return getVariable(NbEnclosure.class);		// get the enclosure
	}

	public NbEnclosure[] getEnclosures() {
		return (NbEnclosure[])getVariableArray(NbEnclosure.class);		// get the enclosure(s)
	}
	
	/**
	 * Built in three parts: a type-flag and meta filter with the upgrade and units class queries,
	 * then either a slot-following filter or an id query for the stored id, then the port and type
	 * class queries.
	 */
	protected String getXMLQuery() {
        
        StringBuffer xml = new StringBuffer("<variable-query>" +
											"<result-filter inctypeflags=\"yes\"><incmeta/></result-filter>" +
											"<type-class-query class=\"nbSoftUpgradeCls\"/>" +
											"<type-class-query class=\"nbUnits\"/>");
		// With no id, a filter following the nbEncID slot is added in place of the id query.
		if (_nbEncId == null) xml.append("<result-filter inctypeflags=\"yes\"><incmeta slotid=\"nbEncID\" follow-slot=\"yes\"/><incmeta/></result-filter>");
		else xml.append("<id-query varid=\""+_nbEncId+"\"/>");
		xml.append("<type-class-query class=\"nbRelayOutPort\"/>" +
				"<type-class-query class=\"nbRelayOutType\"/>" +
				"<type-class-query class=\"nbDINPort\"/>" +
				"<type-class-query class=\"nbDINSensorType\"/>" +
				"<type-class-query class=\"nbAlinkOutputPort\"/>" + 
				"<type-class-query class=\"nbAlinkInputPort\"/>" + 
				"</variable-query>");
		
		return xml.toString();
    }  
 
	public Class getColumnClass(int column) {
		return MassConfigSetRequester.CenteredString.class;
	}
 
	/**
	 * The column index is ignored; e.g. five ports from getEnclosurePorts give "5", and a failed
	 * request gives empty text.
	 */
	public Object getColumnValue(int column, boolean success) {
		if(!success)
			return "";
		
		NbPort[] ports;
		
		ports = this.getEnclosurePorts();

		if (ports == null)
			return "";
		return Integer.toString(ports.length);
	}
	
	public String[] getMassConfigColumnNames() {
		return columnNames;
	}
	
	public int getVisibleColumnCount() {
		return 1;	
	}
  
	/**
	 * Selectable by default; only an enclosure whose isRemote is true blocks the row, and
	 * getRowUnallowedReason gives the localized reason for that case.
	 */
	public boolean isRowSelectable() {
		boolean canSelect = true;
		NbEnclosure nbEnc = getVariableSet().getVariable(NbEnclosure.class);
		if (nbEnc != null)
			canSelect = !nbEnc.isRemote();
		return canSelect;
	}
	
	public String getRowUnallowedReason() {
		return NLS.getString("plugin.massconfig.port.remote");
	}
}
