/*
 * Holds the variables of one variable-set document in the order they were added, together with the
 * set's timestamp, its now value, a privset id and an optional query error code. Lookups by id,
 * guid or class scan the list front to back and return the first match, so when ids are duplicated
 * the earliest added variable wins. The numeric header values arrive as strings and fall back to 0
 * when absent or unparseable. toXml writes the privset id and each variable's own XML, but not the
 * timestamp or now values.
 */
package com.calvator.parser;

import com.calvator.parser.variable.Variable;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VariableSet implements Iterable<Variable>
{
    private static final String TYPE_VARIABLE = "variable";
    private static final String TYPE_QUERY_ERROR = "query-error";

    private List<Variable> _variables = new ArrayList<Variable>();
    /**
     * Stays 0 until a parseable timestamp is given.
     */
    private long _time = 0L;
    private String _privSetId;
    private String _queryErrorResponse;
    private long _now = 0L;

    /**
     * VariableSet
     */
    public VariableSet() {}

    /**
     * setTimeStamp
     *
     * @param time
     */
    public void setTimeStamp(String time)
    {
        // A null time leaves the current value in place; "1500" sets 1500, and a non-number such
        // as "12ab" resets it to 0.
        if( time != null )
        {
            try {
                _time = Long.parseLong( time );
            } catch( NumberFormatException e ) {
                _time = 0;
            }
        }
    }

    /**
     * setPrivSetId
     *
     * @param id
     */
    public void setPrivSetId(String id) {
        _privSetId = id;
    }

    /**
     * VariableSet
     *
     * @param time
     */
    public VariableSet(String time, String privSetId, String now)
    {
        // Each numeric string is parsed on its own, and a missing or unparseable value leaves that
        // field at 0; for example ("1500", id, "x") gives timestamp 1500 and now 0.
        this();
        if( time != null )
        {
            try {
                _time = Long.parseLong( time );
            } catch( NumberFormatException e ) {
                _time = 0;
            }
        }

        if ( now != null )
        {
            try {
                _now = Long.parseLong( now );
            } catch( NumberFormatException e ) {
                _now = 0;
            }
        }
        _privSetId = privSetId;
    }

    public void clearAllVariables()
    {
        _variables.clear();
    }

    /**
     * getTimeStamp
     *
     * @return long
     */
    public long getTimeStamp()
    {
        return _time;
    }

    public long getNow()
    {
        return _now;
    }

    /**
     * getPrivSetId
     *
     * @return String
     */
    public String getPrivSetId() {
        return _privSetId;
    }

    public void setTimeStamp(long timeStamp)
    {
        _time = timeStamp;
    }

    /**
     * isEmpty
     *
     * @return boolean
     */
    public boolean isEmpty()
    {
        return _variables.isEmpty();
    }

    /**
     * getVariableSize
     *
     * @return int
     */
    public int getVariableSize()
    {
        return _variables.size();
    }

    /**
     * getVariable
     *
     * @param index int
     * @return Variable
     */
    public Variable getVariable(int index)
    {
        // Positions follow add order; an index outside 0 to size-1 throws
        // IndexOutOfBoundsException from the list.
        return _variables.get(index);
    }

    /**
     * getVariable
     *
     * @param guid String
     * @return Variable
     */
    public Variable getVariableByGuid(String guid)
    {
        // Null is rejected up front; a variable whose guid is null never matches, because equals
        // is called on the argument.
        if(guid == null)
        {
            throw new IllegalArgumentException("guid cannot be null");
        }

        for(int i = 0; i < _variables.size(); i++)
        {
            Variable variable = _variables.get(i);
            if( guid.equals(variable.getGuid()) )
            {
                return variable;
            }
        }
        return null;
    }

    /**
     * getVariable
     *
     * @param id String
     * @return Variable
     */
    public Variable getVariable(String id)
    {
        // Same linear scan as getVariableByGuid, but matched against getId.
        if( id == null )
        {
            throw new IllegalArgumentException("id cannot be null");
        }

        for(int i = 0; i < _variables.size(); i++)
        {
            Variable variable = _variables.get(i);
            if( id.equals(variable.getId()) )
            {
                return variable;
            }
        }
        return null;
    }

    /**
     * Returns the first Variable of the given class in this VariableSet
     *
     * @param clazz Variable class
     * @return the Variable, null if there is none
     */
    @SuppressWarnings("unchecked")
    public <T extends Variable> T getVariable(Class<T> clazz)
    {
        for (Variable var : getVariables())
        {
            // isInstance also matches subclasses, so asking for a base class returns the first
            // variable of any of its subtypes.
            if (clazz.isInstance(var))
                return clazz.cast(var);
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public <T extends Variable> T[] getVariableArray(Class<T> clazz)
    {
        List<T> list = getVariableList(clazz);
        // A T[] cannot be created from the type parameter directly, so reflection builds one of
        // the exact size; toArray then fills and returns that same array, so three matches give a
        // length-3 array.
        T[] array = (T[]) Array.newInstance(clazz, list.size());

        return list.toArray(array);
    }

    public <T extends Variable> List<T> getVariableList(Class<T> clazz)
    {
        List<T> list = new ArrayList<T>();

        // Matching variables keep the order they have in the set.
        for (Variable var : getVariables())
        {
            if (clazz.isInstance(var))
                list.add(clazz.cast(var));
        }
        return list;
    }

    /**
     * Add a variable to the variable set.
     *
     * @param var
     */
    public void add(Variable var)
    {
        // No duplicate check is made; the variable appears in toXml and toString at the position
        // where it was added.
        _variables.add(var);
    }

    public Iterator<Variable> iterator()
    {
        return _variables.iterator();
    }

    /**
     * Return the list of variables contained on this VariableSet
     *
     * @return List of Variable
     */
    public List<Variable> getVariables() {
        // The returned list is the set's own list, so changes made through it change this set.
        return _variables; // TODO: shouldn't we return a copy?
    }

    /**
     * toString
     *
     * @return String
     */
    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        // Writes one line per variable, each ending in a newline; an empty set gives an empty
        // string.
        for( int i = 0; i < _variables.size(); i++ )
        {
            Variable var = _variables.get( i );
            buf.append( var.toString() );
            buf.append( '\n' );
        }
        return buf.toString();
    }

    /**
     * toXml
     *
     * @return String
     */
    public String toXml()
    {
        StringBuffer buf = new StringBuffer();
        buf.append( "<variable-set" );

        // privset is written only when it is set: with id p1 and two variables the result is
        // <variable-set privset="p1"> followed by both variables' XML and then </variable-set>.
        if( _privSetId != null )
        {
            buf.append( " privset=\"");
            buf.append( _privSetId );
            buf.append( '"' );
        }

        buf.append( '>' );

        for( int i = 0; i < _variables.size(); i++ )
        {
            Variable var = _variables.get( i );
            buf.append( var.toXml() );
        }

        buf.append( "</variable-set>" );

        return buf.toString();
    }

    public boolean queryErrored() {
        // True once an error code has been set, whether or not variables were also added.
        return _queryErrorResponse != null;
    }

    public String getQueryErrorResponse() {
        return _queryErrorResponse;
    }

    /**
     * Sets the query error response.
     *
     * @param err
     */
    public void setQueryErrorResponse(String err) {
        _queryErrorResponse = err;
    }
}
