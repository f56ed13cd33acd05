/*
 * Models one alert profile schedule as a view over a StructType. It can wrap a parsed struct or
 * build a new one from label, start, repeat count, period, schedule string, default flag, optional
 * capture settings and a list of action ids. Getters read the fields back through StructType's
 * typed accessors, which return 0, false or null for absent fields. Schedules sort by start time.
 */
package com.calvator.parser.variable;

import com.calvator.parser.datatype.BoolType;
import com.calvator.parser.datatype.NlsStringType;
import com.calvator.parser.datatype.StringType;
import com.calvator.parser.datatype.StructType;
import com.calvator.parser.datatype.UInt32Type;
import com.calvator.parser.datatype.VaridListType;
import com.calvator.parser.datatype.VaridType;

import java.util.List;

public class AlertProfileSchedule implements Comparable
{
    /**
     * A repeat count at or above this value means the schedule repeats forever.
     */
    public static final int FOREVER = 1000000;

    public static final int CAPTURE_IF_REQUESTED = 0;
    public static final int CAPTURE_ALWAYS = 1;
    public static final int CAPTURE_NEVER = 2;

    private static final String FIELD_ACTLIST = "actlist";
    private static final String FIELD_ENAB_SCHED = "enab_sched";
    private static final String FIELD_IS_DEFAULT = "isdefault";
    private static final String FIELD_LABEL = "label";
    private static final String FIELD_NREPEATS = "Nrepeats";
    private static final String FIELD_TPERIOD = "Tperiod";
    private static final String FIELD_TSTART = "Tstart";
    private static final String FIELD_CAPGRAPH = "capgraph";
    private static final String FIELD_CAPPIX = "cappix";
    private static final String FIELD_CAPMAP = "capmap";

    /**
     * Backing struct that every getter reads.
     */
    private StructType _struct;

    /**
     * Wraps the given struct without copying, so changes made through either reference are seen by
     * both.
     */
    protected AlertProfileSchedule( StructType struct )
    {
        _struct = struct;
    }

    /**
     * Builds a new struct from the source's getters. A source without capture fields yields 0 from
     * getCaptureGraph, not -1, so the copy gets all three capture fields set to 0.
     */
    public AlertProfileSchedule( AlertProfileSchedule sched )
    {
        this(sched.getLabel(), sched.getStart(), sched.getRepeats(), sched.getPeriod(), sched.getActionIdList(),
                sched.getSchedule(), sched.isDefault(), sched.getCaptureGraph(), sched.getCapturePictures(),
                sched.getCaptureMaps() );
    }

    public AlertProfileSchedule( String label, int start, int repeats, int period,
                                 List actions, String schedule, boolean isDefault )
    {
        // Passing -1 for the capture settings leaves the capture fields out of the struct.
        this(label, start, repeats, period, actions, schedule, isDefault, -1, -1, -1);
    }

    public AlertProfileSchedule( String label, int start, int repeats, int period,
                                 List actions, String schedule, boolean isDefault,
                                 int capgraph, int cappix, int capmap )
    {
        _struct = new StructType();
        _struct.put( FIELD_LABEL, new NlsStringType( label ) );
        // The int is widened to a long, so a negative start is stored as a negative UInt32Type
        // value.
        _struct.put( FIELD_TSTART, new UInt32Type( start ) );
        _struct.put( FIELD_NREPEATS, new UInt32Type( repeats ) );
        _struct.put( FIELD_TPERIOD, new UInt32Type( period ) );
        _struct.put( FIELD_ENAB_SCHED, new StringType( schedule ) );
        _struct.put( FIELD_IS_DEFAULT, BoolType.valueOf( isDefault ) );
        // Only capgraph is checked; when it is not -1, all three fields are written, so a cappix
        // of -1 would be stored as -1.
        if (capgraph != -1)
        {
            _struct.put( FIELD_CAPGRAPH, new UInt32Type( capgraph ) );
            _struct.put( FIELD_CAPPIX, new UInt32Type( cappix ) );
            _struct.put( FIELD_CAPMAP, new UInt32Type( capmap ) );
        }

        VaridListType list = new VaridListType();
        // A null actions list throws NullPointerException. Entries of other types are skipped, and
        // repeated ids are dropped by VaridListType.add.
        for( int i = 0; i < actions.size(); i++ ) {
            Object obj = actions.get(i);
            if (obj instanceof Variable) {
                Variable action = (Variable)obj;
                list.add( new VaridType( action.getId() ) );
            } else if (obj instanceof VaridType) {
                VaridType varid = (VaridType)obj;
                // A new VaridType is made for each entry, so the schedule shares no id objects
                // with the caller's list.
                list.add( new VaridType( varid.getValue() ) );
            } else if (obj instanceof String) {
                list.add( new VaridType((String)obj) );
            }
        }
        _struct.put( FIELD_ACTLIST, list );
    }

    public boolean isNBC()
    {
        // Recognised only by an exact match on one of these two labels.
        return ("NBCAlertPosts".equals(getLabel()) || "Base Alert Level".equals(getLabel()));
    }

    public String getLabel()
    {
        return _struct.getStringValue( FIELD_LABEL );
    }

    /**
    * Returns the start time of the schedule.
    **/
    public int getStart()
    {
        // getInt truncates the stored UInt32Type to an int, as it does for the repeat count and
        // period.
        return _struct.getInt( FIELD_TSTART );
    }

    /**
    * Returns the number of times to repeat this schedule.
    **/
    public int getRepeats()
    {
        return _struct.getInt( FIELD_NREPEATS );
    }

    /**
    * Returns true if the number of repeats is FOREVER.
    **/
    public boolean isRepeatsForever()
    {
        return (getRepeats() >= FOREVER);
    }

    /**
    * Returns the period between repeated schedules.
    **/
    public int getPeriod()
    {
        return _struct.getInt( FIELD_TPERIOD );
    }

    /**
    * Returns the enabled schedule string associated with the schedule.
    **/
    public String getSchedule()
    {
        return _struct.getStringValue( FIELD_ENAB_SCHED );
    }

    /**
    * Returns the action ids associated with the schedule.
    **/
    public String[] getActionIds()
    {
        VaridListType list = (VaridListType) _struct.get( FIELD_ACTLIST );
        // Throws NullPointerException if the struct has no actlist field, which can happen with a
        // wrapped parsed struct.
        return list.toStringArray();
    }

    /**
    * Returns the actions associated with the schedule as a List.
    **/
    public List getActionIdList()
    {
        VaridListType retval = (VaridListType) _struct.get( FIELD_ACTLIST );
        return retval.getList();
    }

    /**
    * Returns true if this schedule is set to be the default.
    **/
    public boolean isDefault()
    {
        return _struct.getBoolean( FIELD_IS_DEFAULT );
    }

    public int getCaptureGraph() {
        // The three capture getters return 0 when the field is absent, for example after
        // construction with capgraph -1.
        return _struct.getInt(FIELD_CAPGRAPH);
    }

    public int getCapturePictures() {
        return _struct.getInt(FIELD_CAPPIX);
    }

    public int getCaptureMaps() {
        return _struct.getInt(FIELD_CAPMAP);
    }

    public String toString()
    {
        return getLabel();
    }

    public int compareTo( Object o )
    {
        if( o instanceof AlertProfileSchedule ) {
            AlertProfileSchedule other = ( AlertProfileSchedule ) o;
            // Orders schedules by ascending start time; a negative result means this one starts
            // first.
            return ( getStart() - other.getStart() );
        } else {
            // Any object that is not a schedule makes this one compare as smaller.
            return ( -1 );
        }
    }

    /**
     * Returns the backing struct itself, not a copy.
     */
    protected StructType getStruct()
    {
        return _struct;
    }
}
