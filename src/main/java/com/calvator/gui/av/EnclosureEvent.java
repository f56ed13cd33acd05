/*
 * Carries an enclosure change on the event channel as a source plus one of three change types;
 * toString names the type, and any value other than update or add prints as delete.
 */
package com.calvator.gui.av;

import com.calvator.event.EventChannelEvent;

public class EnclosureEvent extends EventChannelEvent {
    public static final int TYPE_DELETE = 0;
    public static final int TYPE_UPDATE = 1;
    public static final int TYPE_ADD = 2;

    private int _type;

    public EnclosureEvent(Object source, int type) {
        super(source);
        _type = type;
    }

    public int getType() {
        return _type;
    }

    public String toString() {
        String type = "delete";
        if (_type == TYPE_UPDATE) {
            type = "update";
        } else if (_type == TYPE_ADD) {
            type = "add";
        }
        return "EnclosureEvent: " + getSource() + ": " + type;
    }
}
