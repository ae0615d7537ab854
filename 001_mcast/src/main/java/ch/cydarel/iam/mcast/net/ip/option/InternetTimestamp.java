/*
 * Declares an option whose content methods read and write nothing and which reports a content
 * length of zero and a type of zero; the factory does not register it.
 */
package ch.cydarel.iam.mcast.net.ip.option;

import ch.cydarel.iam.mcast.net.ip.HeaderOption;

import java.nio.ByteBuffer;

public class InternetTimestamp extends HeaderOption {

    @Override
    protected void serializeContent(final ByteBuffer buffer) {
        /** @todo: implement */
    }

    @Override
    protected void deserializeContent(final ByteBuffer buffer) {
        /** @todo: implement */
    }

    @Override
    protected int getContentLength() {
        return 0;
    }

    @Override
    protected byte getType() {
        return 0;
    }

}
