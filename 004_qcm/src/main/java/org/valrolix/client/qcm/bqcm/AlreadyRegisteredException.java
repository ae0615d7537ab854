package org.valrolix.client.qcm.bqcm;

/**
 * Exception to notify that user is already registered.
 */
public class AlreadyRegisteredException extends Exception {

	/** serialVersionUID */
	private static final long serialVersionUID = -6297442664110809300L;

	private static final String DEFAULT_MESSAGE = "User is already registered";

	/** 
	 * @see Exception#Exception()
	 */
	public AlreadyRegisteredException()
	{
		super(DEFAULT_MESSAGE);
	}

	/** 
	 * @see Exception#Exception(String)
	 */
	public AlreadyRegisteredException(String msg)
	{
		super(msg);
	}

	/** 
	 * @see Exception#Exception(Throwable)
	 */
	public AlreadyRegisteredException(Throwable t)
	{
		// When only a cause is given, the fixed default message is used rather than the cause's
		// text, so callers always see the same wording.
		super(DEFAULT_MESSAGE,t);
	}

	/** 
	 * @see Exception#Exception(String,Throwable)
	 */
	public AlreadyRegisteredException(String msg, Throwable t)
	{
		super(msg,t);
	}


}
