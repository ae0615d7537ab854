/*
 * Event whose source is an IGMPProcess, reporting for one interface which groups were added and
 * which were removed. EventObject rejects a null source with IllegalArgumentException.
 */
package ch.cydarel.iam.mcast.router;

import ch.cydarel.iam.mcast.core.LocalNetworkInterface;

import java.net.InetAddress;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Set;

public class MulticastMembershipChangeEnvent extends EventObject {

    private final LocalNetworkInterface iface;
    private final Set<InetAddress> addedGroups = new HashSet<>();
    private final Set<InetAddress> removedGroups = new HashSet<>();

    /**
     * Constructs a membership change event.
     *
     * @throws IllegalArgumentException if source is null.
     */
    public MulticastMembershipChangeEnvent(IGMPProcess source,
                                           LocalNetworkInterface iface,
                                           Set<InetAddress> addedGroups,
                                           Set<InetAddress> removedGroups) {
        super(source);

        this.iface = iface;
        // The given sets are copied, so later changes by the caller do not alter the event; null
        // sets throw NullPointerException.
        this.addedGroups.addAll(addedGroups);
        this.removedGroups.addAll(removedGroups);
    }

    /**
     * Returns the internal set itself, so a listener that modifies it changes what the other
     * listeners see.
     */
    public Set<InetAddress> getAddedGroups() {
        return addedGroups;
    }

    public Set<InetAddress> getRemovedGroups() {
        return removedGroups;
    }

    public LocalNetworkInterface getIface() {
        return iface;
    }
}
