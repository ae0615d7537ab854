/*
 * Holds a multicast group address together with a QoS requirement in final fields, and returns
 * both through getters exactly as given.
 */
package ch.cydarel.iam.mcast.router;

import ch.cydarel.iam.mcast.router.qos.QoSRequirement;

import java.net.InetAddress;

public class InetAddressQosRequirementPair {
    private final InetAddress groupAddress;
    private final QoSRequirement requirement;

    public InetAddressQosRequirementPair(InetAddress groupAddress, QoSRequirement requirement) {
        this.groupAddress = groupAddress;
        this.requirement = requirement;
    }

    public InetAddress getGroupAddress() {
        return groupAddress;
    }

    public QoSRequirement getRequirement() {
        return requirement;
    }
}
