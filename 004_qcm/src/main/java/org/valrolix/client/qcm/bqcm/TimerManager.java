package org.valrolix.client.qcm.bqcm;

import java.util.Hashtable;
import java.util.logging.Logger;

import org.valrolix.client.qcm.aqssn.IAQSSN;

/*
 * TimerManager
 * handle a table containing the session ids and the timers which are refreshing
 * them.
 * All session timers are started and stopped centrally on one object
 */
public class TimerManager {
	// Table with the session id and its refresher timer
	private Hashtable timerTable = new Hashtable();

	/**
	 * Logs under the BQCM logger name, so these messages appear with BQCM's.
	 */
	private static Logger logger = Logger.getLogger(BQCM.class.getName());

	/**
	 * Start the session timer to refresh the session. It will make the modify
	 * reservation again at the end of the timer
	 * 
	 * @param sessionId
	 * @param sessionDuration
	 */
	public void startTimer(IAQSSN aqssn, String login, String password, String applicationType, String sessionId, int sessionDuration) {
		// Only start a timer if none is already started for this session id
		if (!timerTable.containsKey(sessionId)) {
			// A duplicate id is refused and only logged; the running timer keeps its credentials
			// and duration. A null id throws NullPointerException, as Hashtable rejects null keys.
			SessionTimer sessionTimer = new SessionTimer(aqssn, login, password, applicationType, sessionId, sessionDuration);
			sessionTimer.start();
			timerTable.put(sessionId, sessionTimer);
		} else {
			logger.severe("sessionId " + sessionId + " already in the timer table");
		}
	}

	public void stopTimer(String sessionId) {
		SessionTimer sessionTimer = (SessionTimer) timerTable.get(sessionId);

		// An unknown or already stopped id is only logged; nothing is thrown.
		if (sessionTimer != null) {
			sessionTimer.stop();
			// Removing the entry lets the same id be started again.
			timerTable.remove(sessionId);
		} else {
			logger.severe("no timer with the id " + sessionId + " to stop");
		}
	}
}
