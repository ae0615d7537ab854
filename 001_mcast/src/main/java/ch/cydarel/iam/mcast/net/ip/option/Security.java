/*
 * Holds the security option's fields and reads and writes them as nine bytes: three 16-bit fields
 * followed by a 24-bit code.
 */
package ch.cydarel.iam.mcast.net.ip.option;

import ch.cydarel.iam.mcast.net.ip.HeaderOption;

import java.nio.ByteBuffer;

public class Security extends HeaderOption {

    private short security;
    private short compartments;
    private short handlingRestrictions;
    private int transmissionControlCode;

    @Override
    public void serializeContent(final ByteBuffer buffer) {
        buffer.putShort(this.security);
        buffer.putShort(this.compartments);
        buffer.putShort(this.handlingRestrictions);
        // Writes the top byte of the code, then its low 16 bits; any bits above 24 are dropped.
        buffer.put((byte) (this.transmissionControlCode >> 16));
        buffer.putShort((short) this.transmissionControlCode);
    }

    @Override
    public void deserializeContent(final ByteBuffer buffer) {
        this.security = buffer.getShort();
        this.compartments = buffer.getShort();
        this.handlingRestrictions = buffer.getShort();
        // Masking prevents sign extension: the bytes 0x01, 0x80, 0x00 give 0x010000 | 0x8000 =
        // 0x018000.
        this.transmissionControlCode = (buffer.get() & 0xFF) << 16;
        this.transmissionControlCode |= buffer.getShort() & 0xFFFF;
    }

    @Override
    public int getContentLength() {
        // The nine bytes are 2 + 2 + 2 + 3.
        return 9;
    }

    @Override
    public byte getType() {
        return HeaderOptionTypes.SECURITY;
    }

}
