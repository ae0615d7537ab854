/*
 * Turns raw 4-byte values into Inet4Address objects without a name lookup. An illegal byte count
 * is the only case where getByAddress raises UnknownHostException, so that exception is rethrown
 * unchecked.
 */
package ch.cydarel.iam.mcast.net.ip.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;

public class IPV4AddressUtil {
  /**
   * The all-zero wildcard address.
   */
  public final static Inet4Address NULL_IPV4ADDRESS;

  static {
    byte[] address = new byte[4]; // i.e. 0.0.0.0
    try {
      NULL_IPV4ADDRESS = (Inet4Address) InetAddress.getByAddress(address);
    } catch (UnknownHostException uhe) {
      // This should never happen.
      throw new RuntimeException("this should never happend", uhe);
    }

  }

  /**
   * Consumes four bytes and advances the buffer; with fewer than four remaining, get throws
   * BufferUnderflowException.
   */
  public static Inet4Address readAddress(ByteBuffer buffer) {
    byte[] adrBuffer = new byte[4];
    buffer.get(adrBuffer);
    return byteArrayToInet4Address(adrBuffer);
  }

  /**
   * A 16-byte array yields an IPv6 address and fails the cast with ClassCastException.
   */
  public static Inet4Address byteArrayToInet4Address(byte[] adrBuffer) {
    Inet4Address dstAdr;
    try {
      dstAdr = (Inet4Address) InetAddress.getByAddress(adrBuffer);
    } catch (UnknownHostException uhe) {
      // This should never happen.
      throw new RuntimeException("this should never happend", uhe);
    }
    return dstAdr;
  }

}
