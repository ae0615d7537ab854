/*
 * Holds one media entry of a session description: its type, transport, local and remote ports,
 * direction mode and codec list. The matching helper reads these fields to pair local and remote
 * descriptions and fills new instances for the combined result, and clone lets a connection
 * description copy its media together with their codecs.
 */
package org.valrolix.client.asig.sdp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class AsigMediaDescription implements Cloneable, Serializable {

	private static final long serialVersionUID = 2188002261131051442L;

	/**
	 * The matching helper compares modes with these values using equals.
	 */
	public final static String RECVONLY = "recvonly";

	public final static String SENDRECV = "sendrecv";

	public final static String SENDONLY = "sendonly";

	public final static String NONE = "none";

	/**
	 * Type du média (audio, vidéo, application, data).
	 */
	private String mediaType;

	/**
	 * protocole de transport de la couche 4 du modèle OSI (UDP, TCP)
	 */
	private String transportProtocol;

	/**
	 * Port source.
	 */
	private int localPort;

	/**
	 * Port distant.
	 */
	private int remotePort;
	
	/**
	 * Mode.
	 */
	private String mode;

	/**
	 * Liste des codecs.
	 */
	private List codecList = new ArrayList();

	/**
	 * Constructeur par défaut.
	 */
	public AsigMediaDescription(){
		// A null mode means no direction is set, and the matching helper treats it as neither
		// one-way value.
		this.mode=null;
	}

	// Methods declarations

	public void addCodec(AsigCodec codec) {
		codecList.add(codec);
	}

	public List getCodecList() {
		return codecList;
	}

	public void setCodecList(List codecList) {
		this.codecList = codecList;
	}

	public String getMediaType() {
		return this.mediaType;
	}

	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}

	public int getRemotePort() {
		return this.remotePort;
	}

	public void setRemotePort(int destinationPort) {
		this.remotePort = destinationPort;
	}

	public int getLocalPort() {
		return this.localPort;
	}

	public void setLocalPort(int sourcePort) {
		this.localPort = sourcePort;
	}

	public String getTransportProtocol() {
		return this.transportProtocol;
	}

	public void setTransportProtocol(String transportProtocol) {
		this.transportProtocol = transportProtocol;
	}
	
	public String getMode(){
		return this.mode;
	}
	
	public void setMode(String mode){
		// Only the exact lower-case "none" becomes null, so getMode never returns NONE; any other
		// string is stored unchecked.
		if(mode!=null && mode.equals(this.NONE))
			this.mode=null;
		else
			this.mode=mode;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#clone()
	 */
	public Object clone() {
		try {
			// The copy gets a new Vector of cloned codecs, so changing the copy's list leaves the
			// original alone. AsigCodec.clone is shallow, so each cloned codec still shares its
			// attributes object with the original.
			AsigMediaDescription m = (AsigMediaDescription) super.clone();
			Vector l = new Vector();
			Iterator i = codecList.iterator();
			while (i.hasNext()) {
				AsigCodec c = (AsigCodec) i.next();
				l.add(c.clone());
			}
			m.setCodecList(l);
			return m;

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

		// The mode does not appear in this text.
		String md = " [AsigMediaDescription: mediaType=" + this.mediaType
				+ ", transportProtocol=" + this.transportProtocol
				+ ", localPort=" + this.localPort + ", remotePort="
				+ this.remotePort + ", codecList:";

		Iterator codecIt = codecList.iterator();

		while (codecIt.hasNext()) {

			AsigCodec codec = (AsigCodec) codecIt.next();
			md = md + "\n" + codec.toString();
		}
		return (md + "]");
	}
}
