/*
 * Holds a list of number data types whose element class, UInt32Type, DoubleType or Int32Type,
 * decides its type id, element id and XML tag. The class is compared by identity, so any other
 * class, a subclass, or the null left by the no-argument constructor makes these lookups throw
 * IllegalArgumentException.
 */
package com.calvator.parser.datatype;

public class NumberListType extends ListType<NumberType>
{
    private Class _numClass;

    public NumberListType()
    {
    }

    /**
     * DataTypeFactory passes only these three classes, so instances it creates always have valid
     * lookups below.
     */
    public NumberListType(Class numClass)
    {
        _numClass = numClass;
    }

    public Class getNumberTypeClass()
    {
        return _numClass;
    }

    /**
     * When the no-argument constructor was used, this must be called with a supported class before
     * getType, getXmlTag or getTypeOfElement.
     */
    public void setNumberTypeClass(Class clazz)
    {
        _numClass = clazz;
    }

    protected String getXmlTag()
    {
        if (_numClass == UInt32Type.class) {
            return "u32-list-val";
        } else if (_numClass == DoubleType.class) {
            return "double-list-val";
        } else if (_numClass == Int32Type.class) {
            return "i32-list-val";
        } else {
            throw new IllegalArgumentException(
                "NumberListType not supported: " + _numClass);
        }
    }

    public String getType()
    {
        if (_numClass == UInt32Type.class) {
            return "u32-list";
        } else if (_numClass == DoubleType.class) {
            return "double-list";
        } else if (_numClass == Int32Type.class) {
            return "i32-list";
        } else {
            throw new IllegalArgumentException(
                "NumberListType not supported: " + _numClass);
        }
    }

    public String getTypeOfElement()
    {
        if (_numClass == UInt32Type.class) {
            return "u32";
        } else if (_numClass == DoubleType.class) {
            return "double";
        } else if (_numClass == Int32Type.class) {
            return "i32";
        } else {
            throw new IllegalArgumentException(
                "NumberListType not supported: " + _numClass);
        }
    }
}
