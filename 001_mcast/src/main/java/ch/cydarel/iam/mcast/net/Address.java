package ch.cydarel.iam.mcast.net;

/**
 * Common interface for objects which represent a network address of a node
 * in a link layer, i.e. IP addresses, ethernet MAC addresses, ...
 * 
 * When implementing this interface, one must also override the Object Methods
 * equals() and hashCode().
 */
public interface Address {

}
