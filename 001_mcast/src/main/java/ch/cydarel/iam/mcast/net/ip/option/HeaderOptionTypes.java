/*
 * Collects the option type codes as Java bytes. Codes with the high bit set are cast, so they hold
 * negative values, and the factory masks them with 0xFF before indexing.
 */
package ch.cydarel.iam.mcast.net.ip.option;

public class HeaderOptionTypes {

    public static final byte END_OF_LIST = 0x00;
    public static final byte NO_OPERATION = 0x01;

    public static final byte SECURITY = (byte) 0x82;

    public static final byte LOOSE_SOURCE_ROUTING = (byte) 0x83;
    public static final byte STRICT_SOURCE_ROOTING = (byte) 0x89;

    public static final byte RECORD_ROUTE = 0x07;

    public static final byte STREAM_IDENTIFIER = (byte) 0x88;

    public static final byte INTERNET_TIMESTAMP = (byte) 0x44;
}
