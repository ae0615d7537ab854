/*
 * Carries the outcome of a registration: a duration, a boolean flag, an identifier and a text
 * message. The constructor fills in the first three, and setMessage adds the message later.
 */
package org.valrolix.client.common;

public class RegistrationResult
{

    private int registrationDuration;

    private boolean registrationFlag;

    /**
     * The constructor does not set this, so it defaults to the empty string rather than null.
     * Until setMessage is called, toString prints "message=" with nothing after it.
     */
    private String message = "";

    private String registrationId;

    /**
     * Sets every field except message, which keeps its empty-string default.
     */
    public RegistrationResult(int registrationDuration,
        boolean registrationFlag, String registrationId)
    {
        this.registrationDuration = registrationDuration;
        this.registrationFlag = registrationFlag;
        this.registrationId = registrationId;
    }

    public String getMessage()
    {
        return message;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    public int getRegistrationDuration()
    {
        return registrationDuration;
    }

    public void setRegistrationDuration(int registrationDuration)
    {
        this.registrationDuration = registrationDuration;
    }

    public boolean getRegistrationFlag()
    {
        return registrationFlag;
    }

    public void setRegistrationFlag(boolean registrationFlag)
    {
        this.registrationFlag = registrationFlag;
    }

    public String getRegistrationId()
    {
        return registrationId;
    }

    public void setRegistrationId(String registrationId)
    {
        this.registrationId = registrationId;
    }

    /**
     * Prints the flag first and the duration last, which is not the order of the constructor
     * parameters.
     */
    public String toString()
    {
        return "[RegistrationResult: registrationFlag="
            + this.registrationFlag + ", message=" + this.message
            + ", registrationId=" + this.registrationId
            + ", registrationDuration=" + this.registrationDuration + "]";
    }

}
