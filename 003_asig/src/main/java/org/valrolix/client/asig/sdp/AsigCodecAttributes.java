package org.valrolix.client.asig.sdp;

import java.io.Serializable;

/**
 * Clock rate and channel count start at 0. The payload type number stays -1 until it is set.
 */
public class AsigCodecAttributes implements Cloneable, Serializable {

	private static final long serialVersionUID = -5124877980161842505L;

	/**
	 * clockRate : Fréquence d'échantillonnage en hertz.
	 */
	private int clockRate;

	/**
	 * nbChannel : Nombre de canaux.
	 */
	private int nbChannel;

	/**
	 * ptNumber : Numéro du type de payload (-1 tant qu'il n'est pas positionné).
	 */
	private int ptNumber = -1;

	/**
	 * Constructeur par défaut
	 */
	public AsigCodecAttributes() {
		this.clockRate = 0;
		this.nbChannel = 0;
	}

	/**
	 * Renvoie la fréquence d'échantillonnage.
	 * 
	 * @return La fréquence d'échantillonnage.
	 */
	public int getClockRate() {
		return clockRate;
	}

	/**
	 * Positionne la fréquence d'échantillonnage.
	 * 
	 * @param clockRate
	 *            La fréquence d'échantillonnage.
	 */
	public void setClockRate(int clockRate) {
		this.clockRate = clockRate;
	}

	/**
	 * Renvoie le nombre de canaux.
	 * 
	 * @return Le nombre de canaux.
	 */
	public int getNbChannel() {
		return nbChannel;
	}

	/**
	 * Positionne le nombre de canaux.
	 * 
	 * @param nbChannel
	 *            Le nombre de canaux.
	 */
	public void setnbChannel(int nbChannel) {
		this.nbChannel = nbChannel;
	}

	/**
	 * Renvoie le numéro de payload.
	 * 
	 * @return Le numéro de payload.
	 */
	public int getPtNumber() {
		return ptNumber;
	}

	/**
	 * Positionne le numéro de payload
	 * 
	 * @param ptNumber
	 *            Le numéro de payload
	 */
	public void setPtNumber(int ptNumber) {
		this.ptNumber = ptNumber;
	}

	/**
	 * @see java.lang.Object#clone()
	 */
	public Object clone() {
		try {
			// A shallow copy is a full copy here, because every field is a primitive int.
			return super.clone();

		} catch (CloneNotSupportedException e) {

			throw new RuntimeException(e);
		}
	}

	/**
	 * Permet de tester l'égalité entre une paire d'attributs de codec.
	 * 
	 * @param codecAttributes
	 *            Les attributs du codec à comparer.
	 * @return TRUE or FALSE.
	 */
	public boolean equals(AsigCodecAttributes codecAttributes) {

		// All three fields must match, including ptNumber, so an unset -1 only equals another
		// unset -1. A null argument throws NullPointerException.
		return ((clockRate == codecAttributes.getClockRate())
				&& (nbChannel == codecAttributes.getNbChannel()) && (ptNumber == codecAttributes
				.getPtNumber()));
	}

}
