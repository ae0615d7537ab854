/*
 * Makes SOAP calls to the AQSSN service. Each operation builds a fresh Axis Call in createCall,
 * which copies the endpoint, credentials, timeout and port name cached in Stub and registers this
 * port's type mappings. The operation then declares its parameters in the same order as its
 * argument array, sets the return type and goes through invoke. invoke rethrows a fault carrying
 * the service's fault code as an AQSSNException, and rethrows any other fault unchanged. Calls
 * share no state except the cached Stub fields.
 */
package org.valrolix.client.qcm.aqssn.client;

import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;

import org.apache.axis.AxisFault;
import org.apache.axis.Constants;
import org.apache.axis.client.Call;
import org.apache.axis.client.Stub;
import org.apache.axis.encoding.ser.ArrayDeserializerFactory;
import org.apache.axis.encoding.ser.ArraySerializerFactory;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;

/**
 * SOAP client of the AQSSN port: rpc/encoded calls in the namespace urn:ws.client.valrolix.org.
 * A fault with the AQSSNException fault code becomes an AQSSNException; any other fault is a
 * transport failure (RemoteException).
 */
public class AQSSNSoapBindingStub extends Stub implements IAQSSN {

    /**
     * Namespace of both the operation names and the XML type names.
     */
    private static final String NS = "urn:ws.client.valrolix.org";
    private static final QName XSD_INT = Constants.XSD_INT;
    private static final QName XSD_STRING = Constants.XSD_STRING;
    /**
     * QNames of the reservation parameter and return types, which createCall also registers
     * through TYPES and TYPE_NAMES.
     */
    private static final QName QOS_REQUEST = new QName(NS, "QoSRequest");
    private static final QName QOS_ANSWER = new QName(NS, "QoSAnswer");

    /**
     * The types of the port: beans, then arrays.
     */
    private static final Class[] TYPES = {QosCharacteristics.class, DataStream.class, QoSRequest.class,
        QoSAnswer.class, QosCharacteristics[].class, DataStream[].class, String[].class};
    /**
     * Parallel to TYPES: createCall pairs the two arrays by index, so TYPES[i] maps to
     * TYPE_NAMES[i], and both arrays must keep the same length and order.
     */
    private static final String[] TYPE_NAMES = {"QosCharacteristics", "DataStream", "QoSRequest", "QoSAnswer",
        "ArrayOfQosCharacteristics", "ArrayOfDataStream", "ArrayOf_xsd_string"};

    /**
     * With a null service, the stub creates its own Axis Service.
     */
    public AQSSNSoapBindingStub(URL endpointURL, javax.xml.rpc.Service service) throws AxisFault {
        if (service == null) {
            super.service = new org.apache.axis.client.Service();
        } else {
            super.service = service;
        }
        ((org.apache.axis.client.Service) super.service).setTypeMappingVersion("1.2");
        // Each Call built by createCall later reads this endpoint.
        super.cachedEndpoint = endpointURL;
    }

    /**
     * A call to the operation, with the stub's endpoint, credentials, timeout and type mappings.
     */
    private Call createCall(String operation) throws RemoteException {
        Call call;
        try {
            // A ServiceException is wrapped in an AxisFault, which is a RemoteException, so
            // callers only see RemoteException.
            call = super._createCall();
        } catch (javax.xml.rpc.ServiceException e) {
            throw new AxisFault("Failure trying to get the Call object", e);
        }
        // Each cached setting is copied only when it has been set, so an unset value leaves the
        // Call's own default.
        if (super.cachedEndpoint != null) {
            call.setTargetEndpointAddress(super.cachedEndpoint);
        }
        if (super.cachedUsername != null) {
            call.setUsername(super.cachedUsername);
        }
        if (super.cachedPassword != null) {
            call.setPassword(super.cachedPassword);
        }
        if (super.cachedTimeout != null) {
            call.setTimeout(super.cachedTimeout);
        }
        if (super.cachedPortName != null) {
            call.setPortName(super.cachedPortName);
        }
        // Array classes get the array serializer and deserializer factories, and beans get the
        // bean factories; for example, DataStream[] at index 5 maps to ArrayOfDataStream with
        // ArraySerializerFactory.
        for (int i = 0; i < TYPES.length; i++) {
            boolean array = TYPES[i].isArray();
            call.registerTypeMapping(TYPES[i], new QName(NS, TYPE_NAMES[i]),
                array ? ArraySerializerFactory.class : BeanSerializerFactory.class,
                array ? ArrayDeserializerFactory.class : BeanDeserializerFactory.class, false);
        }
        // SOAP 1.1 encoding, as the rpc/encoded port requires.
        call.setEncodingStyle(Constants.URI_SOAP11_ENC);
        // A SOAPAction header is sent with an empty URI.
        call.setUseSOAPAction(true);
        call.setSOAPActionURI("");
        call.setOperationName(new QName(NS, operation));
        return call;
    }

    /**
     * Invokes the call, turning a fault of the service into an AQSSNException.
     */
    private Object invoke(Call call, Object[] arguments) throws RemoteException {
        try {
            // Axis sends the arguments in the order the parameters were added, so each argument
            // array must follow that order.
            return call.invoke(arguments);
        } catch (AxisFault fault) {
            // Only the fault code is compared; the new exception carries the fault string and
            // nothing else from the original fault.
            if (AQSSNException.FAULT_CODE.equals(fault.getFaultCode())) {
                throw new AQSSNException(fault.getFaultString());
            }
            // Faults with any other code, transport failures included, reach the caller unchanged.
            throw fault;
        }
    }

    public QoSAnswer performReservation(QoSRequest qosRequest, int sessionDuration) throws RemoteException {
        Call call = createCall("performReservation");
        call.addParameter("qosRequest", QOS_REQUEST, QoSRequest.class, ParameterMode.IN);
        call.addParameter("sessionDuration", XSD_INT, int.class, ParameterMode.IN);
        call.setReturnType(QOS_ANSWER, QoSAnswer.class);
        // The int is boxed so that it fits the Object[] argument array.
        return (QoSAnswer) invoke(call, new Object[] {qosRequest, new Integer(sessionDuration)});
    }

    public void modifyReservation(String login, String password, String applicationType, String sessionId,
            int newSessionDuration) throws RemoteException {
        Call call = createCall("modifyReservation");
        // The four session parameters come first, matching the first four entries of the argument
        // array below.
        addSessionParameters(call);
        call.addParameter("newSessionDuration", XSD_INT, int.class, ParameterMode.IN);
        call.setReturnType(org.apache.axis.encoding.XMLType.AXIS_VOID);
        // The service returns nothing; only a fault can report failure.
        invoke(call, new Object[] {login, password, applicationType, sessionId, new Integer(newSessionDuration)});
    }

    public void stopReservationWithList(String login, String password, String applicationType, String sessionId,
            String[] flowIdList) throws RemoteException {
        Call call = createCall("stopReservationWithList");
        addSessionParameters(call);
        // Uses the ArrayOf_xsd_string mapping that createCall registers for String[].
        call.addParameter("flowIdList", new QName(NS, "ArrayOf_xsd_string"), String[].class, ParameterMode.IN);
        call.setReturnType(org.apache.axis.encoding.XMLType.AXIS_VOID);
        invoke(call, new Object[] {login, password, applicationType, sessionId, flowIdList});
    }

    public void stopReservation(String login, String password, String applicationType, String sessionId)
            throws RemoteException {
        Call call = createCall("stopReservation");
        addSessionParameters(call);
        call.setReturnType(org.apache.axis.encoding.XMLType.AXIS_VOID);
        invoke(call, new Object[] {login, password, applicationType, sessionId});
    }

    /**
     * Declares login, password, applicationType and sessionId, in that order, which every session
     * operation's argument array follows.
     */
    private static void addSessionParameters(Call call) {
        call.addParameter("login", XSD_STRING, String.class, ParameterMode.IN);
        call.addParameter("password", XSD_STRING, String.class, ParameterMode.IN);
        call.addParameter("applicationType", XSD_STRING, String.class, ParameterMode.IN);
        call.addParameter("sessionId", XSD_STRING, String.class, ParameterMode.IN);
    }
}
