/*
 * Stores whole length-prefixed messages in a fixed byte ring and overwrites the oldest messages
 * when a new one needs room. Each message carries its total length, header included, as an
 * unsigned 16-bit value at bytes 2 and 3. Messages lie back to back and may wrap from the end of
 * the ring to its start. readPosition and unread describe the stored region, and the ByteBuffer's
 * position and limit serve only as scratch state for each copy.
 */
package ch.cydarel.iam.mcast.core.java;

import java.nio.ByteBuffer;

public class CircularMessageBuffer {
	private final ByteBuffer buffer;
	/**
	 * Offset of the oldest stored message's first byte; kept below capacity by the modulo updates.
	 */
	private int readPosition;
	/**
	 * Bytes stored from readPosition onward, counted across the wrap; ranges from 0 to capacity.
	 */
	private int unread;
	
	public CircularMessageBuffer(int size){
		this.buffer = ByteBuffer.allocate(size);
	}
	
	public CircularMessageBuffer(ByteBuffer buffer){
		this.buffer = buffer;
		reset(); 
		
		this.readPosition = 0;
		this.unread = 0;		
	}
	
	public void add(ByteBuffer source){
		int size = getObjectSize(source);
		if(size > buffer.capacity()){
			throw new RuntimeException("trying to write object of size ("+size+") into a buffer with capacity "+
					buffer.capacity());
		}
		if(source.remaining() < size) throw new RuntimeException("source object is not complete in the source buffer. size="+size+", remaining: "+source.remaining());
		reset();
		// Evicts the oldest messages until the new one fits. Example: a 40-byte ring holds
		// messages of 10, 10, 10 and 9 bytes; adding 11 bytes drops one 10-byte message and leaves
		// the ring exactly full.
		while(remainingBytes() < size){
			removeNextObject();
		}
		
		final int oldLimit = source.limit();
		final int totalLimit = source.position() + size;
		// The first free byte follows the stored region modulo capacity; in that example
		// readPosition 10 and unread 29 give writePosition 39.
		int writePosition = (readPosition + unread) % buffer.capacity();
		
		// The message would cross the end, so its first capacity minus writePosition bytes go to
		// the tail (1 byte at offset 39 in the example) and the rest continues at offset 0.
		if(writePosition + size > buffer.capacity()){
			int partSize = buffer.capacity() - writePosition; 

			source.limit(source.position() + partSize);
			buffer.position(writePosition);
			buffer.limit(buffer.capacity());
			buffer.put(source);
			unread += partSize;
			writePosition = 0;
		}

		source.limit(totalLimit);
		
		buffer.position(writePosition);
		int remaining = source.remaining();
		buffer.limit(writePosition + remaining);
		buffer.put(source);
		unread += remaining;
		
		// Restores the caller's limit; the source position is left just past the copied message.
		source.limit(oldLimit);
	}

	/*
	 * message size is at bytes 2,3 relative to the current position
	 */
	private static int getObjectSize(ByteBuffer buffer) {
		// An absolute read, so the source position is unchanged; the value is unsigned, from 0 to
		// 65535.
		return ((int) buffer.getShort(buffer.position() + 2)) & 0xFFFF;
	}
	
	
	/*
	 * Destination needs room for the whole next message.
	 */
	public void getNext(ByteBuffer dest){ 
		reset();
		
		int size = nextObjectSize(); 
		if(dest.remaining() < size) throw new RuntimeException("destination does not have enough buffer space to write an object with length "+size);
		if(unread < size) throw new RuntimeException("buffer contains less data than object length");
		// A wrapped message is copied in two parts: first from readPosition to the end, then, with
		// size reduced, the part left at offset 0.
		if(readPosition + size > buffer.capacity()){
			buffer.position(readPosition);
			buffer.limit(buffer.capacity());
			int remaining = buffer.remaining();
			readPosition = 0;
			unread -= remaining;
			size -= remaining;
			dest.put(buffer);
		}
		buffer.position(readPosition);
		buffer.limit(readPosition + size);
		dest.put(buffer);
		// The modulo turns a read that ends exactly at capacity into readPosition 0.
		readPosition = (readPosition + size) % buffer.capacity();			
		unread -= size;
	}
	
	
	
	private void removeNextObject(){
		if(isEmpty()) throw new RuntimeException("cannot remove object from buffer. the bufer is empty");
		int size = nextObjectSize(); 
		// Dropping a message only moves the counters; its bytes stay until they are overwritten.
		readPosition = (readPosition + size) % buffer.capacity();
		unread -= size;
	}

	public boolean isEmpty(){
		return unread == 0;
	}

	private final int nextObjectSize(){
		if(unread < 4) throw new RuntimeException("buffer is empty");
		int ret;
		// The length field at readPosition+2 and +3 may be split by the wrap. At capacity-3 it
		// spans the last byte and offset 0, at capacity-2 offsets 0 and 1, and at capacity-1
		// offsets 1 and 2. In the example the 11-byte message starts at 39, so its length is read
		// from offsets 1 and 2.
		if(readPosition == buffer.capacity() - 3){
			int hi = (((int) buffer.get(readPosition + 2)) & 0xFF) << 8;
			int lo = ((int) buffer.get(0)) & 0xFF;
			ret = hi + lo;
		} else if(readPosition == buffer.capacity() - 2){
			ret = buffer.getShort(0) & 0xFFFF;
		} else if(readPosition == buffer.capacity() - 1){
			ret = buffer.getShort(1) & 0xFFFF;
		} else {
			ret = buffer.getShort(readPosition + 2) & 0xFFFF;
		}
		return ret;
	}
	
	private final int remainingBytes(){
		return (buffer.capacity() - unread);
	}
	
	private final void reset(){
		buffer.position(0);
		buffer.limit(buffer.capacity());
	}
	
	public final boolean isFull() {
		return buffer.capacity() == unread;
	}
	
	/**
	 * Self-check: fills a 40-byte ring so that the last message wraps and the first is evicted,
	 * then expects messages back in the order 10, 10, 9, 11 and an empty ring.
	 */
	public static void main(String[] argv){
		ByteBuffer b9 = ByteBuffer.allocate(100);
		ByteBuffer b10 = ByteBuffer.allocate(100);
		ByteBuffer b11 = ByteBuffer.allocate(100);

		ByteBuffer b2 = ByteBuffer.allocate(100);
		ByteBuffer c = ByteBuffer.allocate(40);
		
		CircularMessageBuffer cmb = new CircularMessageBuffer(c);
		
		createMessage(b9, 9);
		createMessage(b10, 10);
		createMessage(b11, 11);
		
		// After each add, the position sits at the message's end, so every later flip rewinds the
		// same message for re-adding.
		b10.flip();
		cmb.add(b10);
		b10.flip();
		cmb.add(b10);
		b10.flip();
		cmb.add(b10);
		b9.flip();
		cmb.add(b9);
		b11.flip();
		cmb.add(b11);
		
		b2.clear();
		cmb.getNext(b2);
		checkMessage(b2, 10);
		b2.clear();
		cmb.getNext(b2);
		checkMessage(b2, 10);
		b2.clear();
		cmb.getNext(b2);
		checkMessage(b2, 9);
		b2.clear();
		cmb.getNext(b2);
		checkMessage(b2, 11);
		if(!cmb.isEmpty()) throw new RuntimeException("not empty!");
	}
	
	private static void checkMessage(ByteBuffer b2, int expectedSize) {
		b2.flip();
		b2.getShort();
		int size = b2.getShort() & 0xFFFF;
		if(size != expectedSize) throw new RuntimeException("failed "+expectedSize+" != "+size);
		for(int i=0;i<size-4;i++){
			if(b2.get() != (byte) i) throw new RuntimeException("failed");
		}
		
	}

	/**
	 * Builds a test message: a zero short, the total length, then size-4 bytes counting up from 0.
	 */
	private static void createMessage(final ByteBuffer b1, final int size) {
		
		b1.clear();
		b1.putShort((short) 0);
		b1.putShort((short) size);
		for(int i=0;i<size-4;i++){
			b1.put((byte) i);
			
		}		
	}
}
