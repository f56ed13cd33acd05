/*
 * Sends a create-report request: the constructor fixes the endpoint path and keeps the report
 * entry, and the hints override serializes that entry with objectToXml into a single report
 * parameter.
 */
package com.calvator.request.nbc.report;

import com.calvator.model.report.ReportEntry;
import com.calvator.net.url.HttpHints;
import com.calvator.request.nbc.AbstractXmlServerRequester;

import java.io.IOException;

public class CreateReportRequester extends AbstractXmlServerRequester {

	private ReportEntry _entry;

	public CreateReportRequester(ReportEntry entry) {
		super("/nbc/compress/report/create");
		_entry = entry;
	}

	@Override
	protected HttpHints decorateHttpHints(HttpHints hints) throws IOException {
		hints = super.decorateHttpHints(hints);
		hints.addParameter("report", objectToXml(_entry));

		return hints;
	}
}
