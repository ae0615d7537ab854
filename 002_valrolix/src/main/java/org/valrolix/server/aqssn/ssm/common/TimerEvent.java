package org.valrolix.server.aqssn.ssm.common;

import java.io.Serializable;

/**
 * This is the super-class for all the other timerEvents.
 */
public class TimerEvent implements Serializable{
}
