package org.valrolix.client.qcm.bqcm;

import java.util.List;

import org.valrolix.client.common.EventResult;
import org.valrolix.client.common.RegistrationResult;
import org.valrolix.client.common.SessionEvent;

/*
 * QCMListener
 * Interface implemented by classes which want to receive notification events from BQCM
 */
public interface QCMListener {
    /**
     * Notify the listener of the registration result
     * @param res registration result
     */
    public void notifyRegistrationResult(RegistrationResult res);
    
    /**
     * Notify the listener of the deregistration result
     * @param res deregistration result
     */
    public void notifyDeregistrationResult(boolean res);

    /**
     * Notify the listener of an event
     * e.g. new session request, session event...
     * @param evt
     * @return event result
     */
    public EventResult notifySessionEvent(SessionEvent evt);
    
    /**
     * Get the media descriptions supported by the applicative type of the user
     * @return a list of MediaDescription
     */
    public List getAppMediaDescriptionList();
}
