package com.calvator.plugins.av;

import com.apc.isxc.util.Host;
import com.calvator.parser.variable.sensor.NbSensor;
import com.calvator.request.VariableSetRequester;

import java.util.ArrayList;
import java.util.List;

/**
 * Variable set requester which gets graph sensor info for a list of enclosures.
 */

class GraphSensorRequester extends VariableSetRequester
{
	/** List of enclosure IDs to query for. */
	private List _encs;
	
	//========================
	// CONSTRUCTORS
	//========================
	
	/**
	 * Creates a requester for a single enclosure.
	 * 
	 * @param  host The host to use.
	 * @param  encId The enclosure ID to query for.
	 */
	
	public GraphSensorRequester(Host host, String encId) {
		// Delegates so the list is created and the bad-class error is ignored before the ID is
		// added.
		this(host);
		
		_encs.add(encId);
	}
	
	/**
	 * Creates a requester with no enclosures.
	 * 
	 * @param  host The host to use.
	 */
	
	public GraphSensorRequester(Host host) {
		super(host);
		
		// Missing sensor classes on the host are tolerated rather than failing the whole query.
		setIgnoreBadClassError(true);
		_encs = new ArrayList();
	}
	
	//========================
	// PUBLIC METHODS
	//========================
	
	/**
	 * Adds an enclosure to the query.
	 * 
	 * @param  encId The enclosure ID to add.
	 */
	
	public void addEnclosure(String encId) {
		_encs.add(encId);
	}
	
	//========================
	// PROTECTED INHERITED METHODS
	//========================
	
	/**
	 * Executes the request.
	 */
	
	public void run() {
		super.run();
	
		if (isSuccess()) {
			// Display labels are set only on a successful run, over the variable set just fetched.
			NbSensor.setDisplayLabel(getVariableSet());
		}
	}	
	
	/**
	 * Returns the XML query to be sent to the host.
	 * 
	 * @return the query to be sent to the host.
	 */
	
	protected String getXMLQuery() {
		StringBuffer buf = new StringBuffer(256);
	
		buf.append("<variable-query>");
		// This first filter, without values, applies to the sensor queries that follow; the later
		// filter switches to sensor set metadata for the queries after it.
		buf.append("<result-filter incvalue=\"no\">"); 
		// nbPortID follows the slot, so the port's metadata is returned along with each sensor.
		buf.append("<incmeta slotid=\"nbPortID\" follow-slot=\"yes\"/>");
		buf.append("<incmeta slotid=\"nbHistoryTime\"/>");
		buf.append("<incmeta slotid=\"nbMaxHistoryTime\"/>");
		buf.append("<incmeta slotid=\"nbLabel\"/>"); 
		buf.append("<incmeta slotid=\"nbEncMenuIcons\"/>");
		buf.append("</result-filter>");
		
		// Now loop, getting state/num sensors
		for (int i = 0; i < _encs.size(); i++) {
			String encId = (String)_encs.get(i);
			
			//
			//  Number sensors.
			//
			buf.append("<type-class-query class=\"nbNumSensor\">");
			buf.append("<metadata slotid=\"nbEncID\">");							
			// The ID is inserted without XML escaping, so it must not contain markup characters.
			buf.append("<varid-val>" + encId + "</varid-val>");
			buf.append("</metadata>");
			buf.append("</type-class-query>");

			//
			//  State sensors.
			//
			buf.append("<type-class-query class=\"nbStateSensor\">");
			buf.append("<metadata slotid=\"nbEncID\">");							
			buf.append("<varid-val>" + encId + "</varid-val>");
			buf.append("</metadata>");									
			buf.append("</type-class-query>");
		}	
		
		buf.append("<result-filter>");
		buf.append("<incmeta slotid=\"nbLabel\"/>");
		buf.append("<incmeta slotid=\"nbSortPrio\"/>");
		buf.append("</result-filter>");		
		
		// Now loop and get sensor sets
		for (int i = 0; i < _encs.size(); i++) {
			String encId = (String)_encs.get(i);
			
			buf.append("<type-class-query class=\"nbSensorSet\">");
			buf.append("<metadata slotid=\"nbEncID\">");							
			buf.append("<varid-val>" + encId + "</varid-val>");
			buf.append("</metadata>");			
			buf.append("</type-class-query>");
		}	

		buf.append("</variable-query>");

		return buf.toString();
	}
}
