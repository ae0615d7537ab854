/*
 * Turns an option type byte and a buffer into a HeaderOption. Types registered in a 256-slot
 * table, indexed by the unsigned type value, are built through their no-argument constructor and
 * then deserialized. Any other type falls back to an UnknownHeaderOption that keeps its raw bytes.
 * The end-of-list and timestamp types are not registered, so they also come back as
 * UnknownHeaderOption.
 */
package ch.cydarel.iam.mcast.net.ip.option;

import ch.cydarel.iam.mcast.net.ip.HeaderOption;

import java.nio.ByteBuffer;

public class HeaderOptionFactory {

    private static final Class[] knownTypes = new Class[256];

    static {
        knownTypes[HeaderOptionTypes.NO_OPERATION] = NoOperation.class;
        // Codes at or above 0x80 are negative as Java bytes, and & 0xFF maps them into 128..255;
        // for example, SECURITY 0x82 (-126 as a byte) lands at index 130.
        knownTypes[HeaderOptionTypes.SECURITY & 0xFF] = Security.class;
        knownTypes[HeaderOptionTypes.LOOSE_SOURCE_ROUTING & 0xFF] = LooseSourceAndRecordRoute.class;
        knownTypes[HeaderOptionTypes.STRICT_SOURCE_ROOTING & 0xFF] = StrictSourceAndRecordRoute.class;
        knownTypes[HeaderOptionTypes.RECORD_ROUTE] = RecordRoute.class;
        knownTypes[HeaderOptionTypes.STREAM_IDENTIFIER & 0xFF] = StreamIdentifier.class;
    }

    public static HeaderOption createHeaderOption(final byte type, final ByteBuffer buffer) {
        HeaderOption ret = constructKnownHeaderOption(type, buffer);
        if (ret == null) {
            ret = createUnknownHeaderOption(type, buffer);
        }
        return ret;
    }

    private static HeaderOption createUnknownHeaderOption(final byte type, final ByteBuffer buffer) {
        final HeaderOption ret = new UnknownHeaderOption(type);
        ret.deserialize(buffer);
        return ret;
    }

    private static HeaderOption constructKnownHeaderOption(final byte type, final ByteBuffer buffer) {
        final Class c = knownTypes[type & 0xFF];
        HeaderOption ret = null;
        if (c != null) {
            try {
                ret = (HeaderOption) c.newInstance();
                ret.deserialize(buffer);
            } catch (final InstantiationException e) {
                throw new RuntimeException(e);
            } catch (final IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }

        return ret;
    }

}
