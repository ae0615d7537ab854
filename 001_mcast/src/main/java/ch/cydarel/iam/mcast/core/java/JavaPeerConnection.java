/*
 * Carries peer-to-peer messages over one TCP socket channel using two threads. Outgoing messages
 * are serialized into a shared priority queue, and the sending thread drains that queue into
 * writingBuffer and writes it out. The reading thread rebuilds frames whose 4-byte header holds a
 * type and an unsigned 16-bit total length. It hands IPv4 data frames as raw bytes to the data
 * listeners and deserializes every other frame for onNewMessage. When reading ends, the reading
 * thread reports the closed connection, closes the channel and interrupts the sender, so stop only
 * has to interrupt the reader.
 */
package ch.cydarel.iam.mcast.core.java;

import ch.cydarel.iam.mcast.core.PeerConnection;
import ch.cydarel.iam.mcast.net.ip.IPV4Packet;
import ch.cydarel.iam.mcast.router.p2p.message.MalformedP2PMessageException;
import ch.cydarel.iam.mcast.router.p2p.message.P2PMessage;
import ch.cydarel.iam.mcast.router.p2p.message.P2PMessageConstants;
import ch.cydarel.iam.mcast.router.p2p.message.P2PObjectConstants;
import ch.cydarel.iam.mcast.router.p2p.message.P2PObjectUtil;
import ch.cydarel.iam.mcast.router.p2p.message.data.IPV4DataPacketMessage;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A pure java p2p connection.
 */
public class JavaPeerConnection extends PeerConnection implements JavaMulticastRoutingDestination {

	/**
	 * Starting size of the read buffer and of both working buffers; the read buffer is replaced by
	 * a larger one when a frame is longer.
	 */
	private static final int INITIAL_CAPACITY = 8*1024;
	private static final int LOW_WATER_MARK = 2*1024;
	private static final Log log = LogFactory.getLog(JavaPeerConnection.class);
	private final PrioritySendQueue sendQueue = new PrioritySendQueue();
	/**
	 * Used only by the sending thread, which clears and refills it each round.
	 */
	private ByteBuffer writingBuffer = ByteBuffer.allocate(INITIAL_CAPACITY);
	/**
	 * Reused by every sendRawIPV4Packet call; that method is synchronized and the queue drains the
	 * buffer before returning, so one frame is never overwritten by another.
	 */
	private ByteBuffer messageCreationBuffer = ByteBuffer.allocate(INITIAL_CAPACITY);
	private boolean running;
	private final SendingThread sending;
	private final ReadingThread reading;
	// copied on write: the reading thread walks it while others add or remove listeners
	private final List dataMessageListeners = new CopyOnWriteArrayList();
	
	public JavaPeerConnection(SocketChannel channel) {
		// The remote address comes from the socket, so the channel is expected to be connected
		// already.
		super((InetSocketAddress)channel.socket().getLocalSocketAddress(), (InetSocketAddress)channel.socket().getRemoteSocketAddress());
		try {
			// Linger is disabled so close returns at once instead of waiting for unsent data.
			channel.socket().setSoLinger(false, 0); // we don't want to linger on close
			// Nagle's algorithm is off so small messages are sent without batching delay.
			channel.socket().setTcpNoDelay(true);
		} catch (SocketException e) {
			log.fatal(e);
			throw new RuntimeException(e);
		}
		if (channel == null) {
			throw new IllegalArgumentException("channel should not be null");
		}
		// The threads are only created here; start() launches them.
		sending = new SendingThread(channel);
		reading = new ReadingThread(sending, channel);
	}

	/**
	 * Start the communication.
	 */
	public synchronized void start() {
		// A Java thread can be started only once, so a second start is refused.
		if (running) {
			throw new IllegalStateException("already running");
		}
		sending.start();
		reading.start();
		running = true;
	}
	
	/**
	 * Stops the communication.
	 */
	public synchronized void stop() {
		if (!running) {
			throw new IllegalStateException("not running");
		}
		// A thread blocked on an interruptible SocketChannel read is released by closing the
		// channel, and the reader's finally block then interrupts the sender.
		reading.interrupt();
	}

	/**
	 * Sends the message with the highest priority. 
	 * @param message
	 */
	@Override
	public void sendMessage(P2PMessage message) {
		// Priority 0 is the first queue fillBuffer scans, so these messages go ahead of every
		// other priority.
		sendQueue.add(0, message);
	}
	
	/**
	 * Sends the message with the given priority. 
	 * @param message
	 * @param priority
	 */
	public void sendMessage(P2PMessage message, int priority) {
		sendQueue.add(priority, message);
	}
	
	private class SendingThread extends Thread {
		private final SocketChannel channel;

		public SendingThread(SocketChannel channel) {
			this.channel = channel;
		}
		
		@Override
		public void run() {
			// Each round blocks in fillBuffer until queued bytes exist, then writes them all.
			while (!interrupted()) {
				try {
					writingBuffer.clear();
					sendQueue.fillBuffer(writingBuffer, LOW_WATER_MARK);
					writingBuffer.flip();
					// channel.write may send fewer bytes than remain, so it is repeated until the
					// buffer is empty.
					while (writingBuffer.remaining() > 0) {
						channel.write(writingBuffer);
					}
				} catch (InterruptedException e) {
					//stop
					return;
				} catch (IOException e) {
					log.warn(e);
					return;
				}
			}
		}
	}

	private class ReadingThread extends Thread {
		private final SendingThread sendingThread;
		private final SocketChannel channel;

		public ReadingThread(SendingThread sendingThread, SocketChannel channel) {
			super("Reading thread "+channel.socket().getLocalAddress());
			this.sendingThread = sendingThread;
			this.channel = channel;
		}

		@Override
		public void run() {
			// Frames are read in two stages: the limit of 4 takes only the header, and then the
			// limit is raised to the full frame length.
			ByteBuffer readBuffer = ByteBuffer.allocate(INITIAL_CAPACITY);
			readBuffer.limit(4);
			try {
				reading:
				while (!interrupted()){
					// Fills up to the current limit; a negative count means the peer closed, which
					// leaves the outer loop and runs the cleanup.
					do {
						if (readBuffer.remaining() > 0) {
							int read = channel.read(readBuffer);
							if(read < 0) {
								break reading;
							}
						} else {
							break;
						}
					} while (true);
					// Bytes 2 and 3 hold the frame length including the header, masked to unsigned
					// so 0xFFFF reads as 65535, not -1.
					short length = readBuffer.getShort(2);
					int trueLength = length & 0xFFFF;
					// A length below 4 could not even cover the frame's own header.
					if (trueLength < 4) {
						log.warn("communication error: invalid message length " + trueLength);
						throw new IOException("protocol error");
					}
					// Position equals the length only once the whole frame has arrived; a bare
					// 4-byte frame is complete right after its header.
					if (readBuffer.position() == trueLength) {
						readBuffer.flip();
						if (isDataMessage(readBuffer)) {
							int originalPosition = readBuffer.position();
							int originalLimit = readBuffer.limit();
							// The first 8 bytes come before the IP packet, matching the length+8
							// frames built by sendRawIPV4Packet.
							if (originalLimit - originalPosition < 8) {
								log.warn("communication error: invalid data message length " + trueLength);
								throw new IOException("protocol error");
							}
							for (Object l : dataMessageListeners) {
								DataMessageListener listener = (DataMessageListener) l;
								// Position and limit are reset before each listener because the
								// previous one may have moved them; the buffer is reused for the
								// next frame.
								readBuffer.position(originalPosition+8);
								readBuffer.limit(originalLimit);
								listener.onNewDataMessage(JavaPeerConnection.this, readBuffer);
							}
							readBuffer.position(originalPosition);
							readBuffer.limit(originalLimit);
						} else {
							try {
								P2PMessage message = P2PMessage.deserializeMessage(readBuffer);
								onNewMessage(message);
							} catch (MalformedP2PMessageException e) {
								log.warn("communication error", e);
								throw new IOException("protocol error");
							}
						}
						// Back to reading only a header for the next frame.
						readBuffer.clear();
						readBuffer.limit(4);
					} else {
						// When the buffer is too small it is replaced by one of exactly trueLength
						// bytes holding the header already read; a 10000-byte frame gets a new
						// 10000-byte buffer with position 4.
						if (readBuffer.capacity() < trueLength) {
							ByteBuffer newBuffer = ByteBuffer.allocate(trueLength);
							//copy the data to the new buffer
							readBuffer.flip();
							newBuffer.put(readBuffer);
							readBuffer = newBuffer;
						}
						// The next pass reads the body until position reaches trueLength.
						readBuffer.limit(trueLength);
					}
				}
			} catch (IOException e) {
				// Protocol errors and the close caused by an interrupt both arrive here and end
				// reading quietly.
				if (log.isDebugEnabled()) {
					log.debug(e);
				}
			} finally {
				onConnectionClosed();
				try {
					channel.close();
				} catch (IOException e) {
				}
				sendingThread.interrupt();
				try {
					channel.close();
				} catch (IOException e) {
				}
			}
		}

		private boolean isDataMessage(ByteBuffer readBuffer) {
			short type = readBuffer.getShort(readBuffer.position());
			return type == P2PMessageConstants.IPV4_DATA_PACKET_MESSAGE;
		}
	}

	@Override
	public void close() {
		stop();
	}

	public void sendIPV4Packet(IPV4Packet packet, int priority) {
		IPV4DataPacketMessage msg = new IPV4DataPacketMessage(packet);
		sendMessage(msg, priority);
	}

	public synchronized void sendRawIPV4Packet(ByteBuffer buffer, int priority) {
		//carve out some space and write it into the buffer
		messageCreationBuffer.clear();
		messageCreationBuffer.putShort(P2PMessageConstants.IPV4_DATA_PACKET_MESSAGE);
		int length = buffer.remaining(); 
		// The length field counts the frame header, the object header and the payload; the cast
		// keeps the low 16 bits, which the reader reads back as unsigned.
		messageCreationBuffer.putShort((short) (length+8));
		P2PObjectUtil.writeObjectHeader(messageCreationBuffer, P2PObjectConstants.CLASS_DATA, P2PObjectConstants.TYPE_IP_PACKET_DATA, length);
		messageCreationBuffer.put(buffer);
		messageCreationBuffer.flip();
		sendQueue.add(priority, messageCreationBuffer);
	}

	public synchronized void addDataMessageListener(DataMessageListener listener) {
		this.dataMessageListeners.add(listener);
	}
	
	public synchronized void removeDataMessageListener(DataMessageListener listener) {
		this.dataMessageListeners.remove(listener);
	}
	
}
