/*
 * Axis bean for one data stream in the SOAP exchange: two ports, flow ids and strengths for each
 * direction, a transport protocol name, and an array of QosCharacteristics. Plain getters and
 * setters hold the state. equals and hashCode compare every field and guard against re-entry on
 * cyclic graphs. A static TypeDesc maps each field to its XML element, and the serializer
 * factories below use it.
 */
package org.valrolix.client.qcm.aqssn.client;

import java.io.Serializable;

/**
 * The bean must keep its public no-argument constructor and its setters, because the Axis
 * BeanDeserializer builds and fills instances through them.
 */
public class DataStream  implements Serializable {
    private int destinationPort;
    /**
     * Stored as given; the setter and getter pass the same array reference, so changes through
     * either alter this bean.
     */
    private QosCharacteristics[] qosCharacteritics;
    private String recvFlowId;
    private String recvStrength;
    private String sendFlowId;
    private String sendStrength;
    private int sourcePort;
    private String transportProtocol;

    public DataStream() {
    }

    /**
     * The full-argument constructor assigns every field directly, with no checks or copies.
     */
    public DataStream(
           int destinationPort,
           QosCharacteristics[] qosCharacteritics,
           String recvFlowId,
           String recvStrength,
           String sendFlowId,
           String sendStrength,
           int sourcePort,
           String transportProtocol) {
           this.destinationPort = destinationPort;
           this.qosCharacteritics = qosCharacteritics;
           this.recvFlowId = recvFlowId;
           this.recvStrength = recvStrength;
           this.sendFlowId = sendFlowId;
           this.sendStrength = sendStrength;
           this.sourcePort = sourcePort;
           this.transportProtocol = transportProtocol;
    }


    /**
     * Gets the destinationPort value for this DataStream.
     * 
     * @return destinationPort
     */
    public int getDestinationPort() {
        return destinationPort;
    }


    /**
     * Sets the destinationPort value for this DataStream.
     * 
     * @param destinationPort
     */
    public void setDestinationPort(int destinationPort) {
        this.destinationPort = destinationPort;
    }


    /**
     * Gets the qosCharacteritics value for this DataStream.
     * 
     * @return qosCharacteritics
     */
    public QosCharacteristics[] getQosCharacteritics() {
        // Returns the held array itself, not a copy.
        return qosCharacteritics;
    }


    /**
     * Sets the qosCharacteritics value for this DataStream.
     * 
     * @param qosCharacteritics
     */
    public void setQosCharacteritics(QosCharacteristics[] qosCharacteritics) {
        this.qosCharacteritics = qosCharacteritics;
    }


    /**
     * Gets the recvFlowId value for this DataStream.
     * 
     * @return recvFlowId
     */
    public String getRecvFlowId() {
        return recvFlowId;
    }


    /**
     * Sets the recvFlowId value for this DataStream.
     * 
     * @param recvFlowId
     */
    public void setRecvFlowId(String recvFlowId) {
        this.recvFlowId = recvFlowId;
    }


    /**
     * Gets the recvStrength value for this DataStream.
     * 
     * @return recvStrength
     */
    public String getRecvStrength() {
        return recvStrength;
    }


    /**
     * Sets the recvStrength value for this DataStream.
     * 
     * @param recvStrength
     */
    public void setRecvStrength(String recvStrength) {
        this.recvStrength = recvStrength;
    }


    /**
     * Gets the sendFlowId value for this DataStream.
     * 
     * @return sendFlowId
     */
    public String getSendFlowId() {
        return sendFlowId;
    }


    /**
     * Sets the sendFlowId value for this DataStream.
     * 
     * @param sendFlowId
     */
    public void setSendFlowId(String sendFlowId) {
        this.sendFlowId = sendFlowId;
    }


    /**
     * Gets the sendStrength value for this DataStream.
     * 
     * @return sendStrength
     */
    public String getSendStrength() {
        return sendStrength;
    }


    /**
     * Sets the sendStrength value for this DataStream.
     * 
     * @param sendStrength
     */
    public void setSendStrength(String sendStrength) {
        this.sendStrength = sendStrength;
    }


    /**
     * Gets the sourcePort value for this DataStream.
     * 
     * @return sourcePort
     */
    public int getSourcePort() {
        return sourcePort;
    }


    /**
     * Sets the sourcePort value for this DataStream.
     * 
     * @param sourcePort
     */
    public void setSourcePort(int sourcePort) {
        this.sourcePort = sourcePort;
    }


    /**
     * Gets the transportProtocol value for this DataStream.
     * 
     * @return transportProtocol
     */
    public String getTransportProtocol() {
        return transportProtocol;
    }


    /**
     * Sets the transportProtocol value for this DataStream.
     * 
     * @param transportProtocol
     */
    public void setTransportProtocol(String transportProtocol) {
        this.transportProtocol = transportProtocol;
    }

    /**
     * Set to the object being compared while equals runs. If equals is reached again on this
     * instance during that comparison, for example through a cycle among nested beans, it answers
     * by identity instead of recursing.
     */
    private Object __equalsCalc = null;
    /**
     * Synchronized because __equalsCalc is per-instance state that two concurrent comparisons
     * would overwrite.
     */
    public synchronized boolean equals(Object obj) {
        // A null argument also fails instanceof, so it returns false here.
        if (!(obj instanceof DataStream)) return false;
        DataStream other = (DataStream) obj;
        if (obj == null) return false;
        if (this == obj) return true;
        // This is reached only on re-entry; the result is true only if the same object is being
        // compared again.
        if (__equalsCalc != null) {
            return (__equalsCalc == obj);
        }
        __equalsCalc = obj;
        boolean _equals;
        // Each reference field must be null on both sides, or non-null here and equal to the
        // other. The array is compared element by element with Arrays.equals, which calls
        // QosCharacteristics.equals.
        _equals = true && 
            this.destinationPort == other.getDestinationPort() &&
            ((this.qosCharacteritics==null && other.getQosCharacteritics()==null) || 
             (this.qosCharacteritics!=null &&
              java.util.Arrays.equals(this.qosCharacteritics, other.getQosCharacteritics()))) &&
            ((this.recvFlowId==null && other.getRecvFlowId()==null) || 
             (this.recvFlowId!=null &&
              this.recvFlowId.equals(other.getRecvFlowId()))) &&
            ((this.recvStrength==null && other.getRecvStrength()==null) || 
             (this.recvStrength!=null &&
              this.recvStrength.equals(other.getRecvStrength()))) &&
            ((this.sendFlowId==null && other.getSendFlowId()==null) || 
             (this.sendFlowId!=null &&
              this.sendFlowId.equals(other.getSendFlowId()))) &&
            ((this.sendStrength==null && other.getSendStrength()==null) || 
             (this.sendStrength!=null &&
              this.sendStrength.equals(other.getSendStrength()))) &&
            this.sourcePort == other.getSourcePort() &&
            ((this.transportProtocol==null && other.getTransportProtocol()==null) || 
             (this.transportProtocol!=null &&
              this.transportProtocol.equals(other.getTransportProtocol())));
        // The guard is cleared before returning, so later calls compare afresh.
        __equalsCalc = null;
        return _equals;
    }

    /**
     * True while hashCode is running on this instance. A nested call during that time returns 0
     * instead of recursing.
     */
    private boolean __hashCodeCalc = false;
    /**
     * Synchronized for the same reason as equals, since the guard flag is instance state.
     */
    public synchronized int hashCode() {
        if (__hashCodeCalc) {
            return 0;
        }
        __hashCodeCalc = true;
        // The hash is the sum of 1, both ports, and the hashes of every non-null field and array
        // element. For destinationPort 80, sourcePort 1024 and all other fields null, it is 1 + 80
        // + 1024 = 1105.
        int _hashCode = 1;
        _hashCode += getDestinationPort();
        if (getQosCharacteritics() != null) {
            for (int i=0;
                 i<java.lang.reflect.Array.getLength(getQosCharacteritics());
                 i++) {
                Object obj = java.lang.reflect.Array.get(getQosCharacteritics(), i);
                // Null elements and elements that are themselves arrays add nothing.
                if (obj != null &&
                    !obj.getClass().isArray()) {
                    _hashCode += obj.hashCode();
                }
            }
        }
        if (getRecvFlowId() != null) {
            _hashCode += getRecvFlowId().hashCode();
        }
        if (getRecvStrength() != null) {
            _hashCode += getRecvStrength().hashCode();
        }
        if (getSendFlowId() != null) {
            _hashCode += getSendFlowId().hashCode();
        }
        if (getSendStrength() != null) {
            _hashCode += getSendStrength().hashCode();
        }
        _hashCode += getSourcePort();
        if (getTransportProtocol() != null) {
            _hashCode += getTransportProtocol().hashCode();
        }
        // The flag is reset before returning, so the next call computes the full hash again.
        __hashCodeCalc = false;
        return _hashCode;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(DataStream.class, true);
    static {
        // The bean's XML type is DataStream in the "urn:ws.client.valrolix.org" namespace. Each
        // ElementDesc after this ties one Java field name to an unqualified XML element and its
        // schema type.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:ws.client.valrolix.org", "DataStream"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("destinationPort");
        elemField.setXmlName(new javax.xml.namespace.QName("", "destinationPort"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "int"));
        // The int fields are not nillable because a primitive cannot hold null. The string and
        // array fields below are nillable.
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("qosCharacteritics");
        elemField.setXmlName(new javax.xml.namespace.QName("", "qosCharacteritics"));
        // The array field takes the QosCharacteristics XML type from the same namespace as the
        // bean, so each element is serialized as that type.
        elemField.setXmlType(new javax.xml.namespace.QName("urn:ws.client.valrolix.org", "QosCharacteristics"));
        elemField.setNillable(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("recvFlowId");
        elemField.setXmlName(new javax.xml.namespace.QName("", "recvFlowId"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setNillable(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("recvStrength");
        elemField.setXmlName(new javax.xml.namespace.QName("", "recvStrength"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setNillable(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("sendFlowId");
        elemField.setXmlName(new javax.xml.namespace.QName("", "sendFlowId"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setNillable(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("sendStrength");
        elemField.setXmlName(new javax.xml.namespace.QName("", "sendStrength"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setNillable(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("sourcePort");
        elemField.setXmlName(new javax.xml.namespace.QName("", "sourcePort"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "int"));
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("transportProtocol");
        elemField.setXmlName(new javax.xml.namespace.QName("", "transportProtocol"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setNillable(true);
        typeDesc.addFieldDesc(elemField);
    }

    /**
     * Return type metadata object
     */
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        // The same shared TypeDesc is returned each time, and both factories below use it.
        return typeDesc;
    }

    /**
     * Get Custom Serializer
     */
    public static org.apache.axis.encoding.Serializer getSerializer(
           String mechType, 
           Class _javaType,  
           javax.xml.namespace.QName _xmlType) {
        // A new BeanSerializer is built on each call from the given Java and XML types and the
        // shared metadata. mechType does not affect the result.
        return 
          new  org.apache.axis.encoding.ser.BeanSerializer(
            _javaType, _xmlType, typeDesc);
    }

    /**
     * Get Custom Deserializer
     */
    public static org.apache.axis.encoding.Deserializer getDeserializer(
           String mechType, 
           Class _javaType,  
           javax.xml.namespace.QName _xmlType) {
        // The deserializer mirrors the serializer and fills a new bean through its setters using
        // the same field mapping.
        return 
          new  org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}
