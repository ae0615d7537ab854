/*
 * Pong message built like PingMessage, with a single long time written and read as a timestamp
 * object; only its type code differs.
 */
package ch.cydarel.iam.mcast.router.p2p.message;

import java.nio.ByteBuffer;

public class PongMessage extends P2PMessage {
    private long time;

    public PongMessage(long time) {
        // Chaining to this() sets the PONG type before the time is stored.
        this();
        this.time = time;
    }

    public PongMessage() {
        super(P2PMessageConstants.PONG_MESSAGE);
    }


    public long getTime() {
        return time;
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
}
