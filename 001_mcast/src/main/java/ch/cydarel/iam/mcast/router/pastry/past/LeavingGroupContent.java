/*
 * Transition for a node that is leaving. A creation lock held by the given id is cleared by
 * returning null, and an active ring loses the endpoint in place and stays stored.
 */
package ch.cydarel.iam.mcast.router.pastry.past;

import java.net.InetSocketAddress;

import rice.p2p.commonapi.Id;
import rice.p2p.past.PastContent;
import rice.p2p.past.PastException;

public class LeavingGroupContent extends GroupBootstrapContent
{
	private final Id bootstrapId;
	private final InetSocketAddress endpoint;
	public LeavingGroupContent(final Id id, final Id cnid, final InetSocketAddress endpoint)
	{
		super(id);
		this.bootstrapId = cnid;
		this.endpoint = endpoint;
	}
	
	@Override
	public PastContent checkInsertHook(final Id id, final PastContent existingContent)
			throws PastException
	{
		if (existingContent instanceof CreateNewRingContent)
		{
			final CreateNewRingContent cnrc = (CreateNewRingContent) existingContent;
			// A lock held by another node falls through and is kept, as is any state of another
			// type.
			if (cnrc.getBootstrapId().equals(bootstrapId))
			{
				return null;
			}
		}
		else if (existingContent instanceof ActiveRingContent)
		{
			final ActiveRingContent active = (ActiveRingContent) existingContent;
			active.remove(endpoint);
			return active;
		}
		return existingContent;
	}

	@Override
	public String toString()
	{
		return "LeavingGroupContent[id: " + bootstrapId + ", endpoint: " + endpoint + "]";
	}
	
	
}
