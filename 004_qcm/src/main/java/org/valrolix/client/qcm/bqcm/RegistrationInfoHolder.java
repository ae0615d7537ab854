package org.valrolix.client.qcm.bqcm;

/*
 * RegistrationInfoHolder
 * Hold the registration information
 * - registration id
 * - registration time
 * - registration duration
 */
public class RegistrationInfoHolder {
    // ValroLix registration
    private String valrolixLogin;
    /**
     * ValroLix and SIP credentials are kept apart; setting one pair never changes the other.
     */
    private String valrolixPasswd;
    // SIP registation
    private String sipLogin;
    private String sipPasswd;
    // valrolix regid 
    private String registrationId; 
    /**
     * Stored as given, with no range check; 0 until set.
     */
    private int registrationDuration;
    /**
     * A long, so it can hold a millisecond timestamp; nothing here fills it in automatically.
     */
    private long registrationTime;
    /**
     * @return Returns the regstrationDuration.
     */
    public int getRegistrationDuration() {
        return registrationDuration;
    }
    /**
     * @param regstrationDuration The regstrationDuration to set.
     */
    public void setRegistrationDuration(int regstrationDuration) {
        this.registrationDuration = regstrationDuration;
    }
    /**
     * @return Returns the regstrationTime.
     */
    public long getRegistrationTime() {
        return registrationTime;
    }
    /**
     * @param regstrationTime The regstrationTime to set.
     */
    public void setRegistrationTime(long regstrationTime) {
        this.registrationTime = regstrationTime;
    }
    /**
     * @return Returns the passwd.
     */
    public String getValrolixPasswd() {
        return valrolixPasswd;
    }
    /**
     * @param passwd The passwd to set.
     */
    public void setValrolixPasswd(String passwd) {
        this.valrolixPasswd = passwd;
    }
    /**
     * @return Returns the registrationId.
     */
    public String getRegistrationId() {
        return registrationId;
    }
    /**
     * @param registrationId The registrationId to set.
     */
    public void setRegistrationId(String registrationId) {
        this.registrationId = registrationId;
    }
    /**
     * @return Returns the userId.
     */
    public String getValrolixLogin() {
        return valrolixLogin;
    }
    /**
     * @param userId The userId to set.
     */
    public void setValrolixLogin(String userId) {
        // The login is what toString labels userId.
        this.valrolixLogin = userId;
    }
    /**
     * Covers the ValroLix login and password, the registration id, duration and time; the SIP login
     * and password are left out.
     */
    public String toString(){
        return "[RegistrationInfoHolder: userId" + valrolixLogin + ", passwd=" + valrolixPasswd
            + ", registrationId=" + registrationId + ", registrationDuration="
            + registrationDuration + ", registrationTime=" + registrationTime + "]";
    }
    public String getSipLogin() {
        return sipLogin;
    }
    public void setSipLogin(String sipLogin) {
        this.sipLogin = sipLogin;
    }
    public String getSipPasswd() {
        return sipPasswd;
    }
    public void setSipPasswd(String sipPasswd) {
        this.sipPasswd = sipPasswd;
    }
}
