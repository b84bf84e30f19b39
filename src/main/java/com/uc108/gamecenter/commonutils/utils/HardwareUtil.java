/*
 * Walks every network interface and its addresses in enumeration order and returns the first
 * address that is IPv4 and not loopback.
 */
package com.uc108.gamecenter.commonutils.utils;

import android.content.Context;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class HardwareUtil {

    /** The device's first non-loopback IPv4 address, "" when it has none. */
    public static String getIPAddress(Context context) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // A four-byte address is IPv4; IPv6 addresses have 16 bytes and are passed
                    // over.
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // A failure while listing interfaces is printed and ends the search with the empty
            // result.
            e.printStackTrace();
        }
        return "";
    }
}
