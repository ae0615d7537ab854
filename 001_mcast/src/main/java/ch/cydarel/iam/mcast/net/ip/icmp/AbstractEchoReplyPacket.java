/*
 * Holds the fields shared by ICMP echo and echo reply messages: a type and code fixed by the
 * subclass, a 16-bit identifier, a 16-bit sequence number and a payload. ICMPV4Packet writes type,
 * code and checksum, then calls serializeICMPData for the rest, so the lengths reported here leave
 * out those first 4 bytes.
 */
package ch.cydarel.iam.mcast.net.ip.icmp;

import ch.cydarel.iam.mcast.net.ip.IPV4PacketHeader;
import ch.cydarel.iam.mcast.net.ip.MalformedPacketException;

import java.nio.ByteBuffer;

public abstract class AbstractEchoReplyPacket extends ICMPV4Packet {

    private final byte[] data;
    private final byte type;
    private final byte code;
    private final short identifier;
    private final short sequenceNumber;

    /**
     * Builds a packet for sending; the implicit parent constructor marks it as ICMP. A null
     * payload is refused, so serialization and the length never meet a null array.
     */
    protected AbstractEchoReplyPacket(byte type, byte code, short identifier, short sequenceNumber, byte[] data) {
        this.type = type;
        this.code = code;
        if(data == null) {
            throw new IllegalArgumentException("data should not be null");
        }
        this.data = data;
        this.identifier = identifier;
        this.sequenceNumber = sequenceNumber;
    }

    /**
     * Expects the buffer to be positioned after type, code and checksum
     * (as left by the packet factory).
     */
    protected AbstractEchoReplyPacket(byte type, byte code, IPV4PacketHeader header, ByteBuffer data) throws MalformedPacketException {
        super(header);
        // Identifier and sequence number need 4 bytes; everything after them, possibly nothing,
        // becomes the payload, so 12 remaining bytes give an 8-byte payload.
        if(data.remaining() < 4) {
            throw new MalformedPacketException("ICMP echo/echo reply packet too short");
        }

        this.type = type;
        this.code = code;
        this.identifier = data.getShort();
        this.sequenceNumber = data.getShort();

        this.data = new byte[data.remaining()];
        data.get(this.data);
    }

    @Override
    protected byte getCode() {
        return code;
    }

    @Override
    protected int getIcmpDataLength() {
        // With an 8-byte payload this returns 12, and the parent adds 4 for a 16-byte ICMP
        // message.
        return 4 + data.length;
    }

    @Override
    protected void serializeICMPData(ByteBuffer buffer) {
        buffer.putShort(identifier);
        buffer.putShort(sequenceNumber);
        buffer.put(data);
    }

    @Override
    protected byte getType() {
        return type;
    }

    public byte[] getData() {
        return data;
    }

    public short getIdentifier() {
        return identifier;
    }

    public short getSequenceNumber() {
        return sequenceNumber;
    }
}
