package com.calvator.request.nbc.export;

import com.apc.isxc.util.Host;
import com.calvator.model.export.ExportConfig;
import com.calvator.net.url.HttpHints;
import com.calvator.request.nbc.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * Saves an export target with its remote resource on the server; the server answers with the
 * export as saved, with its ids.
 */
public class SaveExportRequester extends AbstractXmlServerRequester {
	private ExportConfig export;

	public SaveExportRequester(Host host, ExportConfig export) {
		super(host, "/nbc/compress/export/save");
		this.export = export;
	}

	public ExportConfig getExportConfig() {
		return export;
	}

	@Override
	protected HttpHints decorateHttpHints(HttpHints hints) throws IOException {
		hints = super.decorateHttpHints(hints);
		// The whole export goes to the server as XML in one parameter.
		hints.addParameter("export", objectToXml(export));
		return hints;
	}

	@Override
	protected void handleXmlResult(ObjectInputStream input) throws ClassNotFoundException, IOException {
		// The reply replaces the field, so getExportConfig returns the argument before the save
		// and the server's copy, with its ids, afterwards.
		export = (ExportConfig) input.readObject();
	}
}
