/*
 * ARP operation codes, matched against the value getOperation returns.
 */
package ch.cydarel.iam.mcast.net.arp;

public class ARPConstants {
	
	public static final short REQUEST = 1;
	
	public static final short RESPONSE = 2;
}
