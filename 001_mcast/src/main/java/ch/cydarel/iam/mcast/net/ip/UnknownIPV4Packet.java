package ch.cydarel.iam.mcast.net.ip;

import ch.cydarel.iam.mcast.net.ip.util.HashUtil;

import java.nio.ByteBuffer;

/**
 * Represents an unkown IPV4 packet
 */
public class UnknownIPV4Packet extends IPV4Packet {

    /**
     * raw packet data
     */
    private byte[] data;

    /**
     * Create an unkownIPV4 packet from an IPV4PacketHeader and a byte buffer containing the payload of the packet
     *
     * @param header the header of the packet
     * @param dataBuffer the packet data. The buffer will be emptied (using it's remaining call)
     * @throws MalformedPacketException
     */
    public UnknownIPV4Packet(IPV4PacketHeader header, ByteBuffer dataBuffer) throws MalformedPacketException {
        // The header is kept as given; only the payload that follows is read here.
        super(header);

        // Takes everything left in the buffer, so the buffer ends empty and an empty payload gives
        // a zero-length array.
        data = new byte[dataBuffer.remaining()];
        dataBuffer.get(data);
    }

    public UnknownIPV4Packet(byte protocol, byte[] data) {
        super(protocol);
        setData(data);
    }

    @Override
    protected void serializeData(ByteBuffer dataBuffer) {
        dataBuffer.put(data);
    }

    @Override
    protected int getDataLengt() {
        return data.length;
    }

    public byte[] getData() {
        return data;
    }

    /**
     * Stores the caller's array itself, so later changes to that array show up in this packet and
     * in its length.
     */
    public void setData(byte[] data) {
        if(data == null) {
            throw new IllegalArgumentException("data should not be null");
        }
        
        this.data = data;
    }

    public void setProtocol(byte protocol) {
        header.setProtocol(protocol);
    }

    /**
     * Equal when header and payload contents match, in step with hashCode below.
     */
    public boolean equals(Object obj) {
        if(obj instanceof UnknownIPV4Packet == false) {
            return false;
        }

        UnknownIPV4Packet other = (UnknownIPV4Packet)obj;
        return header.equals(other.header) && HashUtil.areEqual(data, other.data);
    }

    public int hashCode() {
        return header.hashCode() ^ HashUtil.getHash(data);
    }

    public String toString() {
        // Masks the signed byte so protocols above 127 print as unsigned, e.g. (byte)200 prints
        // 200, not -56.
        return "UnknownIPV4Packet(protocol: " + (getProtocol() & 0xFF) + " from: " + getSourceAddress() + " to: " + getDestinationAddress() + " ttl: " + getTimeToLive() + ")";
     }
}
