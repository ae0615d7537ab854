/*
 * Joins this node to a Pastry ring, subscribes it to one fixed Scribe topic, and tracks its parent
 * in that topic's tree so the listener learns which data socket to connect to. ParentWatch polls
 * the parent every 500 ms. On a change it reports removeConnection for the old parent's address
 * and routes a DataAddressQuery to the new parent. deliver answers queries with this node's data
 * address and turns responses into addConnection calls. The two threads share parentDataAddresses,
 * guarded by its own monitor.
 */
package ch.cydarel.iam.mcast.router.pastry.scribe;

import ch.cydarel.iam.mcast.router.OverlayTopologyChangeListener;
import ch.cydarel.iam.mcast.router.pastry.message.DataAddressQuery;
import ch.cydarel.iam.mcast.router.pastry.message.DataAddressResponse;
import ch.cydarel.iam.mcast.router.qos.QoSRequirement;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import rice.Destructable;
import rice.environment.Environment;
import rice.p2p.commonapi.Application;
import rice.p2p.commonapi.Endpoint;
import rice.p2p.commonapi.Message;
import rice.p2p.commonapi.RouteMessage;
import rice.p2p.scribe.ScribeClient;
import rice.p2p.scribe.ScribeContent;
import rice.p2p.scribe.ScribeImpl;
import rice.p2p.scribe.Topic;
import rice.pastry.Id;
import rice.pastry.NodeHandle;
import rice.pastry.NodeIdFactory;
import rice.pastry.socket.SocketNodeHandle;
import rice.pastry.socket.SocketPastryNode;
import rice.pastry.socket.SocketPastryNodeFactory;
import rice.pastry.standard.RandomNodeIdFactory;

public class ScribeRing implements ScribeClient, Application, Destructable {

	/**
	 * Each ring gets its own environment, which stop destroys.
	 */
	private final Environment environment = new Environment();
	private final Log log = LogFactory.getLog(ScribeRing.class);

	private final NodeIdFactory fact = new RandomNodeIdFactory(environment);
	private final Endpoint endpoint;
	private final ScribeImpl scribe;
	private final InetSocketAddress dataSocketAddress;
	/**
	 * Maps each known parent id to its data socket address; a null value means the query was sent
	 * and no response has come yet.
	 */
	private final Map<rice.p2p.commonapi.Id, InetSocketAddress> parentDataAddresses = new HashMap<rice.p2p.commonapi.Id, InetSocketAddress>();
	private final OverlayTopologyChangeListener listener;
	private final InetAddress groupAddress;
	private final rice.p2p.commonapi.Id myId;
	private final InetSocketAddress localAddress;
	private final SocketPastryNode node;
	/**
	 * Every word is -1, so all bits of the topic id are set; a node started with FORCE_ROOT gets
	 * this same id.
	 */
	private final Topic topic = new Topic(Id.build(new int[] { -1, -1, -1, -1, -1 }));
	private final Random random = new Random();
	private ParentWatch parentWatch;

	public ScribeRing(final QoSRequirement qosRequirement, final InetSocketAddress[] bootstrapAddresses,
			final SocketPastryNodeFactory nodeFactory, 
			final InetSocketAddress dataSocketAddress,
			final InetAddress groupAddress, final OverlayTopologyChangeListener listener)
			throws IOException, InterruptedException {
		this.environment.getParameters().setBoolean("pastry_factory_selectorPerNode", true);
		this.environment.getParameters().setBoolean("pastry_factory_processorPerNode", true);
		this.environment.getParameters().setBoolean("pastry_factory_multipleNodes", true);
		this.environment.getParameters().setInt("pastry_factory_bootsInParallel", 5);

		// node id has the form random | bandwidth
		myId = createId(qosRequirement);
		final ArrayList<InetSocketAddress> bs = new ArrayList<InetSocketAddress>();
		if (bootstrapAddresses != null) {
			Collections.addAll(bs, bootstrapAddresses);
		}
		System.out.println("bootstrapping group " + groupAddress + " from " + bs);
		// A null bootstrapAddresses gives no bootstrap handle, so the node starts a new ring on its own.
		final NodeHandle bootstrapNode = (bootstrapAddresses == null) ? null : nodeFactory.getNodeHandle(bootstrapAddresses);
		this.node = (SocketPastryNode) nodeFactory.newNode(bootstrapNode, (Id) myId);
		// Blocks the constructor in 100 ms steps, with no time limit, until the node reports
		// ready.
		while (!this.node.isReady()) {
			Thread.sleep(100L);
		}
		this.localAddress = ((SocketNodeHandle) this.node.getLocalNodeHandle()).getAddress();
		System.out.println("peer: " + this.localAddress + " ready");
		this.dataSocketAddress = dataSocketAddress;
		this.groupAddress = groupAddress;

		this.listener = listener;
		this.endpoint = this.node.buildEndpoint(this, "myinstance");
		this.endpoint.register();

		this.scribe = new ScribeImpl(this.node, "ring");
		this.scribe.subscribe(this.topic, this);

		// Started last, since its loop reads scribe and topic, which are set above.
		this.parentWatch = new ParentWatch();
		this.parentWatch.start();
	}

	/**
	 * Returns the id words to force, or null for a random id; FORCE_ROOT=true takes precedence
	 * over PEER_ID.
	 */
	private int[] parsePreDefinedID() {

		if (Boolean.parseBoolean(System.getenv("FORCE_ROOT"))) {
			return new int[] { -1, -1, -1, -1, -1 };
		}

		final String val = System.getenv("PEER_ID");
		if (val == null) {
			return null;
		}
		// PEER_ID holds hex words split on whitespace; each is parsed as a long and cast to int,
		// keeping its low 32 bits, so "ffffffff" becomes -1.
		final String[] vals = val.split("\\s+");
		final int[] ret = new int[vals.length];
		for (int i = 0; i < vals.length; i++) {
			ret[i] = (int) (Long.parseLong(vals[i], 16) & ~0L);
		}
		return ret;

	}

	/**
	 * A forced id is used as it is; otherwise four random words are followed by the requested
	 * bandwidth, capped at Integer.MAX_VALUE, so 5000000000 gives 2147483647 and a null
	 * requirement gives 0.
	 */
	public rice.p2p.commonapi.Id createId(final QoSRequirement requirement) {
		final int len = 5;
		int[] material = parsePreDefinedID();
		if (material == null) {
			material = new int[len];
			for (int i = 0; i < len - 1; i++) {
				material[i] = this.random.nextInt();
			}
			final long requestedBandwidth = (requirement == null) ? 0 : requirement.getBandwidth();
			final int bw = (requestedBandwidth > Integer.MAX_VALUE) ? Integer.MAX_VALUE : (int) requestedBandwidth;

			// bandwidth goes into the last word of the id
			material[len - 1] = bw;
		}
		return Id.build(material);
	}

	public boolean anycast(final Topic topic, final ScribeContent content) {
		return false;
	}

	public void childAdded(final Topic topic, final rice.p2p.commonapi.NodeHandle child) {
	}

	public void childRemoved(final Topic topic, final rice.p2p.commonapi.NodeHandle child) {
	}

	public void deliver(final Topic topic, final ScribeContent content) {
	}

	/**
	 * Retries the subscription at once after logging, with no limit on attempts.
	 */
	public void subscribeFailed(final Topic topic) {
		this.log.fatal("could not join the topic " + topic.getId().toStringFull() + " peer: " + this.localAddress);
		this.scribe.subscribe(topic, this);
	}

	/**
	 * Queries for this group are answered by routing a DataAddressResponse with this node's id and
	 * data address to the source carried in the query; responses fill the parent's null slot in
	 * parentDataAddresses.
	 */
	public void deliver(final rice.p2p.commonapi.Id id, final Message message) {
		if (message instanceof DataAddressQuery) {
			final DataAddressQuery query = (DataAddressQuery) message;

			if (query.getGroupAddress().equals(this.groupAddress)) {
				System.out.println("== seding response with data address " + this.dataSocketAddress);
				final DataAddressResponse response = new DataAddressResponse(this.myId, this.groupAddress, this.dataSocketAddress);
				this.endpoint.route(query.getSourceAddress(), response, null);
			} else {
				this.log.warn("received address query " + query + " for some other group than " + this.groupAddress.getHostAddress());
			}
		} else if (message instanceof DataAddressResponse) {
			final DataAddressResponse response = (DataAddressResponse) message;
			InetSocketAddress dataAddress = null;

			if (response.getGroupAddres().equals(this.groupAddress)) {

				synchronized (this.parentDataAddresses) {
					// Only a registered parent whose address is still null is accepted, so a
					// duplicate or unsolicited response changes nothing.
					if (!this.parentDataAddresses.containsKey(response.getSource())) {
						this.log.warn("received DataAddressRespone from unknown child " + response.getSource());
					} else if (this.parentDataAddresses.get(response.getSource()) == null) {
						this.parentDataAddresses.put(response.getSource(), response.getDataAddress());
						dataAddress = response.getDataAddress();
					} else {
						this.log.warn("received data adress response from already known child " + response);
					}
				}
				// The listener is called outside the lock, and at most once per registered parent.
				if (dataAddress != null) {
					// The corresponding parent in parentWatch will cause this
					// to be removed again.
					this.listener.addConnection(this.groupAddress,  dataAddress); 
				}
			} else {
				this.log.warn("received address response " + response + " for some other group than "
						+ this.groupAddress.getHostAddress());
			}
		} else {
			this.log.warn("received unknown message " + message);
		}
	}

	/**
	 * Returning true lets every routed message continue on its way after logging.
	 */
	public boolean forward(final RouteMessage message) {
		System.out.println("peer: " + this.localAddress + " forwarding " + message);
		return true;
	}

	public void update(final rice.p2p.commonapi.NodeHandle handle, final boolean joined) {
	}

	/**
	 * Leaves the topic first, then tears down the node and the ring's own environment (the node's
	 * is the DHT's, shared with every ring). ParentWatch is
	 * interrupted last and exits at its next sleep or loop check.
	 */
	public void stop() {
		this.scribe.unsubscribe(this.topic, this);
		this.node.destroy();
		this.environment.destroy();
		this.parentWatch.interrupt();
	}

	public InetSocketAddress getLocalAddress() {
		return this.localAddress;
	}

	public static void main(final String[] argv) throws UnknownHostException, IOException, InterruptedException {
	}

	/**
	 * Prints each connection change along with its name.
	 */
	private static class TestListener implements OverlayTopologyChangeListener {

		private final String name;

		public TestListener(final String name) {
			super();
			this.name = name;
		}

		public void addConnection(final InetAddress adr, final InetSocketAddress connection) {
			System.out.println("adding connection for group " + adr + " to " + connection + " for " + this.name);
		}

		public void removeConnection(final InetAddress adr, final InetSocketAddress connection) {
			System.out.println("removing connection for group " + adr + " to " + connection + " for " + this.name);
		}

	}

	/**
	 * Only logs; stop does the teardown.
	 */
	public void destroy() {
		System.out.println("scribe ring " + this.localAddress + " destroyed ");
	}

	/**
	 * Runs until interrupted; parentHandle is touched only by this thread and holds the parent
	 * seen on the previous poll.
	 */
	private class ParentWatch extends Thread {
		private rice.p2p.commonapi.NodeHandle parentHandle = null;

		@Override
		public void run() {
			while (!interrupted()) {
				final rice.p2p.commonapi.NodeHandle currentParent = ScribeRing.this.scribe.getParent(ScribeRing.this.topic);
				// On a change, the old parent's connection is removed before the new parent is
				// queried.
				if (currentParent != this.parentHandle) {
					// parent changed, so we need to terminte / establish the
					// parentcommunication between this and the parent node

					if (this.parentHandle != null) {
						// remove participation of the old parent
						InetSocketAddress remoteAddress;
						synchronized (ScribeRing.this.parentDataAddresses) {
							// Removing the entry also forgets the parent, so if it becomes parent
							// again later a fresh query goes out.
							remoteAddress = ScribeRing.this.parentDataAddresses.remove(this.parentHandle.getId());
						}
						if (remoteAddress != null) {
							ScribeRing.this.listener.removeConnection(ScribeRing.this.groupAddress, remoteAddress);
						} else {
							ScribeRing.this.log.warn("could not find data port for parent " + this.parentHandle.getId());
						}
					}

					if (currentParent != null) {
						DataAddressQuery query = null;
						// establish participation of the new parent
						synchronized (ScribeRing.this.parentDataAddresses) {
							if (!ScribeRing.this.parentDataAddresses.containsKey(currentParent.getId())) {
								// parent not registered. Register and send the
								// data addres request
								ScribeRing.this.parentDataAddresses.put(currentParent.getId(), null);
								query = new DataAddressQuery(ScribeRing.this.groupAddress, ScribeRing.this.myId);

							} else {
								ScribeRing.this.log.warn("new child is already existing: "
										+ currentParent.getId().toStringFull());
							}
						}

						if (query != null) {
							// Routed straight to the parent's handle with a null key.
							ScribeRing.this.endpoint.route(null, query, currentParent);
						}
					}
					this.parentHandle = currentParent;
				}

				try {
					sleep(500L);
				} catch (final InterruptedException e) {
					break;
				}
			}
		}

	}
}
