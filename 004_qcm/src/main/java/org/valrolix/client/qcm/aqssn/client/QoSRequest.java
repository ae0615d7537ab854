/*
 * Holds the Axis bean for a reservation request: who asks (user id, class, password), for which
 * application type, between which addresses, and the data streams to reserve. The static block
 * gives each of the seven properties an unqualified, nillable element, with DataStream as the type
 * of the stream list and xsd:string for the rest. getSerializer and getDeserializer give Axis bean
 * serializers driven by that single TypeDesc. The stub sends this bean as the qosRequest parameter
 * of performReservation.
 */
package org.valrolix.client.qcm.aqssn.client;

import java.io.Serializable;
/**
 * Axis bean for XML type QoSRequest: who asks, for which application, and the data streams to reserve.
 */
public class QoSRequest implements Serializable {
    private String applicationType;
    /**
     * May be null, like every property here; each is declared nillable.
     */
    private DataStream[] dataStreamList;
    private String destinationIP;
    /**
     * Serialized as a plain xsd:string element like the other properties.
     */
    private String password;
    private String sourceIP;
    private String userClass;
    private String userId;

    /**
     * A no-argument constructor and setters are what the Axis bean deserializer uses to fill the
     * bean.
     */
    public QoSRequest() {
    }

    public String getApplicationType() {
        return applicationType;
    }

    public void setApplicationType(String applicationType) {
        this.applicationType = applicationType;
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

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSourceIP() {
        return sourceIP;
    }

    public void setSourceIP(String sourceIP) {
        this.sourceIP = sourceIP;
    }

    public String getUserClass() {
        return userClass;
    }

    public void setUserClass(String userClass) {
        this.userClass = userClass;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(QoSRequest.class, true);

    static {
        // Must equal the QoSRequest QName that the stub registers, or the mapping would not match
        // this description.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:ws.client.valrolix.org", "QoSRequest"));
        org.apache.axis.description.ElementDesc elemField;
        // Each property gets its own ElementDesc object, since typeDesc keeps a reference to every
        // one added.
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("applicationType");
        // The field name must match the bean property name, and the XML name is the unqualified
        // element written on the wire.
        elemField.setXmlName(new javax.xml.namespace.QName("", "applicationType"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        // Nillable lets a null property go out as a nil element.
        elemField.setNillable(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("dataStreamList");
        elemField.setXmlName(new javax.xml.namespace.QName("", "dataStreamList"));
        // The type is the item type DataStream, although the value is an array of them.
        elemField.setXmlType(new javax.xml.namespace.QName("urn:ws.client.valrolix.org", "DataStream"));
        elemField.setNillable(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("destinationIP");
        elemField.setXmlName(new javax.xml.namespace.QName("", "destinationIP"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setNillable(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("password");
        // The password element has the same xsd:string, nillable description as the other strings.
        elemField.setXmlName(new javax.xml.namespace.QName("", "password"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setNillable(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("sourceIP");
        elemField.setXmlName(new javax.xml.namespace.QName("", "sourceIP"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setNillable(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("userClass");
        elemField.setXmlName(new javax.xml.namespace.QName("", "userClass"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setNillable(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("userId");
        elemField.setXmlName(new javax.xml.namespace.QName("", "userId"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setNillable(true);
        typeDesc.addFieldDesc(elemField);
    }

    /**
     * Return type metadata object
     */
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        // All instances share one TypeDesc, built once when the class loads.
        return typeDesc;
    }

    /**
     * Get Custom Serializer
     */
    public static org.apache.axis.encoding.Serializer getSerializer(
           String mechType,
           Class _javaType,
           javax.xml.namespace.QName _xmlType) {
        // Each call returns a new BeanSerializer bound to the shared typeDesc.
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
        // Deserializing uses the same element names, so a renamed property breaks both directions.
        return
          new  org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }
}
