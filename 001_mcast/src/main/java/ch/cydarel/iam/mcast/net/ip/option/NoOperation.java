/*
 * Represents a single-byte padding option that writes only its type byte and reads nothing.
 */
package ch.cydarel.iam.mcast.net.ip.option;

import ch.cydarel.iam.mcast.net.ip.HeaderOption;

import java.nio.ByteBuffer;

public class NoOperation extends HeaderOption {

    @Override
    public void serializeContent(final ByteBuffer buffer) {
    }

    @Override
    public void deserializeContent(final ByteBuffer buffer) {
    }

    /**
     * A single type byte: NOP has no length byte (RFC 791).
     */
    @Override
    public int getLength() {
        return 1;
    }

    @Override
    public void serialize(final ByteBuffer buffer) {
        // Overrides the general serialize so that no length byte or content follows the type,
        // which keeps it consistent with the length of 1.
        buffer.put(getType());
    }

    /**
     * Consumes nothing, because this option has no length byte or content to read.
     */
    @Override
    public void deserialize(final ByteBuffer buffer) {
    }

    @Override
    public int getContentLength() {
        return 0;
    }

    @Override
    public byte getType() {
        return HeaderOptionTypes.NO_OPERATION;
    }
}
