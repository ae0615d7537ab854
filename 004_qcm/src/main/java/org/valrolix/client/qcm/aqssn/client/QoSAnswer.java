/*
 * Holds the Axis bean for the reservation answer: plain properties plus a static TypeDesc. The
 * static block maps each of the four properties to an unqualified element with its XML type.
 * getSerializer and getDeserializer give Axis bean serializers that use that TypeDesc. The bean
 * keeps no other state.
 */
package org.valrolix.client.qcm.aqssn.client;

import java.io.Serializable;
/**
 * Axis bean for XML type QoSAnswer: the session identifier and the data streams granted.
 */
public class QoSAnswer implements Serializable {
    /**
     * May stay null; the element is declared nillable.
     */
    private DataStream[] dataStreamList;
    private String destinationIP;
    private String sessionId;
    private String sourceIP;

    public QoSAnswer() {
    }

    public DataStream[] getDataStreamList() {
        return dataStreamList;
    }

    public void setDataStreamList(DataStream[] dataStreamList) {
        this.dataStreamList = dataStreamList;
    }

    public String getDestinationIP() {
        return destinationIP;
    }

    public void setDestinationIP(String destinationIP) {
        this.destinationIP = destinationIP;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSourceIP() {
        return sourceIP;
    }

    public void setSourceIP(String sourceIP) {
        this.sourceIP = sourceIP;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(QoSAnswer.class, true);

    static {
        // Must match the QoSAnswer name that the stub registers and uses as its return type.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:ws.client.valrolix.org", "QoSAnswer"));
        org.apache.axis.description.ElementDesc elemField;
        // A new ElementDesc is made for each property because typeDesc keeps the one already
        // added.
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("dataStreamList");
        // An empty namespace makes the child elements unqualified.
        elemField.setXmlName(new javax.xml.namespace.QName("", "dataStreamList"));
        // The element's type names the item type DataStream, not the ArrayOfDataStream type that
        // the stub registers for DataStream[].
        elemField.setXmlType(new javax.xml.namespace.QName("urn:ws.client.valrolix.org", "DataStream"));
        elemField.setNillable(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("destinationIP");
        elemField.setXmlName(new javax.xml.namespace.QName("", "destinationIP"));
        // The three remaining properties are xsd:string and nillable, so a null value may be sent
        // as a nil element.
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setNillable(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("sessionId");
        elemField.setXmlName(new javax.xml.namespace.QName("", "sessionId"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setNillable(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("sourceIP");
        elemField.setXmlName(new javax.xml.namespace.QName("", "sourceIP"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setNillable(true);
        typeDesc.addFieldDesc(elemField);
    }

    /**
     * Return type metadata object
     */
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        // One TypeDesc shared by all instances, built once when the class loads.
        return typeDesc;
    }

    /**
     * Get Custom Serializer
     */
    public static org.apache.axis.encoding.Serializer getSerializer(
           String mechType,
           Class _javaType,
           javax.xml.namespace.QName _xmlType) {
        // Returns a new serializer on each call; only typeDesc is shared between them.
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
        // The same TypeDesc drives deserialization, so the answer's elements are read by the names
        // set above.
        return
          new  org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }
}
