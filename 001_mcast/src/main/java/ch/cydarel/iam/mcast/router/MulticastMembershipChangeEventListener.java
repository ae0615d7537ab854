/*
 * Callback for receiving membership change events about added and removed groups.
 */
package ch.cydarel.iam.mcast.router;

import java.util.EventListener;

public interface MulticastMembershipChangeEventListener extends EventListener {
    public void onMembershipStateChanged(MulticastMembershipChangeEnvent evt);
}
