/*
 * Uses the AbstractHostList pointer-and-address layout under the strict source routing type code.
 */
package ch.cydarel.iam.mcast.net.ip.option;

public class StrictSourceAndRecordRoute extends AbstractHostList {

    @Override
    public byte getType() {
        return HeaderOptionTypes.STRICT_SOURCE_ROOTING;
    }

}
