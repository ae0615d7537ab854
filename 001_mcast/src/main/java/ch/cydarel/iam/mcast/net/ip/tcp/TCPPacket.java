package ch.cydarel.iam.mcast.net.ip.tcp;

import ch.cydarel.iam.mcast.net.ip.IPProtocolConstants;
import ch.cydarel.iam.mcast.net.ip.IPV4Packet;
import ch.cydarel.iam.mcast.net.ip.IPV4PacketHeader;
import ch.cydarel.iam.mcast.net.ip.util.InternetChecksumUtil;

import java.nio.ByteBuffer;

public class TCPPacket extends IPV4Packet {
    
    private final short sourcePort;
    private final short destinationPort;
    private final short checksum;
    private final byte[] data;

    public TCPPacket(final IPV4PacketHeader header, final short sourcePort, final short destinationPort, final short checksum, final byte[] data) {
        super(header);
        this.sourcePort = sourcePort;
        this.destinationPort = destinationPort;
        this.checksum = checksum;
        this.data = data;
    }

    public TCPPacket(final short sourcePort, final short destinationPort, final byte[] data) {
        super(IPProtocolConstants.TCP);
        this.sourcePort = sourcePort;
        this.destinationPort = destinationPort;
        this.checksum = 0;
        this.data = data;
    }    

    @Override
    protected int getDataLengt() {
        // Twenty header bytes (no options) come before the payload, so a 100-byte payload gives 120.
        return 20 + this.data.length;
    }

    @Override
    protected void serializeData(final ByteBuffer buffer) {
        // The start is remembered so the buffer can later be narrowed to just the bytes written
        // here.
        final int startPosition = buffer.position();
        buffer.putShort(this.sourcePort);
        buffer.putShort(this.destinationPort);
        // The packet holds no sequence or acknowledgement number, flags or window: they go out
        // as zero, with a data offset of five words.
        buffer.putInt(0);
        buffer.putInt(0);
        buffer.putShort((short) (5 << 12));
        buffer.putShort((short) 0);
        // The cast keeps the low 16 bits of the segment length for the pseudo-header.
        final short length = (short) this.getDataLengt();
        final int checksumPosition = buffer.position();
        // The checksum field is written as zero before the sum is taken over the segment.
        buffer.putShort((short) 0);
        buffer.putShort((short) 0); // urgent pointer
        buffer.put(this.data);
        final int currentPosition = buffer.position();
        final int currentLimit = buffer.limit();

        // Position and limit now frame only this segment, from the ports through the payload, for
        // computeInetChecksum.
        buffer.position(startPosition);
        buffer.limit(currentPosition);


        // Source and destination addresses, protocol and length are summed first, then passed as
        // the starting sum for the segment bytes.
        int sum = InternetChecksumUtil.updateSum(0, this.getSourceAddress().getAddress());
        sum = InternetChecksumUtil.updateSum(sum, this.getDestinationAddress().getAddress());
        sum = InternetChecksumUtil.updateSum(sum, (short) (this.getProtocol() & 0xFF));
        sum = InternetChecksumUtil.updateSum(sum, length);
        final short checksum = InternetChecksumUtil.computeInetChecksum(sum, buffer);
        // Restoring position and limit leaves the buffer just after the payload with its old
        // limit, ready for whatever follows; the checksum goes into its field.
        buffer.position(currentPosition);
        buffer.limit(currentLimit);
        buffer.putShort(checksumPosition, checksum);
    }

    /**
     * Adds only the pseudo-header fields and the eight header values with a zero checksum; no
     * payload bytes are included.
     */
    private short computeUDPChecksum(final short length) {
        int sum = InternetChecksumUtil.updateSum(0, this.getSourceAddress().getAddress());
        sum = InternetChecksumUtil.updateSum(sum, this.getDestinationAddress().getAddress());
        sum = InternetChecksumUtil.updateSum(sum, (short) (this.getProtocol() & 0xFF));
        sum = InternetChecksumUtil.updateSum(sum, length);
        sum = InternetChecksumUtil.updateSum(sum, this.sourcePort);
        sum = InternetChecksumUtil.updateSum(sum, this.destinationPort);
        sum = InternetChecksumUtil.updateSum(sum, length);
        sum = InternetChecksumUtil.updateSum(sum, (short) 0);
        return InternetChecksumUtil.normalizeSum(sum);
    }

    public short getChecksum() {
        return this.checksum;
    }

    /**
     * Returns the stored array itself, so changes made by the caller show up in later
     * serialization.
     */
    public byte[] getData() {
        return this.data;
    }

    public short getDestinationPort() {
        return this.destinationPort;
    }

    public short getSourcePort() {
        return this.sourcePort;
    }
    
    
    
}
