/*
 * Holds the Axis bean for one QoS level of a data stream: peak bit rate, maximum delay, jitter and
 * loss, and packet size. All five properties are primitives, so the static TypeDesc declares every
 * element non-nillable: four are xsd:int and maxLoss is xsd:float. getSerializer and
 * getDeserializer give Axis bean serializers that use this TypeDesc. The stub registers the class
 * under QosCharacteristics and its array under ArrayOfQosCharacteristics.
 */
package org.valrolix.client.qcm.aqssn.client;

import java.io.Serializable;
/**
 * Axis bean for XML type QosCharacteristics: one acceptable QoS of a data stream.
 */
public class QosCharacteristics implements Serializable {
    /**
     * Primitive fields are 0 until set, so an unset value is sent as 0 rather than left out.
     */
    private int maxDelay;
    private int maxJitter;
    /**
     * The only float property; it maps to xsd:float, while the rest map to xsd:int.
     */
    private float maxLoss;
    private int packetSize;
    private int peakBitRate;

    /**
     * Axis creates the bean through this constructor and then calls the setters.
     */
    public QosCharacteristics() {
    }

    public int getMaxDelay() {
        return maxDelay;
    }

    public void setMaxDelay(int maxDelay) {
        this.maxDelay = maxDelay;
    }

    public int getMaxJitter() {
        return maxJitter;
    }

    public void setMaxJitter(int maxJitter) {
        this.maxJitter = maxJitter;
    }

    public float getMaxLoss() {
        return maxLoss;
    }

    public void setMaxLoss(float maxLoss) {
        this.maxLoss = maxLoss;
    }

    public int getPacketSize() {
        return packetSize;
    }

    public void setPacketSize(int packetSize) {
        this.packetSize = packetSize;
    }

    public int getPeakBitRate() {
        return peakBitRate;
    }

    public void setPeakBitRate(int peakBitRate) {
        this.peakBitRate = peakBitRate;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(QosCharacteristics.class, true);

    static {
        // Must match the QosCharacteristics name registered by the stub.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:ws.client.valrolix.org", "QosCharacteristics"));
        org.apache.axis.description.ElementDesc elemField;
        // One fresh ElementDesc per property, because typeDesc keeps each one added.
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("maxDelay");
        // Unqualified element name, the same as the Java property name.
        elemField.setXmlName(new javax.xml.namespace.QName("", "maxDelay"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "int"));
        // Non-nillable because an int cannot hold null.
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("maxJitter");
        elemField.setXmlName(new javax.xml.namespace.QName("", "maxJitter"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "int"));
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("maxLoss");
        elemField.setXmlName(new javax.xml.namespace.QName("", "maxLoss"));
        // Declared xsd:float to match the Java float.
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "float"));
        // Non-nillable for the same reason as the int fields.
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("packetSize");
        elemField.setXmlName(new javax.xml.namespace.QName("", "packetSize"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "int"));
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        // peakBitRate is the last of the five element descriptions.
        elemField.setFieldName("peakBitRate");
        elemField.setXmlName(new javax.xml.namespace.QName("", "peakBitRate"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "int"));
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
    }

    /**
     * Return type metadata object
     */
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        // All instances share this TypeDesc, built once when the class loads.
        return typeDesc;
    }

    /**
     * Get Custom Serializer
     */
    public static org.apache.axis.encoding.Serializer getSerializer(
           String mechType,
           Class _javaType,
           javax.xml.namespace.QName _xmlType) {
        // Returns a new bean serializer on each call, bound to the shared description.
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
        // Reads elements by the names above, so a renamed field must be renamed in the static
        // block too.
        return
          new  org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }
}
