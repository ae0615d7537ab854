/*
 * Stand-in for the FreePastry class of this name (no registry serves FreePastry): see
 * stubs/pastry/README.md.
 */
package rice.pastry;

import java.math.BigInteger;

/**
 * A 160-bit identifier. Distance is measured around the ring (modulo 2^160).
 */
public class Id implements rice.p2p.commonapi.Id {
	public static final int IdBitLength = 160;
	static final BigInteger RING = BigInteger.ONE.shiftLeft(IdBitLength);

	private final BigInteger value;

	private Id(BigInteger value) {
		this.value = value.mod(RING);
	}

	/** From 32-bit words, the last the most significant. */
	public static Id build(int[] material) {
		BigInteger value = BigInteger.ZERO;
		for (int i = material.length - 1; i >= 0; i--) {
			value = value.shiftLeft(32).or(BigInteger.valueOf(material[i] & 0xffffffffL));
		}
		return new Id(value);
	}

	/** From bytes, the first the most significant. */
	public static Id build(byte[] material) {
		return new Id(new BigInteger(1, material));
	}

	/** The distance to the other id the short way around the ring. */
	public BigInteger distance(Id other) {
		BigInteger d = value.subtract(other.value).abs();
		return d.min(RING.subtract(d));
	}

	public String toStringFull() {
		String hex = value.toString(16);
		while (hex.length() < IdBitLength / 4)
			hex = "0" + hex;
		return hex.toUpperCase();
	}

	public String toString() {
		return "<0x" + toStringFull().substring(0, 6) + "..>";
	}

	public boolean equals(Object o) {
		return o instanceof Id && ((Id) o).value.equals(value);
	}

	public int hashCode() {
		return value.hashCode();
	}

	public int compareTo(Object o) {
		return value.compareTo(((Id) o).value);
	}
}
