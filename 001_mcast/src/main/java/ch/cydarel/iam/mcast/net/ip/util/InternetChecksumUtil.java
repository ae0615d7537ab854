/*
 * Computes the Internet ones' complement checksum. Callers build a running int sum of 16-bit words
 * through the updateSum overloads. The sum is then folded and complemented by normalizeSum, or
 * passed as the starting state to computeInetChecksum, which adds a buffer's bytes first. main
 * prints these paths for the same four bytes.
 */
package ch.cydarel.iam.mcast.net.ip.util;

import java.nio.ByteBuffer;

public class InternetChecksumUtil {
	
	public static short computeInetChecksum(ByteBuffer buffer) {
		return computeInetChecksum(0, buffer);
	}

	/**
	 * Reads big-endian words from position to limit, padding an odd last byte as the high byte;
	 * bytes 01 02 03 04 sum to 0x0406 and return ~0x0406, which is -1031 as a short.
	 */
	public static short computeInetChecksum(int initialState, ByteBuffer buffer) {
		int sum = initialState;
		int startPosition = buffer.position();
		
		while (buffer.remaining() > 1)
			sum = sum + (buffer.getShort() & 0xffff);
		
		if (buffer.remaining() != 0)
			sum = sum + ((buffer.get() & 0xff) << 8);
		
		// add the carry
		while ((sum >> 16) != 0) {
			// Folds carries back in: 0x1FFFE becomes 0xFFFE + 1 = 0xFFFF.
			sum = (sum & 0xffff) + ((sum >> 16) & 0xffff);
		}
		
		// Restoring the position lets the caller reread the data; the limit is left as it is.
		buffer.position(startPosition);
	    return (short)~sum;
	}

	public static int updateSum(int oldSum, short data) {
		oldSum += (data & 0xffff);
		
		return oldSum;
	}

	/**
	 * Splits the int into high and low words: 0x01020304 adds 0x0102 and 0x0304.
	 */
	public static int updateSum(int oldSum, int data) {
		oldSum += ((data >> 16) & 0xffff);
		oldSum += (data & 0xffff);

		return oldSum;
	}

	public static int updateSum(int oldSum, byte[] data) {
		int pos = 0;
		while ((data.length - pos) > 1) {
			// The sign extension from the shift is dropped by the short cast and & 0xffff, so only
			// the two bytes count.
			short dat = (short) ((data[pos] << 8) | (data[pos + 1] & 0xff));
			oldSum += (dat & 0xffff);
			pos += 2;
		}
		if ((data.length - pos) != 0)
			oldSum += (data[pos] & 0xff);

		return oldSum;
	}

	public static short normalizeSum(int sum) {
		// add the carry
		while ((sum >> 16) != 0) {
			sum = (sum & 0xffff) + ((sum >> 16) & 0xffff);
		}
		return (short)~sum;
	}

	/**
	 * The three sums all equal 0x0406 (1030), and normalizeSum and both buffer checksums print
	 * -1031.
	 */
	public static void main (String argv[]) {
		int ai = 0x01020304;
		byte[] aa = {0x01,0x02,0x03,0x04};
		short as0 = 0x0102;
		short as1 = 0x0304;

		int sum = updateSum(0, ai);
		int sum2 = updateSum(0, aa);
		int sum3 = updateSum(0, as0);
		sum3 = updateSum(sum3, as1);
		System.out.println("sum: " + sum);
		System.out.println("sum2: " + sum2);
		System.out.println("sum3: " + sum3);
		System.out.println("sumx: " + normalizeSum(sum));
		
		ByteBuffer bb = ByteBuffer.allocate(4);
		bb.putInt(ai);
		bb.position(0);
		System.out.println("byte buffer sum: " + computeInetChecksum(0, bb));

		ByteBuffer bb2 = ByteBuffer.allocate(2);
		bb2.putShort(as1);
		bb2.position(0);
		System.out.println("byte buffer sum: " + computeInetChecksum(InternetChecksumUtil.updateSum(0, as0), bb2));
	}
}
