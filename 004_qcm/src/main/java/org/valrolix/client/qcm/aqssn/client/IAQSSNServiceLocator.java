/*
 * Axis service locator that hands out SOAP stubs for the single AQSSN port of the IAQSSNService
 * service. The endpoint address and port name live in mutable fields, and every getAQSSN or
 * getPort call builds a new AQSSNSoapBindingStub from their current values. An address set through
 * setEndpointAddress therefore only reaches stubs fetched after the call. The QName overload of
 * getPort picks a route from the port's local part and otherwise falls back to the lookup by
 * interface class.
 */
package org.valrolix.client.qcm.aqssn.client;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.Remote;
import java.util.HashSet;
import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;

import org.apache.axis.AxisFault;
import org.apache.axis.EngineConfiguration;
import org.apache.axis.client.Service;
import org.apache.axis.client.Stub;

public class IAQSSNServiceLocator extends Service implements
        org.valrolix.client.qcm.aqssn.client.IAQSSNService
{
    // Use to get a proxy class for AQSSN
    private String AQSSN_address = "http://localhost:8080/axis/services/AQSSN";
    
    // The WSDD service name defaults to the port name.
    private String AQSSNWSDDServiceName = "AQSSN";
    /**
     * Built lazily by getPorts and stays null until the first call.
     */
    private HashSet ports = null;
    
    public IAQSSNServiceLocator()
    {
    }
    
    public IAQSSNServiceLocator(final EngineConfiguration config)
    {
        super(config);
    }

    public IAQSSNServiceLocator(final String wsdlLoc, final QName sName) throws ServiceException
    {
        super(wsdlLoc, sName);
    }

    public String getAQSSNAddress()
    {
        return AQSSN_address;
    }

    public String getAQSSNWSDDServiceName()
    {
        return AQSSNWSDDServiceName;
    }

    public void setAQSSNWSDDServiceName(final String name)
    {
        AQSSNWSDDServiceName = name;
    }

    /**
     * A malformed address string is wrapped into a ServiceException instead of reaching the caller
     * as MalformedURLException.
     */
    public IAQSSN getAQSSN() throws ServiceException {
       URL endpoint;
        try {
            endpoint = new URL(AQSSN_address);
        }
        catch (MalformedURLException e) {
            throw new ServiceException(e);
        }
       return getAQSSN(endpoint);
    }

    /**
     * Returns null, not an exception, when building the stub raises an AxisFault, so callers must
     * check the result.
     */
    public IAQSSN getAQSSN(final URL portAddress) throws ServiceException {
        try {
            final AQSSNSoapBindingStub _stub = new AQSSNSoapBindingStub(portAddress, this);
            // The stub's port name comes from the WSDD service name, which is "AQSSN" unless
            // setAQSSNWSDDServiceName changed it.
            _stub.setPortName(getAQSSNWSDDServiceName());
            return _stub;
        }
        catch (AxisFault e) {
            return null;
        }
    }

    /**
     * Replaces the field only, so stubs created earlier keep the URL they were built with.
     */
    public void setAQSSNEndpointAddress(final String address) {
        this.AQSSN_address = address;
    }


    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public Remote getPort(final Class serviceEndpointInterface) throws ServiceException {
        try {
            // Matches IAQSSN itself or any subinterface of it; every exception inside the try, a
            // bad URL included, comes back wrapped in a ServiceException.
            if (org.valrolix.client.qcm.aqssn.client.IAQSSN.class
                .isAssignableFrom(serviceEndpointInterface))
            {
                final AQSSNSoapBindingStub _stub =
                    new AQSSNSoapBindingStub(new URL(this.AQSSN_address), this);
                _stub.setPortName(getAQSSNWSDDServiceName());
                return _stub;
            }
        }
        catch (final Throwable t) {
            throw new ServiceException(t);
        }
        // Reached only when the requested interface is not IAQSSN or a subtype of it.
        throw new ServiceException("There is no stub implementation for the interface:  " +
            ((serviceEndpointInterface == null)
                ? "null"
                : serviceEndpointInterface.getName()));
    }

    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public Remote getPort(final QName portName, final Class serviceEndpointInterface)
        throws ServiceException
    {
        // Without a port name the lookup goes by interface class alone.
        if (portName == null) {
            return getPort(serviceEndpointInterface);
        }
        final java.lang.String inputPortName = portName.getLocalPart();
        // Only the local part is compared, so a QName whose local part is "AQSSN" matches whatever
        // its namespace; that route keeps the configured port name rather than the given QName.
        if ("AQSSN".equals(inputPortName)) {
            return getAQSSN();
        }
        else  {
            // For any other name the stub is built by class and then renamed to the given QName.
            final Remote _stub = getPort(serviceEndpointInterface);
            ((Stub) _stub).setPortName(portName);
            return _stub;
        }
    }

    public QName getServiceName() {
        return new QName("urn:ws.client.valrolix.org", "IAQSSNService");
    }

    /**
     * The set holds exactly one QName and is reused on later calls.
     */
    public Iterator getPorts() {
        if (this.ports == null) {
            this.ports = new HashSet();
            this.ports.add(new QName("urn:ws.client.valrolix.org", "AQSSN"));
        }
        return this.ports.iterator();
    }

    /**
    * Set the endpoint address for the specified port name.
    */
    public void setEndpointAddress(final java.lang.String portName, final java.lang.String address)
        throws ServiceException
    {
        // The match is exact and case-sensitive; every other name is rejected.
        if ("AQSSN".equals(portName)) {
            setAQSSNEndpointAddress(address);
            }
        else  {
            // Unknown port name
            throw new ServiceException(" Cannot set Endpoint Address for Unknown Port" + portName);
        }
    }

    /**
    * Set the endpoint address for the specified port name.
    */
    public void setEndpointAddress(final QName portName, final String address)
        throws ServiceException
    {
        // The namespace of the QName is dropped, and only the local part picks the port.
        setEndpointAddress(portName.getLocalPart(), address);
    }
}
