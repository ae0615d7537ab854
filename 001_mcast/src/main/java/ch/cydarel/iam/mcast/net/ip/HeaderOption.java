package ch.cydarel.iam.mcast.net.ip;

import java.nio.ByteBuffer;

/**
 * header-option of the ip-header.
 * 
 */
public abstract class HeaderOption {

	/**
	 * serialize the specific content of the option.
	 * 
	 * @param buffer
	 *            the buffer
	 */
	protected abstract void serializeContent(ByteBuffer buffer);

	/**
	 * deserialize and parse the specific content of the option.
	 * 
	 * @param buffer
	 *            the buffer
	 */
	protected abstract void deserializeContent(ByteBuffer buffer);

	/**
	 * get the length of the content.
	 * 
	 * @return content-length
	 */
	protected abstract int getContentLength();

	/**
	 * get the option type of the option.
	 * 
	 * @return the type
	 */
	protected abstract byte getType();

	/**
	 * get the length of the option.
	 * 
	 * @return the length
	 */
	public int getLength() {
		return this.getContentLength() + 2;
	}

	/**
	 * serialize the option.
	 * 
	 * @param buffer
	 *            the buffer
	 */
	public void serialize(ByteBuffer buffer) {
		int oldLimit = buffer.limit();
		buffer.limit(buffer.position() + this.getLength());
		buffer.put(this.getType());
		buffer.put((byte) this.getLength());

		this.serializeContent(buffer);

		if (buffer.remaining() != 0) {
			throw new RuntimeException("faulty implementation of the header option did not use whole buffer space!");
		}
		buffer.limit(oldLimit);
	}

	/**
	 * deserialize the option.
	 * 
	 * @param buffer
	 *            the buffer
	 */
	public void deserialize(ByteBuffer buffer) {
		int oldLimit = buffer.limit();
		// the length counts the type and length bytes too (RFC 791)
		int length = (buffer.get() & 0xFF) - 2;
		buffer.limit(buffer.position() + length);

		this.deserializeContent(buffer);

		if (buffer.remaining() != 0) {
			throw new RuntimeException("faulty implementation of the header option did not read the whole buffer!");
		}
		buffer.limit(oldLimit);
	}

}
