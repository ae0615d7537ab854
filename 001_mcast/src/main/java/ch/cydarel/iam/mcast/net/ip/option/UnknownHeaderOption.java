/*
 * Keeps the raw content bytes of an option whose type has no dedicated class, so that it can be
 * written back unchanged under its own type code.
 */
package ch.cydarel.iam.mcast.net.ip.option;

import ch.cydarel.iam.mcast.net.ip.HeaderOption;

import java.nio.ByteBuffer;

public class UnknownHeaderOption extends HeaderOption {

    private final byte optionType;
    private byte[] data = new byte[0];

    public UnknownHeaderOption(final byte optionType) {
        this.optionType = optionType;
    }

    @Override
    protected void serializeContent(final ByteBuffer buffer) {
        buffer.put(this.data);
    }

    @Override
    protected void deserializeContent(final ByteBuffer buffer) {
        // Takes everything left in the buffer as content, so the buffer should end where the
        // option ends; the array is reused only when its size already matches.
        if (this.data.length != buffer.remaining()) {
            this.data = new byte[buffer.remaining()];
        }
        buffer.get(this.data);
    }

    @Override
    protected int getContentLength() {
        return this.data.length;
    }

    @Override
    protected byte getType() {
        return this.optionType;
    }

}
