/*
 * A timer event carrying a session id and a new duration for that session. It inherits
 * Serializable from TimerEvent. The no-argument constructor leaves sessionId null and
 * newSessionDuration at 0, so both setters are needed before use unless the two-argument
 * constructor is used.
 */
package org.valrolix.server.aqssn.ssm.common;

public class ModifyTimerEvent extends TimerEvent {
    
    private String sessionId;
    /**
     * Plain int with no range check, so a zero or negative value is stored unchanged.
     */
    private int newSessionDuration;
    
    public ModifyTimerEvent() {

    }

    public ModifyTimerEvent(String sessionId, int newSessionDuration) {
        this.sessionId = sessionId;
        this.newSessionDuration = newSessionDuration;
    }
    
    /**
     * @return Returns the newSessionDuration.
     */
    public int getNewSessionDuration() {
        return newSessionDuration;
    }
    /**
     * @param newSessionDuration The newSessionDuration to set.
     */
    public void setNewSessionDuration(int newSessionDuration) {
        this.newSessionDuration = newSessionDuration;
    }
    /**
     * @return Returns the sessionId.
     */
    public String getSessionId() {
        return sessionId;
    }
    /**
     * @param sessionId The sessionId to set.
     */
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
    public String toString(){
        return ("[ModifyTimerEvent: sessionId="+sessionId+", newSessionDuration="+newSessionDuration+"]");
    }
}
