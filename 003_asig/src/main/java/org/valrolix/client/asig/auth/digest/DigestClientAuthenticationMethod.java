package org.valrolix.client.asig.auth.digest;

import java.security.MessageDigest;

/**
 * RFC 2617 Digest with MD5, the default algorithm. Without a cnonce the response is
 * MD5(HA1:nonce:HA2); with one, qop "auth" is used with the nonce count 00000001:
 * MD5(HA1:nonce:00000001:cnonce:auth:HA2), where HA1 = MD5(username:realm:password) and
 * HA2 = MD5(method:uri).
 */
public class DigestClientAuthenticationMethod implements ClientAuthenticationMethod {

  private static final String NONCE_COUNT = "00000001";

  private String realm;
  private String username;
  private String uri;
  private String nonce;
  private String password;
  private String method;
  private String cnonce;

  public DigestClientAuthenticationMethod() {
  }

  /**
   * A null algorithm means MD5; any other algorithm than MD5 is refused.
   */
  public void initialize(String realm, String username, String uri, String nonce,
                         String password, String method, String cnonce,
                         String algorithm) throws Exception {
    if (algorithm != null && !algorithm.equalsIgnoreCase("MD5")) {
      throw new Exception("unsupported digest algorithm: " + algorithm);
    }
    if (realm == null || username == null || uri == null || nonce == null ||
        password == null || method == null) {
      throw new Exception("incomplete digest challenge");
    }
    this.realm = realm;
    this.username = username;
    this.uri = uri;
    this.nonce = nonce;
    this.password = password;
    this.method = method;
    this.cnonce = cnonce;
  }

  public String generateResponse() {
    String ha1 = md5(username + ":" + realm + ":" + password);
    String ha2 = md5(method + ":" + uri);
    if (cnonce == null) {
      return md5(ha1 + ":" + nonce + ":" + ha2);
    }
    return md5(ha1 + ":" + nonce + ":" + NONCE_COUNT + ":" + cnonce + ":auth:" + ha2);
  }

  /**
   * The MD5 of the UTF-8 bytes, as 32 lower-case hex digits.
   */
  private static String md5(String text) {
    try {
      byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
      StringBuffer hex = new StringBuffer();
      for (int i = 0; i < digest.length; i++) {
        hex.append(Character.forDigit((digest[i] >> 4) & 0xf, 16));
        hex.append(Character.forDigit(digest[i] & 0xf, 16));
      }
      return hex.toString();
    }
    catch (Exception e) {
      // MD5 and UTF-8 are always present in the JDK
      throw new IllegalStateException(e);
    }
  }
}
