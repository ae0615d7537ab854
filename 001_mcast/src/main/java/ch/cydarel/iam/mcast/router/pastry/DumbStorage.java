/*
 * Keeps PAST objects and their metadata in memory, in two hash maps keyed by Id, behind the
 * Storage interface. Every method is synchronized on the instance. Each method that takes a
 * continuation calls it on the caller's thread before returning, so callers see the outcome at
 * once. Presence, size and the Id scans follow the object map, while the metadata scans follow the
 * metadata map.
 */
package ch.cydarel.iam.mcast.router.pastry;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import rice.Continuation;
import rice.p2p.commonapi.Id;
import rice.p2p.commonapi.IdRange;
import rice.p2p.commonapi.IdSet;
import rice.persistence.Storage;

public class DumbStorage implements Storage {
	/**
	 * Objects by Id; exists, getSize and both scan methods read only this map.
	 */
	Map<Id, Serializable> values = new HashMap<Id, Serializable>();
	/**
	 * Metadata by Id; setMetadata writes here alone, so this map may hold ids that have no object.
	 */
	Map<Id, Serializable> metaData = new HashMap<Id, Serializable>();
	
	
	@Override
	synchronized
	public void store(Id id, Serializable metadata, Serializable obj, Continuation c) {
		values.put(id, obj);
		metaData.put(id, metadata);
		c.receiveResult(Boolean.TRUE);
	}

	@Override
	synchronized
	public void unstore(Id id, Continuation c) {
		// Reports FALSE for an unknown id instead of failing.
		if (values.containsKey(id)) {
			values.remove(id);
			metaData.remove(id);
			c.receiveResult(Boolean.TRUE);
		} else {
			c.receiveResult(Boolean.FALSE);
		}
	}

	@Override
	synchronized
	public boolean exists(Id id) {
		return values.containsKey(id);
	}

	@Override
	synchronized
	public void flush(Continuation c) {
		values.clear();
		metaData.clear();
		c.receiveResult(Boolean.TRUE);
	}

	@Override
	synchronized
	public Serializable getMetadata(Id id) {
		return metaData.get(id);
	}

	@Override
	synchronized
	public void getObject(Id id, Continuation c) {
		c.receiveResult(values.get(id));
	}


	@Override
	synchronized
	public int getSize() {
		return values.size();
	}


	@Override
	synchronized
	public long getTotalSize() {
		// Scales the entry count by five, so three stored objects report 15.
		return getSize() * 5;
	}

	@Override
	synchronized
	public void rename(Id oldId, Id newId, Continuation c) {
		// Removal comes before the puts, so renaming an id to itself keeps its entries.
		Serializable v = values.remove(oldId);
		Serializable m = metaData.remove(oldId);
		
		values.put(newId, v);
		metaData.put(newId, m);
		c.receiveResult(Boolean.TRUE);
	}

	@Override
	synchronized
	public IdSet scan() {
		rice.pastry.IdSet ret = new rice.pastry.IdSet();
		for (Id id: values.keySet()) {
			ret.addId(id);
		}
		return ret;
	}

	@Override
	synchronized
	public IdSet scan(IdRange range) {
		rice.pastry.IdSet ret = new rice.pastry.IdSet();
		for (Id id: values.keySet()) {
			if (range.containsId(id)) {
				ret.addId(id);
			}
		}
		return ret;
	}

	@Override
	synchronized
	public SortedMap scanMetadata() {
		// Copies into a TreeMap, which orders the entries by the Ids' natural ordering.
		return new TreeMap(metaData);
	}

	@Override
	synchronized
	public SortedMap scanMetadata(IdRange range) {
		TreeMap ret = new TreeMap();
		for (Map.Entry<Id, Serializable> me : metaData.entrySet()) {
			if (range.containsId(me.getKey())) {
				ret.put(me.getKey(), me.getValue());
			}
		}
		return ret;
	}

	@Override
	synchronized 
	public SortedMap scanMetadataValuesHead(Object value) {
		// ids whose metadata lies at or below the value; null metadata is not compared
		TreeMap ret = new TreeMap();
		for (Map.Entry<Id, Serializable> me : metaData.entrySet()) {
			// Metadata is cast to Comparable, so non-null metadata that is not Comparable raises
			// ClassCastException.
			if (me.getValue() != null && ((Comparable) me.getValue()).compareTo(value) <= 0) {
				ret.put(me.getKey(), me.getValue());
			}
		}
		return ret;
	}

	@Override
	synchronized 
	public SortedMap scanMetadataValuesNull() {
		TreeMap ret = new TreeMap();
		for (Map.Entry<Id, Serializable> me : metaData.entrySet()) {
			// Picks up entries stored with null metadata, including store calls given null.
			if (me.getValue() == null) {
				ret.put(me.getKey(), me.getValue());
			}
		}
		return ret;

	}

	@Override
	synchronized
	public void setMetadata(Id id, Serializable metadata, Continuation command) {
		metaData.put(id, metadata);
		command.receiveResult(Boolean.TRUE);
	}
}
