package org.valrolix.client.asig.sdp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Classe contenant les informations relatives aux charactéristiques de la
 * connexion.
 */

public class AsigConnectionCharacteristics implements Cloneable, Serializable {

    private static final long serialVersionUID = 2192827237248480L;
    /**
     * Adresse IP de la cible (Machine distante).
     */
    private String remoteIP;
    /**
     * Adresse IP source (Machine locale).
     */
    private String localIP;
    /**
     * Liste des attributs et des médias associés à la connexion.
     */
    private List mediaList;

    /**
     * Constructeur par défaut.
     */
    public AsigConnectionCharacteristics() {
        // Starts with an empty list. Both IP addresses stay null until they are set.
        mediaList = new ArrayList();
    }

    /**
     * Constructeur le IP source et une liste des attributs propres à la
     * connexion.
     * 
     * @param srcIP
     *            IP source.
     * @param mediaList
     *            La liste des Médias.
     */
    public AsigConnectionCharacteristics(final String srcIP,
            final List mediaList) {

        this.localIP = srcIP;
        // The list is stored as given, not copied, so later changes by the caller show up here. A
        // null list makes addMedia, clone and toString throw NullPointerException.
        this.mediaList = mediaList;
    }

    /**
     * Ajout d'un média.
     * 
     * @param newMedia
     *            Le média à ajouter.
     */
    public void addMedia(final AsigMediaDescription newMedia) {
        // Every element must be an AsigMediaDescription, because clone and toString cast each one.
        mediaList.add(newMedia);
    }

    /**
     * Renvoie la liste des Médias.
     * 
     * @return La liste des Médias.
     */
    public List getMediaList() {
        return mediaList;
    }

    /**
     * Positionne la liste des Médias.
     * 
     * @param mediaList
     *            La liste des Médias.
     */
    public void setMediaList(final List mediaList) {
        // Same rule as the constructor: the list is stored as given and may only hold
        // AsigMediaDescription objects.
        this.mediaList = mediaList;
    }

    /**
     * Renvoie l'adresse Ip locale.
     * 
     * @return L'adresse Ip locale.
     */
    public String getLocalIP() {
        return this.localIP;
    }

    /**
     * Positionne l'adresse IP locale.
     * 
     * @param localIP
     *            L'adresse Ip locale.
     */
    public void setLocalIP(final String localIP) {
        this.localIP = localIP;
    }

    /**
     * Renvoie l'adresse distante.
     * 
     * @return L'adresse distante.
     */
    public String getRemoteIP() {
        return this.remoteIP;
    }

    /**
     * Positionne l'adresse distante.
     * 
     * @param remoteIP
     *            L'adresse distante.
     */
    public void setRemoteIP(final String remoteIP) {
        this.remoteIP = remoteIP;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#clone()
     */
    public Object clone() {
        try {
            // super.clone shares the media list. It is replaced by a new list of cloned media, so
            // adding or editing media on the copy leaves the original untouched.
            AsigConnectionCharacteristics c = (AsigConnectionCharacteristics) super.clone();
            List l = new ArrayList();
            Iterator i = mediaList.iterator();
            while(i.hasNext()) {
                AsigMediaDescription m = (AsigMediaDescription) i.next();
                l.add(m.clone());
            }
            c.setMediaList(l);
            return c;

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
        // Each media description goes on its own line after the header.
        String cc = "[AsigConnectionCharacteristics:localIP=" + this.localIP
                + ", remoteIP=" + this.remoteIP + ", mediaList:";

        Iterator mediaIt = mediaList.iterator();

        while(mediaIt.hasNext()) {

            AsigMediaDescription media = (AsigMediaDescription) mediaIt.next();
            cc = cc + "\n" + media.toString();
        }
        return (cc + "]");
    }
}
