package org.valrolix.stubs.sipproxy;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.sip.DialogTerminatedEvent;
import javax.sip.IOExceptionEvent;
import javax.sip.ListeningPoint;
import javax.sip.RequestEvent;
import javax.sip.ResponseEvent;
import javax.sip.SipFactory;
import javax.sip.SipListener;
import javax.sip.SipProvider;
import javax.sip.SipStack;
import javax.sip.TimeoutEvent;
import javax.sip.TransactionTerminatedEvent;
import javax.sip.address.AddressFactory;
import javax.sip.address.SipURI;
import javax.sip.header.AuthorizationHeader;
import javax.sip.header.ContactHeader;
import javax.sip.header.ExpiresHeader;
import javax.sip.header.HeaderFactory;
import javax.sip.header.MaxForwardsHeader;
import javax.sip.header.ToHeader;
import javax.sip.header.ViaHeader;
import javax.sip.header.WWWAuthenticateHeader;
import javax.sip.message.MessageFactory;
import javax.sip.message.Request;
import javax.sip.message.Response;

/**
 * Stand-in for the SIP proxy and registrar that asig registers with and sends every request
 * through (org.valrolix.asig.SIP_PROXY_ADDRESS / SIP_PROXY_PORT), on JAIN-SIP, over UDP.
 * <ul>
 * <li>REGISTER is challenged with 401 (Digest, realm, nonce, algorithm=MD5); a response that
 * matches the user's password (RFC 2617, MD5, without qop) keeps the binding of the To URI
 * (user@host) to its Contact for the Expires granted (3600 s when none is asked, 0 removes it),
 * and is answered 200 with the Contact and the Expires.</li>
 * <li>Every other request is relayed statelessly: Max-Forwards decremented, our Via pushed
 * (its branch derived from the request's, so a CANCEL or ACK follows its INVITE), a registered
 * address-of-record rewritten to its Contact, and any other Request-URI (in-dialog requests)
 * sent to its own host:port. An initial request for an unknown user gets 404.</li>
 * <li>Responses are relayed after popping our Via.</li>
 * </ul>
 * Start: SipProxy address port login:password[,login:password...]
 */
public class SipProxy implements SipListener {

	public static final String REALM = "valrolix";
	private static final int DEFAULT_EXPIRES = 3600;

	private final String address;
	private final int port;
	private final Map<String, String> passwords = new HashMap<String, String>();
	private final Map<String, Binding> bindings = new HashMap<String, Binding>();
	private final Set<String> nonces = new HashSet<String>();
	private final SecureRandom random = new SecureRandom();

	private SipStack sipStack;
	private SipProvider sipProvider;
	private MessageFactory messageFactory;
	private HeaderFactory headerFactory;
	private AddressFactory addressFactory;

	private static class Binding {
		final SipURI contact;
		final long expiresAt;

		Binding(SipURI contact, long expiresAt) {
			this.contact = contact;
			this.expiresAt = expiresAt;
		}
	}

	/**
	 * @param users login to password
	 */
	public SipProxy(String address, int port, Map<String, String> users) {
		this.address = address;
		this.port = port;
		this.passwords.putAll(users);
	}

	public void start() throws Exception {
		SipFactory sipFactory = SipFactory.getInstance();
		sipFactory.setPathName("gov.nist");
		Properties properties = new Properties();
		// a name of its own, as the factory hands out an existing stack of the same name
		properties.setProperty("javax.sip.STACK_NAME", "sipproxy" + port + "-" + System.identityHashCode(this));
		properties.setProperty("javax.sip.AUTOMATIC_DIALOG_SUPPORT", "off");
		properties.setProperty("gov.nist.javax.sip.TRACE_LEVEL", "0");
		// one thread relays the messages, in the order they come
		properties.setProperty("gov.nist.javax.sip.THREAD_POOL_SIZE", "1");
		sipStack = sipFactory.createSipStack(properties);
		messageFactory = sipFactory.createMessageFactory();
		headerFactory = sipFactory.createHeaderFactory();
		addressFactory = sipFactory.createAddressFactory();
		ListeningPoint lp = sipStack.createListeningPoint(address, port, "udp");
		sipProvider = sipStack.createSipProvider(lp);
		sipProvider.addSipListener(this);
		sipStack.start();
	}

	public void stop() {
		sipStack.stop();
	}

	/**
	 * The current Contact of an address-of-record (user@host), or null.
	 */
	public synchronized SipURI getBinding(String addressOfRecord) {
		Binding binding = bindings.get(addressOfRecord);
		if (binding == null || binding.expiresAt < System.currentTimeMillis()) {
			bindings.remove(addressOfRecord);
			return null;
		}
		return binding.contact;
	}

	public void processRequest(RequestEvent requestEvent) {
		Request request = requestEvent.getRequest();
		try {
			if (Request.REGISTER.equals(request.getMethod())) {
				register(request);
			} else {
				relay(request);
			}
		} catch (Exception e) {
			System.err.println("sipproxy: " + e);
		}
	}

	private void register(Request request) throws Exception {
		AuthorizationHeader authorization = (AuthorizationHeader) request.getHeader(AuthorizationHeader.NAME);
		if (authorization == null || !authorized(authorization, request.getMethod())) {
			Response challenge = messageFactory.createResponse(Response.UNAUTHORIZED, request);
			WWWAuthenticateHeader wwwAuthenticate = headerFactory.createWWWAuthenticateHeader("Digest");
			wwwAuthenticate.setRealm(REALM);
			wwwAuthenticate.setNonce(newNonce());
			wwwAuthenticate.setAlgorithm("MD5");
			challenge.setHeader(wwwAuthenticate);
			sipProvider.sendResponse(challenge);
			return;
		}
		ContactHeader contact = (ContactHeader) request.getHeader(ContactHeader.NAME);
		ExpiresHeader expiresHeader = request.getExpires();
		int expires = expiresHeader != null ? expiresHeader.getExpires()
				: contact != null && contact.getExpires() >= 0 ? contact.getExpires() : DEFAULT_EXPIRES;
		String addressOfRecord = addressOfRecord((SipURI) ((ToHeader) request.getHeader(ToHeader.NAME)).getAddress().getURI());
		synchronized (this) {
			if (expires == 0 || contact == null) {
				bindings.remove(addressOfRecord);
			} else {
				bindings.put(addressOfRecord, new Binding((SipURI) contact.getAddress().getURI(),
						System.currentTimeMillis() + expires * 1000L));
			}
		}
		Response ok = messageFactory.createResponse(Response.OK, request);
		if (contact != null) {
			ok.setHeader(contact);
		}
		ok.setExpires(headerFactory.createExpiresHeader(expires));
		sipProvider.sendResponse(ok);
	}

	private synchronized String newNonce() {
		byte[] bytes = new byte[16];
		random.nextBytes(bytes);
		String nonce = hex(bytes);
		nonces.add(nonce);
		return nonce;
	}

	/**
	 * The digest response of a known user for one of our nonces: MD5(HA1:nonce:HA2).
	 */
	private boolean authorized(AuthorizationHeader authorization, String method) throws Exception {
		String password = passwords.get(authorization.getUsername());
		String nonce = authorization.getNonce();
		synchronized (this) {
			if (password == null || nonce == null || !nonces.contains(nonce)) {
				return false;
			}
		}
		String ha1 = md5(authorization.getUsername() + ":" + REALM + ":" + password);
		String ha2 = md5(method + ":" + authorization.getURI());
		return md5(ha1 + ":" + nonce + ":" + ha2).equalsIgnoreCase(authorization.getResponse());
	}

	private void relay(Request request) throws Exception {
		SipURI requestURI = (SipURI) request.getRequestURI();
		ToHeader to = (ToHeader) request.getHeader(ToHeader.NAME);
		SipURI contact = getBinding(addressOfRecord(requestURI));
		if (contact != null) {
			request.setRequestURI((SipURI) contact.clone());
		} else if (to.getTag() == null && requestURI.getPort() == -1) {
			// an initial request for a user that is not registered
			if (!Request.ACK.equals(request.getMethod())) {
				sipProvider.sendResponse(messageFactory.createResponse(Response.NOT_FOUND, request));
			}
			return;
		}
		MaxForwardsHeader maxForwards = (MaxForwardsHeader) request.getHeader(MaxForwardsHeader.NAME);
		if (maxForwards != null) {
			if (maxForwards.getMaxForwards() == 0) {
				sipProvider.sendResponse(messageFactory.createResponse(Response.TOO_MANY_HOPS, request));
				return;
			}
			maxForwards.decrementMaxForwards();
		}
		ViaHeader top = (ViaHeader) request.getHeader(ViaHeader.NAME);
		ViaHeader via = headerFactory.createViaHeader(address, port, "udp", "z9hG4bK" + md5(top.getBranch()));
		request.addFirst(via);
		sipProvider.sendRequest(request);
	}

	public void processResponse(ResponseEvent responseEvent) {
		Response response = responseEvent.getResponse();
		ViaHeader top = (ViaHeader) response.getHeader(ViaHeader.NAME);
		if (top == null || !address.equals(top.getHost()) || top.getPort() != port) {
			return;
		}
		response.removeFirst(ViaHeader.NAME);
		if (response.getHeader(ViaHeader.NAME) == null) {
			return;
		}
		try {
			sipProvider.sendResponse(response);
		} catch (Exception e) {
			System.err.println("sipproxy: " + e);
		}
	}

	static String addressOfRecord(SipURI uri) {
		return uri.getUser() == null ? uri.getHost() : uri.getUser() + "@" + uri.getHost();
	}

	static String md5(String text) throws Exception {
		return hex(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
	}

	private static String hex(byte[] bytes) {
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}

	public void processTimeout(TimeoutEvent timeoutEvent) {
	}

	public void processIOException(IOExceptionEvent exceptionEvent) {
	}

	public void processTransactionTerminated(TransactionTerminatedEvent transactionTerminatedEvent) {
	}

	public void processDialogTerminated(DialogTerminatedEvent dialogTerminatedEvent) {
	}

	/**
	 * SipProxy address port login:password[,login:password...]
	 */
	public static void main(String[] args) throws Exception {
		if (args.length < 3) {
			System.err.println("usage: SipProxy address port login:password[,login:password...]");
			System.exit(2);
		}
		Map<String, String> users = new HashMap<String, String>();
		for (String user : args[2].split(",")) {
			int colon = user.lastIndexOf(':');
			users.put(user.substring(0, colon), user.substring(colon + 1));
		}
		new SipProxy(args[0], Integer.parseInt(args[1]), users).start();
		System.out.println("SIP proxy and registrar on " + args[0] + ":" + args[1] + "/udp, users " + users.keySet());
	}
}
