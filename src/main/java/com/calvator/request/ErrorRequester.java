package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.parser.variable.NbErrorCondSettings;

import java.util.List;

/**
 * ErrorRequester loads the NbErrorCondSettings variable and any NbErrorConds.
 * Optionally it also loads the NbErrorTypes that describe the user friendly
 * information about the error conditions.
 */
public class ErrorRequester extends SensorListRequester
{
	/**
	 * Indicates whether all the referenced types are requested
	 */
	private boolean			_errorTypes;
	/*
	 * Specifies the start of resolved errors to retrieve
	 */
	private long			_resolveTime;
	
	/**
	 * Constructor.
	 * @param host to send the request to.
	 */
	public ErrorRequester(Host host)
	{
		super(host);
	}

	/**
	 * Sets how far back resolved errors are retrieved.
	 * @param secs history to retrieve
	 */
	public void setResolveTimeHistory(int secs)
	{
		if(secs > 0){
			// Negative or zero history leaves _resolveTime at 0, which turns off the
			// resolved-error query. For example, 3600 secs gives now minus 3,600,000 ms; the long
			// literal keeps secs * 1000 from overflowing int.
			_resolveTime = System.currentTimeMillis() - (secs * 1000L);
		}else{
			_resolveTime = 0;
		}
	}
	
	/**
	 * Does the user want the error type as well.
	 * @param errs user wants to know the error type.
	 */
	public void setRequestErrorTypes(boolean errs)
	{
		_errorTypes = errs;
	}
	
	/**
	 * Overriding SensorListRequester: Returns the XML request
	 * @return XML fragment for requesting.
	 */
	protected String getXMLQuery()
	{
		// The query lists the error-type class first, then one or two error condition queries per
		// enclosure, then the enclosures and locale settings.
		StringBuffer buf = new StringBuffer(1024);
		buf.append("<variable-query incguid=\"yes\">");

		// Filter
		// 		Want encid, portid and sensorid included in the results
		//		and followed.
		buf.append("<result-filter>");				
		buf.append("<incmeta slotid=\"nbEncID\" follow-slot=\"yes\"/>");
		buf.append("<incmeta slotid=\"nbPortID\" follow-slot=\"yes\"/>");
		buf.append("<incmeta slotid=\"nbSensorID\" follow-slot=\"yes\"/>");
		// A bare incmeta asks for all remaining metadata as well as the three followed slots.
		buf.append("<incmeta/>");		
		buf.append("</result-filter>");

		if(_errorTypes){
			buf.append("<type-class-query class=\"nbErrorType\"/>");
		}
		// Add each enclosure desired
		List encIdList = getEnclosureList();
		// A null enclosure list means no enclosure filter, so one unfiltered set of error
		// condition queries is sent.
		if (encIdList == null) {
			appendErrorCond(buf, null);
		} else {
			for (int i = 0; i < encIdList.size(); i++) {
				appendErrorCond(buf, (String)encIdList.get(i));
			}
		}
		buf.append("<type-class-query class=\"nbEnclosure\"/>");
		buf.append("<type-class-query class=\"nbLocaleSettings\"/>");
		buf.append("</variable-query>");
		return buf.toString();
	}
	
	/**
	 * Appends the unresolved-error query for one enclosure, or for all when encId is null. It also
	 * appends the recently resolved query when a history is set.
	 */
	private void appendErrorCond(StringBuffer buf, String encId)
	{
		buf.append("<type-class-query class=\"nbErrorCond\">");
		if (encId != null) {
			buf.append("<metadata slotid=\"");
			buf.append("nbEncID");
			buf.append("\"><varid-val>");
			// encId is inserted as is, without XML escaping.
			buf.append(encId);
			buf.append("</varid-val></metadata>");
		}
		buf.append("<metadata slotid=\"nbErrorResolved\"><bool-val val=\"false\"/></metadata>");
		buf.append("</type-class-query>");
		if(_resolveTime > 0){
			// Request recently resolved errors too
			buf.append("<type-class-query class=\"nbErrorCond\">");
			if (encId != null) {
				buf.append("<metadata slotid=\"");
				buf.append("nbEncID");
				buf.append("\"><varid-val>");
				buf.append(encId);
				buf.append("</varid-val></metadata>");
			}
			// Resolved errors
			buf.append("<metadata slotid=\"nbErrorResolved\"><bool-val val=\"true\"/></metadata>");
			// Resolved at or after _resolveTime
			buf.append("<struct-match fieldid=\"resolvetime\" value=\"");
			// _resolveTime is in epoch milliseconds, because it comes from
			// System.currentTimeMillis.
			buf.append(_resolveTime);
			buf.append("\" op=\"ge\"/>");
			buf.append("</type-class-query>");
		}
		// This settings query is repeated once per enclosure in the list.
		buf.append("<type-class-query class=\"nbErrorCondSettings\"/>");
	}
	
	/**
	 * Helper function to get the error configuration.
	 * @return NbErrorCondSettings object recieved from variable query.
	 */
	public NbErrorCondSettings getErrorCondSettings()
	{
		// Returns whatever getVariable yields for the class; it is cast without a null check.
		return getVariable(NbErrorCondSettings.class);
	}
}
