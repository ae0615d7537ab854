/*
 * Gives each instance a native peer pointer made by createPeer.
 */
package ch.cydarel.iam.mcast.jni;

public abstract class JNIPeerObject {

	/**
	 * Runs during base construction, before any subclass field is set.
	 */
	private final long peerPointer = createPeer (this);
	
	protected JNIPeerObject() {
	}
	
	protected abstract long createPeer (Object javaObject);

	public long getPeerPointer() {
		return peerPointer;
	}
	
}
