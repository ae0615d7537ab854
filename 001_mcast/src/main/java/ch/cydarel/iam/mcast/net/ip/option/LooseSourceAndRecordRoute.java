/*
 * Uses the AbstractHostList pointer-and-address layout and tags it with the loose source routing
 * type code.
 */
package ch.cydarel.iam.mcast.net.ip.option;

public class LooseSourceAndRecordRoute extends AbstractHostList {

    public LooseSourceAndRecordRoute() {
    }

    @Override
    public byte getType() {
        return HeaderOptionTypes.LOOSE_SOURCE_ROUTING;
    }

}
