/*
 * Reads alert actions, cameras and both periodic report kinds from the host in one query,
 * returning each kind as a typed array from the base class's variable set; the constructor ignores
 * bad-class errors.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.parser.variable.NbAlertAction;
import com.calvator.parser.variable.NbCamera;
import com.calvator.parser.variable.NbPeriodicReportHTTP;
import com.calvator.parser.variable.NbPeriodicReportPostOnly;

public class PostToNBCRequester extends VariableSetRequester {

	public PostToNBCRequester(Host host) {
		super(host);
		setIgnoreBadClassError(true);
	}

	public NbAlertAction [] getAlertActions() {
		return (NbAlertAction [])getVariableArray(NbAlertAction.class);
	}
	
	public NbCamera[] getCameras(){
		return (NbCamera [])getVariableArray(NbCamera.class);
	}
	
	public NbPeriodicReportHTTP[] getPeriodicReports(){
		return (NbPeriodicReportHTTP [])getVariableArray(NbPeriodicReportHTTP.class);
	}
   
	public NbPeriodicReportPostOnly[] getPostOnlyReports(){
		return (NbPeriodicReportPostOnly [])getVariableArray(NbPeriodicReportPostOnly.class);
	}
	
	/**
	 * A single result filter, asking for GUIDs and the meta of four camera slots, precedes all
	 * four class queries.
	 */
	protected String getXMLQuery() {
		return "<variable-query>" + 
			   "<result-filter incguid=\"yes\">" +
			   "<incmeta slotid=\"nbCameraModes\"/>" + 
			   "<incmeta slotid=\"nbCameraModeLabels\"/>" + 
			   "<incmeta slotid=\"nbCameraModeRes\"/>" + 
			   "<incmeta slotid=\"nbSurveilCfg\"/></result-filter>" + 
			   "<type-class-query class=\"nbAlertAction\"/>" + 
			   "<type-class-query class=\"nbCamera\"/>" + 
			   "<type-class-query class=\"nbPeriodicReportHTTP\"/>" +
			   "<type-class-query class=\"nbPeriodicReportPostOnly\"/>" +
			   "</variable-query>";
	}
}
