/*
 * Fetches the export configurations from the server and keeps the collection read back from the
 * reply; getExportConfigs returns null until handleXmlResult has run.
 */
package com.calvator.request.nbc.export;

import com.apc.isxc.util.Host;
import com.calvator.model.export.ExportConfig;
import com.calvator.request.nbc.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Collection;

/**
 * xml request class
 */
public class GetExportRequester extends AbstractXmlServerRequester {
	private Collection<ExportConfig> exports;
	
	public GetExportRequester(Host host) {
		super(host, "/nbc/compress/export/get");
	}
	
	public GetExportRequester() {
		super("/nbc/compress/export/get");
	}
	
	public Collection<ExportConfig> getExportConfigs() {
		return exports;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void handleXmlResult(ObjectInputStream input) throws ClassNotFoundException, IOException {
		// The reply is one serialized object cast unchecked to a collection, so element types are
		// not verified at this point.
		exports = (Collection<ExportConfig>) input.readObject();
	}
	
}
