/*
 * Describes one codec by name together with an ordered list of QosCharacteristics, and is
 * Serializable and Cloneable. clone builds a new list and fills it with a clone of each entry, so
 * that list operations on the copy do not affect the original's list.
 */
package org.valrolix.common;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;

public class Codec implements Cloneable, Serializable
{

    private String codecName;

    /**
     * Starts empty so that clone and toString can iterate on a fresh instance. The setter replaces
     * it with the caller's list object.
     */
    private LinkedList qosCharacteristicsList = new LinkedList();

    public String getCodecName()
    {
        return codecName;
    }

    public void setCodecName(String codecName)
    {
        this.codecName = codecName;
    }

    public LinkedList getQosCharacteristicsList()
    {
        return this.qosCharacteristicsList;
    }

    public void setQosCharacteristicsList(LinkedList qosCharacteristicsList)
    {
        this.qosCharacteristicsList = qosCharacteristicsList;
    }

    public Object clone()
    {
        try
        {
            // super.clone gives a field-by-field copy whose list field still points at this
            // codec's list. The loop below swaps in a separate list.
            Codec c = (Codec) super.clone();

            LinkedList l = new LinkedList();
            Iterator i = qosCharacteristicsList.iterator();
            while (i.hasNext())
            {
                QosCharacteristics q = (QosCharacteristics) i.next();
                // Every element must be a QosCharacteristics; its own clone supplies the copied
                // entry.
                l.add(q.clone());
            }
            c.setQosCharacteristicsList(l);

            return c;
        }
        catch (CloneNotSupportedException e)
        {
            // Object.clone throws this only for classes that do not implement Cloneable, so it
            // cannot arise here. Wrapping it keeps clone free of a checked exception.
            throw new RuntimeException(e);
        }

    }

    public String toString()
    {
        String codec = "  [Codec: codecName=" + this.codecName;

        // A null list, as set through setQosCharacteristicsList(null), prints as text here instead
        // of being iterated.
        if (this.qosCharacteristicsList != null)
        {
            Iterator qosIt = this.qosCharacteristicsList.iterator();
            while (qosIt.hasNext())
            {
                QosCharacteristics qos = (QosCharacteristics) qosIt.next();
                codec = codec + "\n   " + qos;
            }
        }
        else
        {
            codec = codec + ", qosCharacteristicsList = null";
        }
        codec = codec + "]";
        return codec;
    }

}
