package ch.cydarel.iam.mcast.net.ip.util;

public class ByteUtil {

  /**
   * The byte as two lower-case hex digits, e.g. 0x0a gives "0a".
   */
  public static String toHex(byte b){
    return String.format("%02x", b & 0xff);
  }
}
