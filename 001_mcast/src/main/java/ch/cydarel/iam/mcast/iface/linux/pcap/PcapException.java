package ch.cydarel.iam.mcast.iface.linux.pcap;

/**
 * A libpcap failure, thrown by the natives of Jpcap with pcap's error text.
 */
public class PcapException extends Exception {

	public PcapException(String message) {
		super(message);
	}

}
