// Stand-in for the maker's com.apc.varlib model library, which no registry serves:
// VarUtils, the factory and readers of typed variable values and the XStream set-up for them.
package com.apc.varlib;

import com.apc.botzware.interfaces.nbVarBoolean;
import com.apc.botzware.interfaces.nbVarDouble;
import com.apc.botzware.interfaces.nbVarFloat;
import com.apc.botzware.interfaces.nbVarInt32;
import com.apc.botzware.interfaces.nbVarInt64;
import com.apc.botzware.interfaces.nbVarNLSString;
import com.apc.botzware.interfaces.nbVarNLSStringList;
import com.apc.botzware.interfaces.nbVarOctetString;
import com.apc.botzware.interfaces.nbVarString;
import com.apc.botzware.interfaces.nbVarStringList;
import com.apc.botzware.interfaces.nbVarStruct;
import com.apc.botzware.interfaces.nbVarUInt32;
import com.apc.botzware.interfaces.nbVarUTCMsecTime;
import com.apc.botzware.interfaces.nbVarUTCMsecTimeList;
import com.apc.botzware.interfaces.nbVarUTCTime;
import com.apc.botzware.interfaces.nbVarValue;
import com.apc.botzware.interfaces.nbVarVarID;
import com.apc.botzware.interfaces.nbVarVarIDList;
import com.apc.varlib.model.alert.Alert;
import com.apc.varlib.model.alert.AlertClip;
import com.apc.varlib.model.alert.AlertMap;
import com.apc.varlib.model.bwconfig.LocaleSettings;
import com.apc.varlib.model.devices.BotFamily;
import com.apc.varlib.model.devices.DeviceExpression;
import com.apc.varlib.model.devices.DeviceGroup;
import com.apc.varlib.model.devices.DeviceImageSet;
import com.apc.varlib.model.devices.DynamicDevicePredicate;
import com.apc.varlib.model.devices.Location;
import com.apc.varlib.model.devices.ProductData;
import com.apc.varlib.model.devices.Status;
import com.apc.varlib.model.devices.impl.BotImpl;
import com.apc.varlib.model.devices.impl.PodImpl;
import com.apc.varlib.model.security.Permission;
import com.apc.varlib.model.security.Role;
import com.apc.varlib.model.sensors.NumberSensor;
import com.apc.varlib.model.sensors.NumberSensorHistory;
import com.apc.varlib.model.sensors.NumberSensorValue;
import com.apc.varlib.model.sensors.SensorFormat;
import com.apc.varlib.model.sensors.SensorSet;
import com.apc.varlib.model.sensors.SensorType;
import com.apc.varlib.model.sensors.SensorValue;
import com.apc.varlib.model.sensors.StateSensor;
import com.apc.varlib.model.sensors.StateSensorHistory;
import com.apc.varlib.model.sensors.StateSensorValue;
import com.apc.varlib.model.sensors.StringSensor;
import com.apc.varlib.model.sensors.StringSensorHistory;
import com.apc.varlib.model.sensors.SwitchSensor;
import com.apc.varlib.model.sensors.TwoStateOutputSensor;
import com.apc.varlib.model.sensors.Units;
import com.apc.varlib.model.usergroup.Group;
import com.apc.varlib.model.usergroup.User;
import com.thoughtworks.xstream.XStream;

import java.util.List;
import java.util.Map;

/**
 * Builds and reads typed variable values.
 */
public final class VarUtils
{
    /**
     * Separates the appliance's variable id from the rest of a global id: "nbTemp_1@00C0B7000001"
     * is the variable nbTemp_1 of the appliance 00C0B7000001.
     */
    public static final char GUID_SEPARATOR = '@';

    /** The classes of this library that go into streams, each named by its simple name. */
    private static final Class<?>[] MODEL_CLASSES = {
        nbVarBoolean.class, nbVarDouble.class, nbVarFloat.class, nbVarInt32.class, nbVarInt64.class,
        nbVarNLSString.class, nbVarNLSStringList.class, nbVarOctetString.class, nbVarString.class,
        nbVarStringList.class, nbVarStruct.class, nbVarUInt32.class, nbVarUTCMsecTime.class,
        nbVarUTCMsecTimeList.class, nbVarUTCTime.class, nbVarVarID.class, nbVarVarIDList.class,
        Alert.class, AlertClip.class, AlertMap.class, LocaleSettings.class, BotFamily.class,
        DeviceExpression.class, DeviceGroup.class, DeviceImageSet.class,
        DynamicDevicePredicate.class, Location.class, ProductData.class, Status.class,
        BotImpl.class, PodImpl.class, Permission.class, Role.class, NumberSensor.class,
        NumberSensorHistory.class, NumberSensorValue.class, SensorFormat.class, SensorSet.class,
        SensorType.class, SensorValue.class, StateSensor.class, StateSensorHistory.class,
        StateSensorValue.class, StringSensor.class, StringSensorHistory.class, SwitchSensor.class,
        TwoStateOutputSensor.class, Units.class, Group.class, User.class
    };

    private VarUtils()
    {
    }

    public static nbVarStruct makeStruct(Map<String, ? extends nbVarValue> fields)
    {
        return new nbVarStruct(fields);
    }

    public static nbVarBoolean makeBoolean(boolean v)
    {
        return new nbVarBoolean(v);
    }

    public static nbVarInt32 makeInt32(int v)
    {
        return new nbVarInt32(v);
    }

    public static nbVarUInt32 makeUInt32(long v)
    {
        return new nbVarUInt32(v & 0xFFFFFFFFL);
    }

    public static nbVarInt64 makeInt64(long v)
    {
        return new nbVarInt64(v);
    }

    public static nbVarDouble makeDouble(double v)
    {
        return new nbVarDouble(v);
    }

    public static nbVarFloat makeFloat(float v)
    {
        return new nbVarFloat(v);
    }

    public static nbVarString makeString(String v)
    {
        return new nbVarString(v);
    }

    public static nbVarNLSString makeNLSString(String v)
    {
        return new nbVarNLSString(v);
    }

    public static nbVarVarID makeVarID(String v)
    {
        return new nbVarVarID(v);
    }

    public static nbVarOctetString makeOctetString(short[] v)
    {
        return new nbVarOctetString(v);
    }

    public static nbVarUTCTime makeUTCTime(int seconds)
    {
        return new nbVarUTCTime(seconds);
    }

    public static nbVarUTCMsecTime makeUTCMsecTime(long msecs)
    {
        return new nbVarUTCMsecTime(msecs);
    }

    public static nbVarVarIDList makeVarIDList(List<nbVarVarID> items)
    {
        return new nbVarVarIDList(items);
    }

    public static nbVarStringList makeStringList(List<nbVarString> items)
    {
        return new nbVarStringList(items);
    }

    public static nbVarNLSStringList makeNLSStringList(List<nbVarNLSString> items)
    {
        return new nbVarNLSStringList(items);
    }

    public static nbVarUTCMsecTimeList makeUTCMsecTimeList(List<nbVarUTCMsecTime> items)
    {
        return new nbVarUTCMsecTimeList(items);
    }

    /** @return the field, or null when it is absent or flagged null */
    private static nbVarValue getField(nbVarStruct struct, String name)
    {
        nbVarValue v = struct.get(name);
        return (v == null || v.isVarNull()) ? null : v;
    }

    public static boolean getStructBoolean(nbVarStruct struct, String name)
    {
        nbVarValue v = getField(struct, name);
        return v != null && ((nbVarBoolean)v).getValue();
    }

    public static int getStructInt(nbVarStruct struct, String name)
    {
        nbVarValue v = getField(struct, name);
        return v == null ? 0 : ((nbVarInt32)v).getValue();
    }

    public static long getStructUInt32(nbVarStruct struct, String name)
    {
        nbVarValue v = getField(struct, name);
        return v == null ? 0 : ((nbVarUInt32)v).getValue();
    }

    public static double getStructDouble(nbVarStruct struct, String name)
    {
        nbVarValue v = getField(struct, name);
        return v == null ? 0 : ((nbVarDouble)v).getValue();
    }

    public static long getStructUTCMsecTime(nbVarStruct struct, String name)
    {
        nbVarValue v = getField(struct, name);
        return v == null ? 0 : ((nbVarUTCMsecTime)v).getValue();
    }

    /**
     * @param guid a global id as the central server gives it
     * @return the id of the variable on its appliance: the part before the separator, or the
     *         whole guid when it has none
     */
    public static String convertGuidToVarId(String guid)
    {
        int i = guid.indexOf(GUID_SEPARATOR);
        return i < 0 ? guid : guid.substring(0, i);
    }

    /**
     * Sets up an XStream for the model objects: names each of them by its simple class name, which
     * keeps the streams short.
     */
    public static void optimize(XStream xstream)
    {
        for (Class<?> c : MODEL_CLASSES)
        {
            xstream.alias(c.getSimpleName(), c);
        }
    }
}
