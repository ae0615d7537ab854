package ch.cydarel.iam.mcast.net.ip.icmp;

import ch.cydarel.iam.mcast.net.ip.IPProtocolConstants;
import ch.cydarel.iam.mcast.net.ip.IPV4Packet;
import ch.cydarel.iam.mcast.net.ip.IPV4PacketHeader;
import ch.cydarel.iam.mcast.net.ip.util.InternetChecksumUtil;

import java.nio.ByteBuffer;

/**
 * Base class for all ICMP packets. Takes care of serializing the packet header.
 * Subclass should not override the {@link #getDataLengt()} method but the {@link #getIcmpDataLength()} otherwise
 */
public abstract class ICMPV4Packet extends IPV4Packet {

    public ICMPV4Packet() {
        super(IPProtocolConstants.ICMP);
    }

    ICMPV4Packet(IPV4PacketHeader header) {
        super(header);
    }

    @Override
    protected void serializeData(ByteBuffer buffer) {
        int position = buffer.position();

        buffer.put(getType());
        buffer.put(getCode());

        int checksumPosition = buffer.position();
        // Zero placeholder for the checksum; the real value is written here once the body is
        // serialized.
        buffer.putShort((short) 0);

        serializeICMPData(buffer);
        int limit = buffer.limit();

        // calculate checksum
        buffer.limit(buffer.position());
        buffer.position(position);
        short checksum = InternetChecksumUtil.computeInetChecksum(buffer);

        // reset old limit & position
        buffer.position(buffer.limit());
        // Restores the caller's limit so the buffer can still be written past this packet.
        buffer.limit(limit);

        // Absolute put: the position stays after the body.
        buffer.putShort(checksumPosition, checksum);
    }

    protected abstract void serializeICMPData(ByteBuffer buffer);

    protected abstract byte getCode();
    protected abstract byte getType();

    @Override
    protected final int getDataLengt() {
        // The 4 bytes are type, code and checksum; subclasses report only their body through
        // getIcmpDataLength.
        return 4 + getIcmpDataLength();
    }

    protected abstract int getIcmpDataLength();
}
