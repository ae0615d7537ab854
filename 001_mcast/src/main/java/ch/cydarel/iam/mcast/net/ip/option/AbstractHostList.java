/*
 * Holds an option body made of a one-byte pointer followed by a list of four-byte IPv4 addresses,
 * and converts it to and from a ByteBuffer. Deserializing appends one address for every four
 * remaining bytes, and getContentLength counts the pointer plus four bytes per address, which
 * matches what serializeContent writes.
 */
package ch.cydarel.iam.mcast.net.ip.option;

import ch.cydarel.iam.mcast.net.ip.HeaderOption;

import java.net.Inet4Address;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractHostList extends HeaderOption {

    private final List addresses = new ArrayList();
    private byte pointer;

    public void serializeContent(final ByteBuffer buffer) {
        buffer.put(this.pointer);
        final Iterator i = this.addresses.iterator();
        while (i.hasNext()) {
            final Inet4Address addr = (Inet4Address) i.next();
            buffer.put(addr.getAddress());
        }
    }

    public void deserializeContent(final ByteBuffer buffer) {
        this.pointer = buffer.get();
        final byte[] adrBuffer = new byte[4];
        // Reads until the buffer is drained, so the buffer should end where this option's content
        // ends; a remainder that is not a multiple of four makes get throw
        // BufferUnderflowException.
        while (buffer.hasRemaining()) {
            buffer.get(adrBuffer);
            try {
                final Inet4Address adr = (Inet4Address) Inet4Address.getByAddress(adrBuffer);
                this.addresses.add(adr);
            } catch (final UnknownHostException e) {
                // getByAddress throws only for an array of illegal length, and this array is
                // always four bytes.
                throw new RuntimeException(
                    "This should never happend (unknown host exception while fetching address from byte[])", e);
            }
        }
    }

    public int getContentLength() {
        // Three addresses give 1 + 3 * 4 = 13 bytes.
        return 1 + (this.addresses.size() * 4);
    }

}
