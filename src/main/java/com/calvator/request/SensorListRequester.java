/*
 * Asks a host for its sensor variables, optionally limited to one sensor class or to given
 * enclosures, and optionally with user variables added. Enclosure ids, the class name and the
 * flags should be set before run, because getXMLQuery builds the query text from them. run calls
 * the inherited run; on success it may drop well-known sensor classes from the returned set, then
 * sets display labels through NbSensor. getSensorList later filters that same set by class name.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.parser.VariableSet;
import com.calvator.parser.variable.NbEnclosure;
import com.calvator.parser.variable.Variable;
import com.calvator.parser.variable.sensor.NbSensor;

import java.util.ArrayList;
import java.util.List;

/**
 * Gets a list of sensors on the Host.
 *
 */
public class SensorListRequester extends MassConfigSetRequester {
    /**
     * Stays null until an enclosure is added; while null, getXMLQuery asks for sensors class-wide
     * instead of per enclosure.
     */
    protected ArrayList _encIdList;
    /**
     * Class named in each type-class-query; when null, getXMLQuery uses "nbSensor".
     */
    protected String _sensorClassName;
    private boolean _pruneWellKnownSensors;
    /**
     * Only stored and returned by checkPendingBySensor in this class.
     */
    private boolean _checkPendingBySensor;

    /**
     * When true, getXMLQuery appends a query for nbUser variables.
     */
    private boolean _getUsers;

    /**
     * Constructs a SensorListRequester which asks the Host for <i>all</i>
     * sensors on the CalvaTor.
     *
     * @param host the Host to get sensors from
     */
    public SensorListRequester(Host host) {
        super(host);
    }

    /**
     * Adds enclosures in a VariableSet. Will get ids of all sensors
     * in those enclosures from the CalvaTor.
     *
     * @param set the VariableSet to get enclosures from
     */
    public void addEnclosures(VariableSet set) {
        // Only NbEnclosure variables add their ids; repeated ids are added again, which gives
        // repeated per-enclosure queries.
        for(int i=0; i<set.getVariableSize(); i++) {
            Variable var = set.getVariable(i);
            if(var instanceof NbEnclosure) {
                if(_encIdList==null) {
                    _encIdList = new ArrayList();
                }
                _encIdList.add(var.getId());
            }
        }
    }

    /**
     * Adds an enclosure to an internal list.
     * Will get ids of all sensors in those enclosures from the host.
     *
     * @param encId the id of the enclosure
     */
    public void addEnclosure(String encId) {
        // Created lazily so that a requester with no enclosures keeps the class-wide query.
        if(_encIdList==null) {
            _encIdList = new ArrayList();
        }
        _encIdList.add(encId);
    }

    /**
     * Main task: get the VariableSet from the Host.
     */
    public void run() {
        super.run();

        // Pruning and labelling happen only on success, so a failed request leaves the set
        // untouched.
        if(isSuccess()) {
            VariableSet varSet = getVariableSet();
            if (varSet != null && _pruneWellKnownSensors) {
                List varList = varSet.getVariables();
                String classPath;
                // Walks backwards so that removing index i does not shift the entries still to be
                // checked.
                for(int i = varList.size() - 1; i >= 0; i--) {
                    classPath = ((Variable)varList.get(i)).getClassPath();
                    // Substring match: any class path that contains one of these names is removed,
                    // so a path holding "nbTempSensor" anywhere goes.
                    if(classPath.indexOf("nbAirflowSensor")!=-1      ||
                       classPath.indexOf("nbAmpDetectSnr")!=-1       ||
                       classPath.indexOf("nbAudioSensor")!=-1        ||
                       classPath.indexOf("nbCamMotSnr")!=-1          ||
                       classPath.indexOf("nbDewPointSensor")!=-1     ||
                       classPath.indexOf("nbDoorSensor")!=-1         ||
                       classPath.indexOf("nbDryContactSnr")!=-1      ||
                       classPath.indexOf("nbHumidSensor")!=-1        ||
                       classPath.indexOf("nbVoltageSensor")!=-1      ||
                       classPath.indexOf("nbAppPowerSensor")!=-1      ||
                       classPath.indexOf("nbPowerSensor")!=-1        ||
                       classPath.indexOf("nbTempSensor")!=-1
                    ) {
                        varList.remove(i);
                    }
                }
            }
            // Runs whether or not pruning is on, over the set as it stands after any removals.
            NbSensor.setDisplayLabel(varSet);
        }
    }

    protected String getXMLQuery() {
        StringBuffer query = new StringBuffer();

        if(_encIdList==null) {
            if(_sensorClassName==null) {
                // Class-wide form: one type-class-query, with incguid="yes" asked for in the
                // result filter.
                query.append("<variable-query><result-filter incguid=\"yes\"><incmeta slotid=\"nbPortID\" follow-slot=\"yes\"/><incmeta/></result-filter><type-class-query class=\"nbSensor\"></type-class-query>");
            } else {
                query.append("<variable-query><result-filter incguid=\"yes\"><incmeta slotid=\"nbPortID\" follow-slot=\"yes\"/><incmeta/></result-filter><type-class-query class=\"" + _sensorClassName + "\"></type-class-query>");
            }
        }
        else {
            // Per-enclosure form: the result filter has no incguid, and each enclosure gets its
            // own type-class-query filtered by nbEncID metadata; with ids "e1" and "e2" the query
            // holds two such elements.
            query.append("<variable-query><result-filter><incmeta slotid=\"nbPortID\" follow-slot=\"yes\"/><incmeta/></result-filter>");
            for(int i=0; i<_encIdList.size(); i++) {
                 if(_sensorClassName==null) {
                     query.append("<type-class-query class=\"nbSensor\">");
                 } else {
                     query.append("<type-class-query class=\"");
                     query.append(_sensorClassName);
                     query.append("\">");
                 }
                query.append("<metadata slotid=\"nbEncID\"><varid-val>");
                query.append((String)_encIdList.get(i));
                query.append("</varid-val></metadata></type-class-query>");
            }
        }
        if(_getUsers) {
            query.append("<type-class-query class=\"nbUser\"/>");
        }
        // nbUnits is queried in every case, after any user query.
        query.append("<type-class-query class=\"nbUnits\"/>");
        query.append("</variable-query>");

        return query.toString();
    }

    public List getEnclosureList() { return _encIdList; }

    /**
     * These return null or zero, so no mass-config columns are shown.
     */
    public Class getColumnClass(int column)                   		{ return null; }
    public Object getColumnValue(int column, boolean success) 		{ return null; }
    public String[] getMassConfigColumnNames()                		{ return null; }
    public int getVisibleColumnCount()                        		{ return 0; }

    public void setSensorClassName(String string) {
        _sensorClassName = string;
    }

    public void setPruneWellKnownSensors(boolean pruneWellKnownSensors) {
        _pruneWellKnownSensors = pruneWellKnownSensors;
    }

    public void setCheckPendingBySensor(boolean pendingBySensor) {
        _checkPendingBySensor = pendingBySensor;
    }

    public boolean checkPendingBySensor() {
        return _checkPendingBySensor;
    }

    public void setGetUsers(boolean getUsers) {
        _getUsers = getUsers;
    }

    public List getSensorList()
    {
        List sensorList = null;
        // Returns null unless a class name was set and a variable set exists.
        if( _sensorClassName != null && getVariableSet() != null )
        {
            sensorList = new ArrayList();
            VariableSet set = getVariableSet();
            for( int i = 0; i < set.getVariableSize(); i++ )
            {
                Variable v = set.getVariable(i);
                // Unlike pruning in run, this matches only class paths that end with the class
                // name.
                if( v.getClassPath().endsWith( _sensorClassName ))
                {
                    sensorList.add(v);
                }
            }
        }
        return sensorList;
    }
}
