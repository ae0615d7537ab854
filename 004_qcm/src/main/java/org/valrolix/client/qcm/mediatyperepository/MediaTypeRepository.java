package org.valrolix.client.qcm.mediatyperepository;

import java.util.Properties;
import java.util.StringTokenizer;

import org.valrolix.common.QosCharacteristics;

/**
 * The QoS a codec needs for an application type. Entries are read as properties
 * "applicationType.codecName = peakBitRate, maxDelay, maxJitter, packetSize, maxLoss", with codec
 * names as in SDP rtpmap lines (PCMU, H263...).
 */
public class MediaTypeRepository {

	private final Properties entries;

	public MediaTypeRepository(Properties entries) {
		this.entries = entries;
	}

	/**
	 * A new QosCharacteristics for the codec in that application type, or null when the
	 * repository has none (no QoS).
	 */
	public QosCharacteristics retreiveQosParameters(String applicationType, String codecName) {
		String entry = entries.getProperty(applicationType + "." + codecName);
		if (entry == null)
			return null;
		StringTokenizer values = new StringTokenizer(entry, ", ");
		QosCharacteristics qos = new QosCharacteristics();
		qos.setPeakBitRate(Integer.parseInt(values.nextToken()));
		qos.setMaxDelay(Integer.parseInt(values.nextToken()));
		qos.setMaxJitter(Integer.parseInt(values.nextToken()));
		qos.setPacketSize(Integer.parseInt(values.nextToken()));
		qos.setMaxLoss(Float.parseFloat(values.nextToken()));
		return qos;
	}
}
