/*
 * Tracks IGMPv2 group membership on one local interface: the constructor subscribes this object to
 * the interface's IGMP traffic, onIPPacket passes IGMP packets to handlePacket, and stop cancels
 * the timer and unsubscribes. State for each group is kept in groupStates, and sendQuery builds a
 * query and hands it to the interface for sending.
 */
package ch.cydarel.iam.mcast.router;

import ch.cydarel.iam.mcast.core.IPV4PacketListener;
import ch.cydarel.iam.mcast.core.LocalNetworkInterface;
import ch.cydarel.iam.mcast.net.ip.IPProtocolConstants;
import ch.cydarel.iam.mcast.net.ip.IPV4Packet;
import ch.cydarel.iam.mcast.net.ip.igmp.IGMPPacket;
import ch.cydarel.iam.mcast.net.ip.igmp.IGMPV2QueryPacket;

import java.net.Inet4Address;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class IGMPV2GroupManager implements IPV4PacketListener {

    private enum STATE {
        NO_MEMBERS,
        MEMBER_PRESENT,
        CHECKING_MEMBERSHIP
    }

    private final Map<Inet4Address, GroupState> groupStates = new HashMap<>();

    /**
     * The timer runs on a daemon thread, so it does not keep the JVM alive; once stop has
     * cancelled it, any attempt to schedule on it throws IllegalStateException.
     */
    private final Timer timer = new Timer("IGMP process Timer", true);

    private final LocalNetworkInterface iface;

    private final float QUERY_TIMEOUT = 10f;

    public IGMPV2GroupManager(LocalNetworkInterface interface_) {
        iface = interface_;
        iface.addIPV4PacketListener(IPProtocolConstants.IGMP, this);
    }

    public void stop() {
        timer.cancel();
        iface.removeIPV4PacketListener(IPProtocolConstants.IGMP, this);
    }

    private void handlePacket(IGMPPacket packet) {
    }

    /**
     * Membership state of a single group
     */
    private class GroupState {
        private final Inet4Address group;

        private STATE state;

        public GroupState(Inet4Address group) {
            this.group = group;
            // A newly tracked group starts with no members.
            state = STATE.NO_MEMBERS;

        }

        public void reportReceived() {
            if (state == STATE.NO_MEMBERS || state == STATE.MEMBER_PRESENT){

            }
        }


        // TODO proper timer management
        private class QueryGroupTask extends TimerTask {
            public QueryGroupTask(){

            }

            @Override
            public void run() {

            }
        }

    }


    /**
     * A null groupAddress produces a query built without a group; any other address produces a
     * query for that group.
     */
    private void sendQuery(final Inet4Address groupAddress) {
        iface.sendIPV4Packet(
                groupAddress == null ?
                        new IGMPV2QueryPacket(10f) :
                        new IGMPV2QueryPacket(10f, groupAddress),
                        10);
    }

    @Override
    public void onIPPacket(LocalNetworkInterface source, IPV4Packet packet) {
        // Only packets that are IGMPPacket instances reach handlePacket; anything else is ignored.
        if (packet instanceof IGMPPacket){
            handlePacket((IGMPPacket) packet);
        }

    }
}
