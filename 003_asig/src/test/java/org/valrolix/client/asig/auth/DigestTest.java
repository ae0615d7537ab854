/*
 * Checks digest answers three ways. One test computes against the worked example from RFC 2617.
 * The other two go through Authentication.createAuthentication answering a challenge built with
 * the NIST SIP header factory. The qop test recomputes the expected response from the client nonce
 * the answer carries, because that nonce is not known in advance.
 */
package org.valrolix.client.asig.auth;

import static org.junit.Assert.*;

import javax.sip.SipFactory;
import javax.sip.header.AuthorizationHeader;
import javax.sip.header.WWWAuthenticateHeader;

import org.junit.Test;
import org.valrolix.client.asig.auth.digest.DigestClientAuthenticationMethod;

public class DigestTest {

	/** RFC 2617, section 3.5. */
	@Test
	public void rfc2617WorkedExample() throws Exception {
		DigestClientAuthenticationMethod digest = new DigestClientAuthenticationMethod();
		digest.initialize("testrealm@host.com", "Mufasa", "/dir/index.html",
				"dcd98b7102dd2f0e8b11d0f600bfb0c093", "Circle Of Life", "GET", "0a4f113b", "MD5");
		assertEquals("6629fae49393a05397450978507c4ef1", digest.generateResponse());
	}

	/** The registrar's challenge: realm valrolix, nonce abc123, no algorithm. */
	static WWWAuthenticateHeader challenge() throws Exception {
		SipFactory sipFactory = SipFactory.getInstance();
		// Selects the NIST JAIN-SIP implementation for the header factory.
		sipFactory.setPathName("gov.nist");
		WWWAuthenticateHeader challenge = sipFactory.createHeaderFactory().createWWWAuthenticateHeader("Digest");
		challenge.setRealm("valrolix");
		challenge.setNonce("abc123");
		return challenge;
	}

	@Test
	public void aChallengeWithoutAlgorithmIsAnsweredWithMD5() throws Exception {
		AuthorizationHeader answer = new Authentication().createAuthentication("alice@valrolix.org", "secret",
				"127.0.0.1:5060", challenge(), "REGISTER");
		// Without qop no client nonce enters the hash, so the response is a fixed value. The
		// algorithm is reported as MD5 even though the challenge named none.
		assertEquals("98046bef6c95680ac63b5ef64c2ba5fb", answer.getResponse());
		assertEquals("MD5", answer.getAlgorithm());
	}

	@Test
	public void aChallengeWithQopIsAnsweredWithAClientNonceAndCount() throws Exception {
		WWWAuthenticateHeader challenge = challenge();
		challenge.setQop("auth");
		AuthorizationHeader answer = new Authentication().createAuthentication("alice@valrolix.org", "secret",
				"127.0.0.1:5060", challenge, "REGISTER");
		assertNotNull(answer.getCNonce());
		// The first answer to this nonce counts 1.
		assertEquals(1, answer.getNonceCount());
		assertEquals("auth", answer.getQop());
		DigestClientAuthenticationMethod digest = new DigestClientAuthenticationMethod();
		// The digest URI is "sip:" followed by the proxy address that was passed to
		// createAuthentication.
		digest.initialize("valrolix", "alice@valrolix.org", "sip:127.0.0.1:5060", "abc123", "secret", "REGISTER",
				answer.getCNonce(), "MD5");
		assertEquals(digest.generateResponse(), answer.getResponse());
	}
}
