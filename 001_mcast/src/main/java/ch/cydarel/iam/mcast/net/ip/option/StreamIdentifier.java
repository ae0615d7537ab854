/*
 * Carries one 16-bit stream id as the option's two content bytes, written and read in the buffer's
 * byte order.
 */
package ch.cydarel.iam.mcast.net.ip.option;

import ch.cydarel.iam.mcast.net.ip.HeaderOption;

import java.nio.ByteBuffer;

public class StreamIdentifier extends HeaderOption {

    private short streamId;

    public StreamIdentifier() {
    }

    @Override
    public void serializeContent(final ByteBuffer buffer) {
        buffer.putShort(this.streamId);
    }

    @Override
    public void deserializeContent(final ByteBuffer buffer) {
        this.streamId = buffer.getShort();
    }

    @Override
    public int getContentLength() {
        // Matches the single short that serializeContent writes.
        return 2;
    }

    @Override
    public byte getType() {
        return HeaderOptionTypes.STREAM_IDENTIFIER;
    }

}
