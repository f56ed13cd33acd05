/*
 * Holds a variable id string, renders it as a varid-val XML element, and compares by id value.
 */
package com.calvator.parser.datatype;

public class VaridType extends AbstractDataType
{
    private String value;

    public VaridType() {
        this( null );
    }

    public VaridType( String id ) {
        value = id;
    }

    public String getValue() { return value; }
    public void setValue(String val) { value = val; }

    public String getStringValue() { return(value); }
    /**
     * Null text is ignored, whereas setValue accepts null.
     */
    public void setStringValue(String text) { if ( text != null ) value = text; }

    public String toXml() {
        if ( value != null )
            return( "<varid-val>" + value + "</varid-val>" );
        return( "<varid-val/>" );
    }
    public String getType()  { return "varid"; }

    public boolean equals( Object obj ) {
        // Requires the exact same class, so a subclass instance never equals a VaridType.
        if( obj != null && obj.getClass().equals( getClass() ) ) {
            VaridType other = ( VaridType ) obj;
            // Two null ids count as equal, which lets VaridListType.add drop them as duplicates.
            if ( getValue() == null ) {
                return other.getValue() == null;
            }
            return getValue().equals( other.getValue() );
        } else {
            return false;
        }
    }
}
