package com.calvator.gui.nbc;

import com.apc.isxc.util.IPAddress;
import com.apc.varlib.model.devices.Bot;
import com.apc.varlib.model.devices.Device;
import com.apc.varlib.model.devices.NetDevice;
import com.apc.varlib.model.devices.Pod;

import java.util.Comparator;

/**
 * Orders devices with server bots first, then by IP address, falling back to the device label when
 * an address is missing.
 */
public class IpSorter implements Comparator {

    /**
     * If both arguments are server bots they are ordered among themselves by IP address or label,
     * like any other pair of devices.
     */
    public int compare(Object a, Object b) {
        boolean aServer = a instanceof Bot && ((Bot)a).isServer();
        boolean bServer = b instanceof Bot && ((Bot)b).isServer();
        if (aServer != bServer) {
            return aServer ? -1 : 1;
        }
        //Get IP addresses
        IPAddress ip1 = getIpAddress(a);
        IPAddress ip2 = getIpAddress(b);
        if (ip1 != null && ip2 != null){
            return ip1.compareTo(ip2);
        } else{       //One or both of the IP addresses is null.
            //If either of the objects is not instance of Device throw error.
            if (!(a instanceof Device) || !(b instanceof Device)) {
                throw new ClassCastException("Expecting Device Object: "+a.getClass()+"; "+b.getClass());
            }
            String left = RendererHelper.getDeviceLabel((Device)a);
            String right = RendererHelper.getDeviceLabel((Device)b);
            return left.compareTo(right);
        }

    }

    /**
     * Returns null for objects that are neither NetDevice nor Pod, and for a Pod with no address
     * string.
     */
    private IPAddress getIpAddress(Object device){
        if (device instanceof NetDevice) {
            return ((NetDevice)device).getHost().getIpAddress();
        } else if (device instanceof Pod) {
            String ip = ((Pod)device).getIpAddress();
            if (ip != null) {
                return new IPAddress(ip);
            }
        } 
        return null;
    }


}
