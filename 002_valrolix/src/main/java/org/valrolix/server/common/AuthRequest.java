package org.valrolix.server.common;

/**
 * Holds the fields of one authentication request. Every field starts null, and no setter here
 * checks its value.
 */
public class AuthRequest {

    /**
     * The three request-type values. setRequestType accepts any string, including null, so
     * comparing against these is left to callers.
     */
    public static final String SESSION_SETUP = "SESSION_SETUP";
    public static final String SESSION_UPDATE = "SESSION_UPDATE";
    public static final String SESSION_RELEASE = "SESSION_RELEASE";

    // User Id
    private String user;

    // Challenge
    private String challenge;

    // Key identifier
    private String key;

    // Hash result
    private String hashmsg;

    // Type of the request: setup, release, update
    private String requestType;

    // Algorithm used to calculate the hash
    private String algorithm;

    // Application type
    private String applicationType;

    /**
     * Access method for the algorithm property.
     * 
     * @return the current value of the algorithm property
     */
    public String getAlgorithm() {
        // Returns the algorithm name as stored. This class neither computes nor checks a hash with
        // it.
        return algorithm;
    }

    /**
     * Sets the value of the algorithm property.
     * 
     * @param aAlgorithm
     *            the new value of the algorithm property
     */
    public void setAlgorithm(String aAlgorithm) {
        algorithm = aAlgorithm;
    }

    /**
     * Access method for the applicationType property.
     * 
     * @return the current value of the applicationType property
     */
    public String getApplicationType() {
        return applicationType;
    }

    /**
     * Sets the value of the applicationType property.
     * 
     * @param aApplicationType
     *            the new value of the applicationType property
     */
    public void setApplicationType(String aApplicationType) {
        applicationType = aApplicationType;
    }

    /**
     * Access method for the challenge property.
     * 
     * @return the current value of the challenge property
     */
    public String getChallenge() {
        return challenge;
    }

    /**
     * Sets the value of the challenge property.
     * 
     * @param aChallenge
     *            the new value of the challenge property
     */
    public void setChallenge(String aChallenge) {
        challenge = aChallenge;
    }

    /**
     * Access method for the hashmsg property.
     * 
     * @return the current value of the hashmsg property
     */
    public String getHashmsg() {
        // Returns the hash exactly as set. This class never compares it against the challenge or
        // key.
        return hashmsg;
    }

    /**
     * Sets the value of the hashmsg property.
     * 
     * @param aHashmsg
     *            the new value of the hashmsg property
     */
    public void setHashmsg(String aHashmsg) {
        hashmsg = aHashmsg;
    }

    /**
     * Access method for the key property.
     * 
     * @return the current value of the key property
     */
    public String getKey() {
        return key;
    }

    /**
     * Sets the value of the key property.
     * 
     * @param aKey
     *            the new value of the key property
     */
    public void setKey(String aKey) {
        key = aKey;
    }

    /**
     * Access method for the requestType property.
     * 
     * @return the current value of the requestType property
     */
    public String getRequestType() {
        return requestType;
    }

    /**
     * Sets the value of the requestType property.
     * 
     * @param aRequestType
     *            the new value of the requestType property
     */
    public void setRequestType(String aRequestType) {
        // No check is made against SESSION_SETUP, SESSION_UPDATE or SESSION_RELEASE.
        requestType = aRequestType;
    }

    /**
     * Access method for the user property.
     * 
     * @return the current value of the user property
     */
    public String getUser() {
        return user;
    }

    /**
     * Sets the value of the user property.
     * 
     * @param aUser
     *            the new value of the user property
     */
    public void setUser(String aUser) {
        user = aUser;
    }

    /**
     * Prints every field in declaration order, with unset ones shown as "null".
     */
    public String toString() {
        return "[AuthRequest: user="+user+", challenge="+challenge+", key="+key+", hashmsg="+hashmsg+", requestType="+requestType+", algorithm="+algorithm+", applicationType="+applicationType+"]";
    }
}
