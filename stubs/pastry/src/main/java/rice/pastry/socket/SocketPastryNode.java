/*
 * Stand-in for the FreePastry class of this name (no registry serves FreePastry): see
 * stubs/pastry/README.md.
 */
package rice.pastry.socket;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import rice.environment.Environment;
import rice.p2p.commonapi.Application;
import rice.p2p.commonapi.Endpoint;
import rice.p2p.commonapi.Message;
import rice.p2p.commonapi.NodeHandleSet;
import rice.p2p.commonapi.RouteMessage;
import rice.pastry.Id;
import rice.pastry.NodeHandle;
import rice.pastry.PastryNode;

/**
 * A node that knows every member of its ring (one hop): it listens on its address for requests
 * (TCP, Java serialization, one request and one reply a connection). Joining through a member
 * gives the member list and tells every member; a destroyed node tells every member it left, and
 * a member that does not answer is dropped. A message for a key goes to the member whose id is
 * closest to it.
 */
public class SocketPastryNode extends PastryNode {

	/** Answers the requests sent to one service of the node (an endpoint, PAST, Scribe). */
	public interface Service {
		Serializable handle(Serializable request) throws Exception;
	}

	private static final int CONNECT_TIMEOUT = 2000;
	private static final int READ_TIMEOUT = 20000;

	private final SocketNodeHandle localHandle;
	private final Environment environment;
	private final ServerSocket server;
	private final TreeMap<Id, SocketNodeHandle> members = new TreeMap<Id, SocketNodeHandle>();
	private final Map<String, Service> services = new HashMap<String, Service>();
	private final List<Application> applications = new ArrayList<Application>();
	private final List<Runnable> membershipListeners = new ArrayList<Runnable>();
	private volatile boolean ready;
	private volatile boolean destroyed;

	/** The kinds of request between nodes. */
	private static class Request implements Serializable {
		final String kind;
		final String service;
		final Serializable body;

		Request(String kind, String service, Serializable body) {
			this.kind = kind;
			this.service = service;
			this.body = body;
		}
	}

	/** A message routed to a key, for an endpoint. */
	private static class Routed implements Serializable, RouteMessage {
		final rice.p2p.commonapi.Id key;
		final Message message;

		Routed(rice.p2p.commonapi.Id key, Message message) {
			this.key = key;
			this.message = message;
		}

		public rice.p2p.commonapi.Id getDestinationId() {
			return key;
		}

		public Message getMessage() {
			return message;
		}

		public String toString() {
			return "[RouteMessage to " + key + ": " + message + "]";
		}
	}

	SocketPastryNode(Id id, ServerSocket server, Environment environment) {
		this.server = server;
		this.environment = environment;
		this.localHandle = new SocketNodeHandle(id, (InetSocketAddress) server.getLocalSocketAddress());
		members.put(id, localHandle);
		environment.addDestructable(this);
		Thread acceptor = new Thread("pastry " + localHandle.getAddress()) {
			public void run() {
				accept();
			}
		};
		acceptor.setDaemon(true);
		acceptor.start();
	}

	/** Joins the ring of the bootstrap node, or starts one when there is none or it is gone. */
	void join(SocketNodeHandle bootstrap) {
		if (bootstrap != null) {
			try {
				List<SocketNodeHandle> ring = (List<SocketNodeHandle>) request(bootstrap.getAddress(),
						new Request("join", null, localHandle));
				for (SocketNodeHandle member : ring) {
					addMember(member);
				}
				for (SocketNodeHandle member : members()) {
					if (!member.equals(localHandle) && !member.equals(bootstrap)) {
						try {
							request(member.getAddress(), new Request("hello", null, localHandle));
						} catch (IOException e) {
							removeMember(member);
						}
					}
				}
			} catch (IOException e) {
				// the bootstrap node is gone: a new ring
			}
		}
		ready = true;
	}

	private void accept() {
		while (!destroyed) {
			try {
				final Socket socket = server.accept();
				new Thread("pastry request " + localHandle.getAddress()) {
					public void run() {
						serve(socket);
					}
				}.start();
			} catch (IOException e) {
				// closed by destroy
			}
		}
	}

	private void serve(Socket socket) {
		try {
			socket.setSoTimeout(READ_TIMEOUT);
			ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
			Request request = (Request) in.readObject();
			Serializable reply;
			try {
				reply = handle(request);
			} catch (Exception e) {
				reply = e;
			}
			ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
			out.writeObject(reply);
			out.flush();
		} catch (Exception e) {
			// the caller sees the connection fail
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	private Serializable handle(Request request) throws Exception {
		if (request.kind.equals("handle")) {
			return localHandle;
		} else if (request.kind.equals("join")) {
			ArrayList<SocketNodeHandle> ring = new ArrayList<SocketNodeHandle>(members());
			addMember((SocketNodeHandle) request.body);
			return ring;
		} else if (request.kind.equals("hello")) {
			addMember((SocketNodeHandle) request.body);
			return Boolean.TRUE;
		} else if (request.kind.equals("bye")) {
			removeMember((SocketNodeHandle) request.body);
			return Boolean.TRUE;
		}
		Service service;
		synchronized (this) {
			// a node that is starting registers its services soon: the request waits for it,
			// within the caller's read timeout
			long end = System.currentTimeMillis() + READ_TIMEOUT / 2;
			while ((service = services.get(request.service)) == null && System.currentTimeMillis() < end)
				wait(Math.max(1, end - System.currentTimeMillis()));
		}
		// a service never registered is an answer, not a member gone
		if (service == null)
			throw new IllegalStateException("no service " + request.service + " on " + localHandle);
		return service.handle(request.body);
	}

	/** Sends the request to the node at the address and returns its reply. */
	private static Serializable request(InetSocketAddress address, Request request) throws IOException {
		Socket socket = new Socket();
		try {
			socket.connect(address, CONNECT_TIMEOUT);
			socket.setSoTimeout(READ_TIMEOUT);
			ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
			out.writeObject(request);
			out.flush();
			return (Serializable) new ObjectInputStream(socket.getInputStream()).readObject();
		} catch (ClassNotFoundException e) {
			throw new IOException(e);
		} finally {
			socket.close();
		}
	}

	/** The handle of the node listening at the address. */
	static SocketNodeHandle getHandle(InetSocketAddress address) throws IOException {
		return (SocketNodeHandle) request(address, new Request("handle", null, null));
	}

	/**
	 * Calls a service of a member (this node's own without a connection). A member that does not
	 * answer is dropped and the IOException passed on; what the service throws comes back as the
	 * reply.
	 */
	public Serializable call(SocketNodeHandle member, String service, Serializable body) throws IOException {
		Request request = new Request("call", service, body);
		if (member.equals(localHandle)) {
			try {
				return handle(request);
			} catch (Exception e) {
				return e;
			}
		}
		try {
			return request(member.getAddress(), request);
		} catch (IOException e) {
			removeMember(member);
			throw e;
		}
	}

	public synchronized void registerService(String name, Service service) {
		services.put(name, service);
		notifyAll();
	}

	/** Runs when a member joins or leaves. */
	public synchronized void addMembershipListener(Runnable listener) {
		membershipListeners.add(listener);
	}

	public synchronized List<SocketNodeHandle> members() {
		return new ArrayList<SocketNodeHandle>(members.values());
	}

	/** The members, the closest to the key first. */
	public List<SocketNodeHandle> closest(final rice.p2p.commonapi.Id key) {
		List<SocketNodeHandle> sorted = members();
		Collections.sort(sorted, new Comparator<SocketNodeHandle>() {
			public int compare(SocketNodeHandle a, SocketNodeHandle b) {
				int byDistance = a.getId().distance((Id) key).compareTo(b.getId().distance((Id) key));
				return byDistance != 0 ? byDistance : a.getId().compareTo(b.getId());
			}
		});
		return sorted;
	}

	/** The member's own handle object, so the same node always gives the same handle. */
	public synchronized SocketNodeHandle canonical(rice.p2p.commonapi.NodeHandle handle) {
		SocketNodeHandle member = members.get(handle.getId());
		return member != null ? member : (SocketNodeHandle) handle;
	}

	private void addMember(SocketNodeHandle member) {
		synchronized (this) {
			if (members.containsKey(member.getId()))
				return;
			members.put(member.getId(), member);
		}
		changed(member, true);
	}

	private void removeMember(SocketNodeHandle member) {
		synchronized (this) {
			if (member.equals(localHandle) || members.remove(member.getId()) == null)
				return;
		}
		changed(member, false);
	}

	/**
	 * Tells the applications and listeners on a thread of its own: they may call the member, whose
	 * request (a join) waits for this node's reply, and whose services wait for that.
	 */
	private void changed(final SocketNodeHandle member, final boolean joined) {
		final List<Application> apps;
		final List<Runnable> listeners;
		synchronized (this) {
			apps = new ArrayList<Application>(applications);
			listeners = new ArrayList<Runnable>(membershipListeners);
		}
		new Thread("pastry membership " + localHandle.getAddress()) {
			public void run() {
				for (Application app : apps)
					app.update(member, joined);
				for (Runnable listener : listeners)
					listener.run();
			}
		}.start();
	}

	public boolean isReady() {
		return ready;
	}

	public NodeHandle getLocalNodeHandle() {
		return localHandle;
	}

	public Environment getEnvironment() {
		return environment;
	}

	/** Tells every member that this node leaves, and stops listening. */
	public void destroy() {
		if (destroyed)
			return;
		destroyed = true;
		for (SocketNodeHandle member : members()) {
			if (!member.equals(localHandle)) {
				try {
					request(member.getAddress(), new Request("bye", null, localHandle));
				} catch (IOException e) {
					// gone already
				}
			}
		}
		try {
			server.close();
		} catch (IOException e) {
		}
	}

	public Endpoint buildEndpoint(final Application application, final String instance) {
		return new Endpoint() {
			public void register() {
				synchronized (SocketPastryNode.this) {
					applications.add(application);
				}
				registerService(instance, new Service() {
					public Serializable handle(Serializable request) {
						Routed routed = (Routed) request;
						if (application.forward(routed))
							application.deliver(routed.key, routed.message);
						return Boolean.TRUE;
					}
				});
			}

			public rice.p2p.commonapi.Id getId() {
				return localHandle.getId();
			}

			/** Sent in the background, to the next closest member when one does not answer. */
			public void route(final rice.p2p.commonapi.Id key, final Message message,
					final rice.p2p.commonapi.NodeHandle hint) {
				new Thread("pastry route") {
					public void run() {
						List<SocketNodeHandle> targets = hint != null
								? Collections.singletonList(canonical(hint)) : closest(key);
						for (SocketNodeHandle target : targets) {
							try {
								call(target, instance, new Routed(key, message));
								return;
							} catch (IOException e) {
								// dropped, try the next one
							}
						}
					}
				}.start();
			}

			public NodeHandleSet localLookup(rice.p2p.commonapi.Id id, int num, boolean safe) {
				return handleSet(closest(id), num);
			}

			public NodeHandleSet replicaSet(rice.p2p.commonapi.Id id, int maxRank) {
				return handleSet(closest(id), maxRank);
			}
		};
	}

	private static NodeHandleSet handleSet(final List<SocketNodeHandle> handles, int max) {
		final List<SocketNodeHandle> set = handles.subList(0, Math.min(max, handles.size()));
		return new NodeHandleSet() {
			public rice.p2p.commonapi.NodeHandle getHandle(int i) {
				return set.get(i);
			}

			public rice.p2p.commonapi.NodeHandle getHandle(rice.p2p.commonapi.Id id) {
				for (SocketNodeHandle handle : set)
					if (handle.getId().equals(id))
						return handle;
				return null;
			}

			public int size() {
				return set.size();
			}
		};
	}

	public String toString() {
		return "SocketPastryNode" + localHandle;
	}
}
