package org.valrolix.client.common;

/**
 * Result of a session setup: setupFlag reports the outcome. Every field keeps its default (null or
 * false) until set.
 */
public class SessionEstablishResultEvent extends SessionEvent
{
    private boolean setupFlag;
    private String message;
    private String sessionId;

    public String getMessage()
    {
        return message;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    public boolean isSetupFlag()
    {
        return setupFlag;
    }

    public void setSetupFlag(boolean setupFlag)
    {
        this.setupFlag = setupFlag;
    }

    public String getSessionId()
    {
        return sessionId;
    }

    public void setSessionId(String sessionId)
    {
        this.sessionId = sessionId;
    }

    public String toString()
    {
        return "[SessionEstablishResultEvent: sessionId=" + this.sessionId
            + ", setupFlag=" + this.setupFlag + ", message=" + this.message + "]";
    }
}
