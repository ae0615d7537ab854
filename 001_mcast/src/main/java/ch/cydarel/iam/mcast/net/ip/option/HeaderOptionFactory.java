package ch.cydarel.iam.mcast.net.ip.option;

import ch.cydarel.iam.mcast.net.ip.HeaderOption;

import java.nio.ByteBuffer;

public class HeaderOptionFactory {

    /**
     * Indexed by the option type taken as unsigned, 0 to 255. Empty slots, such as 0 and 0x44,
     * fall back to UnknownHeaderOption.
     */
    private static final Class[] knownTypes = new Class[256];

    static {
        knownTypes[1] = NoOperation.class;
        knownTypes[130] = Security.class;
        knownTypes[131] = LooseSourceAndRecordRoute.class;
        knownTypes[137] = StrictSourceAndRecordRoute.class;
        knownTypes[7] = RecordRoute.class;
        knownTypes[136] = StreamIdentifier.class;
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
        // Masking stops high type bytes from becoming negative indexes. (byte) 0x82 is -126, and
        // masked it is 130.
        final Class c = knownTypes[type & 0xFF];
        HeaderOption ret = null;
        if (c != null) {
            try {
                // Each registered class needs an accessible no-argument constructor. A reflective
                // failure is rethrown unchecked.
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
