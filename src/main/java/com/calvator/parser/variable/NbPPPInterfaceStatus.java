/*
 * Extends the IP interface status with PPP modem fields read from the variable's struct, all of
 * them read-only. The modem status is an integer that the three is-methods compare against fixed
 * codes. getModemStatus uses the same integer as an index into an enumeration list kept in a
 * separate slot.
 */
package com.calvator.parser.variable;

import com.calvator.parser.datatype.ListType;

public class NbPPPInterfaceStatus extends NbIPInterfaceStatus {
    private static final String FIELD_CONNECT_SPEED = "connect_speed";
    private static final String FIELD_DIALIN_SCHED = "dialin_sched_active";
    private static final String FIELD_DIALOUT_ALERT = "dialout_alert_active";
    private static final String FIELD_DIALOUT_IMMED = "immediate_dialout_active";
    private static final String FIELD_DIALOUT_SCHED = "dialout_sched_active";
    private static final String FIELD_MODEM_STATUS = "modem_status";
    private static final String FIELD_PEERNAME = "peername";

    private static final String SLOT_ENUM_MODEM_STATUS = "nbEnum_modem_status";
    
    /**
     * Modem status codes compared by the is-methods; a status matching none of them makes all
     * three return false.
     */
    private static final int STATUS_INACTIVE = 0;
    private static final int STATUS_CONNECTED_DIALIN = 1;
    private static final int STATUS_CONNECTED_DIALOUT = 2;

    public boolean isInactive() {
        return getStruct().getInt(FIELD_MODEM_STATUS) == STATUS_INACTIVE;
    }

    public boolean isDialInConnected() {
        return getStruct().getInt(FIELD_MODEM_STATUS) == STATUS_CONNECTED_DIALIN;
    }

    public boolean isDialOutConnected() {
        return getStruct().getInt(FIELD_MODEM_STATUS) == STATUS_CONNECTED_DIALOUT;
    }

    /**
     * Looks up the label at the status index, so a status of 2 returns the list's third string; an
     * empty string comes back when the enumeration slot is absent.
     */
    public String getModemStatus() {
        ListType list = (ListType)get(SLOT_ENUM_MODEM_STATUS);
        if (list != null) {
            return list.getStringValue(getStruct().getInt(FIELD_MODEM_STATUS));
        }

        return "";
    }

    public String getConnectSpeed() {
        return getStruct().getStringValue(FIELD_CONNECT_SPEED);
    }

    public String getPeerName() {
        return getStruct().getStringValue(FIELD_PEERNAME);
    }

    public boolean isDialOutScheduleActive() {
        return getStruct().getBoolean(FIELD_DIALOUT_SCHED);
    }

    public boolean isDialOutAlertActive() {
        return getStruct().getBoolean(FIELD_DIALOUT_ALERT);
    }

    public boolean isDialOutImmediateActive() {
        return getStruct().getBoolean(FIELD_DIALOUT_IMMED);
    }

    public boolean isDialInScheduleActive() {
        return getStruct().getBoolean(FIELD_DIALIN_SCHED);
    }
}
