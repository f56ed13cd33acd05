package com.calvator.parser.datatype;

/**
 * Base of the scalar and list types: holds the null flag and makes the copies that
 * DataTypeFactory hands out from its prototypes.
 */
public abstract class AbstractDataType implements DataType
{
    private boolean isNull = false;

    public boolean isNull()
    {
        return isNull;
    }

    public void setNull(boolean v)
    {
        isNull = v;
    }

    /**
     * Shallow copy. Subclass fields are shared unless the subclass replaces them, as ListType does
     * with its list.
     */
    public Object clone()
    {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen, because DataType is Cloneable.
            throw new Error();
        }
    }

    /** Kept in line with the subclasses' equals, which compare values of the same class. */
    public int hashCode()
    {
        // Values with equal string forms hash alike; "5" and "5" give the same hash.
        String str = getStringValue();
        return (str != null) ? str.hashCode() : 0;
    }
}
