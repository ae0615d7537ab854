/*
 * Ping message carrying one long time value as a timestamp object; deserializeMessage builds it
 * through the no-argument constructor, then deserializeContent fills time from the buffer.
 */
package ch.cydarel.iam.mcast.router.p2p.message;

import java.nio.ByteBuffer;

public class PingMessage extends P2PMessage {
    private long time;

    public PingMessage(long time) {
        // Chaining to this() sets the PING type before the time is stored.
        this();
        this.time = time;
    }

    public PingMessage() {
        super(P2PMessageConstants.PING_MESSAGE);
    }

    @Override
    protected void serializeContent(ByteBuffer buffer) {
        P2PObjectUtil.serializeMsecLongTimestamp(buffer, time);
    }

    @Override
    protected int contentLength() {
        return 8;
    }

    @Override
    protected void deserializeContent(ByteBuffer buffer)
            throws MalformedP2PMessageException {
        this.time = P2PObjectUtil.deserializeMsecLongTimestamp(buffer);
    }

    public long getTime() {
        return time;
    }
}
