/*
 * Reads a host's locale settings, alert profiles, alert action labels and base enclosure product
 * data, and summarises its alert profiles in one column. Profile helpers pick the default or
 * global profile from a variable set, with static forms that accept any set. The version checks
 * read the application version from the base enclosure. Every accessor reads the variable set left
 * by the last run.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.parser.VariableSet;
import com.calvator.parser.variable.AlertProfileSchedule;
import com.calvator.parser.variable.NbAlertAction;
import com.calvator.parser.variable.NbAlertProfile;
import com.calvator.parser.variable.NbEnclosure;
import com.calvator.parser.variable.NbLocaleSettings;
import com.calvator.parser.variable.Variable;
import com.calvator.util.NBVersion;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlertProfileRequester extends MassConfigSetRequester {
    /**
     * Built on the first call to getNbAlertActions and then reused unchanged.
     */
    private HashMap _actions; // maintains a hashmap with key as the nbAlertAction variable id and value as a NbAlertAction object

    public AlertProfileRequester(Host host) {
        super(host);
    }

    /**
     * Determines if the device running CalvaTor appliance supports
     * the exluding of the capture action param.
     *
     * @return true if capture action is supported otherwise false
     */
    public boolean isCaptureFieldSupported() {
        // Needs the base enclosure with its product data, which the query fetches by id, so call
        // this only after a successful run.
        NbEnclosure baseEnc = getVariable(NbEnclosure.class);

        NBVersion version = NBVersion.buildNBVersion(baseEnc.getProductString(
                "appversion"));

        // The field counts as supported from version 2.1.0 on, as judged by compare returning zero
        // or more.
        return version.compare(2, 1, 0) >= 0;
    }

    /**
     * Determines if the device running CalvaTor appliance supports
     * the exluding of the map action param.
     *
     * @return true if map action is supported otherwise false
     */
    public boolean isMapFieldSupported() {
        NbEnclosure baseEnc = getVariable(NbEnclosure.class);

        NBVersion version = NBVersion.buildNBVersion(baseEnc.getProductString(
                "appversion"));

        // Same check with a 2.4.0 threshold, so a host at 2.2 supports the capture field but not
        // the map field.
        return version.compare(2, 4, 0) >= 0;
    }

    public Map getNbAlertActions() {
        if (_actions == null) {
            VariableSet set = getVariableSet();
            _actions = new HashMap();

            for (int i = 0; i < set.getVariableSize(); ++i) {
                Variable var = set.getVariable(i);

                if (var instanceof NbAlertAction) {
                    _actions.put(var.getId(), var);
                }
            }
        }

        return _actions;
    }

    public NbAlertProfile getAlertProfile() {
        return getVariable(NbAlertProfile.class);
    }

    public NbAlertProfile getDefaultAlertProfile() {
        return getDefaultAlertProfile(getVariableSet());
    }

    /**
     * Returns the first profile, in set order, that is marked default. It returns null for a null
     * set or when no profile is default, and any later default profile is ignored.
     */
    public static NbAlertProfile getDefaultAlertProfile(VariableSet set) {
        NbAlertProfile defaultProfile = null;

        if (set != null) {
            for (int cnt = 0; cnt < set.getVariableSize(); ++cnt) {
                Variable var = set.getVariable(cnt);

                if (var instanceof NbAlertProfile) {
                    NbAlertProfile profile = (NbAlertProfile) var;

                    if (profile.isDefault()) {
                        defaultProfile = profile;

                        break;
                    }
                }
            }
        }

        return defaultProfile;
    }

    public NbAlertProfile getGlobalAlertProfile() {
        return getGlobalAlertProfile(getVariableSet());
    }

    /**
     * Same scan for the first global profile. A profile marked both default and global is returned
     * by both methods.
     */
    public static NbAlertProfile getGlobalAlertProfile(VariableSet set) {
        NbAlertProfile globalProfile = null;

        if (set != null) {
            for (int cnt = 0; cnt < set.getVariableSize(); ++cnt) {
                Variable var = set.getVariable(cnt);

                if (var instanceof NbAlertProfile) {
                    NbAlertProfile profile = (NbAlertProfile) var;

                    if (profile.isGlobal()) {
                        globalProfile = profile;

                        break;
                    }
                }
            }
        }

        return globalProfile;
    }

    /**
     * Locale settings and alert profiles come with type flags and all metadata, alert actions with
     * only their labels and no values, and the base enclosure with only the product data that the
     * version checks read.
     */
    protected String getXMLQuery() {
    	return "<variable-query><result-filter inctypeflags=\"yes\"><incmeta/></result-filter>" +
    			"<type-class-query class=\"nbLocaleSettings\"/>" +
    			"<type-class-query class=\"nbAlertProfile\"/>" +
    			"<result-filter incvalue=\"no\"><incmeta slotid=\"nbLabel\"/></result-filter>" +
    			"<type-class-query class=\"nbAlertAction\"/>" +
    			"<result-filter incvalue=\"no\"><incmeta slotid=\"nbProductData\"/></result-filter>" +
    			"<id-query varid=\"nbBaseEnclosure\"/>" +
    			"</variable-query>";
    }

    public Class getColumnClass(int column) {
        return CenteredString.class;
    }

    /**
     * True when any schedule of the profile has exactly the given label, compared
     * case-sensitively.
     */
    private boolean doesProfileHaveSchedule(NbAlertProfile profile,
        String schedName) {
        boolean retval = false;

        for (int cnt = 0; cnt < profile.getScheduleSize(); ++cnt) {
            AlertProfileSchedule sched = profile.getSchedule(cnt);

            if (sched.getLabel().equals(schedName)) {
                retval = true;

                break;
            }
        }

        return retval;
    }

    /**
     * Returns the first locale settings variable fetched, or null when none came back.
     */
    public NbLocaleSettings getNbLocaleSettings() {
        NbLocaleSettings locale = null;
        VariableSet varset = getVariableSet();

        for (int i = 0; i < varset.getVariableSize(); i++) {
            Variable var = varset.getVariable(i);

            if (var instanceof NbLocaleSettings) {
                locale = (NbLocaleSettings) var;

                break;
            }
        }

        return locale;
    }

    /**
     * Profile display labels joined by commas, with the default profile first. For example,
     * profiles A, Default and B give "Default, A, B". A failed request shows an empty string.
     */
    public Object getColumnValue(int column, boolean success) {
        String val = "";

        if (success) {
            StringBuffer sb = new StringBuffer();
            NbAlertProfile defaultProfile = getDefaultAlertProfile();
            List<NbAlertProfile> profiles = getVariableSet()
                    .getVariableList(NbAlertProfile.class);

            if (defaultProfile != null) {
                sb.append(defaultProfile.getDisplayLabel());

                for (int i = 0; i < profiles.size(); i++) {
                    if (profiles.get(i).getId().equals(defaultProfile.getId())) {
                        // Taking the default out of the list keeps it from being printed twice.
                        // The comma after it is added only when other profiles follow.
                        profiles.remove(i);

                        if (profiles.size() > 0) {
                            sb.append(", ");
                        }

                        break;
                    }
                }
            }

            // Commas go only between entries, so the text never ends with one.
            for (int i = 0; i < profiles.size(); i++) {
                sb.append(profiles.get(i).getDisplayLabel());

                if (i + 1 < profiles.size()) {
                    sb.append(", ");
                }
            }

            val = sb.toString();
        }

        return val;
    }

    public int getVisibleColumnCount() {
        return 1;
    }
}
