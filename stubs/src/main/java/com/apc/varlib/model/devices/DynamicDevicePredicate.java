// Stand-in for the maker's com.apc.varlib model library, which no registry serves:
// DynamicDevicePredicate, a device predicate given by a device expression.
package com.apc.varlib.model.devices;

import com.apc.isxc.util.Predicate;

import java.io.Serializable;

/**
 * Selects the devices that match a device expression; without an expression (empty) it selects
 * every device.
 */
public class DynamicDevicePredicate<T extends Device> implements Predicate<T>, Serializable
{
    private DeviceExpression _expression;

    public DynamicDevicePredicate()
    {
    }

    public DynamicDevicePredicate(DeviceExpression expression)
    {
        _expression = expression;
    }

    public boolean isEmpty()
    {
        return _expression == null;
    }

    public DeviceExpression getDeviceExpression()
    {
        return _expression;
    }

    public boolean evaluate(T device)
    {
        return _expression == null || _expression.evaluate(device);
    }
}
