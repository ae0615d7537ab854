package org.valrolix.client.asig.presence;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sip.ClientTransaction;
import javax.sip.Dialog;
import javax.sip.ServerTransaction;
import javax.sip.address.Address;
import javax.sip.address.AddressFactory;
import javax.sip.address.SipURI;
import javax.sip.header.CallIdHeader;
import javax.sip.header.ContactHeader;
import javax.sip.header.ContentTypeHeader;
import javax.sip.header.FromHeader;
import javax.sip.header.HeaderFactory;
import javax.sip.header.SubscriptionStateHeader;
import javax.sip.message.Request;
import javax.sip.message.Response;

import org.valrolix.client.asig.AsigUASettings;

/**
 * Handles presence NOTIFY on both sides: it answers incoming ones and hands their PIDF body to
 * the PresenceManager, and it builds and sends ours inside a subscriber's dialog.
 */
public class NotifyProcess
{
	private static Logger logger = Logger.getLogger(NotifyProcess.class.getName());
	private PresenceManager presenceManager;
	private AsigUASettings asigUASettings;

	public NotifyProcess(PresenceManager presenceManager, AsigUASettings asigUASettings){
		this.presenceManager = presenceManager;
		this.asigUASettings = asigUASettings;
	}

	/**
	 * Answers 200, then passes the sender (user@host), the body and the subscription state to
	 * the PresenceManager. Failures are only logged.
	 */
	public void processRequest(Request request, ServerTransaction serverTransaction)
	{
		try
		{
			Response response = presenceManager.getMessageFactory().createResponse(Response.OK, request);
			serverTransaction.sendResponse(response);

			FromHeader fromHeader = (FromHeader) request.getHeader(FromHeader.NAME);
			SipURI from = (SipURI) fromHeader.getAddress().getURI();
			String remoteURI = from.getUser() + "@" + from.getHost();
			SubscriptionStateHeader stateHeader =
				(SubscriptionStateHeader) request.getHeader(SubscriptionStateHeader.NAME);
			String content = null;
			if (request.getRawContent() != null)
				content = new String(request.getRawContent(), "UTF-8");
			CallIdHeader callId = (CallIdHeader) request.getHeader(CallIdHeader.NAME);

			presenceManager.presenceNotify(callId.getCallId(), remoteURI, content,
					serverTransaction.getDialog(), stateHeader.getState());
		}
		catch (Exception e)
		{
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}

	/**
	 * A NOTIFY inside the dialog, with the presence Event, the subscription state and, when
	 * content is not null, the PIDF body. Returns null when building fails.
	 */
	public Request createNotifyRequest(String content, String subscriptionState, Dialog dialog)
	{
		Request request = null;
		HeaderFactory headerFactory = presenceManager.getHeaderFactory();
		AddressFactory addressFactory = presenceManager.getAddressFactory();
		try
		{
			request = dialog.createRequest(Request.NOTIFY);
			request.removeHeader("Route");

			SipURI contactUri = addressFactory.createSipURI(asigUASettings.getUsername(), asigUASettings.getHostAddress());
			contactUri.setPort(asigUASettings.getHostPort());
			contactUri.setTransportParam(asigUASettings.getTransportProtocol());
			Address contactAddress = addressFactory.createAddress(contactUri);
			ContactHeader contactHeader = headerFactory.createContactHeader(contactAddress);
			request.setHeader(contactHeader);

			request.setHeader(headerFactory.createEventHeader("presence"));
			request.setHeader(headerFactory.createSubscriptionStateHeader(subscriptionState));
			if (content != null)
			{
				ContentTypeHeader contentType = headerFactory.createContentTypeHeader("application", "pidf+xml");
				request.setContent(content, contentType);
			}
		}
		catch (Exception e)
		{
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
		return request;
	}

	/**
	 * Sends the NOTIFY through the dialog. Errors are logged, not thrown.
	 */
	public void sendNotify(String content, String subscriptionState, Dialog dialog)
	{
		try
		{
			Request request = createNotifyRequest(content, subscriptionState, dialog);
			ClientTransaction transaction = presenceManager.getSipProvider().getNewClientTransaction(request);
			dialog.sendRequest(transaction);
			logger.info("NOTIFY Request sent with state " + subscriptionState);
		}
		catch (Exception e)
		{
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}
}
