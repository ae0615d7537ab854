package ch.cydarel.iam.mcast.core.java;

import ch.cydarel.iam.mcast.router.p2p.message.P2PMessage;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * A send queue holding one message buffer per priority.
 */
public class PrioritySendQueue {

	private static final int QUEUE_SIZE = 64*1024;
	private final ArrayList buffers = new ArrayList();
	private final ByteBuffer serializationBuffer = ByteBuffer.allocate(QUEUE_SIZE);

	/**
	 * Adds a buffer to the queue. Two remarks:
	 * <ol>
	 *   <li>messages whose serialized size is > 64kBytes cannot be written!
	 *   <li>higher priority means smaller priority
	 * </ol>
	 * @param priority
	 * @param source
	 */
	public synchronized void add(int priority, ByteBuffer source) {
		while (buffers.size() < priority+1) {
			buffers.add(null);
		}
		CircularMessageBuffer buffer = (CircularMessageBuffer) buffers.get(priority);
		if (buffer == null) {
			buffer = new CircularMessageBuffer(QUEUE_SIZE);
			buffers.set(priority, buffer);
		}
		while (source.remaining() > 0) {
			buffer.add(source);
		}
		//something has changed
		notifyAll();
	}
	
	/**
	 * Add a message with a given priority.
	 * 
	 * @param priority
	 * @param message
	 */
	public synchronized void add(int priority, P2PMessage message) {
		serializationBuffer.clear();
		message.serialize(serializationBuffer);
		serializationBuffer.flip();
		add(priority, serializationBuffer);
	}

	/**
	 * Fills the buffer with messages from the queue.
	 * This method blocks until there is at least one message to drain
	 * and returns as soon as something has been written into the buffer,
	 * taking the highest priority queue that is not empty.
	 * 
	 * @param buffer
	 * @param low_water_mark
	 * @throws InterruptedException if someone interrupted us 
	 */
	public synchronized void fillBuffer(ByteBuffer buffer, int low_water_mark) throws InterruptedException {
		int remaining = 0;
		int startPosition = buffer.position();
		starting_point:
		while (remaining == 0) {
			for (int i = 0; i < buffers.size(); i++) {
				CircularMessageBuffer queue = (CircularMessageBuffer) buffers.get(i);
				if (queue != null && !queue.isEmpty()) {
					queue.getNext(buffer);
					remaining = buffer.position() - startPosition;
					if (remaining > 0) {
						//we have something to drain
						break starting_point;
					} else if (remaining > low_water_mark) {
						break;
					}
				}
			}
			if (remaining > 0) {
				return;
			} else {
				wait();
				//something has changed,let's start again
			}
		}
	}

}
