package com.calvator.parser.datatype;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Base of the list types (string-list-val, varid-list-val, ...): an ordered list of items of one
 * element type, written as the list element holding each item's own element.
 */
public abstract class ListType<T extends DataType>
    extends AbstractDataType
    implements Iterable<T>
{
    /**
     * Items are kept in insertion order, and repeated items are allowed.
     */
    protected List<T> list;

    public ListType()
    {
        list = new ArrayList<T>();
    }

    /**
     * The size is only the initial capacity. The list still starts empty.
     */
    public ListType(int size)
    {
        list = new ArrayList<T>(size);
    }

    /** Returns the XML element name of the list, e.g. <code>string-list-val</code>. */
    protected abstract String getXmlTag();

    /** Returns the type id of the items, e.g. <code>string</code>. */
    public abstract String getTypeOfElement();

    public void add(T obj)
    {
        list.add(obj);
    }

    /**
     * The index must be between 0 and size() - 1, or ArrayList throws IndexOutOfBoundsException.
     */
    public void set(int index, T obj)
    {
        list.set(index, obj);
    }

    public T get(int index)
    {
        return list.get(index);
    }

    public T remove(int index)
    {
        return list.remove(index);
    }

    public void clear()
    {
        list.clear();
    }

    public boolean isEmpty()
    {
        return list.isEmpty();
    }

    public int size()
    {
        return list.size();
    }

    /** Returns the live list of items. */
    public List getList()
    {
        return list;
    }

    /** Returns the string value of the item at the index. */
    public String getStringValue(int index)
    {
        return list.get(index).getStringValue();
    }

    /** Returns the items' string values. */
    public String[] toStringArray()
    {
        String[] result = new String[list.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = list.get(i).getStringValue();
        }
        return result;
    }

    public Iterator<T> iterator()
    {
        return list.iterator();
    }

    /**
     * Returns the items' string values separated by commas.
     */
    public String getStringValue()
    {
        // Items 1, 2 and 3 give "1,2,3", and an empty list gives "".
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                buf.append(',');
            }
            buf.append(list.get(i).getStringValue());
        }
        return buf.toString();
    }

    /**
     * Replaces the items with one new item of the element type per comma-separated part of the
     * text; a null or empty text leaves the list empty.
     */
    public void setStringValue(String text)
    {
        list.clear();
        if (text == null || text.length() == 0) {
            return;
        }
        String type = getTypeOfElement();
        // The -1 limit keeps empty parts: "a,,b" gives three items and "a," gives two. An item
        // whose text contains a comma is split into extra items when read back.
        for (String part : text.split(",", -1)) {
            // "bool" has no prototype in DataTypeFactory, so its items are made here.
            DataType item = DataTypeFactory.isBoolTypeId(type) ?
                new BoolType() : DataTypeFactory.createFromTypeId(type);
            item.setStringValue(part);
            list.add((T)item);
        }
    }

    public String toXml()
    {
        String tag = getXmlTag();
        if (list.isEmpty()) {
            // An empty list is written as a self-closing element, e.g. <string-list-val/>.
            return "<" + tag + "/>";
        }
        StringBuffer buf = new StringBuffer();
        buf.append('<').append(tag).append('>');
        for (T item : list) {
            buf.append(item.toXml());
        }
        buf.append("</").append(tag).append('>');
        return buf.toString();
    }

    /**
     * The copy gets its own list holding the same items, so adding to one list does not add to
     * the other (the factory's prototypes stay empty).
     */
    public Object clone()
    {
        ListType<T> result = (ListType<T>)super.clone();
        result.list = new ArrayList<T>(list);
        return result;
    }

    public boolean equals(Object obj)
    {
        // Only the exact same class compares equal, so list types holding the same items are never
        // equal to each other.
        if (obj != null && obj.getClass().equals(getClass())) {
            return list.equals(((ListType)obj).list);
        }
        return false;
    }
}
