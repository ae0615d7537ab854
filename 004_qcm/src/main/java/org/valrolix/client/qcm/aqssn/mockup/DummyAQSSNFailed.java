package org.valrolix.client.qcm.aqssn.mockup;

import java.util.List;

import org.valrolix.client.qcm.aqssn.AQSSNException;
import org.valrolix.client.qcm.aqssn.IAQSSN;
import org.valrolix.common.QoSAnswer;
import org.valrolix.common.QoSRequest;

public class DummyAQSSNFailed implements IAQSSN
{
    /* (non-Javadoc)
     * @see org.valrolix.client.qcm.aqssn.IAQSSN#performReservation(org.valrolix.common.QoSRequest, int)
     */
    public QoSAnswer performReservation(QoSRequest qosRequest, int sessionDuration) throws AQSSNException
    { 
        // A failed reservation is signalled only by this null, so callers have to test the answer
        // before using it.
        return(null);
    }

    /* (non-Javadoc)
     * @see org.valrolix.client.qcm.aqssn.IAQSSN#modifyReservation(java.lang.String, java.lang.String, java.lang.String, java.lang.String, int)
     */
    public void modifyReservation(String login, String password,
            String applicationType, String sessionId, int newSessionDuration)
            throws AQSSNException
    {
    }

    /* (non-Javadoc)
     * @see org.valrolix.client.qcm.aqssn.IAQSSN#stopReservation(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.util.List)
     */
    public void stopReservation(String login, String password,
            String applicationType, String reservationId, List flowIdList)
            throws AQSSNException 
    {
    }

    /* (non-Javadoc)
     * @see org.valrolix.client.qcm.aqssn.IAQSSN#stopReservation(java.lang.String, java.lang.String, java.lang.String, java.lang.String)
     */
    public void stopReservation(String login, String password,
            String applicationType, String reservationId)
            throws AQSSNException {
    }
}
