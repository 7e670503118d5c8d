/*
 * Finds a network address of the device: it walks every interface and each of its addresses, skips
 * loopback ones, and returns the first address of the requested family as text.
 */
package com.garrorex.lib;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

/**
 * Network helpers.
 */
public class NetLib {

    /**
     * The first non-loopback address of the device's interfaces, IPv4 when useIPv4 is true,
     * otherwise IPv6 without the zone suffix. "" when there is none.
     */
    public String getIPAddress(boolean useIPv4) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : interfaces) {
                List<InetAddress> addresses = Collections.list(networkInterface.getInetAddresses());
                for (InetAddress address : addresses) {
                    if (address.isLoopbackAddress())
                        continue;
                    String text = address.getHostAddress();
                    // An IPv6 text form always contains a colon and an IPv4 one never does, so the
                    // colon alone decides the family.
                    boolean isIPv4 = text.indexOf(':') < 0;
                    if (useIPv4) {
                        if (isIPv4)
                            return text;
                    } else if (!isIPv4) {
                        int zone = text.indexOf('%');
                        // Cuts off the %-zone suffix when there is one and uppercases the hex
                        // digits.
                        return zone < 0 ? text.toUpperCase() : text.substring(0, zone).toUpperCase();
                    }
                }
            }
        } catch (Exception ex) {
        }
        // Also reached when an interface lookup throws, because the empty catch falls through to
        // here.
        return "";
    }
}
