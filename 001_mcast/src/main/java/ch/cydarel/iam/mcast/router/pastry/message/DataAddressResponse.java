package ch.cydarel.iam.mcast.router.pastry.message;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import rice.p2p.commonapi.Id;
import rice.p2p.commonapi.Message;

/**
 * A client asks the DHT a question about the group. Currently: which port should he use?
 */
public class DataAddressResponse implements Message {

	/**
	 * The field and getter keep the spelling groupAddres. dataAddress carries the socket address,
	 * and so the port, the client should use for the group.
	 */
	private final InetAddress groupAddres;
	private final InetSocketAddress dataAddress;
	private final Id source;
	
	public DataAddressResponse(Id source, InetAddress groupAddres, InetSocketAddress dataAddress) {
		this.source = source;
		this.groupAddres = groupAddres;
		this.dataAddress = dataAddress;
	}
	
	public InetSocketAddress getDataAddress() {
		return dataAddress;
	}
	
	public InetAddress getGroupAddres() {
		return groupAddres;
	}

	/**
	 * Same -10 priority as DataAddressQuery.
	 */
	@Override
	public int getPriority() {
		return -10;
	}

	public Id getSource() { return source; }
}
