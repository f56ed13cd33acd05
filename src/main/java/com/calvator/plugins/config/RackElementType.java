/*
 * Wraps one host, enclosure or sensor entry shown in a two-sided available/assigned tree, giving
 * it a display label, icon name, sort order and assignment bookkeeping. A null sensor makes the
 * entry stand for the enclosure itself. Callers count children with clearChildCount and
 * incrementChild before calling incrementAssigned, since the assigned flag turns on only when the
 * assigned count reaches the child count. The expanded state of each side is held separately, so
 * each tree keeps its own.
 */
package com.calvator.plugins.config;

import com.apc.isxc.util.Host;
import com.calvator.nls.NLSComparator;
import com.calvator.parser.variable.NbEnclosure;
import com.calvator.parser.variable.sensor.NbSensor;

public class RackElementType implements Comparable
{
    //==================================================================
    // CLASS ATTRIBUTES
    //==================================================================
    private Host _host;
    private NbEnclosure _enclosure;
    /**
     * Null when the entry represents the enclosure; toString, getSensorId, getIconName and
     * compareTo all branch on this.
     */
    private NbSensor _sensor;
    /**
     * _childCount and _assignedCount together drive _assigned: the flag is set once as many
     * children are assigned as were counted.
     */
    private int _childCount;
    private int _assignedCount;
    private boolean _assigned;
    private boolean _expandedAvailable; // available side has been expanded
    private boolean _expandedAssigned;  // assigned side has been expanded


    public RackElementType(Host host, NbEnclosure enclosure, NbSensor sensor)
    {
        _host = host;
        _enclosure = enclosure;
        _sensor = sensor;
        _childCount = 0;
        _assignedCount = 0;
        _assigned = false;
        _expandedAvailable = false;
        _expandedAssigned = false;
    }

    @Override
    public String toString() 
    {
        // Sensor entries use the sensor label; enclosure entries use the enclosure label, and a
        // base enclosure also appends a non-empty host string, e.g. label "Rack" with host "hostA"
        // gives "Rack (hostA)".
        String label = "";
        if (_sensor != null)
            label = _sensor.getDisplayLabel();
        else
        {
            label += _enclosure.getDisplayLabel();
            if (_enclosure.isBaseEnclosure())
            {
                String hostname = _host.getHostString();
                if (hostname.length() > 0)
                    label += " (" + hostname + ")";
            }
        }
        return label;
    }

    // ==================================================================
    // PUBLIC METHODS
    // ==================================================================
    public boolean isHostElement()
    {
        return _enclosure.isBaseEnclosure();
    }

    /**
     * Resets only the child count; the assigned count and flag are left as they are.
     */
    public void clearChildCount()
    {
        _childCount = 0;
    }

    public void incrementChild()
    {
        _childCount++;
    }
    
    public void incrementAssigned()
    {
        // Equality, not >=, sets the flag: with 3 children the third call sets it, a fourth call
        // leaves it set, and with 0 children it never becomes true here.
        _assignedCount++;
        if (_assignedCount == _childCount)
            _assigned = true;
    }

    public void setAssigned(boolean val)
    {
        // Clearing the flag also zeroes the assigned count so counting can restart; setting it
        // true leaves the count untouched.
        _assigned = val;
        if (!_assigned)
            _assignedCount = 0;
    }

    public boolean isAssigned()
    {
        return _assigned;
    }

    public Host getHost()
    {
        return _host;
    }
    
    public void updateHost(Host host)
    {
        _host = host;
    }
    
    public NbEnclosure getEnclosure()
    {
        return _enclosure;
    }
    
    public String getEncId()
    {
        return _enclosure.getId();        
    }
    
    public String getEncGuid()
    {
        return _enclosure.getGuid();        
    }
    
    public NbSensor getSensor()
    {
        return _sensor;        
    }

    public String getSensorId()
    {
        // Stays null for enclosure entries.
        String id = null;
        if (_sensor != null)
            id = _sensor.getId();
        return id;
    }

    public String getIconName()
    {
        String icon_name = "";
        if (_sensor != null)
            icon_name = _sensor.getNormalIconName();
        else
            icon_name = _enclosure.getNormalIconName();
        return icon_name;
    }

    public void setExpandedStateAvailable(boolean val)
    {
        _expandedAvailable = val;
    }

    public boolean getExpandedStateAvailable()
    {
        return _expandedAvailable;
    }

    public void setExpandedStateAssigned(boolean val)
    {
        _expandedAssigned = val;
    }

    public boolean getExpandedStateAssigned()
    {
        return _expandedAssigned;
    }

    @Override
    public int compareTo(Object obj)
    {
        // Orders by host string, then by enclosure label through the locale-aware NLSComparator,
        // then by sensor; an argument of another type compares as equal (0).
        int rc = 0;
        if (obj instanceof RackElementType)
        {
            RackElementType rack_element = (RackElementType)obj;
            rc = _host.getHostString().compareTo(rack_element.getHost().getHostString());
            if (rc == 0)
            {
                rc = NLSComparator.getInstance().compare(_enclosure.getDisplayLabel(), rack_element.getEnclosure().getDisplayLabel());
                if (rc == 0)
                {
                    // For example, this enclosure entry against a sensor entry gives 0 - 1 = -1,
                    // and two enclosure entries give 0.
                    NbSensor otherSensor = rack_element.getSensor();
                    // enclosure elements (no sensor) sort before sensor elements
                    if (_sensor == null || otherSensor == null)
                        rc = (_sensor == null ? 0 : 1) - (otherSensor == null ? 0 : 1);
                    else
                        rc = NLSComparator.getInstance().compare(_sensor.getDisplayLabel(), otherSensor.getDisplayLabel());
                }
            }
        }
        return rc;
    }
}
