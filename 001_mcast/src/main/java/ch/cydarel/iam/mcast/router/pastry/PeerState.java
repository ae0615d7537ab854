package ch.cydarel.iam.mcast.router.pastry;

import ch.cydarel.iam.mcast.router.pastry.message.BackOffMessage;
import ch.cydarel.iam.mcast.router.pastry.message.BootstrapMessage;
import ch.cydarel.iam.mcast.router.pastry.message.JoinFinishedMessage;
import ch.cydarel.iam.mcast.router.pastry.message.JoinToMessage;
import ch.cydarel.iam.mcast.router.pastry.message.JoinedMessage;
import ch.cydarel.iam.mcast.router.pastry.message.WantToJoinMessage;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import rice.p2p.commonapi.Id;
import rice.p2p.commonapi.Message;

/**
 * Holds state only for groups this node is master for. All map access goes through the
 * synchronized processMessage, since HashMap is not thread-safe.
 */
public class PeerState {
	
	private final static Log log = LogFactory.getLog(PeerState.class);

	/**
	 * Back-off delay in milliseconds, so peers are asked to wait 6 seconds.
	 */
	private static final long BACKOFF_TIMEOUT = 6000;

	// Maps Group id to current group state
	private final Map<InetAddress, GroupState> groupStates = new HashMap<>();
	private final PeerContext ctx;
	
	
	public PeerState(PeerContext ctx) {
		this.ctx = ctx;
	}
	
	/**
	 * Messages for groups this node is not master for, and any other message types, are dropped
	 * without a reply.
	 */
	public synchronized void processMessage(Id from, Message message) {
		if(message instanceof WantToJoinMessage) {
			WantToJoinMessage msg = (WantToJoinMessage)message;
			if(ctx.isMasterFor(msg.getGroup())) {
				GroupState gs = groupStates.get(msg.getGroup());
				if(gs==null) {
					// In case the state was not initialized yet, post a bootstrap message and initialize this state
					// that we are now bootstrapping the group
					gs = new GroupState(msg.getGroup(), from);
					groupStates.put(msg.getGroup(), gs);
					// Only the first peer asking for a group with no state is told to bootstrap
					// it. Later askers get a back-off or a join list below.
					ctx.sendMessage(from, new BootstrapMessage(msg.getGroup()));
				} else {
					// Handle messages depending on the current state
					switch(gs.getCurrentState()) {
						case BOOTSTRAPPING:
							// TODO: Potentially we should enqueue this node in the state machine
							ctx.sendMessage(from, new BackOffMessage(msg.getGroup(), BACKOFF_TIMEOUT));
							break;
						
						case ACTIVE:
							// Hands the asker the currently active peers as entry points.
							ctx.sendMessage(from, new JoinToMessage(msg.getGroup(), gs.getActivePeers()));
							break;
							
						default:
							log.warn("unknown state "+gs.getCurrentState());
							break;
					}
				}
			}
		} else if(message instanceof JoinedMessage) {
			JoinedMessage msg = (JoinedMessage)message;
			if(ctx.isMasterFor(msg.getGroup())) {
				GroupState gs = groupStates.get(msg.getGroup());
				if(gs==null) {
					// In case the state was not initialized yet it seems that something is wrong.
					// Send a back off message only and schedule to enter the bootstrap process
					gs = new GroupState(msg.getGroup(), from);
					groupStates.put(msg.getGroup(), gs);
					// No Bootstrap here. The state is still recorded, so the next message for this
					// group goes through the switch.
					ctx.sendMessage(from, new BackOffMessage(msg.getGroup(), BACKOFF_TIMEOUT));
				} else {
					// Handle messages depending on the current state
					switch(gs.getCurrentState()) {
						case BOOTSTRAPPING:
							// The bootstrapping peer has joined: the group is active with it, and
							// its join is finished.
							gs.addActivePeer(msg.getEndpoint());
							ctx.sendMessage(from, new JoinFinishedMessage(msg.getGroup()));
							break;
						
						case ACTIVE:
							gs.addActivePeer(msg.getEndpoint());
							ctx.sendMessage(from, new JoinToMessage(msg.getGroup(), gs.getActivePeers()));
							break;
							
						default:
							log.warn("unknown state "+gs.getCurrentState());
							break;
					}
				}
			}
		}
		
	}

}
