package ch.cydarel.iam.mcast.net.ip.igmp;

import ch.cydarel.iam.mcast.net.ip.IPProtocolConstants;
import ch.cydarel.iam.mcast.net.ip.IPV4Packet;
import ch.cydarel.iam.mcast.net.ip.IPV4PacketHeader;
import ch.cydarel.iam.mcast.net.ip.util.InternetChecksumUtil;

import java.nio.ByteBuffer;

/**
 * Base class for the IGMP protocol. Handles calculating the checksum.
 * Packet time to live can only be set to one.
 */
public abstract class IGMPPacket extends IPV4Packet {

    /**
     * Byte offset of the checksum from the start of the IGMP message (after type and max response
     * byte).
     */
    private static final int CHECKSUM_OFFSET = 2;

    /**
     * Creates an igmp packet. The protocol is set (igmp number = 2);
     * time to live is set to one
     */
    public IGMPPacket() {
        super(IPProtocolConstants.IGMP);
        // Calls the superclass setter directly because this class's override always throws.
        super.setTimeToLive((byte)1);
    }

    /**
     * Creates an igmp packet from the specified header.
     * time to live is set to one
     *
     * @param header the header
     */
    public IGMPPacket(IPV4PacketHeader header) {
        super(header);
        super.setTimeToLive((byte)1);
    }

    @Override
    protected final void serializeData(ByteBuffer buffer) {

        int startPosition = buffer.position();
        // Saves the start so the checksum covers the whole message written by the subclass.
        int checkSumPosition = startPosition + CHECKSUM_OFFSET;

        // The subclass must write zeros at the checksum offset, as they are included in the sum.
        serializeDataInternal(buffer);
        int newPosition = buffer.position();
        int limit = buffer.limit();
        // Limits the buffer to just this message while summing, then restores position and limit.
        buffer.limit(buffer.position());
        buffer.position(startPosition);

        short checksum = InternetChecksumUtil.computeInetChecksum(buffer);
        buffer.position(newPosition);
        buffer.limit(limit);
        // Absolute put: fills the checksum in place without moving the position.
        buffer.putShort(checkSumPosition, checksum);
    }

    @Override
    public final void setTimeToLive(byte timeToLive) {
        // TTL is fixed at one by the constructors; any change is refused.
        throw new RuntimeException("Not allowed");
    }

    /**
     * Serilize the IGMP packet until the checksum field. The checksum is automatically written
     *
     * @param buffer the buffer to write to
     */
    protected abstract void serializeDataInternal(ByteBuffer buffer);
}
