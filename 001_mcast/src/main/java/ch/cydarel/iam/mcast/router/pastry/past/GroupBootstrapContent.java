/*
 * Base for the values stored under a group's bootstrap id in Past. Each subclass is a transition,
 * and checkInsert, which Past calls on insert, returns the state to store given the existing
 * content. Mutable content lets later inserts replace the state at the same id.
 */
package ch.cydarel.iam.mcast.router.pastry.past;

import rice.p2p.commonapi.Id;
import rice.p2p.past.ContentHashPastContentHandle;
import rice.p2p.past.Past;
import rice.p2p.past.PastContent;
import rice.p2p.past.PastContentHandle;
import rice.p2p.past.PastException;

public abstract class GroupBootstrapContent implements PastContent
{
	
	private final Id id;

	public GroupBootstrapContent(final Id id)
	{
		this.id = id;
	}

	public PastContentHandle getHandle(final Past local)
	{
		return new ContentHashPastContentHandle(local.getLocalNodeHandle(), id);
	}

	public Id getId()
	{
		return id;
	}

	public boolean isMutable()
	{
		return true;
	}

	/**
	 * Logs the old state, the transition and the result around checkInsertHook, except for
	 * PeerAliveContent inserts.
	 */
	public PastContent checkInsert(final Id id, final PastContent existingContent)
			throws PastException
	{
		if (!(this instanceof PeerAliveContent))
		{
			System.out.println("+------------------- Transition start ------------------+");
			System.out.println("pre insert state: " + existingContent);
			System.out.println("transition: " + this);
		}
		final PastContent newState = checkInsertHook(id, existingContent);
		if (!(this instanceof PeerAliveContent))
		{
			System.out.println("new state: " + newState);
			System.out.println("+------------------- Transition end --------------------+");
		}
		return newState;
	}
	public abstract PastContent checkInsertHook(Id id, PastContent existingContent)
			throws PastException;
}
