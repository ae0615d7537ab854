/*
 * Session event that pairs a session identifier with the callee's connection characteristics. The
 * field is reached only through accessors named plainly get/setConnectionCharacteristics.
 */
package org.valrolix.client.common;

import org.valrolix.common.ConnectionCharacteristics;

public class SessionProgressEvent extends SessionEvent
{

    private String sessionId;

    /**
     * The setter stores the given object itself, so later changes to that object show through this
     * event.
     */
    private ConnectionCharacteristics calleeConnectionCharacteristics;

    public String getSessionId()
    {
        return sessionId;
    }

    public void setSessionId(String sessionId)
    {
        this.sessionId = sessionId;
    }

    public ConnectionCharacteristics getConnectionCharacteristics()
    {
        return this.calleeConnectionCharacteristics;
    }

    public void setConnectionCharacteristics(
        ConnectionCharacteristics connectionCharacteristics)
    {
        this.calleeConnectionCharacteristics = connectionCharacteristics;
    }

    public String toString()
    {
        // The characteristics begin on a new line, and a null field prints as the word null.
        return "[SessionProgressEvent: sessionId=" + this.sessionId 
            + ", calleeConnectionCharacteristics:\n" + this.calleeConnectionCharacteristics + "]";
    }

}
