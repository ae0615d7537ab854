package ch.cydarel.iam.mcast.net.ip.igmp;

import ch.cydarel.iam.mcast.net.ip.util.IPV4AddressUtil;

import java.net.Inet4Address;

/**
 * Constant values used in IGMP. For example all hosts, all routers.
 */
public class IGMPConstants {

    /**
     * adress of all-hosts group
     */
    public static final Inet4Address ALL_HOSTS_ADDRESS = IPV4AddressUtil.byteArrayToInet4Address(new byte[] {(byte)224, 0, 0, 1});

    /**
     * adress of all-routers group
     */
    public static final Inet4Address ALL_ROUTERS_ADDRESS = IPV4AddressUtil.byteArrayToInet4Address(new byte[] {(byte)224, 0, 0, 2});
}
