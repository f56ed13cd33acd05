package com.calvator.event;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

/**
 * Wraps a lifecycle change for one object, an array or a Collection; the type is one of CREATED,
 * MODIFIED or DELETED and is not checked in the constructor.
 */
public class ObjectLifecycleEvent extends EventChannelEvent {
    // Event types
    public static final int CREATED = 0;
    public static final int MODIFIED = 1;
    public static final int DELETED = 2;

    private Object _obj;
    private int _type;

    public ObjectLifecycleEvent(Object src, int type, Object obj) {
        super(src);
        _type = type;
        _obj = obj;
    }

    public Object getObject() {
        return _obj;
    }

    /**
     * 
     * @return true if this EventChannel sources a Array's
     */
    public boolean isArray() {
        return getObject() instanceof Object[];
    }

    /**
     * 
     * @return true if this EventChannel sources a Collection's
     */
    public boolean isCollection() {
        return getObject() instanceof Collection;
    }

    /**
     * Returns an Iterator over this ObjectLifecycleEvent's getObject() by
     * -using an Array Iterator if the Object is an Array
     * -using a Collection Iterator if it is a Collection
     * -using a single element Iterator if it is neither an Array nor a Collection
     * 
     * @return a Iterator for the getObject()
     */
    public Iterator iterator() {
        // The array test comes first, so an Object[] is never treated as a single element.
        if (isArray()) {
            return Arrays.asList((Object[]) getObject()).iterator();
        } else if (isCollection()) {
            return ((Collection) getObject()).iterator();
        } else {
            // Create an anonymous iterator that wraps the object for returning
            return new Iterator() {
                private boolean _hasNext = true;

                public boolean hasNext() {
                    return _hasNext;
                }

                public Object next() {
                    _hasNext = false;
                    return getObject();
                }

                public void remove() {
                    throw new UnsupportedOperationException();
                }
            };
        }
    }

    /**
     * Returns a Collection from the getObject() of this ObjectLifecycleEvent
     * -If the Object is an Array, a List implementation is returned with Arrays.asList()
     * -If the Object is a Collection, the Collection is returned
     * -If the Object is neither a Array or a Collection, then a List implementation is created
     * with one element (the original Object) and returned.
     * 
     * @return a Collection for the getObject()
     */
    public Collection asCollection() {
        if (isArray()) {
            // The returned list is backed by the array, so writes through it change the event's
            // array.
            return Arrays.asList((Object[]) getObject());
        } else if (isCollection()) {
            // The event's own Collection is returned, not a copy, so changes to it are seen by
            // every listener.
            return (Collection) getObject();
        } else {
            Collection list = new ArrayList(1);
            list.add(getObject());
            return list;
        }
    }

    /**
     * @param obj the object to check
     * @return true if a given object is equal to this an object in the EventChannel.
     */
    public boolean contains(Object obj) {
        if (isArray()) {
            Object[] objs = (Object[]) getObject();
            for (int i = 0; i < objs.length; i++) {
                // obj must not be null, because equals is called on it; array elements may be
                // null.
                if (obj.equals(objs[i])) {
                    return true;
                }
            }
            return false;
        } else if (isCollection()) {
            return ((Collection) getObject()).contains(obj);
        } else {
            // obj must not be null here either, or a NullPointerException is thrown.
            return obj.equals(getObject());
        }
    }

    /**
     * @param clazz the class to check
     * @return true if a the class is of the same type as an object in the event channel.
     * For a Collection and Object[], only the first element is checked.
     */
    public boolean isClass(Class clazz) {
        boolean rc = false;
        // This tests whether clazz is the same as, or a subtype of, the object's runtime class,
        // not the other way round. A null object throws here.
        if (getObject().getClass().isAssignableFrom(clazz)) {
            rc = true;
        } else {
            Object obj = null;
            if (isArray()) {
                Object[] array = (Object[]) getObject();
                if (array.length > 0) {
                    obj = array[0];
                }
            } else if (isCollection()) {
                Collection list = (Collection) getObject();
                if (!list.isEmpty()) {
                    // Only the first element is checked, so a mixed collection can give a wrong
                    // answer.
                    obj = list.iterator().next();
                }
            }
            if (obj != null) {
                rc = obj.getClass().isAssignableFrom(clazz);
            }
        }
        return rc;
    }

    public boolean isCreated() {
        return _type == CREATED;
    }

    public boolean isModified() {
        return _type == MODIFIED;
    }

    public boolean isDeleted() {
        return _type == DELETED;
    }
}
