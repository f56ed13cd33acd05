/*
 * Builds a delete request for reports, sending each given id as its own parameter named by its
 * array position.
 */
package com.calvator.request.nbc.report;

import com.calvator.net.url.HttpHints;
import com.calvator.request.nbc.AbstractXmlServerRequester;

import java.io.IOException;

public class DeleteReportRequester extends AbstractXmlServerRequester {

	private String[] _ids;

	public DeleteReportRequester(String[] ids) {
		super("/nbc/compress/report/delete");
		_ids = ids;
	}

	@Override
	protected HttpHints decorateHttpHints(HttpHints hints) throws IOException {
		hints = super.decorateHttpHints(hints);

		// Just add all ids 1 by 1
		for (int i = 0; i < _ids.length; i++) {
			// Names run id_0, id_1 and so on, so ids {"a","b"} give id_0=a and id_1=b; an empty
			// array adds no id parameters.
			hints.addParameter(new String("id_" + i), _ids[i]);
		}
		return hints;
	}
}
