package org.valrolix.client.asig.auth;

import java.security.SecureRandom;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sip.SipFactory;
import javax.sip.address.AddressFactory;
import javax.sip.header.AuthorizationHeader;
import javax.sip.header.HeaderFactory;
import javax.sip.header.Parameters;
import javax.sip.header.ProxyAuthenticateHeader;
import javax.sip.header.ProxyAuthorizationHeader;
import javax.sip.header.WWWAuthenticateHeader;

import org.valrolix.client.asig.auth.digest.DigestClientAuthenticationMethod;

/**
 * Builds Digest answers to SIP authentication challenges, one method for a server challenge and
 * one for a proxy challenge.
 */
public class Authentication {
  private static Logger logger = Logger.getLogger(Authentication.class.getName());

  public Authentication() {

  }

  /**
   *
   * creates an authorization header for the user
   *
   * @param login String
   * @param password String
   * @param serverLocation String
   * @param wwwAuthHeader WWWAuthenticateHeader
   * @param method String
   * @return AuthorizationHeader
   */
  public AuthorizationHeader createAuthentication(String login
                                                  , String password
                                                  , String serverLocation
                                                  ,
                                                  WWWAuthenticateHeader
                                                  wwwAuthHeader
                                                  , String method) {
    // These reads come before the try, so a null header or a failed cast reaches the caller as an
    // exception instead of a null result.
    String realm = wwwAuthHeader.getRealm();
    // a challenge without algorithm means MD5 (RFC 2617)
    String algo = wwwAuthHeader.getAlgorithm() == null ? "MD5" : wwwAuthHeader.getAlgorithm();
    String nonce = wwwAuthHeader.getNonce();
    String qop = wwwAuthHeader.getQop();
    // cnonce is read as a generic header parameter, so the challenge object must also implement
    // Parameters. A challenge asking for qop carries none: the client makes its own.
    String cnonce = ( (Parameters) wwwAuthHeader).getParameter("cnonce");
    if (qop != null && cnonce == null) {
      cnonce = newClientNonce();
    }
    try {
      SipFactory sipFactory = SipFactory.getInstance();
      AddressFactory addressFactory = sipFactory.createAddressFactory();
      HeaderFactory headerFactory = sipFactory.createHeaderFactory();
      DigestClientAuthenticationMethod digest = new
          DigestClientAuthenticationMethod();
      // The digest uri is "sip:" plus serverLocation; for example "proxy.local" gives
      // "sip:proxy.local". The header URI below is built from the same serverLocation, so both
      // name the same target.
      digest.initialize(realm, login
                        , "sip:" + serverLocation, nonce, password, method, cnonce,
                        algo);

      AuthorizationHeader authHeader = headerFactory.
          createAuthorizationHeader(
          "Digest");
      authHeader.setAlgorithm(algo);
      authHeader.setNonce(nonce);
      authHeader.setRealm(realm);
      authHeader.setUsername(login);
      authHeader.setURI(addressFactory.createSipURI(null,
                                                    serverLocation));
      // The response is computed from the same realm, nonce, cnonce and algorithm set on the
      // header above. If one of them changes, the other must change with it.
      authHeader.setResponse(digest.generateResponse());
      // qop is added only when the challenge carried one: the digest is computed for "auth",
      // with the client nonce and the first nonce count.
      if (qop != null) {
        authHeader.setQop("auth");
        authHeader.setCNonce(cnonce);
        authHeader.setNonceCount(1);
      }
      return authHeader;
    }
    catch (Exception e) {
      // Any failure while building the header is logged, and null is returned, so callers must
      // check for null.
      logger.log(Level.SEVERE, e.getMessage(), e);
    }
    return null;
  }

  /**
   *
   * creates a proxy authorization header for the user
   *
   * @param login String
   * @param password String
   * @param serverLocation String
   * @param proxyAutheHeader ProxyAuthenticateHeader
   * @param method String
   * @return ProxyAuthorizationHeader
   */
  public ProxyAuthorizationHeader createAuthentication(String login
                                                       , String password
                                                       , String serverLocation
                                                       ,
                                                       ProxyAuthenticateHeader
                                                       proxyAutheHeader
                                                       , String method) {
    // The challenge values are read through the WWWAuthenticateHeader view. The cast is outside
    // the try, so a failing cast reaches the caller.
    String realm = ( (WWWAuthenticateHeader) proxyAutheHeader).getRealm();
    String algo = ( (WWWAuthenticateHeader) proxyAutheHeader).getAlgorithm() == null ? "MD5"
        : ( (WWWAuthenticateHeader) proxyAutheHeader).getAlgorithm();
    String nonce = ( (WWWAuthenticateHeader) proxyAutheHeader).getNonce();
    String qop = ( (WWWAuthenticateHeader) proxyAutheHeader).getQop();
    String cnonce = ( (Parameters) proxyAutheHeader).getParameter("cnonce");
    if (qop != null && cnonce == null) {
      cnonce = newClientNonce();
    }
    try {
      SipFactory sipFactory = SipFactory.getInstance();
      AddressFactory addressFactory = sipFactory.createAddressFactory();
      HeaderFactory headerFactory = sipFactory.createHeaderFactory();

      // Traces the challenge values at FINEST level.
      logger.finest("username" + login + "\nrealm: " + realm + "\nuri: " + serverLocation
          + "\nnonce: " + nonce + "\nmethod: " + method + "\nalgo: " + algo);

      DigestClientAuthenticationMethod digest = new
          DigestClientAuthenticationMethod();
      digest.initialize(realm, login
                        , "sip:" + serverLocation, nonce, password, method, cnonce,
                        algo);

      ProxyAuthorizationHeader authHeader = headerFactory.
          createProxyAuthorizationHeader("Digest");
      authHeader.setAlgorithm(algo);
      authHeader.setNonce(nonce);
      authHeader.setRealm(realm);
      authHeader.setUsername(login);
      authHeader.setURI(addressFactory.createSipURI(null,
          serverLocation));
      authHeader.setResponse(digest.generateResponse());
      // This logged value comes from a second call to generateResponse, not from the header.
      logger.finest("response: " + digest.generateResponse());
      if (qop != null) {
        authHeader.setQop("auth");
        authHeader.setCNonce(cnonce);
        authHeader.setNonceCount(1);
      }
      return authHeader;

    }
    catch (Exception e) {
      logger.log(Level.SEVERE, e.getMessage(), e);
    }
    return null;
  }

  /**
   * A client nonce for qop: 16 random hex digits.
   */
  private static String newClientNonce() {
    return String.format("%016x", new SecureRandom().nextLong());
  }
}
