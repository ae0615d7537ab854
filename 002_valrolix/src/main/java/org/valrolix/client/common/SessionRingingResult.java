package org.valrolix.client.common;

import org.valrolix.common.ConnectionCharacteristics;

/**
 * Result of a ringing event: a boolean response flag, a source IP string and connection
 * characteristics. All of these are held as plain mutable fields.
 */
public class SessionRingingResult extends EventResult
{

    private boolean responseFlag;

    private String sourceIP;

    private ConnectionCharacteristics connectionCharacteristics;

    public ConnectionCharacteristics getConnectionCharacteristics()
    {
        return connectionCharacteristics;
    }

    public void setConnectionCharacteristics(
        ConnectionCharacteristics connectionCharacteristics)
    {
        this.connectionCharacteristics = connectionCharacteristics;
    }

    /**
     * The accessors are spelled isReponseFlag/setReponseFlag, which differs from
     * SessionProgressResult.isResponseFlag, and callers must use this spelling. Both read and
     * write responseFlag.
     */
    public boolean isReponseFlag()
    {
        return responseFlag;
    }

    public void setReponseFlag(boolean reponseFlag)
    {
        this.responseFlag = reponseFlag;
    }

    public String getSourceIP()
    {
        return sourceIP;
    }

    public void setSourceIP(String sourceIP)
    {
        this.sourceIP = sourceIP;
    }

    public String toString()
    {
        // sourceIP comes first here, and the characteristics follow on a new line.
        return "[SessionRingingResult: sourceIP=" + this.sourceIP
            + ", responseFlag=" + this.responseFlag
            + ", connectionCharacteristics:\n" + this.connectionCharacteristics
            + "]";
    }

}
