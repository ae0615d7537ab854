/*
 * Session event describing an incoming ring: the caller's login, whether to alert the user, and
 * the connection characteristics offered. All three are plain mutable fields.
 */
package org.valrolix.client.common;

import org.valrolix.common.ConnectionCharacteristics;

public class SessionRingingEvent extends SessionEvent
{

    private String callerLogin;

    /**
     * False until setAlertUser is called, because a boolean field defaults to false.
     */
    private boolean alertUser;

    private ConnectionCharacteristics connectionCharacteristics;

    public String getCallerLogin()
    {
        return callerLogin;
    }

    public void setCallerLogin(String callerLogin)
    {
        this.callerLogin = callerLogin;
    }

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
     * A plain getter for the alertUser field despite having no get or is prefix; setAlertUser
     * writes the same field.
     */
    public boolean alertUser()
    {
        return alertUser;
    }

    public void setAlertUser(boolean alert)
    {
        this.alertUser = alert;
    }

    public String toString()
    {
        // Prints the characteristics last, on their own line.
        return "[SessionRingingEvent: callerLogin=" + this.callerLogin
            + ", alertUser=" + this.alertUser
            + ", connectionCharacteristics:\n"
            + this.connectionCharacteristics + "]";
    }

}
