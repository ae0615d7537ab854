/*
 * Heartbeat transition that records a peer's address in the ring state. An active ring refreshes
 * the address in place, and a creation lock held by the same node id becomes a new
 * ActiveRingContent holding that address. With no state at all, a ring is created anyway. A lock
 * held by another node is left as it is.
 */
package ch.cydarel.iam.mcast.router.pastry.past;

import java.net.InetSocketAddress;

import rice.p2p.commonapi.Id;
import rice.p2p.past.PastContent;
import rice.p2p.past.PastException;

public class PeerAliveContent extends GroupBootstrapContent
{

	private final InetSocketAddress address;
	private final Id nodeId;

	public PeerAliveContent(final Id id, final Id bootstrapId, final InetSocketAddress address)
	{
		super(id);
		this.nodeId = bootstrapId;
		this.address = address;
	}

	
	@Override
	public PastContent checkInsertHook(final Id id, final PastContent existingContent)
			throws PastException
	{
		if (existingContent instanceof ActiveRingContent)
		{
			final ActiveRingContent arc = (ActiveRingContent) existingContent;
			// refresh changes the stored ring itself, so returning the same object keeps the
			// update.
			arc.refresh(address);
			return existingContent;
		}
		else if (existingContent instanceof CreateNewRingContent)
		{
			final CreateNewRingContent cnrc = (CreateNewRingContent) existingContent;
			if (cnrc.getBootstrapId().equals(nodeId))
			{
				final ActiveRingContent arc = new ActiveRingContent(id, nodeId);
				arc.refresh(address);
				return arc;
			}
			else
			{
				return existingContent;
			}
		} else {
			if (existingContent == null)
			{
				final ActiveRingContent arc = new ActiveRingContent(id, nodeId);
				arc.refresh(address);
				System.out.println("warning, something went wrong, no group info !"+arc);
				return arc;
			}
		}
		return existingContent;
	}

	public InetSocketAddress getAddress()
	{
		return address;
	}

	@Override
	public String toString()
	{
		return "PeerAliveContent[id: " + getId() + ", nodeId: " + nodeId + ", endpoint: "
				+ getAddress() + "]";
	}

}
