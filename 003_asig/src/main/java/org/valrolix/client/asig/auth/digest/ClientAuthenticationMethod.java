package org.valrolix.client.asig.auth.digest;

/**
 * Contract for computing a client digest response. initialize must be given the challenge values,
 * and may throw, before generateResponse is called.
 */
public interface ClientAuthenticationMethod {

  /**
   * Initialize it.
   *
   * @param realm
   * @param username
   * @param uri
   * @param nonce
   * @param password
   * @param method
   * @param cnonce
   * @param algorithm
   */

  public abstract void initialize(String realm, String username,
                                  String uri, String nonce, String password,
                                  String method, String cnonce,
                                  String algorithm) throws Exception;

  /**
   * Generate the response on demand.
   */
  public abstract String generateResponse();

}
