package com.calvator.net.url;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;

/**
 * Copies named properties of a form backing object into the parameters of a request, each
 * under its property name, e.g. the host of a device to add.
 */
public class HttpHintsBinder
{
    private String[] _properties;

    /**
     * @param properties the names of the bean properties to send.
     */
    public HttpHintsBinder(String... properties)
    {
        _properties = properties;
    }

    /**
     * Adds a parameter for each property of the bean; a property whose value is null is not
     * sent.
     * @throws IllegalArgumentException if the bean has no readable property of a name.
     */
    public void bind(HttpHints hints, Object bean)
    {
        try
        {
            PropertyDescriptor[] descs = Introspector.getBeanInfo(bean.getClass()).getPropertyDescriptors();
            for (String name : _properties)
            {
                PropertyDescriptor desc = null;
                for (PropertyDescriptor d : descs)
                {
                    // When several descriptors share the name, the last one wins; a property with
                    // only a setter counts as absent and triggers the exception below.
                    if (d.getName().equals(name) && d.getReadMethod() != null)
                        desc = d;
                }
                if (desc == null)
                    throw new IllegalArgumentException("No property " + name + " in " + bean.getClass());
                // An exception thrown by the getter comes back wrapped as a
                // ReflectiveOperationException, so it also surfaces as an
                // IllegalArgumentException.
                Object value = desc.getReadMethod().invoke(bean);
                if (value != null)
                    hints.addParameter(name, value.toString());
            }
        }
        catch (IntrospectionException e)
        {
            throw new IllegalArgumentException(e);
        }
        catch (ReflectiveOperationException e)
        {
            throw new IllegalArgumentException(e);
        }
    }
}
