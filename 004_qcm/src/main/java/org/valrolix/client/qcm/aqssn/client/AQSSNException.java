package org.valrolix.client.qcm.aqssn.client;

import org.apache.axis.AxisFault;

/**
 * A fault reported by the AQSSN service (a refused or unknown reservation, a bad user). Its fault
 * reason is the server's message; transport failures reach the caller as plain RemoteException.
 */
public class AQSSNException extends AxisFault {

    /**
     * The fault code under which the service reports its faults.
     */
    public static final javax.xml.namespace.QName FAULT_CODE =
        new javax.xml.namespace.QName("urn:ws.client.valrolix.org", "AQSSNException");

    public AQSSNException(String reason) {
        super(FAULT_CODE, reason, null, null);
    }
}
