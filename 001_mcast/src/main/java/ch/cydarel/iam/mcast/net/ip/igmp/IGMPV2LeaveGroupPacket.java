/*
 * IGMP version 2 leave-group message (type 0x17) naming the group being left. A default instance
 * carries the null address. A parsed instance reads its group from a buffer positioned after the
 * type byte. IGMPPacket keeps the TTL at 1 and patches the checksum once serializeDataInternal has
 * written all 8 bytes.
 */
package ch.cydarel.iam.mcast.net.ip.igmp;

import ch.cydarel.iam.mcast.net.ip.IPV4PacketHeader;
import ch.cydarel.iam.mcast.net.ip.util.IPV4AddressUtil;

import java.net.Inet4Address;
import java.nio.ByteBuffer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class IGMPV2LeaveGroupPacket extends IGMPPacket {

    private static Log log = LogFactory.getLog(IGMPV2LeaveGroupPacket.class);

    private Inet4Address groupAddress = IPV4AddressUtil.NULL_IPV4ADDRESS;

    public IGMPV2LeaveGroupPacket() {
        // empty
    }

    public IGMPV2LeaveGroupPacket(Inet4Address groupAddress) {
        this.groupAddress = groupAddress;
    }

    /**
     * The buffer starts at the unused byte: it and the 2-byte checksum are skipped unchecked, then
     * the group address is read.
     */
    public IGMPV2LeaveGroupPacket(IPV4PacketHeader header, ByteBuffer dataBuffer) {
        super(header);
        dataBuffer.get(); // ignore unused byte
        dataBuffer.getShort();
        groupAddress = IPV4AddressUtil.readAddress(dataBuffer);
    }

    @Override
    protected int getDataLengt() {
        // 1 type byte, 1 unused byte, 2 checksum bytes and 4 address bytes.
        return 8;
    }

    public Inet4Address getGroupAddress() {
        return groupAddress;
    }

    @Override
    protected void serializeDataInternal(ByteBuffer buffer) {
        buffer.position();
        buffer.put((byte) 0x17);
        buffer.put((byte) 0x00);
        // Left zero so the checksum is computed over a zero field; the parent then writes the real
        // value at offset 2.
        buffer.putShort((short) 0x0000);
        buffer.put(groupAddress.getAddress());
        log.debug("IGMP data successfully serialized for: " + groupAddress.getHostAddress());
    }

}
