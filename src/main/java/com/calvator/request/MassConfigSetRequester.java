/*
 * Base for requesters that read variables from one host and fill one row of a mass-configuration
 * table. Subclasses supply the query, the column count, and each column's class and value. The
 * defaults here make every row selectable and present, with no sorting column and no reason text.
 * Wrapper types let table cells compare and print values, and an extra data slot travels with the
 * request.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.nls.NLS;
import com.calvator.parser.VariableSet;

public abstract class MassConfigSetRequester extends VariableSetRequester {
    public MassConfigSetRequester(Host host) {
        super(host);
    }

    public abstract Object getColumnValue(int col, boolean readSuccessful);
    public abstract Class getColumnClass(int col);
    public abstract int getVisibleColumnCount();
    
    /**
     * Wraps text so that its class can mark a table column. Comparison and equality go through the
     * other object's toString(), so it matches any object that prints the same text.
     */
    public static class CenteredString implements Comparable {
        private String value;
        public CenteredString(String contents) { 
            value = contents; 
        }
        
        public int compareTo(Object o) {
            return value.compareTo(o.toString());
        }
        
        public boolean equals(Object obj) {
            return value.equals(obj.toString());
        }
        
        public String toString() {
            return value;
        }
    }
    
    public static class CenteredInteger implements Comparable {
        private Integer _value;
        private String _strValue;
        public CenteredInteger(int contents) {
            _value = new Integer(contents);
        }
        
        public CenteredInteger(String contents) {
            _value = null;
            _strValue = contents;
        }
        
        public CenteredInteger(Integer contents) {
            _value = contents;
        }
        
        /**
         * Text values sort before numeric ones: text against a number gives -1 and a number
         * against text gives 1. Two text values compare as strings and two numbers compare
         * numerically. Any object that is not a CenteredInteger gives -1.
         */
        public int compareTo(Object o) {
            if (!(o instanceof CenteredInteger))
                return -1;
            CenteredInteger other = (CenteredInteger)o;
            
            if (other._value == null) {
                if (_value == null)
                    return _strValue.compareTo(other._strValue);
                else
                    return 1;
            } else {
                if (_value == null)
                    return -1;
                return _value.compareTo(other._value);
            }
        }
        
        public boolean equals(Object obj) {
            if (!(obj instanceof Integer))
                return false;
            Integer other = (Integer)obj;
            return _value.equals(other);
        }
        
        public String toString() {
            if (_value != null)
                return _value.toString();
            return _strValue;
        }
    }
    
    protected final String getBoolDisplay(boolean val) {
        if (val)
            return NLS.getString("generic.yes");
        return NLS.getString("generic.no");
    }
    
    public boolean isRowSelectable() {
        return true;
    }

    public boolean doesRowExist() {
        return true;
    }
    
    public int getSortingColumn() {
        return -1;
    }
    
    public String getRowUnallowedReason() {
        return "";
    }
    
    private Object extraneousData;
    public Object getExtraneousData() {
        return extraneousData;
    }
    
    public void setExtraneousData(Object data) {
        extraneousData = data;
    }
    
    /**
     * Two requests count as the same when they target equal hosts; the request type and query are
     * not compared.
     */
    public boolean isSameRequest(MassConfigSetRequester other) {
        boolean retval = false;
        
        if (((Object) other.getHost()).equals(getHost()))
            retval = true;
        
        return retval;
    }
    
    /**
     * Installs a variable set read elsewhere as this row's data, without running the query.
     */
    public void setCurrentReadings(VariableSet vars) {
        setVariableSet(vars);
    }
}
