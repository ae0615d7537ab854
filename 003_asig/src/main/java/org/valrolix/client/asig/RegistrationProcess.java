/*
 * Drives SIP registration with a registrar through a small state machine held in the state field.
 * startRegistration sends REGISTER and moves to REGISTERING. processResponse matches responses by
 * the Call-ID this object keeps, moves to REGISTERED on 200 or 202, reports the outcome to the
 * user agent and starts a timer for the granted expiry. When that timer fires it either resends
 * the REGISTER (REFRESHING) or marks the registration expired. startDeregistration sends REGISTER
 * with Expires 0 and, once accepted, returns to NOT_REGISTERED; all requests from one instance
 * share one Call-ID, one pair of tags and a rising CSeq.
 */
package org.valrolix.client.asig;

import gov.nist.javax.sip.Utils;

import java.text.ParseException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sip.ClientTransaction;
import javax.sip.InvalidArgumentException;
import javax.sip.SipException;
import javax.sip.SipProvider;
import javax.sip.TransactionUnavailableException;
import javax.sip.address.Address;
import javax.sip.address.AddressFactory;
import javax.sip.address.SipURI;
import javax.sip.header.AllowHeader;
import javax.sip.header.CSeqHeader;
import javax.sip.header.CallIdHeader;
import javax.sip.header.ContactHeader;
import javax.sip.header.ExpiresHeader;
import javax.sip.header.FromHeader;
import javax.sip.header.HeaderFactory;
import javax.sip.header.MaxForwardsHeader;
import javax.sip.header.MinExpiresHeader;
import javax.sip.header.ToHeader;
import javax.sip.header.ViaHeader;
import javax.sip.message.MessageFactory;
import javax.sip.message.Request;
import javax.sip.message.Response;

public class RegistrationProcess {
	private static final Logger logger = Logger.getLogger(RegistrationProcess.class.getName());

	/**
	 * Values of the state field; startRegistration proceeds only from NOT_REGISTERED and
	 * startDeregistration only from REGISTERED.
	 */
	public static final int NOT_REGISTERED = 0;

	public static final int REGISTERING = 1;

	public static final int REGISTERED = 2;

	public static final int DEREGISTERING = 3;

	public static final int REFRESHING = 4;

	private static final int MAX_FORWARD = 10;

	/**
	 * With auto-refresh the timer fires this many seconds early, e.g. a 3600 s grant schedules the
	 * refresh at (3600 - 5) * 1000 = 3,595,000 ms.
	 */
	private static final int REFRESH_TIME = 5; // 5s

	/**
	 * Expiry assumed when a 200/202 gives neither an Expires header nor a Contact expires
	 * parameter; also the upper bound quoted in the 423 message.
	 */
	private static final int EXPIRES_TIME = 3600; // 3600s = 1h

	private static final int S_TO_MS_COEF = 1000; // convert seconds to milliseconds

	private AsigUserAgent asigUA;

	private boolean autoRefresh;

	/**
	 * The timer of the current registration: cancelled when another starts and on
	 * deregistration, so no stale timer refreshes or ends a later registration.
	 */
	private Timer timer;

	/**
	 * Taken from the provider on the first REGISTER and reused by all later ones; processResponse
	 * ignores responses with any other Call-ID.
	 */
	private String callId;

	/**
	 * Starts at 1 and is post-incremented for each built request, so the first REGISTER carries
	 * CSeq 1, the next refresh or deregistration 2, and so on.
	 */
	private long cSeqNumber;

	/**
	 * Holds one of the five state constants; it is written by the start methods, processResponse,
	 * refreshRegistration and the timer task.
	 */
	private int state;

	/**
	 * Expiry of the last sent REGISTER, reused by refreshRegistration; -1 means that request
	 * carried no Expires header, and deregistration sets 0.
	 */
	private int lastExpire = -1;

	/**
	 * User URI of the last REGISTER, reused by refreshRegistration.
	 */
	private String lastUserSipURI = null;

	/**
	 * Both tags are generated on the first built request and then kept for the instance's
	 * lifetime.
	 */
	private String toTag;

	private String fromTag;

	public RegistrationProcess(AsigUserAgent asigUA) {
		this.asigUA = asigUA;
		state = NOT_REGISTERED;
		cSeqNumber = 1;
		toTag = null;
		fromTag = null;
	}

	/**
	 * Advances the CSeq without sending, so the next built request skips one number, e.g. from 2
	 * to 3.
	 */
	public void setNextCSeqNumber() {
		cSeqNumber++;
	}

	public void setState(int regState) {
		state = regState;
	}

	public int getState() {
		return state;
	}

	public int getLastExpire() {
		return lastExpire;
	}

	public String getLastUserSipURI() {
		return lastUserSipURI;
	}

	/**
	 * Outcomes are reported for 200/202 and every other final response. A provisional response
	 * leaves the state unchanged and reports nothing.
	 */
	public void processResponse(Response response) {
		CallIdHeader callIdHeader = (CallIdHeader) response.getHeader("Call-ID");
		ExpiresHeader expiresHeader = response.getExpires();
		ContactHeader contactHeader = (ContactHeader) response.getHeader("Contact");

		if (callIdHeader.getCallId().equals(callId)) {
			// A 200 or 202 changes something only while a registration, refresh or deregistration
			// is pending; in REGISTERED or NOT_REGISTERED it is ignored.
			if (response.getStatusCode() == Response.OK || response.getStatusCode() == Response.ACCEPTED) {
				if (state == REGISTERING || state == REFRESHING) {

					logger.info("our registration Request is accepted");
					state = REGISTERED;
					// The expiry comes from the Expires header if present, else the Contact's
					// expires parameter, else 3600; e.g. a 200 with only Contact ;expires=600
					// grants 600 s.
					int expires = EXPIRES_TIME;
					if (expiresHeader != null)
						expires = expiresHeader.getExpires();
					else if (contactHeader.getParameter("expires") != null) {
						expires = contactHeader.getExpires();
					}
					logger.info("we are registered for " + expires + "s");
					asigUA.registrationOutcome(true, callIdHeader.getCallId(), expires, null);
					// Restarting the timer replaces the previous one, so each accepted refresh
					// pushes the next refresh out by the newly granted expiry.
					startTimer(expires);
				} else if (state == DEREGISTERING) {
					// deregistered endpoint
					logger.info("our deregistration Request is accepted");
					state = NOT_REGISTERED;
					// Cancelling stops a pending refresh or expiry task from acting on the ended
					// registration.
					timer.cancel();
					asigUA.deregistrationOutcome(true, null);
				}
			} else {
				String errMsg = null;

				// Known failures get a fixed explanation; for 423 the registrar's Min-Expires is
				// quoted, e.g. Min-Expires 1800 yields a request for a value greater than 1800 and
				// smaller than 3600.
				switch (response.getStatusCode()) {
				case Response.FORBIDDEN:
					errMsg = "Invalid password";
					break;
				case Response.BAD_REQUEST:
					errMsg = "User is already registered";
					break;
				case Response.NOT_FOUND:
					errMsg = "Bad domain";
					break;
				case Response.REQUEST_TIMEOUT:
					errMsg = "Timeout";
					break;
				case Response.INTERVAL_TOO_BRIEF:
					int minExpires;
					MinExpiresHeader minExpiresHeader = (MinExpiresHeader) response.getHeader("Min-Expires");
					minExpires = minExpiresHeader.getExpires();
					errMsg = "retry the registration with a expire time greater than " + minExpires + " and smaller than "
							+ EXPIRES_TIME + " (1h)";
					break;
				default:
					// any other final response ends the attempt too
					if (response.getStatusCode() >= 200)
						errMsg = "Registration refused";
				}

				if (errMsg != null) {
					// A failed registration or refresh drops to NOT_REGISTERED, while a failed
					// deregistration leaves the state at DEREGISTERING.
					if (state == REGISTERING || state == REFRESHING) {
						logger.info("our registration Request is not accepted\n Message: " + response.getStatusCode()
								+ " " + response.getReasonPhrase() + ":\n " + errMsg);
						asigUA.registrationOutcome(false,
								callIdHeader.getCallId(),
								-1, // expire time cannot be determined
								response.getStatusCode() + " " + response.getReasonPhrase() + ":\n" + errMsg);
						state = NOT_REGISTERED;
					} else if (state == DEREGISTERING) {
						logger.info("our deregistration Request is not accepted\n Message: "
								+ response.getStatusCode()
								+ " " + response.getReasonPhrase() + ":\n "
								+ errMsg);
						asigUA.deregistrationOutcome(false, response.getStatusCode() + " " + response.getReasonPhrase() + ":\n" + errMsg);
					}
				}
			}
		} else {
			logger.info("bad call ID in the REGISTER request");
		}
	}

	/**
	 * Builds a REGISTER to the configured registrar host and port, with From and To both set to
	 * userSipURI and a Contact of username@host:port carrying the transport parameter. Passing -1
	 * omits the Expires header. Parse or argument errors are logged, and the result is then null
	 * or a partly built request.
	 */
	public Request createRegistrationRequest(String userSipURI, int expireTime) {
		Request request = null;
		try {
			// Generate and initialize basic request parameters like (From URI, To
			// URI,Request URI etc)
			SipProvider sipProvider = asigUA.getSipProvider();
			AddressFactory addressFactory = asigUA.getAddressFactory();
			HeaderFactory headerFactory = asigUA.getHeaderFactory();
			MessageFactory messageFactory = asigUA.getMessageFactory();

			// create Request URI
			SipURI requestURI = addressFactory.createSipURI(null, asigUA.getAsigUASettings().getRegistrarLocation());
			requestURI.setPort(asigUA.getAsigUASettings().getRegistrarPort());

			// create Call-ID header
			CallIdHeader callIdHeader = null;
			if (callId == null) {
				callIdHeader = sipProvider.getNewCallId();
				callId = callIdHeader.getCallId();
			} else {
				callIdHeader = headerFactory.createCallIdHeader(callId);
			}

			// create CSeq Header
			CSeqHeader cSeqHeader = headerFactory.createCSeqHeader(cSeqNumber, Request.REGISTER);
			cSeqNumber++;

			// create To header
			SipURI toSipURI = addressFactory.createSipURI(null, userSipURI);
			Address toAddress = addressFactory.createAddress(toSipURI);
			if (toTag == null)
				toTag = Utils.getInstance().generateTag();
			ToHeader toHeader = headerFactory.createToHeader(toAddress, toTag);

			// create From header
			Address fromAddress = addressFactory.createAddress(toSipURI);
			if (fromTag == null)
				fromTag = Utils.getInstance().generateTag();
			FromHeader fromHeader = headerFactory.createFromHeader(fromAddress, fromTag);

			// create Via headers
			ViaHeader viaHeader = headerFactory.createViaHeader(asigUA.getAsigUASettings().getHostAddress(), asigUA
					.getAsigUASettings().getHostPort(), asigUA.getAsigUASettings().getTransportProtocol(), null);
			Vector<ViaHeader> vector = new Vector<ViaHeader>();
			vector.addElement(viaHeader);

			// create Max-Forwards header
			MaxForwardsHeader maxForwardsHeader = headerFactory.createMaxForwardsHeader(MAX_FORWARD);

			request = messageFactory.createRequest(requestURI, Request.REGISTER, callIdHeader, cSeqHeader, fromHeader,
					toHeader, vector, maxForwardsHeader);

			// create the Contact header
			SipURI sipURI = addressFactory.createSipURI(asigUA.getAsigUASettings().getUsername(), asigUA.getAsigUASettings()
					.getHostAddress());
			sipURI.setPort(asigUA.getAsigUASettings().getHostPort());
			sipURI.setTransportParam(asigUA.getAsigUASettings().getTransportProtocol());
			Address contactAddress = addressFactory.createAddress(sipURI);
			ContactHeader contactHeader = headerFactory.createContactHeader(contactAddress);
			request.setHeader(contactHeader);

			// create the allow header
			AllowHeader allowHeader = headerFactory.createAllowHeader(asigUA.getAllowHeader());
			request.setHeader(allowHeader);

			// add an Expires header field
			if (expireTime != -1) {
				ExpiresHeader expiresHeader = headerFactory.createExpiresHeader(expireTime);
				request.setExpires(expiresHeader);
			}

		} catch (InvalidArgumentException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		} catch (ParseException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}

		return request;
	}

	/**
	 * autoRefresh is stored before the state check, so even a refused call changes what the
	 * running timer does when it fires.
	 */
	public void startRegistration(String userSipURI, int expireTime, boolean autoRefresh) {
		this.autoRefresh = autoRefresh;
		if (state == NOT_REGISTERED) {
			try {
				// Generate and initialize basic request parameters like (From URI, To URI,
				// Request URI etc)
				SipProvider sipProvider = asigUA.getSipProvider();
				Request request = createRegistrationRequest(userSipURI, expireTime);
				// send the request out.
				ClientTransaction clientTransaction = sipProvider.getNewClientTransaction(request);

				// The state advances before sending, as the response (and the challenge, retried
				// with the last URI and expiry) may come before sendRequest returns. If it throws,
				// the state goes back to NOT_REGISTERED and a new attempt is allowed.
				state = REGISTERING;
				lastExpire = expireTime;

				lastUserSipURI = userSipURI;
				clientTransaction.sendRequest();
				logger.info("REGISTER Request sent");
				logger.finest(clientTransaction.getRequest().toString());

			} catch (TransactionUnavailableException e) {
				logger.log(Level.SEVERE, e.getMessage(), e);
			} catch (SipException e) {
				state = NOT_REGISTERED;
				logger.log(Level.SEVERE, e.getMessage(), e);
			}
		} else {
			// e.g. calling this while REGISTERED reports " Register State != 0(2)".
			asigUA.registrationOutcome(false, null, -1, " Register State != 0(" + state + ")");
		}
	}

	/**
	 * The REGISTER reuses the Call-ID and tags with the next CSeq and Expires 0; the refresh or
	 * expiry timer keeps running until the 200 arrives.
	 */
	public void startDeregistration(String userSipURI) {
		if (state == REGISTERED) {
			// kept for the refresh timer, should the REGISTER not go out
			int registeredExpire = lastExpire;
			try {
				logger.info("start deregistration for " + userSipURI);
				Request request = createRegistrationRequest(userSipURI, 0);

				SipProvider sipProvider = asigUA.getSipProvider();
				ClientTransaction clientTransaction = sipProvider.getNewClientTransaction(request);

				// Set before sending, as in startRegistration: a challenge may be retried before
				// sendRequest returns. If it throws, the state and the expiry go back to the
				// registration's.
				state = DEREGISTERING;
				lastExpire = 0;
				lastUserSipURI = userSipURI;
				clientTransaction.sendRequest();
				logger.info("REGISTER Request sent with '0' expire header\n");
				logger.finest(clientTransaction.getRequest().toString());
			} catch (TransactionUnavailableException e) {
				logger.log(Level.SEVERE, e.getMessage(), e);
			} catch (SipException e) {
				state = REGISTERED;
				lastExpire = registeredExpire;
				logger.log(Level.SEVERE, e.getMessage(), e);
			}
		} else {
			asigUA.deregistrationOutcome(false, "User is not registered");
			logger.info("User is not registered");
		}
	}

	/**
	 * Resends REGISTER with the last URI and expiry in any state but NOT_REGISTERED. The state
	 * becomes REFRESHING only after the send succeeds, and any exception is logged with the state
	 * unchanged.
	 */
	public void refreshRegistration() {
		if (state == NOT_REGISTERED) {
			logger.info("we can't refresh a deregister Request");
		} else {
			SipProvider sipProvider = asigUA.getSipProvider();
			try {
				Request request = createRegistrationRequest(lastUserSipURI, lastExpire);
				ClientTransaction clientTransaction = sipProvider.getNewClientTransaction(request);
				clientTransaction.sendRequest();

				logger.info("the REGISTER Request is resend by incrementing the sequence number");
				logger.finest(clientTransaction.getRequest().toString());

				state = REFRESHING; // refreshing state
			} catch (Exception e) {
				logger.log(Level.SEVERE, e.getMessage(), e);
			}
		}
	}

	// start registration timer
	private void startTimer(int expiresTime) {
		// Each grant gets a new Timer, since a cancelled java.util.Timer cannot schedule again;
		// the previous one is cancelled first.
		ExpiresTask expiresTask = new ExpiresTask(this);
		if (timer != null)
			timer.cancel();
		Timer time = new Timer();
		timer = time;
		if (autoRefresh) {
			logger.info("we refresh the registration " + REFRESH_TIME
					+ "s before the end of the expiration time");
			// The delay is in milliseconds: with auto-refresh the task runs REFRESH_TIME seconds
			// early, otherwise at the full expiry, e.g. 600 s gives 600,000 ms.
			time.schedule(expiresTask, (expiresTime - REFRESH_TIME) * S_TO_MS_COEF);
		} else
			time.schedule(expiresTask, expiresTime * S_TO_MS_COEF);
		logger.info("timer started, expiresTime:" + expiresTime);
	}

	/**
	 * Runs on the timer's thread and reads autoRefresh only when it fires, so the latest
	 * startRegistration setting decides between refreshing and expiring.
	 */
	private static class ExpiresTask extends TimerTask {
		private final RegistrationProcess registrationProcess;

		public ExpiresTask(RegistrationProcess registrationProcess) {
			this.registrationProcess = registrationProcess;
		}

		public void run() {
			if (registrationProcess.autoRefresh) {
				logger.info("registration time is about to expire, so we refresh registration");
				registrationProcess.refreshRegistration();
			} else {
				logger.info("registration time expires, so the user is deregistered");
				// Expiry without refresh sets NOT_REGISTERED directly and reports it as a
				// successful deregistration carrying the expiry message.
				registrationProcess.state = NOT_REGISTERED;
				registrationProcess.asigUA.deregistrationOutcome(true, "registration time expires");
			}
		}
	}
}
