/*
 * Runs a socket-based Pastry node with a PAST application on in-memory storage and uses PAST as a
 * directory for multicast groups, each keyed by a hash of the group address. start must finish
 * first: it opens the static operation latch that joinTo and leaveGroup wait on. joinTo offers to
 * found a ring for the group, then looks the group up and founds a new ScribeRing, joins an
 * announced one, or retries; the ring reaches callers through a Future in joinedGroups. A
 * background thread republishes a liveness record for every joined group every two seconds, and
 * leaveGroup publishes a leaving record before stopping the ring.
 */
package ch.cydarel.iam.mcast.router.pastry;

import ch.cydarel.iam.mcast.router.OverlayTopologyChangeListener;
import ch.cydarel.iam.mcast.router.pastry.past.ActiveRingContent;
import ch.cydarel.iam.mcast.router.pastry.past.CreateNewRingContent;
import ch.cydarel.iam.mcast.router.pastry.past.GroupBootstrapContent;
import ch.cydarel.iam.mcast.router.pastry.past.LeavingGroupContent;
import ch.cydarel.iam.mcast.router.pastry.past.OfferNewRingContent;
import ch.cydarel.iam.mcast.router.pastry.past.PeerAliveContent;
import ch.cydarel.iam.mcast.router.pastry.scribe.ScribeRing;
import ch.cydarel.iam.mcast.router.qos.QoSRequirement;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeoutException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import rice.Continuation;
import rice.environment.Environment;
import rice.p2p.commonapi.Id;
import rice.p2p.past.Past;
import rice.p2p.past.PastImpl;
import rice.pastry.NodeHandle;
import rice.pastry.NodeIdFactory;
import rice.pastry.PastryNode;
import rice.pastry.commonapi.PastryIdFactory;
import rice.pastry.socket.SocketPastryNodeFactory;
import rice.pastry.socket.nat.StubNATHandler;
import rice.pastry.standard.RandomNodeIdFactory;
import rice.persistence.LRUCache;
import rice.persistence.StorageManagerImpl;

public class GroupPeerDHT {
	
	private static final String REPLICATE_DHT_ENV_KEY = "REPLICATE_DHT";
	
	private static final long WANT_TO_JOIN_TIMEOUT = 15000;
	private static final long BOOTSTRAP_BACKOFF_TIMEOUT = 3000;
	
	private final static Log log = LogFactory.getLog(GroupPeerDHT.class);

	private final InetSocketAddress bindAddress;
	
	/**
	 * Maps each group address to its pending or finished ring, guarded by synchronizing on the map
	 * itself. An entry is added before its join thread starts and removed on failure or leave.
	 */
	private Map<InetAddress, Future<ScribeRing, RuntimeException>> joinedGroups = new HashMap<InetAddress, Future<ScribeRing, RuntimeException>>();
	
	private final Environment environment = new Environment();
	private PastryNode node;
	private final OverlayTopologyChangeListener listener;
	private SocketPastryNodeFactory factory;
	private final InetSocketAddress dataSocketAddress;
	private final InetSocketAddress[] bootstrapNodes;
	/**
	 * Static, so one start opens it and one stop closes it for every instance.
	 */
	private static final Latch operationLatch = new Latch();
	/**
	 * Replication factor handed to PastImpl.
	 */
	private static final int MAX_REPLICAS = 5;

	private Thread joinedDistributer;
	private Past pastApp;
	
	public GroupPeerDHT(InetSocketAddress bindAddress, 
			InetSocketAddress[] bootstrapNodes,
			InetSocketAddress dataSocketAddress,
			OverlayTopologyChangeListener listener) throws IOException {
		this.bootstrapNodes = bootstrapNodes;
		// Set on the environment before start builds the factory and node from it.
		environment.getParameters().setBoolean("pastry_factory_selectorPerNode", true);
		environment.getParameters().setBoolean("pastry_factory_processorPerNode", true);
		environment.getParameters().setBoolean("pastry_factory_multipleNodes", true);
		environment.getParameters().setString("nat_search_policy", "never");
		
		this.bindAddress = bindAddress;
		this.dataSocketAddress = dataSocketAddress;
		this.listener = listener;
	}
	
	public synchronized void start() throws InterruptedException, IOException {
		
		System.out.println ("-> starting group peer DHT bind address: " + bindAddress);
		
		InetAddress host = bindAddress.getAddress();
		NodeIdFactory nidFactory = new RandomNodeIdFactory(environment);
		// Without a host in the bind address the factory binds by port only; with one, a
		// StubNATHandler is given that address.
		factory = host == null ?
			new SocketPastryNodeFactory(nidFactory, bindAddress.getPort(), environment) :
			new SocketPastryNodeFactory(nidFactory, host, bindAddress.getPort(), environment, new StubNATHandler(environment, bindAddress.getAddress()));
		
		// No bootstrap list gives a null handle, and newNode then starts a new ring of its own.
		NodeHandle handle = (bootstrapNodes == null) ? null : factory.getNodeHandle(bootstrapNodes);

		System.out.println (">>>> boot handle: " + handle);
		
		node = factory.newNode(handle);

		// stays here until the node is ready
		while (!node.isReady()) {
			Thread.sleep(100);
		}
				
		System.out.println ("node ready !");

		
		PastryIdFactory idf = new PastryIdFactory(environment);
		// ms is the primary store; the LRUCache wraps a second, separate DumbStorage.
		DumbStorage ms = new DumbStorage();
		pastApp = new PastImpl(node, 
				new StorageManagerImpl(
					idf,
					ms,
					new LRUCache(new DumbStorage(),
							30, environment)
					), MAX_REPLICAS, "boo");
		
		// The distributer and the latch come last, so waiting operations proceed only once pastApp
		// exists.
		joinedDistributer = new Thread (new JoinedMessageDistributer());
		joinedDistributer.start();
		operationLatch.openLatch();
	}
	
	
	public synchronized void stop() {
			environment.destroy();
			// Closing makes later operations block in pass; the interrupt ends the distributer's
			// loop.
			operationLatch.close();
			if (joinedDistributer != null)
				joinedDistributer.interrupt();
	}

	public ScribeRing joinTo (
			final InetAddress group,
			final QoSRequirement qos) throws InterruptedException {
		// Blocks until start has opened the latch.
		operationLatch.pass();
		boolean running = false;
		Future<ScribeRing, RuntimeException> retFuture;
		
		// Check and insert happen under one lock, so only the first caller for a group starts a
		// join thread and later callers wait on its future.
		synchronized (joinedGroups) {

			if (joinedGroups.containsKey(group)) {
				log.warn ("already joined");
				retFuture = joinedGroups.get(group);
				running = true;
			} else {
				retFuture = new Future<ScribeRing, RuntimeException>();
				joinedGroups.put(group, retFuture);
			}
		}
		if (!running) {
			Thread t = new Thread (new Runnable() {
				@Override
				public void run() {
					try {
						join();
					} catch (RuntimeException e) {
						// the caller gets the failure, and a later join may try again
						synchronized (joinedGroups) {
							joinedGroups.remove(group);
						}
						retFuture.setException(e);
					}
				}

				private void join() {
					Id myId = pastApp.getLocalNodeHandle().getId();
					Id groupId = generateNodeId(group);
					
					while (true) {
						System.out.println ("offering new ring content");
						
						
						// Each round first inserts an offer naming this node for the group's key
						// and waits until the insert reports back.
						OfferNewRingContent offer = new OfferNewRingContent(groupId, myId);
						final Latch offerLatch = new Latch();
						
						pastApp.insert(offer, new Continuation() {
							
							@Override
							public void receiveException(Exception result) {
								offerLatch.openLatchWithException(result);
							}
							
							@Override
							public void receiveResult(Object result) {
								offerLatch.openLatch();
							}
						});
						try {
							offerLatch.pass();
						} catch (InterruptedException e2) {
							throw new RuntimeException(e2);
						}
						
						System.out.println ("offering new ring content finished.");
						
						
						System.out.println ("lookup..");
						// Then reads what the directory holds for the group key. Timeouts and
						// failures become RuntimeExceptions, which run turns into a failed future
						// and a removed entry.
						final Future<GroupBootstrapContent, Exception> stateFuture = new Future<GroupBootstrapContent, Exception>();
				    	pastApp.lookup(groupId, new Continuation() {
							
							@Override
							public void receiveException(Exception result) {
								stateFuture.setException(result);
							}
							
							@Override
							public void receiveResult(Object result) {
								System.out.println ("++++ result: " + result);
								stateFuture.set((GroupBootstrapContent)result);
							}
						});
				    	
				    	GroupBootstrapContent ret;
				    	try {
							// Waits at most 25 seconds for the lookup.
							ret = stateFuture.get(25000);
							System.out.println ("result: " + ret);
						} catch (TimeoutException e1) {
							throw new RuntimeException(e1);
						} catch (Exception e1) {
							throw new RuntimeException (e1);
						}
				    	
				    	if (ret instanceof CreateNewRingContent) {
				    		
				    		CreateNewRingContent cnrc = (CreateNewRingContent) ret;
				    		
				    		// Only the node named as bootstrap founds the ring, passing no
				    		// bootstrap addresses. It then announces its local address in an
				    		// ActiveRingContent.
				    		if (cnrc.getBootstrapId().equals(myId)) {
				    			
				    			ScribeRing ring;
								try {
									ring = new ScribeRing(qos, null,
											factory, dataSocketAddress, group, listener);
					    			
									
								} catch (IOException e) {
									throw new RuntimeException(e);
								} catch (InterruptedException e) {
									throw new RuntimeException(e);
								}
				    			
				    			
				    			ActiveRingContent arc =
				    					new ActiveRingContent(groupId, myId);
				    			arc.refresh(
				    				ring.getLocalAddress());
				    			
				    			// The announcement's outcome is ignored; the future is set without
				    			// waiting for it.
				    			pastApp.insert(arc, new Continuation() {
									
									@Override
									public void receiveException(Exception result) {
									}
									
									@Override
									public void receiveResult(Object result) {
									}
								});
				    			retFuture.set(ring);
				    			return;
				    		}
				    		
				    		
				    	} else if (ret instanceof ActiveRingContent) {
				    		ActiveRingContent arc = (ActiveRingContent) ret;
				    		
				    		ScribeRing ring;
				    		try {
								try {
									// Joins the announced ring through its bootstrap entries.
									ring = new ScribeRing(qos, 
											arc.getBootstrapEntries().toArray(new InetSocketAddress[0]),
									
											factory, dataSocketAddress, group, listener);
								} catch (InterruptedException e) {
									throw new RuntimeException(e);
								}
				    		} catch (IOException e) {
				    			throw new RuntimeException(e);
				    			
							}
				    		retFuture.set(ring);
			    			return;
				    	}
				    	// A founding record naming another node, any other content or a null
				    	// lookup result leads to a one-second pause and another offer round.
				    	try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							throw new RuntimeException(e);
						}
					}
				}
			});
			t.start();
		}
		
		try {
			// Long.MAX_VALUE makes the deadline in Future.get overflow, so it waits without limit.
			// A failed join rethrows its RuntimeException here.
			return retFuture.get(Long.MAX_VALUE);
		} catch (TimeoutException e) {
			throw new RuntimeException("this should never happend", e);
		}
	}
	
		
	public void leaveGroup(final InetAddress group) {
		try {
			operationLatch.pass();
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		
		System.out.println ("!!!!! leaving group " + group);
		
		ScribeRing ring = null;
		
		synchronized (joinedGroups) {
			
			// Removing first means a repeated leave only logs a warning and returns.
			Future<ScribeRing, RuntimeException> removed = joinedGroups.remove(group);
			if (removed == null) {
				log.warn ("was not joined to group " + group);
				return;
			}
			
			try {
				// Waits for a still-running join while holding the map's lock, so joinTo,
				// leaveGroup and the distributer's copy wait too.
				ring = removed.get(Long.MAX_VALUE);
			} catch (TimeoutException e) {
				throw new RuntimeException(e);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			
			System.out.println ("!!!!! leaving group " + group + ", ring: " + ring);
			
			Id myId = pastApp.getLocalNodeHandle().getId();
			// Publishes that this node's ring address is leaving the group; an insert failure is
			// only logged.
			pastApp.insert(new LeavingGroupContent(generateNodeId(group), myId, ring.getLocalAddress()), new Continuation() {
				
				@Override
				public void receiveException(Exception result) {
					log.warn(result);
				}
				
				@Override
				public void receiveResult(Object result) {
				}
			});
			
			System.out.println ("left group " + group);
		}
		// The ring is stopped after the lock is released.
		ring.stop();
		
	}

	public Id generateNodeId (InetAddress groupAddress) {
		
		// generate nodeID from hashing the IP address
		byte[] rawIP = groupAddress.getAddress();
		MessageDigest md = null;

		try {
			// The SHA digest of the raw 4- or 16-byte address gives every node the same key for a
			// group, so all peers meet at one PAST entry.
			md = MessageDigest.getInstance("SHA");
		} catch (NoSuchAlgorithmException e) {
			// should never happen anyway
			log.fatal(e);
		}

		md.update(rawIP);
		byte[] digest = md.digest();

		return rice.pastry.Id.build(digest);
	}
	
	/**
	 * Republishes a PeerAliveContent with this node's ring address for each joined group every two
	 * seconds, until interrupted.
	 */
	private class JoinedMessageDistributer implements Runnable {

		@Override
		public void run() {
			
			Id myId = pastApp.getLocalNodeHandle().getId();
			
			while (!Thread.interrupted()) {
				
				Set<PeerAliveContent> messages = new HashSet<PeerAliveContent>();
				
				// A copy, so that a join still running is waited for without the lock, which
				// joinTo and leaveGroup need meanwhile.
				Map<InetAddress, Future<ScribeRing, RuntimeException>> joined;
				synchronized (joinedGroups) {
					joined = new HashMap<InetAddress, Future<ScribeRing, RuntimeException>>(joinedGroups);
				}

				for (final InetAddress group : joined.keySet()) {
					PeerAliveContent pac;
					try {
						// Blocks on a join still in progress before reading the ring's local
						// address.
						pac = new PeerAliveContent(
								generateNodeId(group),
								myId, joined.get(group).get(Long.MAX_VALUE).getLocalAddress());
					} catch (TimeoutException e) {
						throw new RuntimeException(e);
					} catch (InterruptedException e) {
						throw new RuntimeException(e);
					} catch (RuntimeException e) {
						// the join failed: nothing to announce for the group
						continue;
					}
					messages.add(pac);
				}

				for (PeerAliveContent pac : messages) {
					// Insert outcomes are ignored; the next round publishes again.
					pastApp.insert(pac, new Continuation() {
						
						@Override
						public void receiveResult(Object result) {
						}
						
						@Override
						public void receiveException(Exception result) {
						}
					});
				}
				
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					// sleep clears the interrupt flag when it throws, so the loop must break here
					// rather than rely on its condition.
					break;
				}
			}
			
		}
		
	}
	
}
