/*
 * Expands ${...} macros in a caller-supplied pattern into text built from a date, an optional
 * Host, a label and a numeric index. It also offers grouped macro lists with localized group
 * titles and NLS keys that describe each macro. Each static factory picks which macro groups an
 * instance offers. The setters are meant to be called before format, whose public overload scans
 * the pattern for each ${...} token and passes it to a private overload that maps one token to its
 * value. Tokens with no branch in that private overload are returned unchanged.
 */
package com.calvator.util;

import com.apc.isxc.util.Host;
import com.calvator.nls.NLS;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Class used to create formatting macros for UI data display. The NBFormat has macros
 * for:
 * the current date and time,
 * appliance properties (e.g. hostname, ip, etc.)
 * location properties (e.g. address, GPS coordinates, etc.)
 * alert properties (e.g. alert time, status, etc.)
 *
 * Macros can be used in strings for export filenames, directories, alert messages, etc.
 * Macros are patterns enclosed by ${} characters. Specifying a macro preference string
 * as the file name for export tasks will results in a file name based on the current data
 * being created. E.g. "events${DATE}" would be formatted as "events2000-07-24"
 */
public class NBFormat {
    /**
     * Date and time tokens; the private format overload expands each of them against one shared
     * Date.
     */
    public static final String DATE = "${DATE}";
    public static final String DAY = "${DAY}";
    public static final String HOSTNAME = "${HOSTNAME}";
    public static final String HOUR = "${HOUR}";
    public static final String IP = "${IP}";
    public static final String MIN = "${MIN}";
    public static final String MONTH = "${MONTH}";
    public static final String MSEC = "${MSEC}";
    public static final String SEC = "${SEC}";
    public static final String TIME = "${TIME}";
    public static final String TIMESTAMP = "${TIMESTAMP}";
    public static final String YEAR = "${YEAR}";

    /**
     * These appear only in the filename and directory lists; INDEX and LABEL take their NLS keys
     * from the caller instead of the "nbFormat." prefix.
     */
    public static final String HOME = "${HOME}";
    public static final String INDEX = "${INDEX}";
    public static final String LABEL = "${LABEL}";

    /**
     * Listed in APPLIANCE_MACROS, but the private format overload has no branch for these, so they
     * pass through format as written.
     */
    public static final String MODEL = "${MODEL}";
    public static final String SERIAL = "${SERIAL}";
    public static final String VER = "${VER}";

    /**
     * Location tokens; format has no branch for any of them, so "${CITY}" stays "${CITY}" in the
     * output.
     */
    public static final String ADDRESS1 = "${ADDRESS1}";
    public static final String ADDRESS2 = "${ADDRESS2}";
    public static final String BLDG = "${BLDG}";
    public static final String CITY = "${CITY}";
    public static final String COMPANY = "${COMPANY}";
    public static final String CONTACT = "${CONTACT}";
    public static final String COUNTRY = "${COUNTRY}";
    public static final String ENCLOSURE = "${ENCLOSURE}";
    public static final String ENCRELLOC = "${ENCRELLOC}";
    public static final String FLOOR = "${FLOOR}";
    public static final String GPSLOC = "${GPSLOC}";
    public static final String HEIGHT = "${HEIGHT}";
    public static final String LATITUDE = "${LATITUDE}";
    public static final String LOCATION = "${LOCATION}";
    public static final String LONGITUDE = "${LONGITUDE}";
    public static final String NOTES = "${NOTES}";
    public static final String ROOM = "${ROOM}";
    public static final String ROOMCOL = "${ROOMCOL}";
    public static final String ROOMROW = "${ROOMROW}";
    public static final String SITE = "${SITE}";
    public static final String SLOT = "${SLOT}";
    public static final String STATE = "${STATE}";

    /**
     * Alert tokens; like the location tokens, format returns them unchanged.
     */
    public static final String ALERT_LEVEL = "${ALERT_LEVEL}";
    public static final String ALERT_PROFILE = "${ALERT_PROFILE}";
    public static final String ALERTPOD = "${ALERTPOD}";
    public static final String ALERTPODSERIAL = "${ALERTPODSERIAL}";
    public static final String ALERTPORT = "${ALERTPORT}";
    public static final String ALERTSEV = "${ALERTSEV}";
    public static final String ALERTTIME = "${ALERTTIME}";
    public static final String ALERTTYPE = "${ALERTTYPE}";
    public static final String CURRENT_ALERT_NUM = "${CURRENT_ALERT_NUM}";
    public static final String EVENTID = "${EVENTID}";
    public static final String ISACTIVE = "${ISACTIVE?yes?no}";
    public static final String RESOLVE_TIME = "${RESOLVE_TIME}";
    public static final String RESOLVECOMMENT = "${RESOLVECOMMENT}";
    public static final String RESOLVEUSERID = "${RESOLVEUSERID}";
    public static final String SENSORGUID = "${SENSORGUID}";
    public static final String SENSORLUID = "${SENSORLUID}";
    public static final String SENSORNAME = "${SENSORNAME}";
    public static final String SENSORTYPE = "${SENSORTYPE}";
    public static final String SENSORVAL = "${SENSORVAL}";
    public static final String START_TIME = "${START_TIME}";
    public static final String USERDESC = "${USERDESC}";
    public static final String USERURL = "${USERURL}";

    /**
     * Each array below is one group offered by getMacros; its group title sits at the same
     * position in the titles array.
     */
    private static final String[] APPLIANCE_MACROS = {
        HOSTNAME, HOUR, IP, DATE, DAY, MIN, MODEL, MONTH, SEC, SERIAL, TIME, TIMESTAMP, YEAR, VER
    };
    private static final String[] LOCATION_MACROS = {
        ADDRESS1, ADDRESS2, BLDG, CITY, COMPANY, CONTACT, COUNTRY, ENCLOSURE, ENCRELLOC, FLOOR, GPSLOC,
        HEIGHT, LATITUDE, LOCATION, LONGITUDE, NOTES, ROOM, ROOMCOL, ROOMROW, SITE, SLOT, STATE
    };
    private static final String[] ALERT_MACROS = {
        ALERT_LEVEL, ALERT_PROFILE, ALERTPOD, ALERTPODSERIAL, ALERTPORT, ALERTSEV, ALERTTIME, ALERTTYPE,
        CURRENT_ALERT_NUM, EVENTID, ISACTIVE, SENSORGUID, SENSORLUID, SENSORNAME, SENSORTYPE, SENSORVAL,
        START_TIME, RESOLVE_TIME, RESOLVECOMMENT, RESOLVEUSERID, USERDESC, USERURL
    };
    /**
     * Same as ALERT_MACROS except that USERURL is left out.
     */
    private static final String[] ALERT_MACROS_URL = {
        ALERT_LEVEL, ALERT_PROFILE, ALERTPOD, ALERTPODSERIAL, ALERTPORT, ALERTSEV, ALERTTIME, ALERTTYPE,
        CURRENT_ALERT_NUM, EVENTID, ISACTIVE, SENSORGUID, SENSORLUID, SENSORNAME, SENSORTYPE, SENSORVAL,
        START_TIME, RESOLVE_TIME, RESOLVECOMMENT, RESOLVEUSERID, USERDESC
    };
    /**
     * Same as ALERT_MACROS except that USERDESC is left out.
     */
    private static final String[] ALERT_MACROS_DESC = {
        ALERT_LEVEL, ALERT_PROFILE, ALERTPOD, ALERTPODSERIAL, ALERTPORT, ALERTSEV, ALERTTIME, ALERTTYPE,
        CURRENT_ALERT_NUM, EVENTID, ISACTIVE, SENSORGUID, SENSORLUID, SENSORNAME, SENSORTYPE, SENSORVAL,
        START_TIME, RESOLVE_TIME, RESOLVECOMMENT, RESOLVEUSERID, USERURL
    };
    /**
     * The directory list differs only in lacking INDEX, which is why createDirectoryFormat passes
     * a null index key.
     */
    private static final String[] FILENAME_MACROS = {
        DATE, DAY, HOME, HOSTNAME, HOUR, INDEX, IP, LABEL, MIN, MONTH, MSEC, SEC, TIME, TIMESTAMP, YEAR
    };
    private static final String[] DIRECTORY_MACROS = {
        DATE, DAY, HOME, HOSTNAME, HOUR, IP, LABEL, MIN, MONTH, MSEC, SEC, TIME, TIMESTAMP, YEAR
    };

    /**
     * Sample output for 24 July 2000, 09:05:03.042: DATE "2000-07-24", TIME "09-05-03", MSEC
     * "042"; every field is zero-padded to its pattern width.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    private static final SimpleDateFormat DAY_FORMAT = new SimpleDateFormat("dd");
    private static final SimpleDateFormat HOUR_FORMAT = new SimpleDateFormat("HH");
    private static final SimpleDateFormat MIN_FORMAT = new SimpleDateFormat("mm");
    private static final SimpleDateFormat MSEC_FORMAT = new SimpleDateFormat("SSS");
    private static final SimpleDateFormat MONTH_FORMAT = new SimpleDateFormat("MM");
    private static final SimpleDateFormat SEC_FORMAT = new SimpleDateFormat("ss");
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH-mm-ss");
    private static final SimpleDateFormat YEAR_FORMAT = new SimpleDateFormat("yyyy");

    /**
     * Parallel arrays: _titles[i] names the group _macros[i], and the constructor requires both to
     * have the same length.
     */
    private String[][] _macros;
    private String[] _titles;
    /**
     * When null, each format call takes the current time instead.
     */
    private Date _date;
    private String _label;
    /**
     * Turns the index argument into the ${INDEX} text; the constructor turns grouping off and
     * setIndexMinimumDigits sets its zero padding.
     */
    private DecimalFormat _indexFormat;
    private Host _host;
    private String _indexKey;
    private String _labelKey;

    /**
     * indexKey and labelKey become the NLS keys that getMacroNLSKeys reports for ${INDEX} and
     * ${LABEL}.
     */
    public static NBFormat createFileFormat(String indexKey, String labelKey) {
        String[][] macros = { FILENAME_MACROS };
        String[] titles = { NLS.getString("nbFormat.macros") };
        return new NBFormat(macros, titles, indexKey, labelKey);
    }

    /**
     * The index key is null because DIRECTORY_MACROS has no ${INDEX} entry, so getMacroNLSKeys
     * never looks it up.
     */
    public static NBFormat createDirectoryFormat(String labelKey) {
        String[][] macros = { DIRECTORY_MACROS };
        String[] titles = { NLS.getString("nbFormat.macros") };
        return new NBFormat(macros, titles, null, labelKey);
    }

    /**
     * Three groups (appliance, location, alert) paired with three localized titles; no INDEX or
     * LABEL entries, so both keys are null.
     */
    public static NBFormat createAlertFormat() {
        String[][] macros = { APPLIANCE_MACROS, LOCATION_MACROS, ALERT_MACROS };
        String[] titles = {
            NLS.getString("nbFormat.appMacros"),
            NLS.getString("nbFormat.locMacros"), NLS.getString("nbFormat.alertMacros")
        };
        return new NBFormat(macros, titles, null, null);
    }

    public static NBFormat createAlertUrlFormat() {
        String[][] macros = { APPLIANCE_MACROS, LOCATION_MACROS, ALERT_MACROS_URL };
        String[] titles = {
            NLS.getString("nbFormat.appMacros"),
            NLS.getString("nbFormat.locMacros"), NLS.getString("nbFormat.alertMacros")
        };
        return new NBFormat(macros, titles, null, null);
    }

    public static NBFormat createAlertDescFormat() {
        String[][] macros = { APPLIANCE_MACROS, LOCATION_MACROS, ALERT_MACROS_DESC };
        String[] titles = {
            NLS.getString("nbFormat.appMacros"),
            NLS.getString("nbFormat.locMacros"), NLS.getString("nbFormat.alertMacros")
        };
        return new NBFormat(macros, titles, null, null);
    }

    /**
     * Report formats offer only the appliance and location groups.
     */
    public static NBFormat createReportFormat() {
        String[][] macros = { APPLIANCE_MACROS, LOCATION_MACROS };
        String[] titles = { NLS.getString("nbFormat.appMacros"), NLS.getString("nbFormat.locMacros") };
        return new NBFormat(macros, titles, null, null);
    }

    /**
     * Rejects null or mismatched arrays so that later index-by-index use of _macros and _titles
     * cannot go out of bounds.
     */
    private NBFormat(String[][] macros, String[] titles, String indexKey, String labelKey) {
        if (macros == null) {
            throw new IllegalArgumentException("Cannot create NBFormat with null macros parameter");
        }
        if (titles == null) {
            throw new IllegalArgumentException("Cannot create NBFormat with null titles parameter");
        }
        if (macros.length != titles.length) {
            throw new IllegalArgumentException("macro and title array lengths are not equal");
        }

        _macros = macros;
        _titles = titles;
        _indexKey = indexKey;
        _labelKey = labelKey;
        // Without grouping disabled, index 12345 would come out as "12,345" in a locale that
        // groups digits.
        _indexFormat = new DecimalFormat();
        _indexFormat.setGroupingUsed(false);
    }

    public void setHost(Host host) {
	_host = host;
    }

    /**
     * Fixing the date makes repeated format calls give the same time values; pass null to go back
     * to the current time.
     */
    public void setDate(Date date) {
        _date = date;
    }

    public void setLabel(String label) {
        _label = label;
    }

    /**
     * With min 3, index 7 formats as "007", while 12345 keeps all five digits.
     */
    public void setIndexMinimumDigits(int min) {
        _indexFormat.setMinimumIntegerDigits(min);
    }

    public String[][] getMacros() {
	return _macros;
    }

    public String[] getTitles() {
	return _titles;
    }

    /**
     * Returns a two dimensional array of NLS properties for describing the
     * macros returned by getMacros().
     */
    public String[][] getMacroNLSKeys() {
        // Builds a jagged array shaped like _macros, so keys[i][j] describes _macros[i][j].
        String[][] keys = new String[_macros.length][];

        for (int i = 0; i < _macros.length; i++) {
            keys[i] = new String[_macros[i].length];

            for (int j = 0; j < _macros[i].length; j++) {
                String macro = _macros[i][j];

                // For INDEX and LABEL the key is the one passed to the factory, which may be null.
                if (INDEX.equals(macro)) {
                    keys[i][j] = _indexKey;
                } else if (LABEL.equals(macro)) {
                    keys[i][j] = _labelKey;
                } else {
                    // The key is the prefix plus the full token, e.g. "nbFormat.${DATE}".
                    keys[i][j] = "nbFormat." + macro;
                }
            }
        }
        return keys;
    }

    /**
     * Return a String representing the given "pattern" String, with all formatting
     * macros included in the string replaced with its NBFormat derived value.
     * Valid date/time NBFormat macros (case sensitive):
     * 
     * <ul>
     * <li>${DATE} - date in the format: yyyy-MM-dd
     * <li>${DAY} - dd
     * <li>${HOUR} - HH
     * <li>${MIN} - mm
     * <li>${MSEC} - SSS
     * <li>${MONTH} - MM
     * <li>${SEC} - ss
     * <li>${TIME} - time in the format: HH-mm-ss
     * <li>${TIMESTAMP} - seconds since the epoch
     * <li>${YEAR} - yyyy
     * </ul>
     * 
     * Example: "file${DATE}" => "file2000-07-24"
     */
    public String format(String pattern, int index) {
	StringBuffer buf = new StringBuffer(pattern.length());
	int beg = -1, end = -1;

        // The date is read once, so every macro in one pattern shares the same instant and ${DATE}
        // and ${TIME} cannot straddle midnight.
        Date date = (_date != null) ? _date : new Date();

	// Each pass copies text up to the next "${", expands the span through the first '}', then
	// resumes just after it. Trace "a${DATE}b": beg=1, end=7, "a" and the date are appended, i
	// becomes 8, no further "${" is found, and "b" is appended.
	for(int i = 0; i < pattern.length(); i = end + 1) {
	    // Looking for '${' in pattern starting at i
	    beg = pattern.indexOf("${", i);

	    // A trailing "${" with nothing after it cannot start a macro, so the rest is copied as is.
	    if(beg == -1 || beg+2 == pattern.length()) {
		// No macros possible in rest of string
		buf.append(pattern.substring(i));
		break;
	    }

	    // Only the first '}' after "${" closes the token, so "${A${DATE}}" yields the token
	    // "${A${DATE}", which is unknown and copied unchanged.
	    end = pattern.indexOf('}', beg + 1);

	    if(end == -1) {
		// No macros possible in rest of string
		buf.append(pattern.substring(i));
		break;
	    }

	    buf.append(pattern.substring(i, beg));
	    // The span includes both "${" and "}" so that it can be compared with the macro constants.
	    buf.append(format(pattern.substring(beg, end + 1), date, index));
	}

	return buf.toString();
    }

    public String format(String pattern) {
	return format(pattern, 0);
    }

    /**
     * Compares the whole token, braces included and case-sensitive, against each handled constant
     * in turn.
     */
    private String format(String macro, Date date, int index) {
	if(DATE.equals(macro)) {
	    return DATE_FORMAT.format(date);
	}

	else if(DAY.equals(macro)) {
	    return DAY_FORMAT.format(date);
	}

        else if(HOME.equals(macro)) {
            return System.getProperty("user.home");
        }

        else if(HOSTNAME.equals(macro)) {
            // A fixed sample host name is used when there is no host or it reports no name.
            String hostname = (_host == null)
		? "www.sample-host.example"
		: _host.getHostName();
            return (hostname == null) ? "www.sample-host.example" : hostname;
        }

	else if(HOUR.equals(macro)) {
	    return HOUR_FORMAT.format(date);
	}

	else if(INDEX.equals(macro)) {
	    // Index 0 is what the single-argument format passes.
	    return _indexFormat.format(new Integer(index));
	}

        else if(IP.equals(macro)) {
	    // A fixed sample address is used when no host is set.
	    return (_host == null)
		? "192.168.1.1"
		: _host.getIpAddress().toString();
        }

        else if(LABEL.equals(macro)) {
            // An unset label expands to nothing, so "log${LABEL}" becomes "log".
            return (_label != null) ? _label : "";
        }

	else if(MIN.equals(macro)) {
	    return MIN_FORMAT.format(date);
	}

	else if(MSEC.equals(macro)) {
	    return MSEC_FORMAT.format(date);
	}

	else if(MONTH.equals(macro)) {
	    return MONTH_FORMAT.format(date);
	}

	else if(SEC.equals(macro)) {
	    return SEC_FORMAT.format(date);
	}

	else if(TIME.equals(macro)) {
	    return TIME_FORMAT.format(date);
	}

	else if(TIMESTAMP.equals(macro)) {
	    // Whole seconds since the epoch; milliseconds are cut off, so 1500 ms gives "1".
	    return Long.toString(date.getTime() / 1000L);
	}

	else if(YEAR.equals(macro)) {
	    return YEAR_FORMAT.format(date);
	}

	// Unrecognized tokens come back exactly as written.
	return macro;
    }
}
