/*
 * Asks the server's time endpoint for time zone and locale data and keeps the decoded answer for
 * later reads. handleXmlResult reads three serialized objects in a fixed order: the array of zone
 * IDs, the current TimeZone, then the LocaleSettings. Every getter returns null until a result has
 * been handled. getAvailableLocales and getCurrentLocale dereference the locale settings, so
 * calling them first throws NullPointerException.
 */
package com.calvator.request.nbc.time;

import com.apc.isxc.util.Host;
import com.apc.varlib.model.bwconfig.LocaleSettings;
import com.calvator.request.nbc.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.TimeZone;

public class GetTimeZoneRequester extends AbstractXmlServerRequester {
    private String[] _tzones;
    private TimeZone _tzone;
    private LocaleSettings _localeSettings;

    public GetTimeZoneRequester(Host host) {
        super(host, "/nbc/compress/time/gettimezone");
    }

    public String[] getAvailTimeZones() {
        return _tzones;
    }

    public TimeZone getCurrentTimeZone() {
        return _tzone;
    }

    protected void handleXmlResult(ObjectInputStream input) throws
        ClassNotFoundException, IOException {
        // The read order has to match the order the server writes in, or the casts fail with
        // ClassCastException.
        _tzones = (String[])input.readObject();
        _tzone = (TimeZone)input.readObject();
        _localeSettings = (LocaleSettings)input.readObject();
    }

    public ArrayList<String> getAvailableLocales() {
        ArrayList<String> availableLocales = new ArrayList<String>();
        // Collects only the value of each language selection, in list order. An empty selection
        // list gives an empty result.
        for (int i = 0; i < _localeSettings.getLanguageSelections().size(); i++) {
            availableLocales.add((_localeSettings
                                  .getLanguageSelections().get(i))
                                 .getValue());
        }
        return availableLocales;
    }

    public String getCurrentLocale() {
        return _localeSettings.getLanguage();
    }
    
    public LocaleSettings getLocaleSettings(){
        return _localeSettings;
    }
}
