/*
 * Runs a Pastry application that acts as a directory for multicast groups: each group address is
 * hashed to a Pastry Id, so every message about one group routes to the same node, which keeps
 * that group's GroupState and tells joiners to bootstrap a new ring, join existing peers, or back
 * off. A caller runs start first, which opens the latch that joinTo and leaveGroup wait on. joinTo
 * routes requests and blocks on a per-group MessageFuture that deliver completes. A background
 * thread re-announces every joined ring each second. When the REPLICATE_DHT environment variable
 * is true, state changes are also copied to the group's replica set.
 */
package ch.cydarel.iam.mcast.router.pastry;

import ch.cydarel.iam.mcast.router.OverlayTopologyChangeListener;
import ch.cydarel.iam.mcast.router.pastry.message.BackOffMessage;
import ch.cydarel.iam.mcast.router.pastry.message.BootstrapMessage;
import ch.cydarel.iam.mcast.router.pastry.message.DHTMessage;
import ch.cydarel.iam.mcast.router.pastry.message.DHTResponseMessage;
import ch.cydarel.iam.mcast.router.pastry.message.JoinFailedMessage;
import ch.cydarel.iam.mcast.router.pastry.message.JoinFinishedMessage;
import ch.cydarel.iam.mcast.router.pastry.message.JoinToMessage;
import ch.cydarel.iam.mcast.router.pastry.message.JoinedMessage;
import ch.cydarel.iam.mcast.router.pastry.message.LeftMessage;
import ch.cydarel.iam.mcast.router.pastry.message.NewGroupStateMessage;
import ch.cydarel.iam.mcast.router.pastry.message.WantToJoinMessage;
import ch.cydarel.iam.mcast.router.pastry.scribe.ScribeRing;
import ch.cydarel.iam.mcast.router.qos.QoSRequirement;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeoutException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import rice.environment.Environment;
import rice.p2p.commonapi.Application;
import rice.p2p.commonapi.Endpoint;
import rice.p2p.commonapi.Id;
import rice.p2p.commonapi.Message;
import rice.p2p.commonapi.NodeHandleSet;
import rice.p2p.commonapi.RouteMessage;
import rice.pastry.NodeHandle;
import rice.pastry.NodeIdFactory;
import rice.pastry.PastryNode;
import rice.pastry.socket.SocketPastryNodeFactory;
import rice.pastry.socket.nat.StubNATHandler;
import rice.pastry.standard.RandomNodeIdFactory;

public class GroupPeerDHTOld implements Application {

    private static final String REPLICATE_DHT_ENV_KEY = "REPLICATE_DHT";

    /**
     * Milliseconds sendAndWait waits for a reply before routing the same request again.
     */
    private static final long WANT_TO_JOIN_TIMEOUT = 15000;

    /**
     * Back-off in milliseconds handed to joiners while a group is still being bootstrapped by
     * another peer.
     */
    private static final long BOOTSTRAP_BACKOFF_TIMEOUT = 3000;

    private static final int START_PORT = 31337;

    private static final int MAX_PORTS = 1024;

    private static final Log log = LogFactory.getLog(GroupPeerDHTOld.class);

    private final InetSocketAddress bindAddress;

    /**
     * At most one waiting request per group: a second put for the same group replaces the earlier
     * future.
     */
    private Map<InetAddress, MessageFuture> futures =
        new HashMap<InetAddress, MessageFuture>();

    /**
     * Directory state for the groups whose messages reach this node, guarded by its own monitor.
     */
    private Map<InetAddress, GroupState> groupStates =
        new HashMap<InetAddress, GroupState>();

    /**
     * Rings this node is a member of; the distributer thread reads it every second to re-announce
     * membership.
     */
    private Map<InetAddress, ScribeRing> joinedGroups =
        new HashMap<InetAddress, ScribeRing>();

    /**
     * Per group, the replica Ids that have already been sent a full state snapshot, so each new
     * replica gets it only once.
     */
    private Map<InetAddress, Set<Id>> knownReplicas =
        new HashMap<InetAddress, Set<Id>>();

    private final Environment environment = new Environment();
	private PastryNode node;
	private Endpoint endpoint;
    private final OverlayTopologyChangeListener listener;
    private SocketPastryNodeFactory factory;
    private final InetSocketAddress dataSocketAddress;
    private final InetSocketAddress[] bootstrapNodes;
    
    /**
     * Closed until start finishes, so joinTo and leaveGroup block until the endpoint exists.
     */
    private final Latch operationLatch = new Latch();

    /**
     * Upper bound on both the replica set size and the local lookup size.
     */
    private static final int MAX_REPLICAS = 5;

    private Thread joinedDistributer;

    public GroupPeerDHTOld(InetSocketAddress bindAddress,
            InetSocketAddress[] bootstrapNodes, InetSocketAddress dataSocketAddress,
            OverlayTopologyChangeListener listener) throws IOException {

        this.bootstrapNodes = bootstrapNodes;
                // These parameters go into the environment here so they are in place when start
                // builds the node factory.
                environment.getParameters().setBoolean("pastry_factory_selectorPerNode", true);
                environment.getParameters().setBoolean("pastry_factory_processorPerNode", true);
                environment.getParameters().setBoolean("pastry_factory_multipleNodes", true);
                environment.getParameters().setString("nat_search_policy","never");

        this.bindAddress = bindAddress;
        this.dataSocketAddress = dataSocketAddress;
        this.listener = listener;

       
    }

    /**
     * Blocks until the Pastry node reports ready, then registers this application, starts the
     * re-announce thread and finally opens the latch.
     */
    public void start() throws InterruptedException, IOException {
        System.out.println("-> starting group peer DHT bind address: " + bindAddress);

        // construct the PastryNodeFactory, this is how we use rice.pastry.socket
        InetAddress host = bindAddress.getAddress();
        NodeIdFactory nidFactory = new RandomNodeIdFactory(environment);
        
        
        // With no host in the bind address the factory binds by port only; otherwise it binds to
        // that host with a stub NAT handler.
        this.factory = (host == null)
            ? new SocketPastryNodeFactory(nidFactory, bindAddress.getPort(), environment)
            : new SocketPastryNodeFactory(nidFactory, host, bindAddress.getPort(), environment,
                    new StubNATHandler(environment, bindAddress.getAddress()));

        // look up the handle of a bootstrap node, if any were given
        NodeHandle handle = bootstrapNodes == null ?
                null : factory.getNodeHandle(bootstrapNodes);

        System.out.println(">>>> boot handle: "+handle);
        
        // construct a new Pastry node
        this.node = factory.newNode(handle);
        // Polls every 100 ms; the endpoint can't be built until the node is ready.
        while(!node.isReady()) {
            Thread.sleep(100);
        }
        System.out.println("node ready !");
                
        this.endpoint = node.buildEndpoint(this, "GruoupPeerDHT");
        endpoint.register();

        this.joinedDistributer = new Thread(new JoinedMessageDistributer());
        this.joinedDistributer.start();

        operationLatch.openLatch();
                
    }

    /**
     * Closing the latch makes later joinTo and leaveGroup calls wait again; interrupting the
     * thread ends its loop even during its one-second sleep.
     */
    public void stop() {
        this.environment.destroy();
        operationLatch.close();
        this.joinedDistributer.interrupt();
        
    }
    
	/**
	 * Handles both directory requests (as the node the group's Id routes to) and replies to this
	 * node's own requests.
	 */
	public void deliver(Id destinationId, Message msg) {
        final boolean hot_server;
        // Hot when the local lookup for the group's Id returns no handles, and for every non-DHT
        // message; only a hot node replies or replicates, while every node updates its
        // groupStates.
        if(msg instanceof DHTMessage)
            hot_server = endpoint.localLookup(generateNodeId(((DHTMessage)msg).getGroup()),MAX_REPLICAS,false).size() == 0;
        else hot_server = true;

        if(!(msg instanceof JoinedMessage))
            System.out.println("received "+msg+" for "+destinationId+" hot: "+hot_server);

        if(msg instanceof DHTResponseMessage) {
            DHTResponseMessage resp = (DHTResponseMessage) msg;

            // A reply completes the waiting sendAndWait for its group; a reply with no waiting
            // future, such as one answering a heartbeat, is dropped.
            synchronized(futures) {
                MessageFuture future = this.futures.remove(resp.getGroup());
                if (future != null) {
                    future.set(msg);
                }
            }

        } else if(msg instanceof WantToJoinMessage) {
            WantToJoinMessage wtj = (WantToJoinMessage) msg;
            // Replication runs before the state change, so a new replica's snapshot shows the old
            // state and the forwarded message then applies the change there too.
            replicateMessage(wtj,hot_server);

            synchronized(groupStates) {
                // First request for an unknown group: the sender is told to bootstrap and recorded
                // as bootstrapper, so later requesters get a back-off until its Joined arrives.
                if(!groupStates.containsKey(wtj.getGroup())) {
                    sendMessageIfHot(wtj.getSender(), new BootstrapMessage(wtj.getGroup()), hot_server);
                    groupStates.put(wtj.getGroup(), new GroupState(wtj.getGroup(), wtj.getSender()));
                } else {
                    GroupState state = groupStates.get(wtj.getGroup());
                    if(state.getCurrentState() == GroupState.State.ACTIVE) {
                        // An active group answers with its recent peers (at most five) as
                        // bootstrap points.
                        sendMessageIfHot(wtj.getSender(), new JoinToMessage(wtj.getGroup(), state.getActivePeers()), hot_server);
                    } else if(state.getCurrentState() == GroupState.State.BOOTSTRAPPING) {
                        sendMessageIfHot(wtj.getSender(), new BackOffMessage(wtj.getGroup(), BOOTSTRAP_BACKOFF_TIMEOUT), hot_server);
                    } else log.fatal("unknown group state"+state.getCurrentState());
                }
            }
        }  else if(msg instanceof JoinedMessage) {
            JoinedMessage joined = (JoinedMessage) msg;
            replicateMessage(joined,hot_server);

            synchronized(groupStates) {
                // Unknown group (such as state lost at this node): rebuilt from this one peer,
                // already ACTIVE, and the sender's join is confirmed.
                if(!groupStates.containsKey(joined.getGroup())) {
                    GroupState groupState = new GroupState(joined.getGroup(), joined.getSender());
                    groupState.addActivePeer(joined.getEndpoint());

                    groupStates.put(joined.getGroup(), groupState);
                    // the joiner waits for this to finish its join, as after a bootstrap
                    sendMessageIfHot(joined.getSender(), new JoinFinishedMessage(joined.getGroup()), hot_server);
                    
                } else {
                    GroupState groupState = groupStates.get(joined.getGroup());
                    GroupState.State oldState = groupState.getCurrentState();
                    groupState.addActivePeer(joined.getEndpoint());
                    // Only the first Joined after bootstrapping gets JoinFinished; repeated
                    // heartbeats only move the peer to the tail of the list.
                    if(oldState == GroupState.State.BOOTSTRAPPING) {
                        sendMessageIfHot(joined.getSender(), new JoinFinishedMessage(joined.getGroup()), hot_server);
                    }
                }
            }
        }  else if(msg instanceof LeftMessage) {
            LeftMessage left = (LeftMessage) msg;
            replicateMessage(left,hot_server);

            synchronized(groupStates) {
                if(!groupStates.containsKey(left.getGroup())) {
                    log.warn("removed left message for unknown group"+left.getGroup());
                } else {
                    GroupState groupState = groupStates.get(left.getGroup());
                    // True means the last peer left, so the group is forgotten and the next
                    // WantToJoin starts a new bootstrap.
                    if(groupState.removeActivePeer(left.getEndpoint())) {
                        groupStates.remove(left.getGroup());
                    }
                }
            }

        }  else if(msg instanceof JoinFailedMessage) {
            JoinFailedMessage failed = (JoinFailedMessage) msg;
            replicateMessage(failed,hot_server);

            synchronized(groupStates) {
                if(!groupStates.containsKey(failed.getGroup())) {
                    sendMessageIfHot(failed.getSender(), new BootstrapMessage(failed.getGroup()), hot_server);
                    groupStates.put(failed.getGroup(), new GroupState(failed.getGroup(), failed.getSender()));
                } else {
                    // Any old state is discarded and the failing sender becomes the new
                    // bootstrapper, whatever state the group was in.
                    groupStates.remove(failed.getGroup());
                    GroupState groupState = new GroupState(failed.getGroup(), failed.getSender());
                    groupStates.put(failed.getGroup(), groupState);
                    sendMessageIfHot(failed.getSender(), new BootstrapMessage(failed.getGroup()), hot_server);
                }
            }
        } else if(msg instanceof NewGroupStateMessage) {
            NewGroupStateMessage ngs = (NewGroupStateMessage) msg;
            System.out.println(">>>>>>>>>>>>>>>> got new group state for "+ngs.getGroup());
            synchronized(groupStates) {
                // Replica state arrives from a hot node; a null state means the group had no state
                // there and is removed.
                if(ngs.getNewState() == null) {
                    groupStates.remove(ngs.getGroup());
                } else {
                    groupStates.put(ngs.getGroup(), ngs.getNewState());
                }
            }
            
        } else {
            log.warn("received messages of unknown type "+msg);
        }
    }

    public void sendMessageIfHot(Id destination, DHTMessage msg, boolean hot_server) {
        if(hot_server)
            sendMessage(destination, msg);
    }

    /**
     * Runs only on a hot node when REPLICATE_DHT parses as true. Locks are taken in the order
     * knownReplicas then groupStates; deliver holds groupStates only after this returns, so the
     * order never inverts.
     */
    public void replicateMessage(final DHTMessage msg, final boolean hot_server) {

        if(hot_server && Boolean.parseBoolean(System.getenv(REPLICATE_DHT_ENV_KEY))) {
            final InetAddress group = msg.getGroup();
            NodeHandleSet nhs = endpoint.replicaSet(generateNodeId(group), MAX_REPLICAS);

            synchronized (knownReplicas) {
                synchronized(groupStates) {
                    GroupState state = groupStates.get(group);
                    Set<Id> replicas = knownReplicas.get(group);
                    // A fresh set is stored only if it ends up non-empty.
                    if(replicas == null) replicas = new HashSet<Id>();

                    for(int i = 0; i < nhs.size(); i++) {
                        rice.p2p.commonapi.NodeHandle hl = nhs.getHandle(i);
                        Id handleId = hl.getId();
                        if(!replicas.contains(handleId)) {
                            System.out.println("***** ow ow ow new replica"+handleId);
                            replicas.add(handleId);
                            // The local node is a replica too but needs no snapshot of its own
                            // state.
                            if(!endpoint.getId().equals(handleId)) {
                                System.out.println("***** sending state to the new replica"+handleId);
                                sendMessage(handleId, new NewGroupStateMessage(group, state));
                            }
                        }
                    }

                    // Replicas that left the current replica set are forgotten, so they get a
                    // fresh snapshot if they return.
                    for (Iterator<Id> it = replicas.iterator(); it.hasNext();) {
                        Id replica = it.next();
                        if (nhs.getHandle(replica) == null)
                            it.remove();
                    }
                    if (replicas.size() == 0) {
                        knownReplicas.remove(group);
                    } else {
                        if (!knownReplicas.containsKey(group))
                            knownReplicas.put(group, replicas);
                    }
                }
            }

            // The triggering message is forwarded to every replica except this node, including
            // ones that just got a snapshot.
            for(int i = 0; i < nhs.size(); i++) {
                if(!nhs.getHandle(i).getId().equals(endpoint.getId())) {
                    sendMessage(nhs.getHandle(i).getId(), msg);
                }
            }
        }
    }
    
    /**
     * Loops until a ring is joined. "already joined" is only logged and the join proceeds. An
     * IOException while building a ring is logged and the loop retries with a new WantToJoin.
     */
    public ScribeRing joinTo(InetAddress group, QoSRequirement qos) throws InterruptedException {
        operationLatch.pass();
        synchronized (this.joinedGroups) {
            if (this.joinedGroups.containsKey(group)) {
                log.warn("already joined");
            }
        }
        final Id myId = this.endpoint.getId();
        ScribeRing ring = null;
        while (true) {
            Message resp = sendAndWait(group, new WantToJoinMessage(myId, group));
            if (resp instanceof BootstrapMessage) {
                try {
					System.out.println("> bootstraping ring for"+group);
                    ring = new ScribeRing(qos, null, factory, dataSocketAddress, group, this.listener);
                    // As bootstrapper, the Joined is sent with sendAndWait so the directory can
                    // confirm with JoinFinished or refuse with BackOff.
                    Message responseToJoin = sendAndWait(group, new JoinedMessage(myId, group, ring.getLocalAddress()));
                    if (responseToJoin instanceof BackOffMessage) {
                        // On back-off the new ring is stopped before sleeping, then the loop asks
                        // again from the start.
                        if(ring!=null) ring.stop();
                        Thread.sleep(((BackOffMessage) responseToJoin).getTimeout());
                    } else if (responseToJoin instanceof JoinFinishedMessage) {
                        // Joined is sent once more as a plain message, and the ring is recorded so
                        // the distributer keeps announcing it.
                        sendMessage(group, new JoinedMessage(myId, group, ring.getLocalAddress()));
                        synchronized (this.joinedGroups) {
                            this.joinedGroups.put(group, ring);
                        }
                        return ring;
                    }
                } catch (IOException e) {
                    log.error(e);
                }

            } else if (resp instanceof BackOffMessage) {
                BackOffMessage m = (BackOffMessage) resp;
                Thread.sleep(m.getTimeout());

            } else if(resp instanceof JoinToMessage) {
                JoinToMessage jtm = (JoinToMessage) resp;
                try {
                    System.out.println("> joining to ring on "+jtm.getBootstrapPoints());
                    // The peers from the directory are passed as bootstrap points, so the new ring
                    // joins the existing group instead of starting one.
                    ring = new ScribeRing(qos, jtm.getBootstrapPoints().toArray(new InetSocketAddress[0]), factory, dataSocketAddress, group, this.listener);
                    sendMessage(group, new JoinedMessage(myId, group, ring.getLocalAddress()));
                    synchronized (this.joinedGroups) {
                        this.joinedGroups.put(group, ring);
                    }
                    return ring;
                } catch (IOException e) {
                    log.error(e);
                }
            } else {
                log.warn("unexpected response: "+resp);
            }
        }
    }
    
    /**
     * The ring is removed from joinedGroups before the Left message, so the distributer stops
     * re-announcing it; an interrupt while waiting on the latch is rethrown unchecked.
     */
    public void leaveGroup(InetAddress group) {
        try {
            operationLatch.pass();

            final ScribeRing ring;
            synchronized(this.joinedGroups) {
                ring = this.joinedGroups.remove(group);
                if(ring == null) {
                    log.warn("was not joined to group "+group);
                    return;
                }
            }
            final Id myId = this.endpoint.getId();
            sendMessage(group, new LeftMessage(myId, group, ring.getLocalAddress()));
            ring.stop();
        } catch(InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
	
    /**
     * Registers the future before routing, so a fast reply cannot be missed. With a 15000 ms
     * timeout, a silent directory gets the same message again every 15 s until some reply for the
     * group arrives.
     */
    private Message sendAndWait(final InetAddress group, Message message)
        throws InterruptedException
    {
        final Id destinationId = generateNodeId(group);
        final MessageFuture future = new MessageFuture();
        synchronized (futures) {
            futures.put(group, future);
        }
        endpoint.route(destinationId, message, null);
        boolean received = false;
        Message resp = null;
        while (!received) {
            try {
                resp = future.get(WANT_TO_JOIN_TIMEOUT);
                synchronized (futures) {
                    futures.remove(group);
                    received = true;
                }
            } catch (TimeoutException e) {
                endpoint.route(destinationId, message, null);
            }
        }
        return resp;
    }

    private void sendMessage(Id node, Message message) {
        endpoint.route(node, message, null);
    }

    private void sendMessage(InetAddress group, Message message) {
        sendMessage(generateNodeId(group), message);
    }

    /**
     * Every routed message continues along its path unchanged.
     */
    public boolean forward(RouteMessage routeMessage) {
        return true;
    }
    public void update(rice.p2p.commonapi.NodeHandle handle, boolean joined) {  }

    


    

    
    
    /**
     * SHA digest of the raw address bytes (4 for IPv4, 16 for IPv6), so every node maps the same
     * group to the same Id.
     */
    public Id generateNodeId(InetAddress groupAddress) {
        byte[] rawIP = groupAddress.getAddress();
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("SHA");
        } catch (NoSuchAlgorithmException e) {
            log.fatal(e);
        }
        md.update(rawIP);
        byte[] digest = md.digest();
        return rice.pastry.Id.build(digest);
    }

    /**
     * Each second builds Joined messages from a snapshot taken under the joinedGroups lock and
     * sends them after releasing it. These heartbeats keep the peer fresh in active lists and
     * rebuild lost group state at the directory node.
     */
    private class JoinedMessageDistributer implements Runnable {
        public void run() {
            while(!Thread.interrupted()) {
                Set<JoinedMessage> messages = new HashSet<JoinedMessage>();

                synchronized(joinedGroups) {
                    for(InetAddress group : joinedGroups.keySet()) {
                        JoinedMessage msg = new JoinedMessage(endpoint.getId(), group, joinedGroups.get(group).getLocalAddress());
                        messages.add(msg);
                    }
                }
                
                for(JoinedMessage msg : messages) {
                    sendMessage(msg.getGroup(), msg);
                }
                try {
                    Thread.sleep(1000);
                } catch(InterruptedException e) {
                    break;
                }
            }
        }
    }

}
