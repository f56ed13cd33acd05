/*
 * Reads a host's debug-level variables and its nbRemoteLog variable, and shows the "nbDebugLevel"
 * level and the syslog host name as two table columns.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.parser.VariableSet;
import com.calvator.parser.variable.NbDebugLevelCls;
import com.calvator.parser.variable.NbRemoteLogCls;
import com.calvator.parser.variable.Variable;

import java.util.List;

public class SyslogRequester extends MassConfigSetRequester {
    public SyslogRequester(Host host) {
        super(host);
    }

    public NbDebugLevelCls getDebugLevel() {
        // The cast assumes the "nbDebugLevel" variable is an NbDebugLevelCls.
        return (NbDebugLevelCls)getVariableSet().getVariable("nbDebugLevel");
    }

    public NbDebugLevelCls[] getDebugLevels() {
        // The list is built anew from the variable set, so the removals below leave the set as it is.
        List levels = getVariableList(NbDebugLevelCls.class);
        // Drops "nbDebugLevel" so that only the other debug-level variables are returned.
        if(levels!=null) {
            for(int i=levels.size()-1; i>=0; i--) {
                if(((NbDebugLevelCls)levels.get(i)).getId().equals("nbDebugLevel")) {
                    levels.remove(i);
                }
            }
        }
        // Gives null rather than an empty array when no other levels remain.
        if(levels!=null && levels.size()>0) {
            return (NbDebugLevelCls[])levels.toArray(new NbDebugLevelCls[levels.size()]);
        }
        else {
            return null;
        }
    }

    public NbRemoteLogCls getRemoteLog() {
        return getVariable(NbRemoteLogCls.class);
    }

    protected String getXMLQuery() {
        // Asks for every nbDebugLevelCls variable plus the single nbRemoteLog variable.
        return "<variable-query><result-filter><incmeta/></result-filter><type-class-query class=\"nbDebugLevelCls\"/><id-query varid=\"nbRemoteLog\"/></variable-query>";
    }

    public Class getColumnClass(int column) {
        return MassConfigSetRequester.CenteredString.class;
    }

    public Object getColumnValue(int column, boolean success) {
        // Failed rows show an empty string instead of null.
        if(!success) {
            return "";
        }
        NbDebugLevelCls debugLevel = null;
        String syslogHost = null;

        VariableSet vars = getVariableSet();
        // If several variables match, the last one found in the set wins.
        for(int cnt=0; cnt<vars.getVariableSize(); cnt++) {
            Variable var = vars.getVariable(cnt);
            if(var instanceof NbDebugLevelCls &&
                var.getId().equals("nbDebugLevel"))
            {
                debugLevel = (NbDebugLevelCls)var;
            }
            else if(var instanceof NbRemoteLogCls) {
                NbRemoteLogCls remoteLog = (NbRemoteLogCls)var;
                syslogHost = remoteLog.getHostName();
            }
        }

        // Column 0 is the debug level, column 1 the syslog host; any other column, or a missing
        // value, gives null.
        switch(column) {
            case 0 : // syslog level value
                if(debugLevel!=null) {
                    return debugLevel.getLevelString();
                }
                break;
            case 1 : // syslog host name
                if(syslogHost!=null) {
                    return syslogHost;
                }
                break;
        }
        return null;
    }

    public int getVisibleColumnCount() {
        return 2;
    }
}
