/*
 * Models an alert profile variable whose struct carries numbered schedule structs, a disable-until
 * time and a read-only flag. setValue rebuilds the schedule list from keys prefixed "sched_". add
 * writes a new schedule into both the struct and the list so the two stay in step. The id checks
 * compare against fixed ids, and NEW_VARID marks a profile built by the no-argument constructor.
 */
package com.calvator.parser.variable;

import com.calvator.parser.datatype.BoolType;
import com.calvator.parser.datatype.DataType;
import com.calvator.parser.datatype.StructType;
import com.calvator.parser.datatype.UtcType;

import java.util.ArrayList;

public class NbAlertProfile extends Variable
{
    public static final String GLOBAL_ALERT_ID = "nbGlobalAlertProfileID";
    public static final String DEFAULT_ALERT_ID = "nbAlertProfile_default";
    public static final String NBC_SCHED_LABEL = "NBCAlertPosts";
    public static final String BASE_SCHED_LABEL = "Base Alert Level";

    private static final String NEW_VARID = "nbAlertProfile_*";

    private static final String FIELD_DISABLE = "disableuntil";
    private static final String SLOTID_READONLY = "readonly";

    private ArrayList _scheds = new ArrayList();

    public NbAlertProfile()
    {
        super(NEW_VARID, "/nbAlertProfile");
    }

    public NbAlertProfile(NbAlertProfile profile)
    {
        super(profile);
        // Passing an empty struct to setValue also clears the schedule list, so the copy starts
        // with no schedules.
        setValue(new StructType());
    }

    public boolean isNew()
    {
        return getId().equals(NEW_VARID);
    }

    public boolean isDefault()
    {
        return getId().equals(DEFAULT_ALERT_ID);
    }
    public boolean isGlobal()
    {
        return getId().equals(GLOBAL_ALERT_ID);
    }

    public void add(AlertProfileSchedule sched)
    {
        StructType struct = getStruct();
        // The key uses the list size before adding, so with two schedules held, the new one is
        // stored as sched_2.
        struct.put("sched_" + _scheds.size(), sched.getStruct());
        _scheds.add(sched);
    }

    public AlertProfileSchedule getSchedule(int index)
    {
        return (AlertProfileSchedule) _scheds.get(index);
    }

    public int getScheduleSize()
    {
        return _scheds.size();
    }

    public long getDisableUntil() {
        UtcType utc = (UtcType) getStruct().get(FIELD_DISABLE);
        if (utc != null) {
            return utc.getValue();
        } else {
            // An absent disable-until entry reads as 0.
            return 0;
        }
    }

    public boolean isEditable() {
        // Profiles are editable unless a readonly entry is present and true.
        boolean result = true;
        BoolType bool = (BoolType) get(SLOTID_READONLY);
        if (bool != null) {
            result = ! bool.getValue();
        }
        return result;
    }

    public void setDisableUntil(long value) {
        getStruct().put(FIELD_DISABLE, new UtcType(value));
    }

    @Override
    public void setValue(DataType data)
    {
        super.setValue(data);
        _scheds.clear();

        StructType struct = (StructType) data;

        // retrieve profile schedules
        for (String name : struct.keySet())
        {
            if (name.startsWith("sched_"))
            {
                _scheds.add(new AlertProfileSchedule((StructType) struct.get(name)));
            }
        }
    }
}
