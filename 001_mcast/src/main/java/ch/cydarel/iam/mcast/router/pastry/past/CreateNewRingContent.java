package ch.cydarel.iam.mcast.router.pastry.past;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;

import rice.p2p.commonapi.Id;
import rice.p2p.past.PastContent;
import rice.p2p.past.PastException;

/**
 * PastContent which is used to provide mutual exclusion during ring
 * bootstrapping. The node allowed to write to this PastContent instance is
 * allowed to actually create a new ring.
 */
public class CreateNewRingContent extends GroupBootstrapContent implements Serializable
{
	/**
	 * The lock ends 5 seconds after construction. After that an OfferNewRingContent may take it
	 * over.
	 */
	private long expirationTime;
	private final Id bootstrapId;
	/**
	 * Creates an instance of <CreateNewRingContent>.
	 * 
	 * @param id
	 *            the ring bootstrap id this PastContent is expected to write on
	 * @param bootstrapId
	 *            the peer id that was chosen to create the ring
	 */
	public CreateNewRingContent(final Id id, final Id bootstrapId)
	{
		super(id);
		this.bootstrapId = bootstrapId;
		expirationTime = System.currentTimeMillis() + 5000;
	}

	@Override
	public String toString()
	{
		return "CreateNewRingContent[" + "time: " + new Date(expirationTime).toString() + ", id: "
				+ getId() + ", nodeId:" + bootstrapId + "]";
	}

	/**
	 * This type is only ever produced as stored state by other transitions, never inserted itself,
	 * so reaching this is treated as an error.
	 */
	public PastContent checkInsertHook(final Id id, final PastContent existingContent)
			throws PastException
	{
		throw new RuntimeException("this method should never be called");
	}

	public boolean isExpired()
	{
		return System.currentTimeMillis() > expirationTime;
	}

	public Id getBootstrapId()
	{
		return bootstrapId;
	}
	
	/**
	 * Runs the serialization check on a lock with null ids.
	 */
	public static void main(final String[] argv) throws IOException
	{
		final CreateNewRingContent cntn = new CreateNewRingContent(null, null);
		do_serialize(cntn);
	}
	/**
	 * Writes the object into an in-memory buffer that is then discarded. The only visible effect
	 * is a printed stack trace if serialization fails.
	 */
	public static void do_serialize(CreateNewRingContent cntn)
	{
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos;
		try
		{
			oos = new ObjectOutputStream(baos);
			oos.writeObject(cntn);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

}
