/*
 * Result of a session-progress event: a boolean response flag plus the caller's updated connection
 * characteristics. The accessors use the plain name getConnectionCharacteristics, not the field's
 * longer name.
 */
package org.valrolix.client.common;

import org.valrolix.common.ConnectionCharacteristics;

public class SessionProgressResult extends EventResult
{

    private boolean responseFlag;

    /**
     * Holds a reference to the caller's object without copying it; a caller that wants an
     * independent value can pass a ConnectionCharacteristics clone.
     */
    private ConnectionCharacteristics callerUpdatedConnectionCharacteristics;

    public ConnectionCharacteristics getConnectionCharacteristics()
    {
        return callerUpdatedConnectionCharacteristics;
    }

    public void setConnectionCharacteristics(
        ConnectionCharacteristics connectionCharacteristics)
    {
        this.callerUpdatedConnectionCharacteristics = connectionCharacteristics;
    }

    public boolean isResponseFlag()
    {
        return responseFlag;
    }

    public void setResponseFlag(boolean responseFlag)
    {
        this.responseFlag = responseFlag;
    }

    public String toString()
    {
        // The characteristics start on a new line after the flag; an unset field prints as null.
        return "[SessionProgressResult: responseFlag=" + this.responseFlag 
            + ", callerUpdatedConnectionCharacteristics:\n" + this.callerUpdatedConnectionCharacteristics + "]";
    }

}
