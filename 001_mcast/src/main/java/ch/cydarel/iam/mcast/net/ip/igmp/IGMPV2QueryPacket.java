package ch.cydarel.iam.mcast.net.ip.igmp;

import ch.cydarel.iam.mcast.net.ip.IPV4PacketHeader;
import ch.cydarel.iam.mcast.net.ip.util.IPV4AddressUtil;

import java.net.Inet4Address;
import java.nio.ByteBuffer;

public class IGMPV2QueryPacket extends IGMPPacket {

    /**
     * In units of 1/10 second, as on the wire.
     */
    private byte maxResponseTime;

    /**
     * The null address for a general query.
     */
    private Inet4Address groupAddress = IPV4AddressUtil.NULL_IPV4ADDRESS;

    /**
     * @param maxResponseTime in seconds
     */
    public IGMPV2QueryPacket(float maxResponseTime) {
        this.maxResponseTime = (byte) Math.round(maxResponseTime * 10);
        // Superclass setter, since this class's override always throws.
        super.setDestinationAddress(IGMPConstants.ALL_HOSTS_ADDRESS);
    }

    public IGMPV2QueryPacket(float maxResponseTime, Inet4Address groupAddress) {
        this(maxResponseTime);
        this.groupAddress = groupAddress;
        super.setDestinationAddress(groupAddress);
    }

    IGMPV2QueryPacket(IPV4PacketHeader header, ByteBuffer dataBuffer) {
        super(header);
        // Stored as the raw byte from the wire; the factory has already used it to tell v1 from
        // v2.
        maxResponseTime = dataBuffer.get();

        // skip 2 bytes
        dataBuffer.getShort();
        groupAddress = IPV4AddressUtil.readAddress(dataBuffer);
    }
    
    @Override
    protected int getDataLengt() {
        // Must match serializeDataInternal: 1 + 1 + 2 + 4 = 8.
        return 8;
    }
    
    /**
     * Can't change the destination address of query as it points to either
     * all multicast hosts or a specific multicast host group.
     * 
     * @param destinationAddress the new address
     * 
     * @throws IllegalArgumentException allways tthrown
     */
    public void setDestinationAddress(Inet4Address destinationAddress) {
        throw new IllegalArgumentException("destination address of the IGMP-Query cannot be changed");
    }

    @Override
    protected void serializeDataInternal(ByteBuffer buffer) {
        buffer.position();
        buffer.put((byte)0x11);
        buffer.put(maxResponseTime);
        // Checksum slot left zero; IGMPPacket fills it after serialization.
        buffer.putShort((short)0x0000);
        buffer.put(groupAddress.getAddress());
    }
}
