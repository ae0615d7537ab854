/*
 * Remote interface of the AQSSN SOAP port that RemoteAQSSN calls. Every operation can fail with a
 * transport RemoteException or with a server fault carried as this package's AQSSNException.
 */
package org.valrolix.client.qcm.aqssn.client;

public interface IAQSSN extends java.rmi.Remote {
    /**
     * Request and answer are the Axis beans; BeanConverter produces and reads them.
     */
    public org.valrolix.client.qcm.aqssn.client.QoSAnswer performReservation(org.valrolix.client.qcm.aqssn.client.QoSRequest qosRequest, int sessionDuration) throws java.rmi.RemoteException, org.valrolix.client.qcm.aqssn.client.AQSSNException;
    public void modifyReservation(java.lang.String login, java.lang.String password, java.lang.String applicationType, java.lang.String sessionId, int newSessionDuration) throws java.rmi.RemoteException, org.valrolix.client.qcm.aqssn.client.AQSSNException;
    /**
     * This is the operation RemoteAQSSN uses when a flow list is given; flowIdList names the flows
     * to stop within the session.
     */
    public void stopReservationWithList(java.lang.String login, java.lang.String password, java.lang.String applicationType, java.lang.String sessionId, java.lang.String[] flowIdList) throws java.rmi.RemoteException, org.valrolix.client.qcm.aqssn.client.AQSSNException;
    public void stopReservation(java.lang.String login, java.lang.String password, java.lang.String applicationType, java.lang.String sessionId) throws java.rmi.RemoteException, org.valrolix.client.qcm.aqssn.client.AQSSNException;
}
