package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.parser.variable.NbPeriodicReportPostOnly;

/**
 * Reads the post-only reporting configurations of a unit (the reports it posts to a central
 * server), with their status slots.
 */
public class PostOnlyConfigRequester extends VariableSetRequester {

	public PostOnlyConfigRequester(Host host) {
		super(host);
		// Units without post-only reporting still answer.
		setIgnoreBadClassError(true);
	}

	/**
	 * @return the configurations; empty if the unit has none.
	 */
	public NbPeriodicReportPostOnly[] getConfig() {
		return (NbPeriodicReportPostOnly[])getVariableArray(NbPeriodicReportPostOnly.class);
	}

	protected String getXMLQuery() {
		// Each configuration comes back with its guid. PostOnlyConfigWriteRequester passes what
		// this reads to delete when it turns reporting off.
		return "<variable-query>" +
			"<result-filter incguid=\"yes\"><incmeta/></result-filter>" +
			"<type-class-query class=\"nbPeriodicReportPostOnly\"/>" +
			"</variable-query>";
	}
}
