package org.valrolix.server.common;

import java.util.Iterator;
import java.util.List;

import org.valrolix.common.QoSAnswer;

/**
 * Groups one session's authorization request, QoS answer and flow ids. The getters return the
 * stored references.
 */
public class AccData {

    private AuthRequest authRequest;

    private QoSAnswer qosAnswer;

    private String sessionId;

    /**
     * This is a raw list, but toString casts each element to String. Non-String ids make toString
     * throw ClassCastException.
     */
    private List flowIdList;

    /**
     * @return Returns the authRequest.
     */
    public AuthRequest getAuthRequest() {
        return authRequest;
    }

    /**
     * @param authRequest
     *            The authRequest to set.
     */
    public void setAuthRequest(AuthRequest authRequest) {
        this.authRequest = authRequest;
    }

    /**
     * @return Returns the flowIdList.
     */
    public List getFlowIdList() {
        return flowIdList;
    }

    /**
     * @param flowIdList
     *            The flowIdList to set.
     */
    public void setFlowIdList(List flowIdList) {
        this.flowIdList = flowIdList;
    }

    /**
     * @return Returns the qosAnswer.
     */
    public QoSAnswer getQosAnswer() {
        return qosAnswer;
    }

    /**
     * @param qosAnswer
     *            The qosAnswer to set.
     */
    public void setQosAnswer(QoSAnswer qosAnswer) {
        this.qosAnswer = qosAnswer;
    }

    /**
     * @return Returns the sessionId.
     */
    public String getSessionId() {
        return sessionId;
    }

    /**
     * @param sessionId
     *            The sessionId to set.
     */
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String toString() {
        String accData = "[AccData:" + "\n authRequest: " + authRequest + "\n qosAnswer:" + qosAnswer
                + "\n sessionId=" + sessionId + ", flowIdList=";
        // Each id prints as "[id] ", so ids f1 and f2 give "[f1] [f2] ]". A null list prints "
        // null".
        if (flowIdList != null) {
            Iterator flowIdListIt = flowIdList.iterator();
            while (flowIdListIt.hasNext()) {
                String flowId = (String) flowIdListIt.next();
                accData += "[" + flowId + "] ";
            }
        } else {
            accData += " null";
        }
        accData += "]";
        return accData;
    }
}
