/*
 * Class and type byte pairs that open every serialized object in P2PObjectUtil. A type value only
 * has meaning together with its class, which is why 0x00 and 0x01 repeat across classes, and the
 * readers reject any pair they do not expect.
 */
package ch.cydarel.iam.mcast.router.p2p.message;

public class P2PObjectConstants {

    public static final byte CLASS_INET_SOCKET_ADDRESS = 0x01;
    public static final byte TYPE_INET_SOCKET_ADDRES_V4 = 0x00;
    public static final byte TYPE_INET_SOCKET_ADDRES_V6 = 0x01;

    public static final byte CLASS_INET_ADDRESS = 0x02;
    public static final byte TYPE_INET_ADDRES_V4 = 0x00;
    public static final byte TYPE_INET_ADDRES_V6 = 0x01;

    public static final byte CLASS_PORT_NUMBER = 0x03;
    public static final byte TYPE_SHORT_PORT_NUMBER = 0x00;

    public static final byte CLASS_DATA = 0x04;
    public static final byte TYPE_IP_PACKET_DATA = 0x00;

    public static final byte CLASS_TIMESTAMP = 0x05;
    public static final byte TYPE_LONG_MSEC = 0x00;

    public static final byte CLASS_QOS = 0x06;
    public static final byte TYPE_ROUTE_PRIORITY = 0x00;

    public static final byte CLASS_STRING = 0x14;
    public static final byte TYPE_UNICODE16 = 0x00;

}
