package com.calvator.parser.variable;

import com.calvator.parser.datatype.ListType;
import com.calvator.parser.datatype.StringListType;
import com.calvator.parser.variable.sensor.NbSensor;

import java.util.Arrays;

/**
 * This class represents a user defined sensor set
 * 
 */
public class NbSensorSet extends Variable implements NbIconable
{
    protected final static String SLOT_ENC_ID       = "nbEncID";
    protected final static String SLOT_ERROR_STATUS = "nbErrorStatus";
    
    private String[] _sensorIds;
    
    /**
     * Default Constructor
     */
    public NbSensorSet()
    {
    }
    
    /**
     * Constructor for parser
     * @param id     the sensor set id.
     * @param classpath  the sensor set class.
     */
    public NbSensorSet(String id, String classpath)
    {
        super(id, classpath);
    }
    
    /**
     * @return true if sensor set is Alerting sensors.
     */
    public boolean isAlertingSensorSet()
    {
        // Only the set with this exact id counts as the alerting set.
        return "nbSensorSet_Alerting".equals(getId());
    }
    
    /**
     * Checks if this sensor set contains the given sensor.
     * @param sensor   the sensor to check
     * @return true if this sensor set contains the given sensor, false otherwise.
     */
    public boolean contains(NbSensor sensor)
    {
        if (sensor == null)
            return false;
        
        return contains(sensor.getId());
    }
    
    /**
     * Checks if this sensor set contains the given sensor id.
     * @param sensorId   sensor id to check
     * @return true if this sensor set contains the given id, false otherwise.
     */
    public boolean contains(String sensorId)
    {
        if (sensorId == null)
            return false;
            
        // The sorted id array is built once, on first lookup, from the value list. Later changes
        // to the value are not seen by this cache.
        if (_sensorIds == null)
        {
            // Assumes the value is a ListType; a null value or another type makes this throw.
            ListType list = (ListType) getValue();
            _sensorIds = list.toStringArray();
            // Sorting is required because binarySearch gives undefined results on an unsorted
            // array.
            Arrays.sort(_sensorIds);
        }

        return Arrays.binarySearch(_sensorIds, sensorId) >= 0;
    }

    /* (non-Javadoc)
     * @see com.calvator.parser.variable.NbIconable#getIconName()
     */
    public String getIconName()
    {
        StringListType icons = (StringListType)get("nbEncMenuIcons");
        ListType sensors = (ListType)getValue();
        
        // Enclosure icons are read at index 1 for a non-empty set and index 2 for an empty one, so
        // the list needs at least three entries.
        if (icons != null)
        {
            // use two images from the enclosure if they're specified
            
            if (sensors != null && sensors.size() != 0)
                return "/menu-images/" + icons.get(1).getStringValue();
                
            // sensor set is empty so other image
            
            return "/menu-images/" + icons.get(2).getStringValue();
        }

        // use default images

        if (sensors != null && sensors.size() != 0)
            return "/menu-images/menu_link_alertset_error.gif";

        return "/menu-images/menu_link_alertset.gif";
    }

    /**
     * @return the enclosure id
     */
    public String getEnclosureId()
    {
        return getStringValue(SLOT_ENC_ID);
    }
    
    /* (non-Javadoc)
     * @see com.calvator.parser.variable.NbIconable#getWebClientIconName()
     */
    public String getWebClientIconName()
    {
    	return null;
    }
}
