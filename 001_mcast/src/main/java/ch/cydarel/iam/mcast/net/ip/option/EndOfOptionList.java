/*
 * Represents the end-of-list marker, which carries no content, so both content methods do nothing
 * and its content length is zero.
 */
package ch.cydarel.iam.mcast.net.ip.option;

import ch.cydarel.iam.mcast.net.ip.HeaderOption;

import java.nio.ByteBuffer;

public class EndOfOptionList extends HeaderOption {

    @Override
    public void serializeContent(final ByteBuffer buffer) {
    }

    @Override
    public void deserializeContent(final ByteBuffer buffer) {
    }

    @Override
    public int getContentLength() {
        return 0;
    }

    @Override
    public byte getType() {
        return HeaderOptionTypes.END_OF_LIST;
    }

}
