/*
 * Immutable pairing of a non-null routing destination with a priority, used as the element of a
 * group's entry set.
 */
package ch.cydarel.iam.mcast.core;

public class MulticastRoutingTableEntry {
	private final MulticastRoutingDestination destination;
	private final int priority;
	
	public MulticastRoutingTableEntry(MulticastRoutingDestination destination, int priority){
		if(destination == null) throw new IllegalArgumentException("destination should not be null");
		this.destination = destination;
		this.priority = priority;
	}
	
	public MulticastRoutingDestination getDestination() {
		return destination;
	}
	
	public String toString(){
		// Prints the destination's text, a slash and the priority, for example ending in /20 for
		// medium priority.
		return destination+"/"+priority;
	}
	
	/**
	 * Hash and equality both use destination and priority, so one destination at two priorities
	 * gives two distinct set elements.
	 */
	public int hashCode(){
		return this.destination.hashCode() ^ priority;
	}
	
	public boolean equals(Object o){
		if(this == o) return true;
		if(!(o instanceof MulticastRoutingTableEntry)) return false;
		MulticastRoutingTableEntry other = (MulticastRoutingTableEntry) o;
		return other.destination.equals(destination) && other.priority == priority;
	}

	public int getPriority() {
		return priority;
	}
}
