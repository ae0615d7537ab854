package org.valrolix.client.qcm.aqssn.mockup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.valrolix.client.qcm.aqssn.AQSSNException;
import org.valrolix.client.qcm.aqssn.IAQSSN;
import org.valrolix.common.DataStream;
import org.valrolix.common.QoSAnswer;
import org.valrolix.common.QoSRequest;
import org.valrolix.common.QosCharacteristics;

public class DummyAQSSNFilter implements IAQSSN
{
    /**
     * Inclusive upper limit on peak bit rate: a characteristic at 1024 is kept and one at 1025 is
     * dropped.
     */
    private static final int FILTER_LEVEL = 1024;
    
    //-----------------------------------------------------------------
    /* (non-Javadoc)
     * @see org.valrolix.client.qcm.aqssn.IAQSSN#performReservation(org.valrolix.common.QoSRequest, int)
     */
    public QoSAnswer performReservation(QoSRequest qosRequest, int sessionDuration) throws AQSSNException
    { 
        // The session ID is hard-coded, so repeated reservations all share "12345";
        // sessionDuration is ignored.
        return(this.fillQoSAnswer("12345", qosRequest));
    }

    //-----------------------------------------------------------------
    /* (non-Javadoc)
     * @see org.valrolix.client.qcm.aqssn.IAQSSN#modifyReservation(java.lang.String, java.lang.String, java.lang.String, java.lang.String, int)
     */
    public void modifyReservation(String login, String password,
            String applicationType, String sessionId, int newSessionDuration)
            throws AQSSNException
    {
    }

    //-----------------------------------------------------------------
    /* (non-Javadoc)
     * @see org.valrolix.client.qcm.aqssn.IAQSSN#stopReservation(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.util.List)
     */
    public void stopReservation(String login, String password,
            String applicationType, String reservationId, List flowIdList)
            throws AQSSNException 
    {
    }

    //-----------------------------------------------------------------
    /* (non-Javadoc)
     * @see org.valrolix.client.qcm.aqssn.IAQSSN#stopReservation(java.lang.String, java.lang.String, java.lang.String, java.lang.String)
     */
    public void stopReservation(String login, String password,
            String applicationType, String reservationId)
            throws AQSSNException {
    }
    
    //-----------------------------------------------------------------
    private List getDataStreamListAnswer(List dataStreamListRequest)
    {
        // One answer entry per request stream, in request order; an empty request list gives an
        // empty answer.
        List dataStreamListAnswer = new ArrayList();
        Iterator dataStreamRequestIter = dataStreamListRequest.iterator();
        while(dataStreamRequestIter.hasNext())
        {
            DataStream dataStreamRequest = (DataStream)dataStreamRequestIter.next();
            // Same object as the request entry, so setting its characteristics below overwrites
            // the request's list too.
            DataStream dataStreamAnswer = dataStreamRequest;
            // Receives new copies of the accepted characteristics, not the request's own objects.
            List qosCharact = new LinkedList();
            Iterator iter = (dataStreamRequest.getQosCharacteritics()).iterator();
            while(iter.hasNext())
            {
                QosCharacteristics qosChar = (QosCharacteristics)iter.next();
                // Example with peak rates 512, 2048 and 1024: the first and last are kept and 2048
                // is dropped.
                if(qosChar.getPeakBitRate() <= FILTER_LEVEL)
                {
                    // All five fields are copied by hand, so a field added to QosCharacteristics
                    // later would not carry over.
                    QosCharacteristics q = new QosCharacteristics();
                    q.setMaxDelay(qosChar.getMaxDelay());
                    q.setMaxJitter(qosChar.getMaxJitter());
                    q.setMaxLoss(qosChar.getMaxLoss());
                    q.setPeakBitRate(qosChar.getPeakBitRate());
                    q.setPacketSize(qosChar.getPacketSize());
                    qosCharact.add(q);
                }
            }
            // The list can be empty when every characteristic exceeds the limit; the stream still
            // stays in the answer.
            dataStreamAnswer.setQosCharacteritics(qosCharact);
            // set the send and receive flow IDs
            dataStreamAnswer.setSendFlowId(dataStreamRequest.getSendFlowId());
            dataStreamAnswer.setRecvFlowId(dataStreamRequest.getRecvFlowId());
            // add the data stream to the list
            dataStreamListAnswer.add(dataStreamAnswer);
        }
        return(dataStreamListAnswer);
    }
    
    //-----------------------------------------------------------------
    private QoSAnswer fillQoSAnswer(String reservationId, QoSRequest qosRequest)
    {
        // The null check is kept, but the only caller passes "12345", so the fallback branch
        // yields the same ID.
        QoSAnswer qosAnswer = new QoSAnswer();
        // set the session ID
        if(reservationId != null)
            qosAnswer.setSessionId(reservationId);
        else
            qosAnswer.setSessionId("12345");
        // set the source and destination addresses
        qosAnswer.setSourceIP(qosRequest.getSourceIP());
        // Source and destination are copied unchanged, and a null request or data stream list
        // throws NullPointerException here or below.
        qosAnswer.setDestinationIP(qosRequest.getDestinationIP());
        // add a list of data streams to the answer
        qosAnswer.setDataStreamList(this.getDataStreamListAnswer(qosRequest.getDataStreamList()));
        // Contains the same DataStream objects the request holds, now carrying the filtered
        // characteristics.
        return(qosAnswer);
    }
}
