/*
 * Null-tolerant equality and hash helpers for objects, byte arrays and object arrays.
 */
package ch.cydarel.iam.mcast.net.ip.util;

import java.util.Arrays;

public class HashUtil {

  /**
   * Two nulls are equal, one null is unequal, otherwise equals decides.
   */
  public static boolean areEqual(Object obj1, Object obj2){
    if(obj1 == null){
      if(obj2 != null) return false;
      return true;
    }
    if(obj2 == null){
      if(obj1 == null) return true;
      return false;
    }
    return obj1.equals(obj2);
  }
  
  public static boolean areEqual(byte[] obj1, byte[] obj2){
    return Arrays.equals(obj1, obj2);
  }

  public static int getHash(Object obj){
    if(obj == null) return 0;
    return obj.hashCode();
  }
  
  /**
   * Starts from the length and XORs each full 4-byte group read little-endian; trailing 1 to 3
   * bytes are ignored, so {1,2,3,4,5} gives 5 ^ 0x04030201.
   */
  public static int byteArrayHash(byte[] array){
    if(array == null) return 0;
    
    int ret = array.length;
    int fourOctetsCount = array.length / 4;

    int start, data;
    for(int i = 0; i < fourOctetsCount; i++){
      start = i * 4;
      data = (array[start] & 0XFF) |
            ((array[start + 1] & 0XFF) << 8) | 
            ((array[start + 2] & 0XFF) << 16) | 
            ((array[start + 3] & 0XFF) << 24);
      ret ^= data;
    }
    return ret;
  }

  /**
   * XOR of element hashes, with null counting as 0, so order does not matter and two equal
   * elements cancel; a null array throws NullPointerException.
   */
  public static int getArrayHash(Object[] obj) {
    int ret = 0;
    for (int i = 0; i < obj.length; i++) {
      ret ^= getHash(obj[i]);
    }
    return ret;
  }
}
