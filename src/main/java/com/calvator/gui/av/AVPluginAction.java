/*
 * Gives AVBotz plugin actions typed access to the parameter array inherited from PluginAction.
 * Slot 0 holds the AVBotz, slot 1 an enclosure or enclosure set, slot 2 a sensor, a sensor list or
 * a remote link status, and slot 3 a selected node. Only the getters for slots 2 and 3 check the
 * array length, returning null when it is short, while the others cast directly, so callers must
 * pass the matching types in this order.
 */
package com.calvator.gui.av;

import com.apc.isxc.util.Host;
import com.calvator.gui.PluginAction;
import com.calvator.gui.Sensor;
import com.calvator.parser.variable.NbEnclosure;
import com.calvator.parser.variable.NbEnclosureSet;
import com.calvator.parser.variable.NbRmtLinkStatus;
import com.calvator.parser.variable.Variable;

import java.util.List;

/**
 * Base class for all the AVBotz Plugin Actions that work
 * in views within the main application frame.
 */
public abstract class AVPluginAction extends PluginAction {

    public AVPluginAction( String name ) {
        super( name );
    }

    public AVBotz getBotz() {
        return (AVBotz)getParameters()[0];
    }

    public NbEnclosure getEnclosure() {
        return (NbEnclosure)getParameters()[1];
    }

    public NbEnclosureSet getEnclosureSet() {
        return (NbEnclosureSet)getParameters()[1];
    }

    /**
     * This can return either a NbEnclosure or a NbEnclosureSet.
     */
    public Variable getActionVariable() {
        // Slot 1 can hold either enclosure type, so this getter casts only to Variable and leaves
        // the choice to the caller.
        return (Variable)getParameters()[1];
    }

    public Sensor getSensor() {
        Object[] parms = getParameters();
        // With a length of 2 or less no third parameter was passed, so null is returned instead of
        // reading past the array.
        if(parms.length > 2) {
            return (Sensor)parms[2];
        }
        return null;
    }

    public List getSensors() {
        Object[] parms = getParameters();
        if(parms.length > 2) {
            return (List)parms[2];
        }
        return null;
    }

    public NbRmtLinkStatus getRmtLinkStatus() {
        Object[] parms = getParameters();
        if(parms.length > 2) {
            return (NbRmtLinkStatus)parms[2];
        }
        return null;
    }

    public Object getSelectedNode() {
        Object[] parms = getParameters();
        if(parms.length > 3) {
        	return parms[3];
        }
        return null;
    }

    public Host getHost() {
        return this.getBotz().getHost();
    } 

}
