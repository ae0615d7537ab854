/*
 * Holds per-registration bookkeeping: a Call-ID, a CSeq counter starting at 1, one of three
 * private state codes changed only through the named setters, and the last request. The codes are
 * its own, e.g. REGISTERED is 1 here but 2 in RegistrationProcess.
 */
package org.valrolix.client.asig;

import javax.sip.message.Request;

class RegistrationStatus {

	private static final int NOT_REGISTERED = 0;

	private static final int REGISTERED = 1;

	private static final int REFRESHING = 2;

	private String sipCallId;

	private int cSeqNumber;

	private int state;

	private Request request;

	public RegistrationStatus() {
		setStateNotRegistered();
		cSeqNumber = 1;		
	}

	public void setCallId(String sipCallId) {
		this.sipCallId = sipCallId;
	}

	public String getCallId() {
		return sipCallId;
	}

	/**
	 * The counter only grows; nothing in this class resets it.
	 */
	public void setNextCSeqNumber() {
		cSeqNumber++;
	}

	public int getCSeqNumber() {
		return cSeqNumber;
	}

	public void setStateNotRegistered() {
		state = NOT_REGISTERED;
	}

	public boolean isStateNotRegistered() {
		return state == NOT_REGISTERED;
	}

	public void setStateRegistered() {
		state = REGISTERED;
	}

	public boolean isStateRegistered() {
		return state == REGISTERED;
	}

	public void setStateRefreshing() {
		state = REFRESHING;
	}

	public boolean isStateRefreshing() {
		return state == REFRESHING;
	}

	public void setLastRequest(Request request) {
		this.request = request;
	}

	public Request getLastRequest() {
		return request;
	}
}
