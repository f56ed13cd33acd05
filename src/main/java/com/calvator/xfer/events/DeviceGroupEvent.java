/*
 * Carries a device group change, with a type code of CREATE, UPDATE or DELETE and the group's id;
 * the type is not checked against these codes.
 */
package com.calvator.xfer.events;

public class DeviceGroupEvent extends ServerEvent {

    public static final int CREATE = 0;
    public static final int UPDATE = 1;
    public static final int DELETE = 2;

    private int _type;
    private String _id;

    public DeviceGroupEvent(int type, String id) {
        _type = type;
        _id = id;
    }

    public int getType() {
        return _type;
    }

    public String getId() {
        return _id;
    }
}
