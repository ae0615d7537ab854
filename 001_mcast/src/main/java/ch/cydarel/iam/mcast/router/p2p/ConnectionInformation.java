/*
 * Immutable pair of local and remote socket addresses naming one peer connection, used as the key
 * for connections in maps and sets. Both addresses are required, and equality needs both to match,
 * so the same two endpoints with the sides swapped form a different key.
 */
package ch.cydarel.iam.mcast.router.p2p;

import java.net.InetSocketAddress;

public class ConnectionInformation {
    private final InetSocketAddress localAddress;
    private final InetSocketAddress remoteAddress;

    public ConnectionInformation(InetSocketAddress localAddress,
                                 InetSocketAddress remoteAddress) {
        if (localAddress == null)
            throw new RuntimeException("local address should not be null");
        this.localAddress = localAddress;
        if (remoteAddress == null)
            throw new RuntimeException("remote address should not be null");
        this.remoteAddress = remoteAddress;
    }

    public InetSocketAddress getLocalAddress() {
        return localAddress;
    }

    public InetSocketAddress getRemoteAddress() {
        return remoteAddress;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof ConnectionInformation))
            return false;
        ConnectionInformation other = (ConnectionInformation) obj;
        return localAddress.equals(other.localAddress) &&
                remoteAddress.equals(other.remoteAddress);
    }
    
    public int hashCode() {
        // XOR of both hashes: swapped local and remote give the same hash but still compare
        // unequal.
        return localAddress.hashCode() ^ remoteAddress.hashCode();
    }
    
    public String toString() {
        return "[local: "+localAddress+", remote: "+remoteAddress+"]";
    }
}
