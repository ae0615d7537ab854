/*
 * Keep-alive message with no content, so it is sent as just the 4-byte message header with length
 * 4.
 */
package ch.cydarel.iam.mcast.router.p2p.message;

import java.nio.ByteBuffer;

public class KeepAliveMessage extends P2PMessage {

    public KeepAliveMessage() {
        super(P2PMessageConstants.KEEP_ALIVE_MESSAGE);

    }

    @Override
    protected void serializeContent(ByteBuffer buffer) {

    }

    @Override
    protected int contentLength() {
        return 0;
    }

    @Override
    protected void deserializeContent(ByteBuffer buffer) throws MalformedP2PMessageException {

    }

    /**
     * Every keep-alive message is equal to every other because none holds any state, and the
     * constant hash code keeps hashCode consistent with that.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof KeepAliveMessage)) {
            return false;
        }

        return true;
    }

    public int hashCode() {
        return 0;
    }


    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("KeepAliveMessage");
        return sb.toString();
    }
}
