package com.calvator.model.devices;

import com.apc.varlib.model.devices.Bot;
import com.apc.varlib.model.devices.Device;
import com.apc.varlib.model.devices.Pod;
import com.apc.varlib.model.devices.impl.BotImpl;

import java.util.HashSet;
import java.util.Set;

public abstract class DeviceUtils
{

    public static Pod getPodByVarId( Iterable<Pod> pods, String varid )
    {
        for ( Pod pod : pods )
        {
            if ( varid.equals( pod.getVarId() ) )
            {
                return pod;
            }
        }
        return null;
    }

    /**
     * Returns the first pod that is docked, has a camera and belongs to botId; botId must not be
     * null.
     */
    public static Pod getDockedCameraPod( Iterable<? extends Device> devices, String botId )
    {
        for ( Device device : devices )
        {
            if ( device instanceof Pod )
            {
                final Pod pod = (Pod) device;
                if ( pod.isDocked() && pod.hasCamera() && botId.equals( pod.getBotId() ) )
                {
                    return pod;
                }
            }
        }

        return null;
    }

    public static Bot findBotByPod( Iterable<? extends Device> devices, Pod pod )
    {
        for ( Device device : devices )
        {
            if ( device instanceof Bot )
            {
                final Bot bot = (Bot) device;
                // A pod with a null bot ID matches no bot; a bot with a null ID throws.
                if ( bot.getId().equals( pod.getBotId() ) )
                {
                    return bot;
                }
            }
        }

        return null;
    }

    /**
     * Find an Device by ID.
     * 
     * @param devices
     *            The extant devices.
     * @param id
     *            ID to find.
     * @return The found device, or null if not found.
     */
    public static <T extends Device> T findDeviceById( Iterable<T> devices, String id )
    {
        for ( T device : devices )
        {
            if ( id.equals( device.getId() ) )
            {
                return device;
            }
        }
        return null;
    }

    /**
     * Find a device by ID whose type is a Bot
     * 
     * @param devices
     *            The extant devices.
     * @param id
     *            ID to find.
     * @return The Bot with the given ID, or null if not found.
     */
    public static <T extends Device> Bot findBotById( Iterable<T> devices, String id )
    {
        for ( T device : devices )
        {
            if ( device instanceof Bot )
            {
                if ( id.equals( device.getId() ) )
                {
                    return (Bot) device;
                }
            }
        }
        return null;
    }

    /**
     * Find the first Pod that has a camera.
     * 
     * @param devices
     *            The extant devices.
     * @return The first Pod with a camera, or null if not found.
     */
    public static <T extends Device> Pod findPodWithCamera( Iterable<T> devices )
    {
        for ( T device : devices )
        {
            if ( device instanceof Pod )
            {
                final Pod aPod = (Pod) device;
                if ( aPod.hasCamera() )
                {
                    return aPod;
                }
            }
        }
        return null;
    }

    /**
     * Given a Collection of Devices, produces a Set of IDs.
     */
    public static Set<String> getIds( Iterable<Device> devices )
    {
        Set<String> ids = new HashSet<String>();
        if ( devices != null )
        {
            for ( Device device : devices )
            {
                ids.add( device.getId() );
            }
        }
        return ids;
    }

    /**
     * Given a Collection of Devices, produces a Set of IDs that are accessible (Pods or accessible
     * Bots).
     */
    public static Set<String> getAccessibleIds( Iterable<Device> devices )
    {
        Set<String> ids = new HashSet<String>();
        if ( devices != null )
        {
            for ( Device device : devices )
            {

                // Only BotImpl is checked for accessibility; every other device, including a Bot
                // of another class, is counted as accessible.
                if ( device instanceof BotImpl )
                {
                    if ( ( (BotImpl) device ).isAccessible() )
                    {
                        ids.add( device.getId() );
                    }
                }
                else
                // Pod
                {
                    ids.add( device.getId() );
                }
            }
        }
        return ids;
    }

    /**
     * Converts a CalvaTor Guid like B12EE8 to a mac in the standard 00:02:D3 format.
     */
    public static String convertBotGuidToMac( String guid )
    {
        // Takes the fixed first three bytes, then characters 1 to 6 of the guid; the leading
        // character is skipped. For B12EE8 the result is 00:02:D3:12:EE:8 plus the missing
        // character, so guid needs at least 7 characters or charAt throws.
        final StringBuilder buf = new StringBuilder( 17 );
        buf.append( "00:02:D3:" );
        buf.append( guid.charAt( 1 ) );
        buf.append( guid.charAt( 2 ) );
        buf.append( ':' );
        buf.append( guid.charAt( 3 ) );
        buf.append( guid.charAt( 4 ) );
        buf.append( ':' );
        buf.append( guid.charAt( 5 ) );
        buf.append( guid.charAt( 6 ) );
        return buf.toString();
    }

    /**
     * Converts the mac in the standard 00:02:D3 format to the CalvaTor B12EE8 Guid.
     * 
     * @return The string; useful for UI display.
     */
    public static String convertMacToBotGuid( String mac )
    {
        // Reads the last three byte pairs of a 17-character MAC at 9-10, 12-13 and 15-16, so
        // 00:02:D3:12:EE:8A becomes B12EE8A; the first three bytes are never checked.
        final StringBuilder buf = new StringBuilder( 7 );
        buf.append( 'B' );
        buf.append( mac.charAt( 9 ) );
        buf.append( mac.charAt( 10 ) );
        buf.append( mac.charAt( 12 ) );
        buf.append( mac.charAt( 13 ) );
        buf.append( mac.charAt( 15 ) );
        buf.append( mac.charAt( 16 ) );
        return buf.toString();
    }

    public static String convertVarIdToGuid( String mac, String varid )
    {
        // Builds bot guid, underscore, varid; convertGuidToVarId splits at the first underscore,
        // so a varid containing underscores still comes back whole.
        return convertMacToBotGuid( mac ) + '_' + varid;
    }

    /**
     * Extracts the varid from the given Guid.
     */
    public static String convertGuidToVarId( String guid )
    {
        // Everything after the first underscore is returned, which may be empty for a guid ending
        // in one.
        final int index = guid.indexOf( '_' );
        if ( index != -1 )
        {
            return guid.substring( index + 1 );
        }
        else
        {
            throw new IllegalArgumentException( "Invalid guid value: " + guid );
        }
    }

}
