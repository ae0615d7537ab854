package org.valrolix.client.qcm.bqcm;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Timer;

import org.valrolix.client.qcm.aqssn.AQSSNException;
import org.valrolix.client.qcm.aqssn.IAQSSN;

/*
 * Keep a session up after the modify reservation:
 * periodically makes modify reservation  
 */
public class SessionTimer {
	private static Logger logger = Logger.getLogger(SessionTimer.class.getName());

	// The stub which makes the modify reservation
	private IAQSSN aqssn;

	// Keep the timer
	private Timer timer;

	// Is the timer really started
	private boolean isStarted = false;

	// The credentials to makes the modify reservation
	private String login;

	private String password;

	private String applicationType;

	private int sessionDuration;

	private String sessionId;

	// Converts the session duration in seconds to the timer delay in milliseconds
	private static final int MILLI_TO_SECOND = 1000;

	SessionTimer(IAQSSN aqssn, String login, String password, String applicationType, String sessionId, int sessionDuration) {
		this.aqssn = aqssn;
		this.login = login;
		this.password = password;
		this.applicationType = applicationType;
		this.sessionId = sessionId;
		this.sessionDuration = sessionDuration;
	}

	public void start() {
		ActionListener al = new ActionListener() {
			// A Swing Timer runs this on the event dispatch thread, so a slow modifyReservation
			// call holds up other timer events and UI work.
			public void actionPerformed(ActionEvent e) {
				try {
					logger.log(Level.FINEST, "modifyReservation for sessionId " + sessionId);
					aqssn.modifyReservation(login, password, applicationType, sessionId, sessionDuration);
				} catch (AQSSNException exception) {
					// A failed refresh is only logged; the timer keeps firing, and the next period
					// tries again.
					logger.log(Level.SEVERE, "", exception);
				}
			}
		};

		logger.log(Level.FINE, "startTimer for sessionId " + sessionId);

		// The duration is in seconds: 30 gives a 30000 ms delay. The Swing Timer repeats by
		// default, so the refresh recurs every period until stop. Durations above 2147483 seconds
		// overflow the int product.
		timer = new Timer(sessionDuration * MILLI_TO_SECOND, al);
		timer.start();
		isStarted = true;
	}

	/**
	 * Stop the timer
	 * 
	 */
	public void stop() {
		logger.log(Level.FINE, "stopTimer for sessionId " + sessionId);
		// Guards a stop before start, when timer is still null.
		if (isStarted) {
			timer.stop();
		}
		isStarted = false;
	}
}
