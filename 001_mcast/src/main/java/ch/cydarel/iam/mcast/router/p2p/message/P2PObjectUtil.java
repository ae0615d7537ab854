/*
 * Reads and writes the typed objects that make up P2P message content. Each object is a class
 * byte, a type byte and a 2-byte length that counts those 4 header bytes plus the data, followed
 * by the data itself. The serializers build the header with writeObjectHeader and then put the
 * data. The deserializers check class and type through parseTypeWithExpectedClass or
 * checkClassAndType, validate the length and read the data. Every method works at the buffer's
 * current position and advances it, and each serializer and its matching reader must agree on
 * field order and byte widths.
 */
package ch.cydarel.iam.mcast.router.p2p.message;

import ch.cydarel.iam.mcast.net.ip.IPV4Packet;
import ch.cydarel.iam.mcast.net.ip.MalformedPacketException;

import java.io.UnsupportedEncodingException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;

public class P2PObjectUtil {

    private P2PObjectUtil() {
    }

    /**
     * Writes 12 bytes in all: a header with length 12, then the 8-byte long.
     */
    public static void serializeMsecLongTimestamp(ByteBuffer buffer, long time) {
        writeObjectHeader(buffer,
                P2PObjectConstants.CLASS_TIMESTAMP,
                P2PObjectConstants.TYPE_LONG_MSEC,
                8);
        buffer.putLong(time);
    }

    public static void serializeIpPacketData(ByteBuffer buffer, IPV4Packet packet) {
        // The data length comes from the packet, so serializePacket has to write exactly that many
        // bytes for the header length to be right.
        int length = packet.getPacketLength();
        writeObjectHeader(buffer,
                P2PObjectConstants.CLASS_DATA,
                P2PObjectConstants.TYPE_IP_PACKET_DATA,
                length);
        packet.serializePacket(buffer);
    }

    public static IPV4Packet deserializeIpPacketData(ByteBuffer buffer)
            throws MalformedP2PMessageException {
        // The header length is consumed but not checked here, so how far the buffer advances rests
        // with IPV4Packet.createIPV4Packet.
        P2PObjectUtil.checkClassAndType(buffer,
                P2PObjectConstants.CLASS_DATA,
                P2PObjectConstants.TYPE_IP_PACKET_DATA);
        try {
            return IPV4Packet.createIPV4Packet(buffer);
        } catch (MalformedPacketException e) {
            // Wrapping keeps a single checked exception type for callers that parse messages.
            throw new MalformedP2PMessageException(e);
        }
    }

    /**
     * Writes 6 bytes: a header with length 6 and the port as a signed short.
     */
    public static void serializeShortPortNumber(short portNumber, ByteBuffer buffer) {
        int dataLength = 2;
        P2PObjectUtil.writeObjectHeader(buffer,
                P2PObjectConstants.CLASS_PORT_NUMBER,
                P2PObjectConstants.TYPE_SHORT_PORT_NUMBER,
                dataLength);
        buffer.putShort(portNumber);
    }

    public static void writeObjectHeader(ByteBuffer buffer,
                                         byte clazz,
                                         byte type,
                                         int dataLength) {
        buffer.put(clazz);
        buffer.put(type);
        // The length counts the 4 header bytes, e.g. dataLength 8 gives 12; the cast keeps only 16
        // bits, so a dataLength above 65531 wraps.
        buffer.putShort((short) (4 + dataLength));
    }

    public static void serializeString(String value,
                                       ByteBuffer buffer) {
        // Each char takes 2 bytes, e.g. "ab" gives 4 data bytes and a header length of 8;
        // surrogate pairs count as two chars, which matches the putChar loop.
        int length = value.length() * 2;
        P2PObjectUtil.writeObjectHeader(buffer,
                P2PObjectConstants.CLASS_STRING,
                P2PObjectConstants.TYPE_UNICODE16,
                length);
        for (int i = 0; i < value.length(); i++) {
           // putChar uses the buffer's byte order, which is big-endian unless the caller changed
           // it.
           buffer.putChar(value.charAt(i));
        }
    }

    public static String deserializeString(ByteBuffer buffer) throws MalformedP2PMessageException {
        int len = P2PObjectUtil.checkClassAndType(buffer,
                P2PObjectConstants.CLASS_STRING,
                P2PObjectConstants.TYPE_UNICODE16);

        // len is negative when the header length is below 4, and larger than remaining when the
        // object is cut short.
        if (len < 0 || len > buffer.remaining()) {
            throw new MalformedP2PMessageException("string length " + len +
                    " does not fit the remaining " + buffer.remaining() +
                    " bytes");
        }
        byte[] data = new byte[len];
        buffer.get(data);
        try {
            // Without a byte-order mark, Java's UTF-16 decoder reads big-endian, which matches the
            // default order putChar writes in.
            return new String(data, "UTF-16");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-16, so this branch is not expected to run.
            throw new RuntimeException("this should never happend",e);
        }


    }

    public static long deserializeMsecLongTimestamp(ByteBuffer buffer)
            throws MalformedP2PMessageException {
        // Accepts only a header length of exactly 12 with at least 8 readable bytes after the
        // header.
        P2PObjectUtil.checkClassTypeAndDataLength(buffer,
                P2PObjectConstants.CLASS_TIMESTAMP,
                P2PObjectConstants.TYPE_LONG_MSEC,
                8);
        return buffer.getLong();
    }

    public static short deserializeShortPortNumber(ByteBuffer buffer)
            throws MalformedP2PMessageException {
        P2PObjectUtil.checkClassTypeAndDataLength(buffer,
                P2PObjectConstants.CLASS_PORT_NUMBER,
                P2PObjectConstants.TYPE_SHORT_PORT_NUMBER,
                2);
        // The value is signed, so ports above 32767 come back negative; mask with 0xFFFF to get
        // the unsigned port.
        return buffer.getShort();
    }

    public static void serializeInetSocketAddress(InetSocketAddress address, ByteBuffer buffer) {
        byte type;
        if (address.getAddress() instanceof Inet6Address) {
            type = P2PObjectConstants.TYPE_INET_SOCKET_ADDRES_V6;
        } else {
            type = P2PObjectConstants.TYPE_INET_SOCKET_ADDRES_V4;
        }
        // The data counts the address plus a 4-byte port, so the header length is 12 for IPv4 and
        // 24 for IPv6.
        short objectLength = (short) (4 + (type == P2PObjectConstants.TYPE_INET_SOCKET_ADDRES_V6 ? 16 : 4)); // port + address
        writeObjectHeader(buffer, P2PObjectConstants.CLASS_INET_SOCKET_ADDRESS, type, objectLength);


        // The address bytes come first and the port follows as a full int, the order
        // deserializeInetSocketAddress reads them in.
        buffer.put(address.getAddress().getAddress());
        buffer.putInt(address.getPort());
    }

    public static void serializeInetAddress(InetAddress address, ByteBuffer buffer) {
        byte objectClass = P2PObjectConstants.CLASS_INET_ADDRESS;
        byte type;
        if (address instanceof Inet6Address) {
            type = P2PObjectConstants.TYPE_INET_ADDRES_V6;
        } else {
            type = P2PObjectConstants.TYPE_INET_ADDRES_V4;
        }
        // The header length becomes 8 for IPv4 and 20 for IPv6.
        int objectLength = type == P2PObjectConstants.TYPE_INET_ADDRES_V6 ? 16 : 4; // address bytes

        writeObjectHeader(buffer, objectClass, type, objectLength);
        buffer.put(address.getAddress());
    }

    public static InetAddress deserializeInetAddress(ByteBuffer buffer) throws MalformedP2PMessageException {
        byte type;
        type = parseTypeWithExpectedClass(buffer, P2PObjectConstants.CLASS_INET_ADDRESS);
        if (type != P2PObjectConstants.TYPE_INET_ADDRES_V4 && type != P2PObjectConstants.TYPE_INET_ADDRES_V6) {
            throw new MalformedP2PMessageException("unknown object type " +
                    type + " for class " + P2PObjectConstants.CLASS_INET_ADDRESS);
        }
        // The remaining-bytes check compares against the data size, that is, the length without
        // its 4 header bytes.
        int length = buffer.getShort() & 0xFFFF;
        if (buffer.remaining() < length - 4) {
            throw new MalformedP2PMessageException("object bigger than " +
                    "buffer");
        }
        int addressLength = (type == P2PObjectConstants.TYPE_INET_ADDRES_V6 ? 16 : 4);
        // The length must be exactly 8 for IPv4 or 20 for IPv6; e.g. an IPv4 object that claims
        // length 20 is rejected.
        if (addressLength + 4 != length) {
            throw new MalformedP2PMessageException("object has wrong size (is " + length + ", should be " + (addressLength + 4) + ")");
        }

        byte[] addressBuffer = new byte[addressLength];

        int oldLimit = buffer.limit();
        // The temporary limit confines the read to this object's data until the address has been
        // built.
        buffer.limit(buffer.position() + length - 4);
        buffer.get(addressBuffer);

        InetAddress address;
        try {
            // getByAddress resolves no host name and only throws for lengths other than 4 or 16,
            // which the size check already excludes.
            address = InetAddress.getByAddress(addressBuffer);
        } catch (UnknownHostException e) {
            throw new RuntimeException("this should never happend", e);
        }
        buffer.limit(oldLimit);
        return address;

    }

    public static InetSocketAddress deserializeInetSocketAddress(ByteBuffer buffer) throws MalformedP2PMessageException {
        byte type;
        type = parseTypeWithExpectedClass(buffer, P2PObjectConstants.CLASS_INET_SOCKET_ADDRESS);
        if (type != P2PObjectConstants.TYPE_INET_SOCKET_ADDRES_V4 && type != P2PObjectConstants.TYPE_INET_SOCKET_ADDRES_V6) {
            throw new MalformedP2PMessageException("unknown object type " +
                    type + " for class " + P2PObjectConstants.CLASS_INET_SOCKET_ADDRESS);
        }
        int length = buffer.getShort() & 0xFFFF;
        if (buffer.remaining() < length - 4) {
            throw new MalformedP2PMessageException("object bigger than " +
                    "buffer");
        }
        int addressLength = (type == P2PObjectConstants.TYPE_INET_SOCKET_ADDRES_V6 ? 16 : 4);
        // The length must be 12 for IPv4 or 24 for IPv6: header, address and a 4-byte port.
        if (addressLength + 8 != length) {
            throw new MalformedP2PMessageException("object has wrong size (is " + length + ", should be " + (addressLength + 8) + ")");
        }

        byte[] addressBuffer = new byte[addressLength];
        int startLimit = buffer.limit();
        buffer.limit(buffer.position() + length - 4);
        buffer.get(addressBuffer);
        InetAddress address;
        try {
            address = InetAddress.getByAddress(addressBuffer);
        } catch (UnknownHostException e) {
            throw new RuntimeException("this should never happend", e);
        }
        // Read as an int to match serializeInetSocketAddress. Values outside 0 to 65535 are no
        // port.
        int port = buffer.getInt();
        buffer.limit(startLimit);
        // The port is range-checked only after the limit is restored, so a rejected port still
        // leaves the caller's limit in place.
        if (port < 0 || port > 0xFFFF) {
            throw new MalformedP2PMessageException("port " + port + " out of range");
        }
        return new InetSocketAddress(address, port);
    }

    /**
     * Returns the type byte without checking it, so every caller has to validate it; the 4-byte
     * minimum also covers the length short that the caller reads next.
     */
    private static byte parseTypeWithExpectedClass(ByteBuffer buffer,
                                                   byte expectedClass)
            throws MalformedP2PMessageException {
        if (buffer.remaining() < 4) {
            throw new MalformedP2PMessageException("object must have at " +
                    "least 4 bytes");
        }

        byte cls = buffer.get();
        if (cls != expectedClass) {
            throw new MalformedP2PMessageException("expected object" +
                    " of clas " + (expectedClass & 0xFF) +
                    " but got object of class " + (cls & 0xFF));
        }
        return buffer.get();
    }

    /**
     * Checks the class, type and data length.
     * The length value in the header is also verified, and the buffer must have at least
     * <code>dataLength</code> bytes remaining after the header.
     *
     * @param buffer
     * @param expectedClass
     * @param expectedType
     * @param dataLength
     * @throws MalformedP2PMessageException
     */
    private static void checkClassTypeAndDataLength(ByteBuffer buffer,
                                                    byte expectedClass,
                                                    byte expectedType,
                                                    int dataLength)
            throws MalformedP2PMessageException {
        // The value returned is the header length minus 4, so this test holds only when the header
        // length equals dataLength + 4.
        int objectLength = checkClassAndType(buffer, expectedClass, expectedType);

        if (objectLength != dataLength) {
            throw new MalformedP2PMessageException("got message with data " +
                    "length" + objectLength + " expected was " + dataLength);
        }
        // The header can claim the right size while the buffer is truncated, so the bytes actually
        // present are checked as well.
        if (buffer.remaining() < dataLength) {
            throw new MalformedP2PMessageException("expected data of length " +
                    dataLength + " but the remaining buffer contains " +
                    buffer.remaining() + " bytes ");
        }
    }

    /**
     * Checks the class and type. The return value is the length of the data section (not including the object header size).
     *
     * @param buffer
     * @param expectedClass
     * @param expectedType
     * @throws MalformedP2PMessageException
     */
    private static int checkClassAndType(ByteBuffer buffer, byte expectedClass, byte expectedType) throws MalformedP2PMessageException {
        if (buffer.remaining() < 4) {
            throw new MalformedP2PMessageException("object must have at " +
                    "least 4 bytes");
        }

        byte cls = buffer.get();
        if (cls != expectedClass) {
            throw new MalformedP2PMessageException("expected object" +
                    " of clas " + (expectedClass & 0xFF) +
                    " but got object of class " + (cls & 0xFF));
        }

        byte type = buffer.get();
        if (type != expectedType) {
            throw new MalformedP2PMessageException("expected object" +
                    " of type " + (expectedType & 0xFF) +
                    " but got object of type " + (type & 0xFF));
        }
        // E.g. a header length of 12 returns 8; a header length below 4 returns a negative value,
        // which callers have to reject.
        return (buffer.getShort() & 0xFFFF) - 4;
    }

    /**
     * Accepts only a header length of exactly 8, followed by a 4-byte int priority.
     */
    public static int deserializeQosRoutePriority(ByteBuffer buffer)
            throws MalformedP2PMessageException {
        checkClassTypeAndDataLength(buffer,
                P2PObjectConstants.CLASS_QOS,
                P2PObjectConstants.TYPE_ROUTE_PRIORITY,
                4);
        return buffer.getInt();
    }

    /**
     * Writes 8 bytes: a header with length 8, then the int priority.
     */
    public static void serializeQoSRoutePriority(ByteBuffer buffer, int priority) {
        writeObjectHeader(buffer,
                P2PObjectConstants.CLASS_QOS,
                P2PObjectConstants.TYPE_ROUTE_PRIORITY,
                4);
        buffer.putInt(priority);
    }
}
