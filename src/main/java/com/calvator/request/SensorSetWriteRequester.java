/*
 * Collects whole variables and single slots to write to a host through the inherited
 * VariableWrite. Variables can be given at construction or added later, and add skips any variable
 * that is already queued.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.parser.VariableWrite;
import com.calvator.parser.datatype.DataType;
import com.calvator.parser.variable.Variable;

import java.util.ArrayList;
import java.util.Iterator;

public class SensorSetWriteRequester extends VariableWriteRequester {

    public SensorSetWriteRequester(Host host) {
        super(host);
    }

    public SensorSetWriteRequester(Host host, Variable var) {
        super(host);
        getVariableWrite().update(var);
    }

    public SensorSetWriteRequester(Host host, Variable[] vars) {
        super(host);
        VariableWrite write = getVariableWrite();
        for(int i = 0; i < vars.length; i++) {
            write.update(vars[i]);
        }
    }

    /**
     * The duplicate check compares with equals against a fresh copy of the queued list, so adding
     * the same variable twice queues it only once.
     */
    public void add(Variable var) {
        ArrayList l = getUpdateVariables();
        int index = -1;
        for(int i = 0; i < l.size(); i++) {
            if (l.get(i).equals(var)) {
                index = i;
                break;
            }
        }
        if (index == -1) {
            getVariableWrite().update(var);
        }
    }

    public void addSlot(String varid, String slot, DataType slotType){
        getVariableWrite().update(varid, slot, slotType);
    }

    /**
     * Returns the first queued variable in iteration order, or null when nothing is queued.
     */
    public Variable getUpdateVariable() {
        Variable retval = null;

        Iterator counter = getVariableWrite().getUpdateVariables();
        if (counter.hasNext()) {
            retval = (Variable)counter.next();
        }

        return retval;
    }

    /**
     * Builds a new list on every call, so changes to it do not affect the queued writes.
     */
    public ArrayList getUpdateVariables() {
        ArrayList retval = new ArrayList();
        Iterator counter = getVariableWrite().getUpdateVariables();
        while (counter.hasNext()) {
            retval.add(counter.next());
        }
        return retval;
    }
}
