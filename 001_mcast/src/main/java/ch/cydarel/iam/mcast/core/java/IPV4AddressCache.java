/*
 * Converts an IPv4 address held in an int into an Inet4Address and reuses one object per distinct
 * value. A lookup scans the list in order and appends a new entry on a miss. Entries are never
 * removed, so memory and lookup time grow with the number of distinct addresses seen.
 */
package ch.cydarel.iam.mcast.core.java;

import java.net.Inet4Address;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class IPV4AddressCache {
	private final List<CacheEntry> entries = new ArrayList<CacheEntry>();

	
	public Inet4Address lookup(int address) {
		for(int i=0;i<entries.size();i++){
			CacheEntry entry = entries.get(i);
			if(entry.getAddress() == address) return entry.getValue();			
		}
		
		CacheEntry entry = new CacheEntry(address);
		entries.add(entry);
		return entry.getValue();
	}
	

	
	private class CacheEntry {
		private final int address;
		private final Inet4Address value;
		
		public CacheEntry(int address){
			this.address = address;

			try {
			
				// The int is read big-endian, with the top byte as the first octet: 0x0A000001
				// gives 10.0.0.1.
				value = (Inet4Address) Inet4Address.getByAddress(new byte[]{
						(byte) ((address & ~0xFFFFFF) >> 24),
						(byte) ((address & 0x00FF0000) >> 16),
						(byte) ((address & 0x0000FF00) >> 8),
						(byte) ((address & 0x000000FF))
				});
				
			} catch (UnknownHostException e) {
				throw new RuntimeException(e); // this should never happen
			}
		}
		
		public int getAddress() {
			return address;
		}
		public Inet4Address getValue() {
			return value;
		}
	}
}
