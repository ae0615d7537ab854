package org.valrolix.client.common;

/**
 * Result of closing a session: releaseFlag reports the outcome. Every field keeps its default (null or
 * false) until set.
 */
public class SessionCloseResultEvent extends SessionEvent
{
    private boolean releaseFlag;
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

    public boolean isReleaseFlag()
    {
        return releaseFlag;
    }

    public void setReleaseFlag(boolean releaseFlag)
    {
        this.releaseFlag = releaseFlag;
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
        return "[SessionCloseResultEvent: sessionId=" + this.sessionId
            + ", releaseFlag=" + this.releaseFlag + ", message=" + this.message + "]";
    }
}
