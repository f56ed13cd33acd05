package com.calvator.parser.variable;

import com.apc.isxc.util.Host;
import com.apc.isxc.util.HostUtils;
import com.calvator.parser.Severity;
import com.calvator.parser.datatype.BoolType;
import com.calvator.parser.datatype.DataType;
import com.calvator.parser.datatype.StringListType;
import com.calvator.parser.datatype.StringType;
import com.calvator.parser.datatype.StructType;
import com.calvator.parser.datatype.VaridListType;
import com.calvator.parser.datatype.VaridType;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * NbAlertAction describes an alert action.
 */
public class NbAlertAction extends Variable {
    /**
     * Action ids that end in "nbc" are what isNBC detects.
     */
    public static final String nbcVarID = "nbAlertAct_nbSendHTTPnbc";
    /**
     * A placeholder id that marks an action not yet saved. isNew compares against it.
     */
    private static final String NEW_VARID = "nbAlertAct_*";
    private static final String FIELD_ID = "id";
    private static final String FIELD_SETTING = "setting";
    public static final String FIELD_CLASS = "class";
    private static final String FIELD_ERRTYPES = "errtypes";
    private static final String FIELD_INCGRAPH = "incgraph";
    private static final String FIELD_INCPIX = "incpix";
    private static final String FIELD_INCSND = "incsnd";
    private static final String FIELD_INCMAP = "incmap";
    private static final String FIELD_SCHED = "sched";
    private static final String FIELD_SEVLIST = "sevlist";
    private static final String FIELD_INDEFAULT_SCHED = "indefaultsched";

    /**
     * Kept only in memory. It is never written to the struct.
     */
    private Host[] remoteServers;

    /**
     * A view over one "parm_N" entry. The field id is the struct key, and the id is the
     * parameter's name stored inside that entry.
     */
    public static class Parameter {
        private String _fieldId;
        private StructType _struct;

        public Parameter(String fieldId, StructType struct) {
            _fieldId = fieldId;
            _struct = struct;
        }

        public String getFieldId() {
            return _fieldId;
        }

        public String getId() {
            return _struct.getStringValue(FIELD_ID);
        }

        public DataType getSetting() {
            return _struct.get(FIELD_SETTING);
        }

        public void setSetting(DataType setting) {
            // Writes into the shared entry struct, so the action's struct sees the change.
            _struct.put(FIELD_SETTING, setting);
        }

        public String toString() {
            return getId();
        }
    }

    /**
     * Mirrors the "parm_" entries in the struct. addParameter, removeParameter and setValue keep
     * the two in step.
     */
    private ArrayList _parms;

    /**
     * Constructor for a new NbAlertAction associated with the given class
     */
    public NbAlertAction(NbAlertActionClass actionClass) {
        this(actionClass, (NbAlertAction)null);
    }

    private boolean _forceNew = false;

    /**
     * Duplicate constructor.
     */
    public NbAlertAction(NbAlertActionClass actionClass, NbAlertAction action) {
        // A copy takes the source action's id, so a copy of a saved action is not new unless
        // forceNew is called.
        super(action != null ? action.getId() : NEW_VARID, "/nbAlertAction");

        // Default values.
        _parms = new ArrayList();

        remoteServers = null;

        StructType struct = getStruct();
        struct.put(FIELD_CLASS, new VaridType(actionClass.getId()));
        struct.putBool(FIELD_INCGRAPH, false);
        struct.putBool(FIELD_INCSND, false);
        struct.putBool(FIELD_INCMAP, false);
        // By default at most 10 pictures are included.
        struct.setUInt32(FIELD_INCPIX, 10);
        struct.put(FIELD_ERRTYPES, new VaridListType());
        struct.put(FIELD_SEVLIST, new StringListType());

        // Add the action to the default schedule.
        if (isNew()) {
            // Only new actions get the default-schedule flag.
            struct.put(FIELD_INDEFAULT_SCHED, BoolType.TRUE);
        }
    }

    public boolean isNBC(){
        return (getId().endsWith("nbc"));
    }

    public void forceNew() {
        // Makes isNew true even when the action has a real id, which changes how addParameter
        // numbers new fields. This call comes after construction, so the constructor's
        // default-schedule flag is not added.
        _forceNew = true;
    }

    /**
     * Update whether or not the action is in the default schedule.
     */
    public void putInDefaultSchedule(boolean inSched) {
        StructType struct = getStruct();

        if (struct != null) {
            struct.put(FIELD_INDEFAULT_SCHED, BoolType.valueOf(inSched));
        }
    }

    /**
     * Constructor for an existing alert action.
     */
    public NbAlertAction(String varId, String classId) {
        super(varId, "/nbAlertAction");

        // Default values.
        _parms = new ArrayList();

        StructType struct = getStruct();
        struct.put(FIELD_CLASS, new VaridType(classId));
        struct.putBool(FIELD_INCGRAPH, false);
        struct.putBool(FIELD_INCSND, false);
        struct.putBool(FIELD_INCMAP, false);
        struct.setUInt32(FIELD_INCPIX, 10);
        struct.put(FIELD_ERRTYPES, new VaridListType());
        struct.put(FIELD_SEVLIST, new StringListType());

        // Add the action to the default schedule.
        if (isNew()) {
            struct.put(FIELD_INDEFAULT_SCHED, BoolType.TRUE);
        }
    }

    /**
     * Construct an action without default values.
     */
    protected NbAlertAction() {
        // Sets no defaults. The struct is expected to be filled through setValue.
        _parms = new ArrayList();
    }

    /**
     * Indicate whether the action is being created.
     */
    public boolean isNew() {
        return getId().equals(NEW_VARID) || _forceNew;
    }

    public Severity[] getSeverityList() {
        StringListType list = (StringListType)getStruct().get(FIELD_SEVLIST);
        // A missing or empty list means every severity applies.
        if (list == null || list.size() == 0) {
            return Severity.ALL_SEVERITIES;
        } else {
            Severity rc[] = new Severity[list.size()];
            for (int i = 0; i < list.size(); i++) {
                rc[i] = Severity.getInstance(list.get(i).getValue());
            }
            return rc;
        }
    }

    public void setSeverityList(Severity sevs[]) {
        StringListType list = (StringListType)getStruct().get(FIELD_SEVLIST);
        if (list == null) {
            // A missing list is created here and stored by the put below.
            list = new StringListType();
        }
        list.clear();
        for (int i = 0; i < sevs.length; i++) {
            list.add(new StringType(sevs[i].getId()));
        }
        getStruct().put(FIELD_SEVLIST, list);
    }

    public String getSchedule() {
        return getStruct().getStringValue(FIELD_SCHED);
    }

    public void setSchedule(String schedule) {
        getStruct().setString(FIELD_SCHED, schedule);
    }

    public boolean isIncludeGraph() {
        return getStruct().getBool(FIELD_INCGRAPH);
    }

    public void setIncludeGraph(boolean value) {
        getStruct().putBool(FIELD_INCGRAPH, value);
    }

    public boolean isIncludeSound() {
        return getStruct().getBool(FIELD_INCSND);
    }

    public void setIncludeSound(boolean value) {
        getStruct().putBool(FIELD_INCSND, value);
    }

    public boolean isIncludeMaps() {
        return getStruct().getBool(FIELD_INCMAP);
    }

    public void setIncludeMaps(boolean value) {
        getStruct().putBool(FIELD_INCMAP, value);
    }

    public int getMaximumPictureCount() {
        return getStruct().getInt(FIELD_INCPIX);
    }

    public void setMaximumPictureCount(int count) {
        getStruct().setUInt32(FIELD_INCPIX, count);
    }

    /**
     * Check whether the class is of the same type as the given class.
     */
    public boolean isInstanceOf(NbAlertActionClass actionClass) {
        StructType struct = (StructType)getValue();
        // Compares the class ids as strings.
        return actionClass.getId().equals(struct.getStringValue(FIELD_CLASS));
    }

    /**
     * Retrieve the class id for this action.
     */
    public String getActionClassId() {
        StructType struct = (StructType)getValue();

        if (struct != null) {
            return struct.getStringValue(FIELD_CLASS);
        }

        return null;
    }

    /**
     * Add a new parameter for the alert action.
     * @param numClassParms The number of parameters that belong to the NbAlertActionClass.
     * @param fieldId The field id for this parameter, or null if one should be generated.
     * @param id The id of the parameter.
     * @param setting The setting for this parameter.
     */
    public void addParameter(int numClassParms, String fieldId, String id, DataType setting) {
        StructType parm = new StructType();
        parm.put(FIELD_ID, new StringType(id));
        parm.put(FIELD_SETTING, setting);

        StructType struct = getStruct();

        if (fieldId == null) {
            // Get a new field id.
            if (isNew()) {
                // A new action numbers from the struct size. After the duplicate constructor the
                // struct holds 8 entries, so the first parameter is "parm_8" and the next is
                // "parm_9".
                int i = struct.size();
                fieldId = "parm_" + i;

                // Walk up past keys that are still taken.
                while (struct.get(fieldId) != null) {
                    fieldId = "parm_" + ++i;
                }
            } else {
                // An existing action starts at the class's parameter count and skips taken keys.
                // With a count of 3 and "parm_3" already used, the parameter gets "parm_4".
                int i = numClassParms;
                fieldId = "parm_" + i;

                // Conflict avoidance by walking up until a free id is found.
                while (struct.get(fieldId) != null) {
                    fieldId = "parm_" + ++i;
                }
            }
        } else {
            // Modifying an existing action.  If the id for the field doesn't match, then walk up until it does.
            StructType tmpStruct = (StructType)struct.get(fieldId);
            int i = numClassParms;

            // Walks up until it finds the slot that holds this id or an empty slot, so an edited
            // parameter lands on its existing key.
            while (tmpStruct != null && !tmpStruct.getStringValue(FIELD_ID).equals(id)) {
                fieldId = "parm_" + ++i;
                tmpStruct = (StructType)struct.get(fieldId);
            }
        }

        struct.put(fieldId, parm);
        // The parameter is recorded both in the struct and in the list.
        Parameter newParm = new Parameter(fieldId, parm);
        for (int j = 0; j < _parms.size(); j++) {
            if (fieldId.equals(((Parameter)_parms.get(j)).getFieldId())) {
                _parms.set(j, newParm);
                return;
            }
        }
        _parms.add(newParm);
    }

    /**
     * Get the n'th parameter.
     */
    public Parameter getParameter(int index) {
        return (Parameter)_parms.get(index);
    }

    /**
     * Get the given parameter.
     */
    public Parameter getParameter(String id) {
        for (int i = 0; i < _parms.size(); i++) {
            Parameter parm = (Parameter)_parms.get(i);
            if (parm.getId().equals(id)) {
                return parm;
            }
        }
        return null;
    }

    /**
     * Get the parameter size.
     */
    public int getParameterSize() {
        return _parms.size();
    }

    /**
     * Remove the given parameter.
     */
    public void removeParameter(String id) {
        for (int i = 0; i < _parms.size(); i++) {
            Parameter parm = (Parameter)_parms.get(i);
            if (parm.getId().equals(id)) {
                // Removes the parameter from both the list and the struct so the two stay
                // consistent.
                _parms.remove(i);
                getStruct().remove(parm.getFieldId());
                return;
            }
        }
    }

    public void updateParameterSetting(String id, DataType setting) {
        for (int i = 0; i < _parms.size(); i++) {
            Parameter parm = (Parameter)_parms.get(i);
            if (parm.getId().equals(id)) {
                parm.setSetting(setting);
                StructType tmpStruct = (StructType)getStruct().get(parm.getFieldId());
                // Writes to the action's own entry as well as through the parameter.
                tmpStruct.put(FIELD_SETTING, setting);
                return;
            }
        }
    }

    /**
     * Set the value for this action.
     */
    public void setValue(DataType data) {
        // Parameters are rebuilt from the keys that start with "parm_". Keys without that prefix
        // are not parameters.
        super.setValue(data);
        _parms.clear();

        StructType struct = (StructType)data;
        Iterator fieldIds = struct.keySet().iterator();
        while (fieldIds.hasNext()) {
            String fieldId = (String)fieldIds.next();
            if (fieldId.startsWith("parm_")) {
                _parms.add(new Parameter(fieldId, (StructType)struct.get(fieldId)));
            }
        }
    }

    /**
     * Get the http host used for this alert action, if any.
     * Returns null if either this isn't a http server alert action, or the url could not be parsed.
     */
    public Host getHttpHost() {
        // Only the send-HTTP class with a "url_0" parameter has a host. Any failure while parsing
        // the URL gives null.
        if ("nbAlertActCls_nbSendHTTP".equals(getActionClassId())) {
            for (int i = 0; i < _parms.size(); i++) {
                Parameter parm = (Parameter)_parms.get(i);
                if ("url_0".equals(parm.getId())) {
                    try {
                        return HostUtils.createFromURL(parm.getSetting().getStringValue());
                    } catch (Exception e) {
                        // Don't allow any exceptions to propagate.
                    }
                }
            }
        }

        return null;
    }

    public Host[] getRemoteServers() {
        return this.remoteServers;
    }

    public void setRemoteServers(Host[] hosts) {
        remoteServers = hosts;
    }
}
