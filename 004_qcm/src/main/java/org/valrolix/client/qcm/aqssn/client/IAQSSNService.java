/*
 * Service locator contract for the AQSSN port. RemoteAQSSN uses the URL overload to point the stub
 * at the configured location.
 */
package org.valrolix.client.qcm.aqssn.client;

public interface IAQSSNService extends javax.xml.rpc.Service {
    public java.lang.String getAQSSNAddress();

    public org.valrolix.client.qcm.aqssn.client.IAQSSN getAQSSN() throws javax.xml.rpc.ServiceException;

    public org.valrolix.client.qcm.aqssn.client.IAQSSN getAQSSN(java.net.URL portAddress) throws javax.xml.rpc.ServiceException;
}
