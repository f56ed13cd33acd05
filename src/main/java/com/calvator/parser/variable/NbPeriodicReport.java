/*
 * Base for periodic report variables whose struct value holds an enable flag, a schedule, an
 * interval, include flags, a graph time and two priorities. The copy constructor and the
 * varid/classpath constructor both start from a fresh, empty StructType. The protected no-arg
 * constructor sets no value. The priority getters fall back to 30 when their field is absent, and
 * supportsGraphs needs both graph fields to be present.
 */
package com.calvator.parser.variable;

import com.calvator.parser.datatype.Int32Type;
import com.calvator.parser.datatype.StructType;

public class NbPeriodicReport
    extends Variable
{
    private static final String FIELD_ENABLE = "enable";
    private static final String FIELD_GRAPHTIME = "graphtime";
    private static final String FIELD_GRAPH_PRIORITY = "graphprio";
    private static final String FIELD_INCGRAPHS = "incgraphs";
    private static final String FIELD_INCPIX = "incpix";
    private static final String FIELD_INCMAPS = "incmaps";
    private static final String FIELD_INTERVAL = "interval";
    private static final String FIELD_SCHEDULE = "schedule";
    private static final String FIELD_SENSOR_PRIORITY = "sensorprio";
    
    //------------------------------------------------------------------------
    //
    //  CTOR
    //
    //------------------------------------------------------------------------

    /**
     * Constructs a NbPeriodicReport from another one, with a new empty
     * value and the same label.
     * 
     * @param report the report to copy from
     */
    public NbPeriodicReport( NbPeriodicReport report )
    {
    	// The value is then replaced with an empty StructType, so none of the source report's
    	// fields come across. Only the label is copied explicitly.
    	super( report );
    	setValue( new StructType() );
    	setLabel( report.getLabel() );
    }
    
    public NbPeriodicReport(String varid, String classpath)
    {
        super(varid, classpath);
        // Starting with an empty struct gives the setters somewhere to write before any field
        // exists.
        setValue(new StructType());
    }

    protected NbPeriodicReport()
    {
        super();
    }
    
    //------------------------------------------------------------------------

    public boolean isNBC()
    {
        String id = getId();
        // Only the exact suffixes "nbc" and "NBC" match. For example, "nbPeriodicReportHTTPnbc" is
        // true, but a mixed-case ending such as "Nbc" is false. The id must be non-null.
        return id.endsWith("nbc") || id.endsWith("NBC");
    }
    
    //------------------------------------------------------------------------
    
    public boolean isEnabled()
    {
        return getStruct().getBoolean(FIELD_ENABLE);
    }
    
    public void setEnabled(boolean v)
    {
        getStruct().putBool(FIELD_ENABLE, v);
    }
    
    //------------------------------------------------------------------------
    
    public String getSchedule()
    {
        return getStruct().getStringValue(FIELD_SCHEDULE);
    }
    
    public void setSchedule(String v)
    {
        getStruct().setString(FIELD_SCHEDULE, v);
    }
    
    //------------------------------------------------------------------------
    
    public int getInterval()
    {
        return getStruct().getInt(FIELD_INTERVAL);
    }
    
    public void setInterval(int v)
    {
        // Written as unsigned 32-bit and read back through getInt. The same pairing applies to
        // graph time.
        getStruct().setUInt32(FIELD_INTERVAL, v);
    }
    
    //------------------------------------------------------------------------
    
    public boolean isIncludePictures()
    {
        return getStruct().getBoolean(FIELD_INCPIX);
    }
    
    public void setIncludePictures(boolean v)
    {
        getStruct().putBool(FIELD_INCPIX, v);
    }
    
    //------------------------------------------------------------------------
    
    public boolean isIncludeGraphs()
    {
        return getStruct().getBoolean(FIELD_INCGRAPHS);
    }
    
    public void setIncludeGraphs(boolean v)
    {
        getStruct().putBool(FIELD_INCGRAPHS, v);
    }
    
    //------------------------------------------------------------------------
    
    public boolean isIncludeMaps()
    {
        return getStruct().getBoolean(FIELD_INCMAPS);
    }
    
    public void setIncludeMaps(boolean v)
    {
        getStruct().putBool(FIELD_INCMAPS, v);
    }
    
    //------------------------------------------------------------------------
	
	public int getGraphTime()
	{
		return getStruct().getInt( FIELD_GRAPHTIME );
	}
	
	public void setGraphTime( int v )
	{
		getStruct().setUInt32( FIELD_GRAPHTIME, v );
	}
	
	public int getSensorPriority()
	{
		// A missing field gives 30. For example, a struct with no sensorprio entry returns 30,
		// while one holding 5 returns 5. The cast assumes the field, when present, is an
		// Int32Type.
		int priority = 30;
        Int32Type v = (Int32Type)getStruct().get(FIELD_SENSOR_PRIORITY);
		if ( null != v )
	        priority = v.intValue();
		return priority;
	}
	
	public void setSensorPriority( int v )
	{
		// Uses setInt32 (signed), matching the Int32Type cast in the getter, unlike the unsigned
		// fields above.
		getStruct().setInt32( FIELD_SENSOR_PRIORITY, v );
	}
	
	public int getGraphPriority()
	{
		int priority = 30;
		Int32Type v = (Int32Type)getStruct().get(FIELD_GRAPH_PRIORITY);
		if ( null != v )
	        priority = v.intValue();
		return priority;
	}
	
	public void setGraphPriority( int v )
	{
		getStruct().setInt32( FIELD_GRAPH_PRIORITY, v );
	}
	
	public boolean supportsGraphs()
	{
		// True only when both fields exist. Calling setGraphPriority and setGraphTime creates
		// them, while a struct with just one of the two reports no graph support.
		return ((getStruct().get(FIELD_GRAPH_PRIORITY) != null) &&
			(getStruct().get(FIELD_GRAPHTIME) != null));
	}
    
    //------------------------------------------------------------------------
}
