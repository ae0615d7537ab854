/*
 * Stand-in for the FreePastry class of this name (no registry serves FreePastry): see
 * stubs/pastry/README.md.
 */
package rice.p2p.past;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import rice.Continuation;
import rice.p2p.commonapi.Id;
import rice.p2p.commonapi.NodeHandle;
import rice.pastry.PastryNode;
import rice.pastry.socket.SocketNodeHandle;
import rice.pastry.socket.SocketPastryNode;
import rice.persistence.Storage;
import rice.persistence.StorageManagerImpl;

/**
 * PAST on the one-hop ring: an insert runs checkInsert at the member whose id is closest to the
 * content's (against what is stored there) and stores the result there and at every other
 * member, so a member that becomes the closest already holds it; a lookup asks the closest
 * member. A new member takes a copy of what its closest neighbour holds.
 */
public class PastImpl implements Past {
	private final SocketPastryNode node;
	private final Storage storage;
	private final String service;

	private static class Insert implements Serializable {
		final PastContent content;

		Insert(PastContent content) {
			this.content = content;
		}
	}

	private static class Replica implements Serializable {
		final Id id;
		final PastContent content;

		Replica(Id id, PastContent content) {
			this.id = id;
			this.content = content;
		}
	}

	private static class Lookup implements Serializable {
		final Id id;

		Lookup(Id id) {
			this.id = id;
		}
	}

	private static class Copy implements Serializable {
	}

	public PastImpl(PastryNode node, StorageManagerImpl manager, int replicas, String instance) {
		this.node = (SocketPastryNode) node;
		this.storage = manager.getStorage();
		this.service = "past:" + instance;
		this.node.registerService(service, new SocketPastryNode.Service() {
			public Serializable handle(Serializable request) throws Exception {
				if (request instanceof Insert)
					return store((Insert) request);
				if (request instanceof Replica)
					return put(((Replica) request).id, ((Replica) request).content);
				if (request instanceof Lookup)
					return get(((Lookup) request).id);
				return copy();
			}
		});
		for (SocketNodeHandle member : this.node.closest(node.getLocalNodeHandle().getId())) {
			if (!member.equals(node.getLocalNodeHandle())) {
				try {
					HashMap<Id, PastContent> copy = (HashMap<Id, PastContent>) this.node.call(member, service, new Copy());
					for (Id id : copy.keySet())
						put(id, copy.get(id));
					break;
				} catch (Exception e) {
					// the next one
				}
			}
		}
	}

	/** Copies go out after the lock is released, as the other members' stores may be copying too. */
	private Serializable store(Insert insert) throws PastException {
		Id id = insert.content.getId();
		PastContent stored;
		synchronized (this) {
			stored = insert.content.checkInsert(id, get(id));
			put(id, stored);
		}
		for (SocketNodeHandle member : node.members()) {
			if (!member.equals(node.getLocalNodeHandle())) {
				try {
					node.call(member, service, new Replica(id, stored));
				} catch (IOException e) {
					// gone
				}
			}
		}
		return Boolean.TRUE;
	}

	private synchronized Serializable put(Id id, PastContent content) {
		storage.store(id, null, content, IGNORE);
		return Boolean.TRUE;
	}

	private synchronized PastContent get(Id id) {
		final PastContent[] result = new PastContent[1];
		storage.getObject(id, new Continuation() {
			public void receiveResult(Object o) {
				result[0] = (PastContent) o;
			}

			public void receiveException(Exception e) {
			}
		});
		return result[0];
	}

	private synchronized HashMap<Id, PastContent> copy() {
		HashMap<Id, PastContent> copy = new HashMap<Id, PastContent>();
		for (Iterator i = storage.scan().getIterator(); i.hasNext();) {
			Id id = (Id) i.next();
			copy.put(id, get(id));
		}
		return copy;
	}

	private static final Continuation IGNORE = new Continuation() {
		public void receiveResult(Object result) {
		}

		public void receiveException(Exception result) {
		}
	};

	/** Calls the closest member that answers; its reply is the result, or the exception. */
	private void ask(Id id, Serializable request, Continuation command) {
		List<SocketNodeHandle> members = node.closest(id);
		for (SocketNodeHandle member : members) {
			try {
				Serializable reply = node.call(member, service, request);
				if (reply instanceof Exception)
					command.receiveException((Exception) reply);
				else
					command.receiveResult(reply);
				return;
			} catch (IOException e) {
				// dropped: the next closest
			}
		}
		command.receiveException(new PastException("no member answers for " + id));
	}

	public void insert(PastContent content, final Continuation command) {
		ask(content.getId(), new Insert(content), new Continuation() {
			public void receiveResult(Object result) {
				command.receiveResult(new Boolean[] {(Boolean) result});
			}

			public void receiveException(Exception result) {
				command.receiveException(result);
			}
		});
	}

	public void lookup(Id id, Continuation command) {
		ask(id, new Lookup(id), command);
	}

	public NodeHandle getLocalNodeHandle() {
		return node.getLocalNodeHandle();
	}
}
