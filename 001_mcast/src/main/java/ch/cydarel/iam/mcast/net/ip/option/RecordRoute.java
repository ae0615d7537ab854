/*
 * Uses the AbstractHostList pointer-and-address layout under the record route type code.
 */
package ch.cydarel.iam.mcast.net.ip.option;

public class RecordRoute extends AbstractHostList {


    public RecordRoute() {
    }

    @Override
    public byte getType() {
        return HeaderOptionTypes.RECORD_ROUTE;
    }

}
