/*
 * Runs the group directory's ring-state transitions end to end over PAST and checks the metadata
 * scan of the in-memory storage. Two Pastry nodes on loopback each get their own PAST, and every
 * content is inserted through one node and read back through the other. The `result` helper turns
 * PAST's callback API into a blocking call for each step. The first test's steps must run in
 * order, since each insert changes the stored state that the next assertion reads.
 */
package ch.cydarel.iam.mcast.router.pastry;

import static org.junit.Assert.*;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Collections;

import org.junit.Test;

import ch.cydarel.iam.mcast.router.pastry.past.ActiveRingContent;
import ch.cydarel.iam.mcast.router.pastry.past.CreateNewRingContent;
import ch.cydarel.iam.mcast.router.pastry.past.LeavingGroupContent;
import ch.cydarel.iam.mcast.router.pastry.past.OfferNewRingContent;
import ch.cydarel.iam.mcast.router.pastry.past.PeerAliveContent;
import rice.Continuation;
import rice.environment.Environment;
import rice.p2p.commonapi.Id;
import rice.p2p.past.Past;
import rice.p2p.past.PastContent;
import rice.p2p.past.PastImpl;
import rice.pastry.PastryNode;
import rice.pastry.commonapi.PastryIdFactory;
import rice.pastry.socket.SocketPastryNodeFactory;
import rice.pastry.standard.RandomNodeIdFactory;
import rice.persistence.LRUCache;
import rice.persistence.StorageManagerImpl;

/**
 * The group directory as GroupPeerDHT keeps it: its transitions inserted through PAST (on the
 * stand-in, two nodes on loopback) into the in-memory storage.
 */
public class GroupDirectoryTest {

	/**
	 * Inserts `insert` when it is non-null and otherwise looks up `lookup`, then blocks until the
	 * continuation fills the Future, waiting at most 10000.
	 */
	static Object result(final Past past, PastContent insert, Id lookup) throws Exception {
		final Future<Object, Exception> done = new Future<Object, Exception>();
		// Each outcome of the call, result or exception, goes to the Future, so the waiting caller
		// sees either one.
		Continuation continuation = new Continuation() {
			public void receiveResult(Object result) {
				done.set(result);
			}

			public void receiveException(Exception result) {
				done.setException(result);
			}
		};
		if (insert != null) {
			past.insert(insert, continuation);
		} else {
			past.lookup(lookup, continuation);
		}
		return done.get(10000);
	}

	static Past past(SocketPastryNodeFactory factory, Environment env, PastryNode node) {
		PastryIdFactory idf = new PastryIdFactory(env);
		// Both the primary storage and the 30-entry LRU cache are DumbStorage, and PAST is asked
		// for 5 replicas under the instance name "boo".
		return new PastImpl(node, new StorageManagerImpl(idf, new DumbStorage(),
				new LRUCache(new DumbStorage(), 30, env)), 5, "boo");
	}

	@Test
	public void offerCreateActiveRingAndLeave() throws Exception {
		Environment env = new Environment();
		SocketPastryNodeFactory factory = new SocketPastryNodeFactory(new RandomNodeIdFactory(env),
				InetAddress.getByName("127.0.0.1"), 19500, env, null);
		// each node with its PAST, as each router starts them
		PastryNode first = factory.newNode(null);
		Past past1 = past(factory, env, first);
		// The first node is started with no bootstrap handle and begins a new ring; the second
		// joins that ring through the first node's handle.
		PastryNode second = factory.newNode(first.getLocalNodeHandle());
		Past past2 = past(factory, env, second);
		try {
			// The DHT is built with no collaborators and serves only to derive the group's Id from
			// the multicast address.
			GroupPeerDHT dht = new GroupPeerDHT(new InetSocketAddress(0), null, null, null);
			Id group = dht.generateNodeId(InetAddress.getByName("239.1.2.3"));
			Id me = first.getLocalNodeHandle().getId();
			Id other = second.getLocalNodeHandle().getId();
			InetSocketAddress myRing = new InetSocketAddress("127.0.0.1", 19600);

			// the first offer gets the creation lock
			result(past1, new OfferNewRingContent(group, me), null);
			// The read goes through the other node, so the assertion also shows that the content
			// is visible across nodes.
			CreateNewRingContent lock = (CreateNewRingContent) result(past2, null, group);
			assertEquals(me, lock.getBootstrapId());
			// a live lock stays
			result(past2, new OfferNewRingContent(group, other), null);
			// Node `other` offered second, but the lookup still returns `me` as bootstrap, because
			// the first lock was not replaced.
			assertEquals(me, ((CreateNewRingContent) result(past1, null, group)).getBootstrapId());

			// the lock holder's ring is active with its address
			result(past1, new PeerAliveContent(group, me, myRing), null);
			ActiveRingContent ring = (ActiveRingContent) result(past2, null, group);
			assertEquals(me, ring.getFirstNodeId());
			assertEquals(1, ring.getActiveEntries().size());
			assertEquals(myRing, ring.getActiveEntries().get(0));
			// a ring with a live address stays, whichever node stores it
			result(past2, new OfferNewRingContent(group, other), null);
			assertTrue(result(past1, null, group) instanceof ActiveRingContent);

			// once its last address left, the next offer gets the lock
			result(past1, new LeavingGroupContent(group, me, myRing), null);
			// After the leave, the ring entry remains stored with an empty address list rather
			// than being removed.
			assertTrue(((ActiveRingContent) result(past2, null, group)).getActiveEntries().isEmpty());
			result(past2, new OfferNewRingContent(group, other), null);
			// Once the entry has no addresses left, the same offer that failed before now replaces
			// it with a lock held by `other`.
			assertEquals(other, ((CreateNewRingContent) result(past1, null, group)).getBootstrapId());

			CreateNewRingContent.main(new String[0]);
		} finally {
			// Runs in `finally` so both nodes are shut down even when an assertion fails.
			env.destroy();
		}
	}

	@Test
	public void metadataScanKeepsTheValuesAtOrBelow() {
		DumbStorage storage = new DumbStorage();
		// Store results are not checked here; the test reads the state back through the scan.
		Continuation ignored = new Continuation() {
			public void receiveResult(Object result) {
			}

			public void receiveException(Exception result) {
			}
		};
		Id low = rice.pastry.Id.build(new int[] { 1 });
		storage.store(low, Long.valueOf(1), "low", ignored);
		storage.store(rice.pastry.Id.build(new int[] { 2 }), Long.valueOf(5), "high", ignored);
		storage.store(rice.pastry.Id.build(new int[] { 3 }), null, "none", ignored);
		// The scan limit is 3: metadata 1 is kept, 5 is above the limit, and the entry stored with
		// null metadata is not returned either.
		assertEquals(Collections.singleton(low), storage.scanMetadataValuesHead(Long.valueOf(3)).keySet());
	}
}
