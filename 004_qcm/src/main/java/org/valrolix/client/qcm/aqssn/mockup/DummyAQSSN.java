package org.valrolix.client.qcm.aqssn.mockup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import org.valrolix.client.qcm.aqssn.AQSSNException;
import org.valrolix.client.qcm.aqssn.IAQSSN;
import org.valrolix.common.DataStream;
import org.valrolix.common.QoSAnswer;
import org.valrolix.common.QoSRequest;

public class DummyAQSSN implements IAQSSN
{
    /**
     * One logger shared by all instances; every call logs at FINEST, so nothing shows unless that
     * level is enabled.
     */
    private static Logger logger = Logger.getLogger(DummyAQSSN.class.getName());
    
    //-----------------------------------------------------------------
    /* (non-Javadoc)
     * @see org.valrolix.client.qcm.aqssn.IAQSSN#performReservation(org.valrolix.common.QoSRequest, int)
     */
    public QoSAnswer performReservation(QoSRequest qosRequest, int sessionDuration) throws AQSSNException
    { 
        logger.finest("performReservation: qosRequest="+qosRequest+", sessionDuration="+sessionDuration);
        // Passing null as the reservation ID makes fillQoSAnswer fall back to its fixed session
        // ID; sessionDuration only appears in the log.
        return(this.fillQoSAnswer(null, qosRequest));
    }

    //-----------------------------------------------------------------
    /* (non-Javadoc)
     * @see org.valrolix.client.qcm.aqssn.IAQSSN#modifyReservation(java.lang.String, java.lang.String, java.lang.String, java.lang.String, int)
     */
    public void modifyReservation(String login, String password,
            String applicationType, String sessionId, int newSessionDuration)
            throws AQSSNException
    {
        // The password is written as asterisks so it never reaches the log.
        logger.finest("modifyReservation: login="+login+", password=****, applicationType="+applicationType+", sessionId= "+sessionId+", newSessionDuration="+newSessionDuration);
    }

    //-----------------------------------------------------------------
    /* (non-Javadoc)
     * @see org.valrolix.client.qcm.aqssn.IAQSSN#stopReservation(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.util.List)
     */
    public void stopReservation(String login, String password,
            String applicationType, String reservationId, List flowIdList)
            throws AQSSNException 
    {
        logger.finest("stopReservation: login="+login+", password=****, applicationType="+applicationType+", sessionId="+reservationId+", flowIdList="+flowIdList);
    }

    //-----------------------------------------------------------------
    /* (non-Javadoc)
     * @see org.valrolix.client.qcm.aqssn.IAQSSN#stopReservation(java.lang.String, java.lang.String, java.lang.String, java.lang.String)
     */
    public void stopReservation(String login, String password,
            String applicationType, String reservationId)
            throws AQSSNException {
        logger.finest("stopReservation: login="+login+", password=****, applicationType="+applicationType+", sessionId="+reservationId);
    }
    
    //-----------------------------------------------------------------
    private List getDataStreamListAnswer(List dataStreamListRequest)
    {
        // The result has one entry per request stream, in the same order; an empty request list
        // gives an empty answer list.
        List dataStreamListAnswer = new ArrayList();
        Iterator dataStreamRequestIter = dataStreamListRequest.iterator();
        while(dataStreamRequestIter.hasNext())
        {
            DataStream dataStreamRequest = (DataStream)dataStreamRequestIter.next();
            // This is the same object as the request entry, not a copy, so every setter below also
            // changes the caller's request.
            DataStream dataStreamAnswer = dataStreamRequest;
            // subList(0,1) keeps only the first characteristic, so three requested characteristics
            // become one; it throws IndexOutOfBoundsException when a stream has none, and the
            // result is a view backed by the original list.
            List qosCharact = dataStreamRequest.getQosCharacteritics().subList(0,1);
            dataStreamAnswer.setQosCharacteritics(qosCharact);
            // set the send and receive flow IDs
            dataStreamAnswer.setSendFlowId(dataStreamRequest.getSendFlowId());
            dataStreamAnswer.setRecvFlowId(dataStreamRequest.getRecvFlowId());
            // Only null IDs are replaced, the send side and the receive side each with their own
            // fixed placeholder; IDs already present are kept.
            if(dataStreamAnswer.getSendFlowId() == null)
                dataStreamAnswer.setSendFlowId("00:00:00:00:00:00|1");
            if(dataStreamAnswer.getRecvFlowId() == null)
                dataStreamAnswer.setRecvFlowId("00:00:00:00:00:00|2");
            // add the data stream to the list
            dataStreamListAnswer.add(dataStreamAnswer);
        }
        return(dataStreamListAnswer);
    }
    
    //-----------------------------------------------------------------
    private QoSAnswer fillQoSAnswer(String reservationId, QoSRequest qosRequest)
    {
        // The answer gets a session ID, source and destination copied from the request, and the
        // trimmed stream list.
        QoSAnswer qosAnswer = new QoSAnswer();
        // set the session ID
        if(reservationId != null)
            qosAnswer.setSessionId(reservationId);
        else
            qosAnswer.setSessionId("00:00:00:00:00:00|1");
        // set the source and destination addresses
        qosAnswer.setSourceIP(qosRequest.getSourceIP());
        // The request must not be null and must carry a non-null data stream list, or the calls
        // below throw NullPointerException.
        qosAnswer.setDestinationIP(qosRequest.getDestinationIP());
        // add a list of data streams to the answer
        qosAnswer.setDataStreamList(this.getDataStreamListAnswer(qosRequest.getDataStreamList()));
        return(qosAnswer);
    }
}
