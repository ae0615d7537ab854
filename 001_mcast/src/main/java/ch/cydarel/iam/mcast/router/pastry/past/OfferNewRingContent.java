package ch.cydarel.iam.mcast.router.pastry.past;

import rice.p2p.commonapi.Id;
import rice.p2p.past.PastContent;
import rice.p2p.past.PastException;

public class OfferNewRingContent extends GroupBootstrapContent
{
	private final Id nodeId;
	public OfferNewRingContent(Id id, Id nodeId)
	{
		super(id);
		this.nodeId = nodeId;
	}
	
	
	/**
	 * Grants the creation lock to nodeId in three cases: no state exists, the current lock has
	 * expired, or the active ring lists no live address. A live lock or a ring with live entries is
	 * kept. This runs on the node that stores the state, so its own addresses count too.
	 */
	@Override
	public PastContent checkInsertHook(final Id id, final PastContent existingContent)
			throws PastException
	{
		System.out.println("offer new ring content check insert");
		if (existingContent instanceof CreateNewRingContent)
		{
			final CreateNewRingContent  cnr = (CreateNewRingContent ) existingContent;
			if (cnr.isExpired())
			{
				return new CreateNewRingContent(getId(), nodeId);
			}
			return existingContent;
		}
		else if (existingContent instanceof ActiveRingContent )
		{
			final ActiveRingContent  arc = (ActiveRingContent ) existingContent;
			if (arc.getActiveEntries().isEmpty())
			{
				return new CreateNewRingContent(getId(), nodeId);
			}
			return arc;
		}
		else
		{
			if (existingContent == null)
			{
				System.out.println("+++ content is null");
				final CreateNewRingContent newPastContent = new CreateNewRingContent(id, nodeId);
				CreateNewRingContent.do_serialize(newPastContent);
				return newPastContent;
			}
		}
		return existingContent;
	}
	
	public Id getNodeId(){
		return nodeId;
	}
	
	@Override
	public String toString()
	{
		return "OfferNewRingContent[id: " + getId() + ", nodeId: " + nodeId + "]";
	}
}
