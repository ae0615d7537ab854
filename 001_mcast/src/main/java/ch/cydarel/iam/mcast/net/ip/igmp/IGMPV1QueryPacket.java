package ch.cydarel.iam.mcast.net.ip.igmp;

import ch.cydarel.iam.mcast.net.ip.IPV4PacketHeader;

import java.net.Inet4Address;
import java.nio.ByteBuffer;

/**
 * Represents a query packet from a multicast router.
 */
public class IGMPV1QueryPacket extends IGMPPacket {

    public IGMPV1QueryPacket() {
        // Superclass setter, since this class's override always throws; the query goes to the
        // all-hosts group.
        super.setDestinationAddress(IGMPConstants.ALL_HOSTS_ADDRESS);
    }

    /**
     * Expects the buffer positioned after the type byte, as left by the packet factory.
     */
    public IGMPV1QueryPacket(IPV4PacketHeader header, ByteBuffer dataBuffer) {
        super(header);
        dataBuffer.get(); // ignore unused byte
        dataBuffer.getShort();
        // rest of the message can be ignored
    }
    
    @Override
    protected int getDataLengt() {
        // Must match the bytes written by serializeDataInternal: 1 + 1 + 2 + 4 = 8.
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
        buffer.put((byte)0x00);
        // Checksum slot left zero; IGMPPacket fills it after serialization.
        buffer.putShort((short)0x0000);
        buffer.putInt(0);
    }
}
