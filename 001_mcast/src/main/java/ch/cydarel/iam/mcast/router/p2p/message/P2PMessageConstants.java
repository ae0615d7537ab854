/*
 * Message type codes written as the first two bytes of each P2P message; P2PMessage maps each code
 * to its class, so a new code must stay below 256 and be registered there to be readable.
 */
package ch.cydarel.iam.mcast.router.p2p.message;

public class P2PMessageConstants {

    public static final short OPEN_MESSAGE = 1;
    public static final short KEEP_ALIVE_MESSAGE = 2;
    public static final short ADD_ROUTE_MESSAGE = 3;
    public static final short REMOVE_ROUTE_MESSAGE = 4;
    public static final short PING_MESSAGE = 5;
    public static final short PONG_MESSAGE = 6;

    //Router management messages
    public static final short REQUEST_DYNAMIC_ADDRESS_MESSAGE = 7;
    public static final short DYNAMIC_ADDRESS_RESPONSE_MESSAGE = 8;

    // VALROLIX messages
    public static final short PARENT_HELLO_MESSAGE = 32;
    public static final short CHILD_HELLO_MESSAGE = 33;

    //Data messages
    public static final short IPV4_DATA_PACKET_MESSAGE = 100;


}
