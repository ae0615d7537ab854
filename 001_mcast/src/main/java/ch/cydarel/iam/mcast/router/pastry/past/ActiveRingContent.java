/*
 * Past state for a running ring. Inserting it replaces the creation lock held by the same first
 * node. It keeps up to MAX_SIZE peer addresses, most recently refreshed first, and each lasts
 * ENTRY_EXPIRATION_TIMEOUT after its last refresh. Other transitions change it through refresh and
 * remove, and readers prune expired entries while they copy. All access to the list is
 * synchronized on the instance.
 */
package ch.cydarel.iam.mcast.router.pastry.past;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import rice.p2p.commonapi.Id;
import rice.p2p.past.PastContent;
import rice.p2p.past.PastException;

public class ActiveRingContent extends GroupBootstrapContent
{

	/**
	 * Milliseconds an entry stays live after its last touch; with no refresh for 20000 ms it is
	 * pruned on the next read or refresh.
	 */
	private final static long ENTRY_EXPIRATION_TIMEOUT = 20 * 1000;

	private final static int MAX_SIZE = 20;
	private final Id firstNodeId;
	/**
	 * Ordered newest first: index 0 is the last refreshed address, which lets refresh drop the
	 * tail when the list is full.
	 */
	private final ArrayList<BootNodeEntry> activeEntries = new ArrayList<BootNodeEntry>();
	public ActiveRingContent(final Id bootstrapId, final Id firstNodeId)
	{
		super(bootstrapId);
		this.firstNodeId = firstNodeId;
	}

	/**
	 * Takes over only a lock whose bootstrap id equals firstNodeId; any other existing state, null
	 * or another ActiveRingContent included, is returned unchanged.
	 */
	@Override
	public PastContent checkInsertHook(final Id id, final PastContent existingContent)
			throws PastException
	{
		if (existingContent instanceof CreateNewRingContent)
		{
			final CreateNewRingContent cnrc = (CreateNewRingContent) existingContent;
			if (cnrc.getBootstrapId().equals(firstNodeId))
			{
				return this;
			}
			else
			{
				return existingContent;
			}
		}
		else
		{
			return existingContent;
		}
	}

	public Id getFirstNodeId()
	{
		return firstNodeId;
	}

	/**
	 * Also a writer: expired entries are removed from the stored list, and the returned list is a
	 * fresh copy of the live addresses in newest-first order.
	 */
	public synchronized List<InetSocketAddress> getActiveEntries()
	{
		final ArrayList<InetSocketAddress> ret = new ArrayList<InetSocketAddress>();
		final Iterator<BootNodeEntry> i = activeEntries.iterator();
		while (i.hasNext())
		{
			final BootNodeEntry bne = i.next();
			if (bne.isExpired())
			{
				i.remove();
			}
			else
			{
				ret.add(bne.getAddress());
			}
		}
		return ret;
	}

	/**
	 * Same pruning as getActiveEntries, but leaves out addresses bound to a network interface of
	 * the machine making the call.
	 */
	public synchronized List<InetSocketAddress> getBootstrapEntries()
	{
		final ArrayList<InetSocketAddress> ret = new ArrayList<InetSocketAddress>();
		final Iterator<BootNodeEntry> i = activeEntries.iterator();
		while (i.hasNext())
		{
			final BootNodeEntry bne = i.next();
			if (bne.isExpired())
			{
				i.remove();
			}
			else
			{
				// skip entries which contain a local ip
				if (!isLocalAddress(bne.getAddress().getAddress()))
				{
					ret.add(bne.getAddress());
				}
			}
		}
		return ret;
	}

	/**
	 * NetworkInterface.getByInetAddress returns null when no local interface has the address; the
	 * checked SocketException is rethrown unchecked.
	 */
	private boolean isLocalAddress(final InetAddress addr)
	{
		try
		{
			return NetworkInterface.getByInetAddress(addr) != null;
		}
		catch (final SocketException e)
		{
			throw new RuntimeException("this should never happend", e);
		}
	}

	/**
	 * An address already present is moved to the front with a new expiry and the method returns,
	 * so an address never appears twice; expired entries met before the match are dropped, while
	 * those after it stay.
	 */
	public synchronized void refresh(final InetSocketAddress address)
	{
		final Iterator<BootNodeEntry> it = activeEntries.iterator();
		while (it.hasNext())
		{
			final BootNodeEntry bne = it.next();
			if (bne.getAddress().equals(address))
			{
				it.remove();
				bne.touch();
				activeEntries.add(0, bne);
				return;
			}
			if (bne.isExpired())
			{
				it.remove();
			}
		}
		// With 20 entries the last one, the least recently refreshed, is dropped before the new one
		// goes in front, so the list never holds more than MAX_SIZE.
		if (activeEntries.size() >= MAX_SIZE)
		{
			activeEntries.remove(activeEntries.size() - 1);
		}
		activeEntries.add(0, new BootNodeEntry(address));
	}

	/**
	 * Scans the whole list, so every entry with that address is removed.
	 */
	public synchronized void remove(final InetSocketAddress endpoint)
	{
		final Iterator<BootNodeEntry> it = activeEntries.iterator();
		while (it.hasNext())
		{
			final BootNodeEntry bne = it.next();
			if (bne.getAddress().equals(endpoint))
			{
				it.remove();
			}
		}
	}

	@Override
	public String toString()
	{
		return "ActiveRing" + activeEntries;
	}

	private static class BootNodeEntry implements Serializable
	{
		private final InetSocketAddress address;
		private long expirationTime;

		public InetSocketAddress getAddress()
		{
			return address;
		}

		public BootNodeEntry(final InetSocketAddress address)
		{
			this.address = address;
			touch();
		}

		private void touch()
		{
			expirationTime = System.currentTimeMillis() + ENTRY_EXPIRATION_TIMEOUT;
		}

		public boolean isExpired()
		{
			return System.currentTimeMillis() > expirationTime;
		}

		@Override
		public String toString()
		{
			final StringBuilder sb = new StringBuilder();
			sb.append(address.getAddress().getHostAddress());
			sb.append("/");
			sb.append(new Date(expirationTime).toString());
			return sb.toString();
		}
	}

}
