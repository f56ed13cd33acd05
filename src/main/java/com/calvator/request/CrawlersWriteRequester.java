/*
 * Builds a mass-configuration write for crawler objects and their enclosure slots, and reports a
 * general-error write result as a crawler-limit error. isSuccess must run before getHttpError,
 * because only isSuccess sets the flag that getHttpError reads.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.net.url.HttpError;
import com.calvator.nls.UnresolvedMemo;
import com.calvator.parser.VariableWriteResult;
import com.calvator.parser.VariableWriteResults;
import com.calvator.parser.datatype.BoolType;
import com.calvator.parser.variable.NbCrawledObject;
import com.calvator.parser.variable.NbEnclosure;

public class CrawlersWriteRequester extends MassConfigWriteRequester {

	/**
	 * Set by isSuccess when a write result reports the general error and never cleared afterwards,
	 * so later getHttpError calls keep returning the over-limit error.
	 */
	private boolean _isLimitReached;

	public CrawlersWriteRequester(Host host) {
		super(host);
	}

	/**
	 * isAdd chooses between queuing the crawler as a new object and updating an existing one.
	 */
	public CrawlersWriteRequester(Host host, NbCrawledObject crawler, boolean isAdd) {
		super(host);
		if (isAdd) {
			getVariableWrite().add(crawler);
		} else {
			getVariableWrite().update(crawler);
		}
	}

	public void setEnclosureLabel(NbEnclosure enc) {
		if (enc != null) {
			getVariableWrite().add(enc, "nbLabel");
		}
	}

	public void setEnclosureUnplugSeverity(NbEnclosure enc) {
		if (enc != null) {
			getVariableWrite().add(enc, "nbEncUnplugSev");
		}
	}
	
	public void setScanNow(NbCrawledObject crawler, boolean scanNow) {
		if (crawler != null) {
			getVariableWrite().add(crawler, "nbSNMPScanNow", BoolType.valueOf(scanNow));
		}
	}
	
	/**
	 * Results are scanned only when the base check fails. The first general-error result sets the
	 * limit flag, clears the stored results and reports failure.
	 */
	public boolean isSuccess() {
		boolean rc = super.isSuccess();
		
		if (!rc) {
			VariableWriteResults results = getVariableWriteResults();
			if (results != null) {
				for (int i = 0; i < results.size(); i++) {
					VariableWriteResult result = results.get(i);
					// 8: the crawler limit has been reached
					if (VariableWriteResult.GENERAL_ERROR == result.getResult()) {
						_isLimitReached = true;
						clearResults();
						return false;
					}
				}
			}
		}
		
		return rc;
	}
	
	public HttpError getHttpError() {
		if (_isLimitReached) {
			return new HttpError(new UnresolvedMemo("request.crawlers.overLimit"));
		} else {
			return super.getHttpError();
		}
	}

	public MassConfigWriteRequester cloneRequester(Host host) {
		return null;
	}

}
