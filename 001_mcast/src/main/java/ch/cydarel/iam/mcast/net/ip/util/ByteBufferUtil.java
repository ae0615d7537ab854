/*
 * Debug helpers that render a buffer's bytes from position to limit as hex, alone or beside a
 * printable-character column. Each works on a duplicate, so the caller's position is not moved.
 */
package ch.cydarel.iam.mcast.net.ip.util;

import java.io.PrintWriter;
import java.nio.ByteBuffer;

public class ByteBufferUtil {

  private final static int minimalBufferSize = 512;
  private final static int minimalOverhead = 128;
  
  /**
   * The byte is read as an unsigned Latin-1 character; letters and digits pass through, whitespace
   * becomes a space, and anything else becomes a dot.
   */
  private static char getPrintable(byte b){
    char ret = (char)(b & 0xff);
    if(ret>='0' && ret<='9') return ret;
    if(Character.isLetterOrDigit(ret)) return ret;
    if(Character.isWhitespace(ret)) return ' ';
    return '.';
  }

  public static void dumpByteBuffer(ByteBuffer buffer)
  {
    // Uses four bytes per line.
    dumpByteBuffer(buffer,4);
  }
  
  public static void dumpByteBuffer(ByteBuffer buffer, int width)
  {
    StringBuffer sb = new StringBuffer();
    PrintWriter pw = new PrintWriter(System.out);
    dumpByteBufferToPrintWriter(buffer, pw, width);
    pw.flush();
    System.out.println(sb);
  }
  
  public static String byteBufferToString(ByteBuffer buffer)
  {
    ByteBuffer bb = buffer.duplicate();
    byte b;
    StringBuffer sb  = new StringBuffer();
    while(bb.remaining()>0){
      b = bb.get();
      sb.append(ByteUtil.toHex(b)).append(" ");
    }
    return sb.toString();
  }
  
  public static void dumpByteBufferToPrintWriter(ByteBuffer buffer, PrintWriter pw, int width)
  {
    // The duplicate shares content but has its own position, so reading it leaves the caller's
    // buffer where it was.
    ByteBuffer bb = buffer.duplicate();
    byte b;
    StringBuffer asciiOut  = new StringBuffer();
    StringBuffer hexOut = new StringBuffer();
    int counter = 0;
    while(bb.remaining()>0){
      counter++;
      b = bb.get();
      asciiOut.append(getPrintable(b));
      hexOut.append(ByteUtil.toHex(b)).append(" ");
      // Each printed line holds width bytes as a hex column, a tab, then the character column; a
      // width of 0 throws ArithmeticException here.
      if((counter % width) == 0){
        pw.println(hexOut + "\t" +  asciiOut);
        asciiOut.setLength(0);
        hexOut.setLength(0);
      }
    }
    // pad the last line so it appears complete
    if(hexOut.length()>0){
      // Pads up to the next multiple of width: with width 4 and 6 bytes, counter 6 and 7 each add
      // one blank cell, and the loop stops at 8.
      while((counter++ % width)!= 0){
        hexOut.append("   ");
        asciiOut.append(" ");
      }
      pw.println(hexOut + "\t" + asciiOut);
    }
  }
}
