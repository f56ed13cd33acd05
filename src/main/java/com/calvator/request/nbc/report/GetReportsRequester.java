/*
 * Requests saved reports from the server, optionally narrowed by user, device group and a
 * user-default flag. The constructors only store these filters. The hints override turns the
 * non-null ones into parameters, and the result override stores the object read from the stream.
 * getReports returns null until that has happened.
 */
package com.calvator.request.nbc.report;

import com.calvator.model.report.ReportEntry;
import com.calvator.net.url.HttpHints;
import com.calvator.request.nbc.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Collection;

public class GetReportsRequester extends AbstractXmlServerRequester {
    private Collection<ReportEntry> _savedReports;
    private String _deviceGroupId;
    private String _userId;
    private boolean _userDefault;

    public GetReportsRequester() {
        // A null user id means no userId parameter is sent.
        this(null);
    }

    public GetReportsRequester(String userId) {
        super("/nbc/compress/report/get");
        _userId = userId;
    }

    public GetReportsRequester(String userId, String deviceGroupId, boolean userDefault) {
        super("/nbc/compress/report/get");
        _userDefault = userDefault;
        _userId = userId;
        _deviceGroupId = deviceGroupId;
    }

    public Collection<ReportEntry> getReports() {
        return _savedReports;
    }

    public boolean isUserDefault() {
        return _userDefault;
    }

    @Override
    protected HttpHints decorateHttpHints(HttpHints hints) throws IOException {
        hints = super.decorateHttpHints(hints);

        if (_userId != null) {
            hints.addParameter("userId", _userId);
        }

        if (_deviceGroupId != null) {
            hints.addParameter("nbDeviceGroupID", _deviceGroupId);
        }

        // The flag is sent only when true, as the string "true"; false adds nothing rather than
        // userDefault=false.
        if (_userDefault) {
            hints.addParameter("userDefault", String.valueOf(true));
        }

        return hints;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void handleXmlResult(ObjectInputStream input) throws ClassNotFoundException, IOException {
        // The cast is unchecked, so a reply that is not a Collection throws ClassCastException
        // here, while wrong element types surface only when the entries are used.
        _savedReports = (Collection<ReportEntry>) input.readObject();
    }
}
