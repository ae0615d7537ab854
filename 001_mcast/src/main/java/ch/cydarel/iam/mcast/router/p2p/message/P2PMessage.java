/*
 * Base class of every P2P message, encoding each one as a 2-byte type, a 2-byte total length that
 * counts those 4 header bytes, and then the content a subclass writes. serialize writes the header
 * and lets serializeContent fill at most contentLength bytes. deserializeMessage reads the type,
 * looks the class up in a 256-entry table and creates it through its public no-argument
 * constructor. deserialize then bounds the buffer to that message's bytes before
 * deserializeContent runs. A subclass supplies the three abstract methods and must be registered
 * in the static table before it can be read back.
 */
package ch.cydarel.iam.mcast.router.p2p.message;

import ch.cydarel.iam.mcast.router.p2p.message.data.IPV4DataPacketMessage;
import ch.cydarel.iam.mcast.router.p2p.message.dynaddr.DynamicAddressResponseMessage;
import ch.cydarel.iam.mcast.router.p2p.message.dynaddr.RequestDynamicAddressMessage;
import ch.cydarel.iam.mcast.router.p2p.message.valrolix.ChildHelloMessage;
import ch.cydarel.iam.mcast.router.p2p.message.valrolix.ParentHelloMessage;
import ch.cydarel.iam.mcast.router.p2p.message.mcast.AddRouteMessage;
import ch.cydarel.iam.mcast.router.p2p.message.mcast.OpenMessage;
import ch.cydarel.iam.mcast.router.p2p.message.mcast.RemoveRouteMessage;

import java.nio.ByteBuffer;

public abstract class P2PMessage {

    /**
     * Indexed by type code; unregistered slots stay null and are reported as unknown types.
     */
    private static final Class[] messageClass;
    static{
        messageClass = new Class[256];
        messageClass[P2PMessageConstants.OPEN_MESSAGE] = OpenMessage.class;
        messageClass[P2PMessageConstants.ADD_ROUTE_MESSAGE]= AddRouteMessage.class;
        messageClass[P2PMessageConstants.KEEP_ALIVE_MESSAGE] =
                KeepAliveMessage.class;
        messageClass[P2PMessageConstants.REMOVE_ROUTE_MESSAGE] =
                RemoveRouteMessage.class;
        messageClass[P2PMessageConstants.REQUEST_DYNAMIC_ADDRESS_MESSAGE] =
                RequestDynamicAddressMessage.class;
        messageClass[P2PMessageConstants.DYNAMIC_ADDRESS_RESPONSE_MESSAGE] =
                DynamicAddressResponseMessage.class;
        messageClass[P2PMessageConstants.PING_MESSAGE] = PingMessage.class;
        messageClass[P2PMessageConstants.PONG_MESSAGE] = PongMessage.class;
        messageClass[P2PMessageConstants.IPV4_DATA_PACKET_MESSAGE] =
                IPV4DataPacketMessage.class;
        messageClass[P2PMessageConstants.PARENT_HELLO_MESSAGE] =
                ParentHelloMessage.class;
        messageClass[P2PMessageConstants.CHILD_HELLO_MESSAGE] =
                ChildHelloMessage.class;
    }

    private final short type;

    public P2PMessage(short type) {
        this.type = type;
    }

    /**
     * Deserialize a messages. Before calling this, the message type
     * bytes must have already been read from the buffer.
     *
     * @param buffer
     */
    private void deserialize(ByteBuffer buffer) throws MalformedP2PMessageException {
        if (buffer.remaining() < 2) {
            throw new MalformedP2PMessageException("message must be at " +
                    "least 2 bytes long");
        }
        // startPosition is just past the type field, so the message ends at startPosition - 2 +
        // length; e.g. a message at position 0 with length 12 gives startPosition 2 and a new
        // limit of 12.
        int startLimit = buffer.limit();
        int startPosition = buffer.position();

        // Masking reads the length as unsigned, 0 to 65535; a length below 4 could not even hold
        // the header.
        int length = buffer.getShort() & 0xFFFF;
        if (length < 4 || startPosition + length - 2 > startLimit) {
            throw new MalformedP2PMessageException("message length " + length +
                    " does not fit the buffer");
        }
        //set limit to message to sure failing of this message body
        //does not affect reading of the next message.
        buffer.limit(startPosition + length - 2);

        try {
            deserializeContent(buffer);
        } finally {
            //Restore original limit, also when the body fails
            buffer.limit(startLimit);
        }
    }

    /**
     * Serializes the message to the buffer
     *
     * @param buffer
     * @throws BufferOverflowException if buffer is not big enough to fit, the full message in it
     */
    public void serialize(ByteBuffer buffer) {
        buffer.putShort(type);
        int contentLength = contentLength();
        // The header length is computed before the content is written, so contentLength must equal
        // what serializeContent writes; e.g. 8 content bytes give a header length of 12.
        buffer.putShort((short) (contentLength + 4));
        int startLimit = buffer.limit();
        // Capping the limit at contentLength bytes makes a subclass that writes more fail with
        // BufferOverflowException instead of running into whatever follows in the buffer.
        buffer.limit(buffer.position() + contentLength);
        serializeContent(buffer);
        buffer.limit(startLimit);
    }

    /**
     * The the size of the messages in byte. This includes the message header.
     *
     * @return size of the messages in byte
     */
    public int getMessageLength() {
        return contentLength() + 4;
    }

    protected abstract void serializeContent(ByteBuffer buffer);

    protected abstract int contentLength();

    protected abstract void deserializeContent(ByteBuffer buffer) throws MalformedP2PMessageException;

    public static P2PMessage deserializeMessage(ByteBuffer buffer) throws MalformedP2PMessageException {
        if (buffer.remaining() < 4) {
            throw new MalformedP2PMessageException("message must have at " +
                    "least 4 bytes");
        }

        // Masking makes the type unsigned, so a code of 256 or more falls outside the table and is
        // rejected as unknown.
        int type = buffer.getShort() & 0xFFFF;
        Class clazz = type < messageClass.length ? messageClass[type] : null;
        if (clazz == null) {
            throw new MalformedP2PMessageException("unknown message type " +
                    type);
        }
        P2PMessage msg;
        try {
            // newInstance needs a public no-argument constructor; a registered class without one
            // is a coding error, so it surfaces as a RuntimeException and not as a
            // malformed-message error.
            msg = (P2PMessage) clazz.newInstance();
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        msg.deserialize(buffer);
        return msg;
    }
}
