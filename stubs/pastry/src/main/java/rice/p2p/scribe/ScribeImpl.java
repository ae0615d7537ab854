/*
 * Stand-in for the FreePastry class of this name (no registry serves FreePastry): see
 * stubs/pastry/README.md.
 */
package rice.p2p.scribe;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import rice.p2p.commonapi.NodeHandle;
import rice.pastry.PastryNode;
import rice.pastry.socket.SocketNodeHandle;
import rice.pastry.socket.SocketPastryNode;

/**
 * Scribe on the one-hop ring: a topic's root is the member whose id is closest to the topic's,
 * and the parent of every other subscriber is the root (none at the root). When the root changes
 * (a member joined or left), the subscribers subscribe at the new one.
 */
public class ScribeImpl {
	private final SocketPastryNode node;
	private final String service;
	/** The topics subscribed here, their clients and the root each was subscribed at. */
	private final Map<Topic, ScribeClient> clients = new HashMap<Topic, ScribeClient>();
	private final Map<Topic, SocketNodeHandle> roots = new HashMap<Topic, SocketNodeHandle>();

	private static class Subscription implements Serializable {
		final Topic topic;
		final SocketNodeHandle child;
		final boolean subscribe;

		Subscription(Topic topic, SocketNodeHandle child, boolean subscribe) {
			this.topic = topic;
			this.child = child;
			this.subscribe = subscribe;
		}
	}

	public ScribeImpl(PastryNode node, String instance) {
		this.node = (SocketPastryNode) node;
		this.service = "scribe:" + instance;
		this.node.registerService(service, new SocketPastryNode.Service() {
			public Serializable handle(Serializable request) {
				Subscription s = (Subscription) request;
				ScribeClient client;
				synchronized (ScribeImpl.this) {
					client = clients.get(s.topic);
				}
				if (client != null) {
					if (s.subscribe)
						client.childAdded(s.topic, ScribeImpl.this.node.canonical(s.child));
					else
						client.childRemoved(s.topic, ScribeImpl.this.node.canonical(s.child));
				}
				return Boolean.TRUE;
			}
		});
		this.node.addMembershipListener(new Runnable() {
			public void run() {
				resubscribe();
			}
		});
	}

	private SocketNodeHandle root(Topic topic) {
		return node.closest(topic.getId()).get(0);
	}

	/** Tells the root, unless this node is the root. */
	private void tellRoot(Topic topic, SocketNodeHandle root, boolean subscribe) throws IOException {
		if (!root.equals(node.getLocalNodeHandle()))
			node.call(root, service, new Subscription(topic, (SocketNodeHandle) node.getLocalNodeHandle(), subscribe));
	}

	public void subscribe(Topic topic, ScribeClient client) {
		SocketNodeHandle root = root(topic);
		synchronized (this) {
			clients.put(topic, client);
			roots.put(topic, root);
		}
		try {
			tellRoot(topic, root, true);
		} catch (IOException e) {
			client.subscribeFailed(topic);
		}
	}

	public void unsubscribe(Topic topic, ScribeClient client) {
		SocketNodeHandle root;
		synchronized (this) {
			clients.remove(topic);
			root = roots.remove(topic);
		}
		try {
			if (root != null)
				tellRoot(topic, root, false);
		} catch (IOException e) {
			// the root is gone
		}
	}

	/** The root, when this node subscribed and is not the root. */
	public NodeHandle getParent(Topic topic) {
		synchronized (this) {
			if (!clients.containsKey(topic))
				return null;
		}
		SocketNodeHandle root = root(topic);
		return root.equals(node.getLocalNodeHandle()) ? null : root;
	}

	private void resubscribe() {
		Map<Topic, ScribeClient> subscribed;
		synchronized (this) {
			subscribed = new HashMap<Topic, ScribeClient>(clients);
		}
		for (Map.Entry<Topic, ScribeClient> entry : subscribed.entrySet()) {
			SocketNodeHandle root = root(entry.getKey());
			SocketNodeHandle before;
			synchronized (this) {
				before = roots.put(entry.getKey(), root);
			}
			if (!root.equals(before))
				subscribe(entry.getKey(), entry.getValue());
		}
	}
}
