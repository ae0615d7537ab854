package org.valrolix.client.asig.sdp;

import java.io.Serializable;

/**
 * Holds a codec name and its attributes. The attributes start as an empty object, but
 * setAttributes may replace them with null.
 */
public class AsigCodec implements Cloneable, Serializable {
    private static final long serialVersionUID = -793278529920454445L;
    private String codecName;
    private AsigCodecAttributes attributes = new AsigCodecAttributes();

    public AsigCodec() {
    }

    /**
     * Renvoie le nom du codec
     * 
     * @return Le nom du codec.
     */
    public String getCodecName() {
        return codecName;
    }

    /**
     * Positionne le nom du codec
     * 
     * @param codecName
     *            Le nom du codec à positionner.
     */
    public void setCodecName(String codecName) {
        this.codecName = codecName;
    }

    /**
     * Renvoie les attributs du codec
     * 
     * @return Les attributs du codec.
     */
    public AsigCodecAttributes getAttributes() {
        return attributes;
    }

    /**
     * Positionne les attributs du Codec.
     * 
     * @param attributes
     *            L'objet contenant tous les attributs d'un codec.
     */
    public void setAttributes(AsigCodecAttributes attributes) {
        this.attributes = attributes;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#clone()
     */
    public Object clone() {
        try {
            // The copy is shallow: the clone shares the same AsigCodecAttributes object, so
            // changing it through one codec changes the other.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e); // should never happen
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    public String toString() {
        // The attributes can be null after setAttributes(null), so only the name is printed then.
        if (attributes != null)
            return "  [AsigCodec: codecName=" + codecName + " [clockRate="
                    + this.attributes.getClockRate() + ", nbChannel="
                    + this.attributes.getNbChannel() + ", ptNumber="
                    + this.attributes.getPtNumber() + "]]";
        else
            return "  [AsigCodec: codecName=" + codecName + "]";
    }
}
