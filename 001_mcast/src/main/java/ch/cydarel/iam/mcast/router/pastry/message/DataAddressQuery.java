package ch.cydarel.iam.mcast.router.pastry.message;

import java.net.InetAddress;

import rice.p2p.commonapi.Id;
import rice.p2p.commonapi.Message;

/**
 * A client who is interested in sending / or listening to a multicast group
 * asks this client
 * @see DataAddressResponse
 */
public class DataAddressQuery implements Message {

	private final InetAddress groupAddress;
	private final Id sourceAddress;
	
	public DataAddressQuery(InetAddress groupAddress, Id sourceAddress) {
		this.groupAddress = groupAddress;
		this.sourceAddress = sourceAddress;
	}

	/**
	 * Reports -10, unlike the 0 of the group join messages. This class sits outside the DHTMessage
	 * hierarchy.
	 */
	@Override
	public int getPriority() {
		return -10;
	}

	public InetAddress getGroupAddress() {
		return groupAddress;
	}

	public Id getSourceAddress() {
		return sourceAddress;
	}

}
