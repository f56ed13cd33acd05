/*
 * Describes a measurement unit whose struct names an alternate unit, together with a scale and an
 * offset for converting into it, and keeps one static map of units by id. needsConversion compares
 * the metric flag of the unit with the global Units.isMetric setting. convert then applies value *
 * scale + add, or only the scale for a rate of change. getFromCache finds a unit only after
 * putInCache has stored it.
 */
package com.calvator.parser.variable;

import com.apc.isxc.util.Units;

import java.util.HashMap;
import java.util.Map;

public class NbUnits extends Variable
{
	private static final String FIELD_ALTERNATE = "alternate";
	private static final String FIELD_ALTERNATE_ADD = "alternate_add";
	private static final String FIELD_ALTERNATE_SCALE = "alternate_scale";
    private static final String FIELD_ISMETRIC = "ismetric";
    private static final String FIELD_SHORT_LABEL = "shortlabel";
    private static final String FIELD_DDFUNITID = "ddfunitid";
		
    /**
     * Cache of units keyed by their id.
     */
	private static Map _cache = new HashMap();
	/**
	 * Returns the live static map itself, so changes made through it affect every later lookup.
	 */
	public static Map getCache()
	{
		return _cache;
	}
	public static void putInCache(NbUnits unit)
	{
		// A unit with an id already in the map replaces the earlier entry.
		_cache.put(unit.getId(), unit);
	}
	public static NbUnits getFromCache(String id)
	{
		return (NbUnits) _cache.get(id);
	}

    protected NbUnits()
    {
    }

    public String getShortLabel()
    {
        return getStruct().getStringValue(FIELD_SHORT_LABEL);
    }

	/**
	 * The map is supplied by the caller and need not be the static cache; the result is null when
	 * it holds no unit under the alternate id.
	 */
	public NbUnits getAlternateUnits(Map unitsCache)
	{
		return (NbUnits) unitsCache.get(getAlternateId());
	}

	public boolean needsConversion()
	{
		return Units.isMetric() != isMetric()  && getAlternateId() != null;
	}
	
	public double convert(double value)
	{
	    return convert(value, false);
	}

	/**
	 * Example with scale 1.8 and add 32: a value of 10 becomes 10 * 1.8 + 32 = 50, but as a rate
	 * of change it becomes 18, because an offset does not apply to differences. Without an
	 * alternate id the value comes back unchanged.
	 */
	public double convert(double value, boolean rateOfChange)
	{
		String alternateId = getAlternateId();
		if (alternateId != null)
		{
		    value *= getAlternateScale();
		    if (! rateOfChange)
		        value += getAlternateAdd();
		}
		return value;
	}
    
    /**
     * Converts a numeric value to the alternate units.
     * @param value - the value to convert
     * @return new value of same class as passed. 
     */
    public Number convert(Number value, boolean rateOfChange)
    {
        String alternateId = getAlternateId();
        if (alternateId != null)
        {
            // Converts through double and then boxes the result back into the caller's type. For
            // Long and Integer the cast truncates toward zero, so 12.9 becomes 12. Any other
            // Number subclass keeps its original, unconverted value.
            double newValue = convert(value.doubleValue(), rateOfChange);
            Number ret = value;
            if (value instanceof Double)
                ret = new Double(newValue);
            else if (value instanceof Long)
                ret = new Long((long)newValue);
            else if (value instanceof Integer)
                ret = new Integer((int)newValue);
            else if (value instanceof Float)
                ret = new Float((float)newValue);
            
            return ret;
        }
        return value;
    }
	
	public boolean isMetric()
	{
		return getStruct().getBoolean(FIELD_ISMETRIC);
	}
	
	public String getAlternateId()
	{
		return getStruct().getStringValue(FIELD_ALTERNATE);
	}
	
	public double getAlternateAdd()
	{
		return getStruct().getDouble(FIELD_ALTERNATE_ADD);
	}

	public double getAlternateScale()
	{
		return getStruct().getDouble(FIELD_ALTERNATE_SCALE);
	}
    
    public String getDDFUnitId()
    {
        return getStruct().getStringValue(FIELD_DDFUNITID);
    }
}
