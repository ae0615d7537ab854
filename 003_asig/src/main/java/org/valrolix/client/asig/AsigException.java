package org.valrolix.client.asig;

/**
 * AsigException is thrown when call to certain Asig methods return an error condition.
 */
public class AsigException extends Exception {

	/**
	 * A fixed serialVersionUID keeps serialized instances readable after compatible changes to the
	 * class.
	 */
	private static final long serialVersionUID = -189302691692700779L;

	public AsigException(){
		super();
	}
	/**
	 * @see Exception#Exception(String)
	 * 
	 * Method used to throw an AsigException with a message, in order to describe the caused exception. 
	 * @param message Description of the occurred error.
	 */
	public AsigException(String message){
		// The message is what Asig shows to callers when it rejects arguments or state.
		super(message);
	}
	/**
	 * @see Exception#Exception(String, Throwable)
	 * 
	 * Method used to throw an AsigException with both a message and a cause. 
	 * @param message Description of the occurred error.
	 * @param cause Initial cause that has thrown this one.
	 */
	public AsigException(String message, Throwable cause){
		super(message,cause);
	}
	/**
	 * @see Exception#Exception(Throwable)
	 * 
	 * Method used to throw an AsigException with a cause.
	 * @param cause Initial cause that has risen this one.
	 */
	public AsigException(Throwable cause){
		super(cause);
	}

}
