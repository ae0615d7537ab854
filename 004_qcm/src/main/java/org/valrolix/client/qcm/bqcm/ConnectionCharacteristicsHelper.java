/*
 * Converts connection descriptions between the application's ConnectionCharacteristics model, the
 * Asig signalling model and QoS request/answer messages. On the calling side,
 * fillAsigConnectionCharacteristics strips QoS to build the signalling offer,
 * getConnectionCharacteristics intersects the original description with the negotiated Asig one,
 * and getQoSRequest turns that into one DataStream per media. Once a QoSAnswer arrives,
 * getFinalConnectionCharacteristics or getReservedConnectionCharacteristics matches each media to
 * an answer stream by ports and keeps the first codec whose QoS fits the reserved QoS. On the
 * called side, fillConnectionCharacteristics reads an incoming Asig description and
 * performCodecMatching narrows it to the codecs the application supports. The only shared state is
 * mediaTypeRepository, which is read whenever a codec has no QoS list, so it has to be set before
 * those calls.
 */
package org.valrolix.client.qcm.bqcm;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.valrolix.client.asig.sdp.AsigCodec;
import org.valrolix.client.asig.sdp.AsigConnectionCharacteristics;
import org.valrolix.client.asig.sdp.AsigMediaDescription;
import org.valrolix.client.common.ApplicationMediaDescription;
import org.valrolix.client.qcm.QCMSettings;
import org.valrolix.client.qcm.mediatyperepository.MediaTypeRepository;
import org.valrolix.common.Codec;
import org.valrolix.common.ConnectionCharacteristics;
import org.valrolix.common.DataStream;
import org.valrolix.common.MediaDescription;
import org.valrolix.common.QoSAnswer;
import org.valrolix.common.QoSRequest;
import org.valrolix.common.QosCharacteristics;

/**
 * This class offers some helping methods on the BQCM side
 * 
 *
 */
public class ConnectionCharacteristicsHelper {

	/**
	 * Streams whose transport is RTP/AVP are reported to the QoS side as UDP; any other transport
	 * name passes through unchanged.
	 */
	private static final String UDP = "UDP";
	private static final String RTP_AVP = "RTP/AVP";
	/**
	 * Supplies default QoS per application type and codec name; it is consulted only for codecs
	 * whose QoS list is null or empty.
	 */
	private MediaTypeRepository mediaTypeRepository;

	/**
	 * Sets the MediaTypeRepository used to look up codec QoS parameters
	 * 
	 * @param mediaTypeRepository
	 */
	public void setMediaTypeRepository(MediaTypeRepository mediaTypeRepository) {
		this.mediaTypeRepository = mediaTypeRepository;
	}
	
	
	/**
	 * This method starting from the current ConnectionCharacteristics and some parameters gets the QoSRequest object.
	 * This method takes all the codecs optionally filled with the QoS properties. If not, it gets the qosRequest properties from the media type repository.
	 * 
	 * @param login
	 * @param password
	 * @param connInfo
	 * @param onDemand
	 * @return
	 */
	public QoSRequest getQoSRequest(String login, String password, ConnectionCharacteristics connInfo, boolean onDemand) {
		// connInfo.getUserQosRequest() must be non-null: its application type sets the request
		// type and also selects the repository defaults used for the streams.
		QoSRequest result = new QoSRequest();
		result.setUserId(login);
		result.setPassword(password);
		result.setApplicationType(connInfo.getUserQosRequest().getApplicationType());
		result.setUserClass(connInfo.getUserQosRequest().getRequestUserClass());
		result.setSourceIP(connInfo.getSourceIP());
		result.setDestinationIP(connInfo.getDestinationIP());
		// Produces one DataStream per media, in the same order as the media list.
		List dataStreamList = getDataStreamList(connInfo.getMediaList(), connInfo.getUserQosRequest().getApplicationType(), onDemand);
		result.setDataStreamList(dataStreamList);
		
		return result;
		
	}


	/**
	 * @param mediaList
	 * @param onDemand 
	 * @return
	 */
	private List getDataStreamList(List mediaList, String applicationType, boolean onDemand) {
		List result = new ArrayList();
		for (Iterator mediaIter = mediaList.iterator(); mediaIter.hasNext();) {
			MediaDescription media = (MediaDescription) mediaIter.next();
			
			DataStream dataStr = new DataStream();
			dataStr.setDestinationPort(media.getDestinationPort());
			// Flow ids start out null; the QoS answer's streams carry the ids that
			// generateReservedMediaList later copies into ReservedMediaDescription.
			dataStr.setSendFlowId(null);
			dataStr.setRecvFlowId(null);
			dataStr.setRecvStrength(media.getRecvStrength());
			dataStr.setSendStrength(media.getSendStrength());
			dataStr.setSourcePort(media.getSourcePort());
			// The comparison ignores case, so "rtp/avp" also becomes "UDP".
			if (RTP_AVP.equalsIgnoreCase(media.getTransportProtocol())) 
				dataStr.setTransportProtocol(UDP);
			else dataStr.setTransportProtocol(media.getTransportProtocol());
			
			List qosList = new ArrayList();
			for (Iterator codecIter = media.getCodecList().iterator(); codecIter.hasNext();) {
				Codec codec = (Codec) codecIter.next();
				// A codec without QoS gets the repository default. The caller's Codec is changed
				// in place, so getFinalCodec can later match answer QoS against it. If the
				// repository returns null, the codec gets an empty list and adds nothing to the
				// stream's QoS list.
				if (codec.getQosCharacteristicsList() == null || codec.getQosCharacteristicsList().size() == 0){
					QosCharacteristics qosChar = mediaTypeRepository.retreiveQosParameters(applicationType,codec.getCodecName());
					// Put on the codec too, as generateFilteredCodecList does, so the answer's QoS
					// can be matched back to it.
					LinkedList codecQosList = new LinkedList();
					if (qosChar != null) {
						qosList.add(qosChar);
						codecQosList.add(qosChar);
					}
					codec.setQosCharacteristicsList(codecQosList);
				}
				else {
					// Codecs that already carry QoS contribute every entry, so the stream's list
					// holds all codecs' QoS flattened in codec order.
					qosList.addAll(codec.getQosCharacteristicsList());
				}
			}
			
			// Unless onDemand is set, the unused port of a one-way stream is zeroed. Receive-only
			// (recv strength set and not NONE, send null or NONE) gets destination port 0;
			// send-only gets source port 0. For example, recv OPTIONAL, send NONE, ports 5000/6000
			// gives 5000/0. findDataStream relies on these zeroes to match answer streams.
			if (!onDemand){
				if((dataStr.getRecvStrength() != null && ! MediaDescription.NONE.equals(dataStr.getRecvStrength())) && 
					(dataStr.getSendStrength() == null || MediaDescription.NONE.equals(dataStr.getSendStrength()))){
					dataStr.setDestinationPort(0);
				}
				else if ((dataStr.getRecvStrength() == null || MediaDescription.NONE.equals(dataStr.getRecvStrength()))
					&& dataStr.getSendStrength() != null && ! MediaDescription.NONE.equals(dataStr.getSendStrength())){
					dataStr.setSourcePort(0);
				}
			}
			
			dataStr.setQosCharacteritics(qosList);
			result.add(dataStr);
		}
		
		return result;
	}


	/**
	 * @param connInfo
	 * @param asigConnInfo 
	 * @return
	 */
	public ConnectionCharacteristics getConnectionCharacteristics(ConnectionCharacteristics connInfo, AsigConnectionCharacteristics asigConnInfo) {
		// IPs come from the negotiated Asig description: its remote IP becomes the destination and
		// its local IP the source.
		ConnectionCharacteristics result = new ConnectionCharacteristics();
		result.setUserQosRequest(connInfo.getUserQosRequest());
		result.setDestinationIP(asigConnInfo.getRemoteIP());
		result.setSourceIP(asigConnInfo.getLocalIP());
		LinkedList mediaList = generateFilteredMediaList(connInfo, asigConnInfo);
		result.setMediaList(mediaList);
		return result;
	}


	/**
	 * @param connInfo
	 * @param asigConnInfo 
	 * @return
	 */
	private LinkedList generateFilteredMediaList(ConnectionCharacteristics connInfo, AsigConnectionCharacteristics asigConnInfo) {
		// Keeps only original media whose type appears in the Asig list with at least one codec.
		// Ports and transport come from the Asig media, while strengths and direction come from
		// the original. A null original list gives an empty result.
		LinkedList result = new LinkedList();
		
		List originalMediaList = connInfo.getMediaList();
		if (originalMediaList != null){
			for (Iterator origMediaIter = originalMediaList.iterator(); origMediaIter.hasNext();) {
				MediaDescription media = (MediaDescription) origMediaIter.next();
				AsigMediaDescription asigMedia = findMediaDescription(media.getMediaType(), asigConnInfo.getMediaList());
				if (asigMedia != null && asigMedia.getCodecList() != null && asigMedia.getCodecList().size() != 0){
					MediaDescription newMedia = new MediaDescription();
					newMedia.setDestinationPort(asigMedia.getRemotePort());
					newMedia.setMediaType(asigMedia.getMediaType());
					newMedia.setRecvStrength(media.getRecvStrength());
					newMedia.setReservationDirection(media.getReservationDirection());
					newMedia.setSendStrength(media.getSendStrength());
					newMedia.setSourcePort(asigMedia.getLocalPort());
					newMedia.setTransportProtocol(asigMedia.getTransportProtocol());
					LinkedList codecList = generateFilteredCodecList(media, asigMedia,connInfo.getUserQosRequest().getApplicationType());
					newMedia.setCodecList(codecList);
					result.add(newMedia);
				}
			}
		}
		
		return result;
	}


	/**
	 * @param media
	 * @param asigMedia
	 * @return
	 */
	private LinkedList generateFilteredCodecList(MediaDescription media, AsigMediaDescription asigMedia, String applicationType) {
		// Keeps original codecs, in their original order, whose names appear among the Asig
		// codecs. The kept Codec objects are the caller's own and may gain a repository QoS list
		// here, so the result shares them with the input.
		LinkedList result = new LinkedList();
		List originalCodecList = media.getCodecList();
		if (originalCodecList != null){
			for (Iterator origCodecIter = originalCodecList.iterator(); origCodecIter.hasNext();) {
				Codec codec = (Codec) origCodecIter.next();
				AsigCodec asigCodec = findCodec(codec.getCodecName(), asigMedia.getCodecList());
				if (asigCodec != null){
					if (codec.getQosCharacteristicsList() == null || codec.getQosCharacteristicsList().size() == 0){
						QosCharacteristics qosChar = mediaTypeRepository.retreiveQosParameters(applicationType,codec.getCodecName());
						LinkedList qosList = new LinkedList();
						if (qosChar != null) qosList.add(qosChar);
						codec.setQosCharacteristicsList(qosList);
					}
					result.add(codec);
				}
			}
		}
		return result;
	}


	/**
	 * @param codecName
	 * @param codecList
	 * @return
	 */
	private AsigCodec findCodec(String codecName, List codecList) {
		// Name comparison is exact and case-sensitive; the first codec with that name wins.
		for (Iterator asigCodecIter = codecList.iterator(); asigCodecIter.hasNext();) {
			AsigCodec asigCodec = (AsigCodec) asigCodecIter.next();
			if (asigCodec.getCodecName().equals(codecName))
				return asigCodec;
		}
		return null;
	}


	/**
	 * @param mediaType
	 * @param mediaDescriptionList
	 * @return
	 */
	private AsigMediaDescription findMediaDescription(String mediaType, List mediaDescriptionList) {
		// The first Asig media with exactly equal type wins, so a second media of the same type is
		// never matched.
		for (Iterator mediaDescIter = mediaDescriptionList.iterator(); mediaDescIter.hasNext();) {
			AsigMediaDescription m = (AsigMediaDescription) mediaDescIter.next();
			if (m.getMediaType().equals(mediaType))
				return m;
		}
		return null;
	}


	/**
	 * QoS stuff stripped out on this step
	 * 
	 * @param connInfo
	 * @return
	 * @throws BQCMException 
	 */
	public AsigConnectionCharacteristics fillAsigConnectionCharacteristics(ConnectionCharacteristics connInfo) throws BQCMException{
		
		// When the description has no source IP, the local address from QCMSettings is used
		// instead.
		AsigConnectionCharacteristics connCharac = new AsigConnectionCharacteristics();
		String localIP = QCMSettings.getInstance().getLocalIpAddress();
		if (connInfo.getSourceIP() == null) {
			connCharac.setLocalIP(localIP);
		}
		else {
			connCharac.setLocalIP(connInfo.getSourceIP());
		}
		connCharac.setRemoteIP(connInfo.getDestinationIP());
		for (Iterator mediaIter = connInfo.getMediaList().iterator(); mediaIter.hasNext();) {
			AsigMediaDescription media = fillAsigMediaDescription((MediaDescription) mediaIter.next());
			// Media with no codecs are left out of the signalling description.
			if (media.getCodecList().size() != 0)
				connCharac.addMedia(media);
		}
		
		return connCharac;
	}
	
	
	/**
	 * QoS stuff stripped out on this step 
	 * 
	 * @param media
	 * @return
	 * @throws BQCMException 
	 */
	private AsigMediaDescription fillAsigMediaDescription(MediaDescription media) throws BQCMException{
		// Only media type, local port, transport and codec names are carried over; ports from the
		// peer and all QoS data are dropped.
		AsigMediaDescription mediaDesc = new AsigMediaDescription();
		mediaDesc.setMediaType(media.getMediaType());
		mediaDesc.setLocalPort(media.getSourcePort());
		mediaDesc.setTransportProtocol(media.getTransportProtocol());
		for (Iterator codecIter = media.getCodecList().iterator(); codecIter.hasNext();) {
			AsigCodec codec = new AsigCodec();
			codec.setCodecName(((Codec) codecIter.next()).getCodecName());
			mediaDesc.getCodecList().add(codec);
		}
		
		return mediaDesc;
	}


	/**
	 * @param qosAnswer
	 * @param connInfo
	 * @return
	 */
	public ConnectionCharacteristics getFinalConnectionCharacteristics(QoSAnswer qosAnswer, ConnectionCharacteristics connInfo) {
		// Unlike getReservedConnectionCharacteristics, the IPs are taken from connInfo, not from
		// the answer.
		ConnectionCharacteristics result = new ConnectionCharacteristics();
		result.setSourceIP(connInfo.getSourceIP());
		result.setDestinationIP(connInfo.getDestinationIP());
		result.setUserQosRequest(connInfo.getUserQosRequest());
		LinkedList mediaList = generateFinalMediaList(qosAnswer, connInfo);
		result.setMediaList(mediaList);
		return result;
	}


	/**
	 * @param qosAnswer
	 * @param connInfo
	 * @return
	 */
	private LinkedList generateFinalMediaList(QoSAnswer qosAnswer, ConnectionCharacteristics connInfo) {
		LinkedList result = new LinkedList();
		
		// Each media is kept only if an answer stream matches its ports and one of its codecs fits
		// that stream's first QoS entry. The kept media holds exactly that one codec.
		for (Iterator mediaIter = connInfo.getMediaList().iterator(); mediaIter.hasNext();) {
			MediaDescription media = (MediaDescription) mediaIter.next();
			DataStream dataStream = findDataStream(media.getSourcePort(), media.getDestinationPort(), qosAnswer.getDataStreamList());
				if (dataStream != null){
					// Only the first QoS entry of the answer stream is treated as the reserved
					// QoS; it must exist or get(0) fails.
					Codec c = getFinalCodec(media.getCodecList(), (QosCharacteristics) dataStream.getQosCharacteritics().get(0));
					if (c != null){
						MediaDescription newMedia = new MediaDescription();
						newMedia.setDestinationPort(media.getDestinationPort());
						newMedia.setMediaType(media.getMediaType());
						newMedia.setRecvStrength(media.getRecvStrength());
						newMedia.setReservationDirection(media.getReservationDirection());
						newMedia.setSendStrength(media.getSendStrength());
						newMedia.setSourcePort(media.getSourcePort());
						newMedia.setTransportProtocol(media.getTransportProtocol());
						LinkedList codecList = new LinkedList();
						codecList.add(c);
						newMedia.setCodecList(codecList);
						result.add(newMedia);
					}
				}
		}
		
		return result;
	}


	/**
	 * @param codecList
	 * @param reservedQos
	 * @return
	 */
	private Codec getFinalCodec(List codecList, QosCharacteristics reservedQos) {
		// Codecs are tried in list order and each codec's QoS entries in order; the first match
		// wins. Each codec needs a non-null QoS list, which getQoSRequest and
		// generateFilteredCodecList ensure for codecs that passed through them.
		for (Iterator codecIter = codecList.iterator(); codecIter.hasNext();) {
			Codec codec = (Codec) codecIter.next();
			for (Iterator qosIter = codec.getQosCharacteristicsList().iterator(); qosIter.hasNext();) {
				QosCharacteristics qos = (QosCharacteristics) qosIter.next();
				if (match(qos, reservedQos)){
					// Returns a new Codec holding the name and a copy of just five QoS fields, so
					// later changes to it do not reach the caller's codec.
					Codec c = new Codec();
					c.setCodecName(codec.getCodecName());
					QosCharacteristics q = new QosCharacteristics();
					q.setMaxDelay(qos.getMaxDelay());
					q.setMaxJitter(qos.getMaxJitter());
					q.setMaxLoss(qos.getMaxLoss());
					q.setPeakBitRate(qos.getPeakBitRate());
					q.setPacketSize(qos.getPacketSize());
					LinkedList qosList = new LinkedList();
					qosList.add(q);
					c.setQosCharacteristicsList(qosList);
					return c;
				}
			}
		}
		return null;
	}


	/**
	 * @param qos
	 * @param ref
	 * @return
	 */
	private boolean match(QosCharacteristics qos, QosCharacteristics ref) {
		// The codec fits when it needs no more peak bit rate than reserved and tolerates at least
		// the reserved delay, jitter and loss. For example, peak 64, delay 150, jitter 30, loss 1
		// fits a reservation of peak 80, delay 100, jitter 20, loss 1.
		if (qos.getPeakBitRate() <= ref.getPeakBitRate() &&
															qos.getMaxDelay() >= ref.getMaxDelay() &&
															qos.getMaxJitter() >= ref.getMaxJitter() &&
															!(qos.getMaxLoss() < ref.getMaxLoss())){
			return true;
		}
		return false;
	}


	/**
	 * @param sourcePort
	 * @param destPort
	 * @param dataStreamList
	 * @return
	 */
	private DataStream findDataStream(int sourcePort, int destPort, List dataStreamList) {
		
		// Answer streams are searched in order and the first match is returned, or null if none
		// matches.
		for (Iterator dataStreamcIter = dataStreamList.iterator(); dataStreamcIter.hasNext();) {
			DataStream d = (DataStream) dataStreamcIter.next();
			
			// A receive-only stream with destination port 0 (as getDataStreamList sets it) matches
			// on source port alone. For example, media 5000/6000 matches stream 5000/0.
			if((d.getRecvStrength() != null && ! MediaDescription.NONE.equals(d.getRecvStrength())) && 
							(d.getSendStrength() == null || MediaDescription.NONE.equals(d.getSendStrength()))){
				if (d.getDestinationPort() == 0 && sourcePort == d.getSourcePort()){
					return d;
				}
			}
			else if ((d.getRecvStrength() == null || MediaDescription.NONE.equals(d.getRecvStrength())) && 
					d.getSendStrength() != null && ! MediaDescription.NONE.equals(d.getSendStrength())){
				// A send-only stream with source port 0 matches on destination port alone.
				if (d.getSourcePort() == 0	&& destPort == d.getDestinationPort()){
					return d;					
				}
			}
			 
			// Every stream, including one-way ones that failed the checks above, also matches when
			// both ports are equal.
			if (sourcePort == d.getSourcePort() && destPort == d.getDestinationPort())
				return d;
		}
		return null;
		
	}
	
	
	/**
	 * Builds the ConnectionCharacteristics from the ASIG connection characteristics
	 * 
	 * @param asigConnInfo
	 * @return
	 */
	public ConnectionCharacteristics fillConnectionCharacteristics(AsigConnectionCharacteristics asigConnInfo) {
		// Directions are reversed for an incoming description: the Asig local IP becomes the
		// destination and its remote IP the source. No user QoS request is set here.
		ConnectionCharacteristics connInfo = new ConnectionCharacteristics();
		connInfo.setDestinationIP(asigConnInfo.getLocalIP());
		connInfo.setSourceIP(asigConnInfo.getRemoteIP());
		for (Iterator asigMediaIter = asigConnInfo.getMediaList().iterator(); asigMediaIter.hasNext();) {
			MediaDescription media = fillMediaDescription((AsigMediaDescription) asigMediaIter.next());
			// Media whose codecs all lacked a name end up with an empty list and are dropped.
			if (media.getCodecList().size() != 0)
				connInfo.addMedia(media);
		}
		
		return connInfo;
	}
	
	/**
	 * @param asigMediaDescription
	 * @return
	 */
	private MediaDescription fillMediaDescription(AsigMediaDescription asigMediaDescription) {
		MediaDescription media = new MediaDescription();
		// The local port becomes the destination and the remote port the source;
		// performCodecMatching later swaps these.
		media.setDestinationPort(asigMediaDescription.getLocalPort());
		media.setSourcePort(asigMediaDescription.getRemotePort());
		media.setMediaType(asigMediaDescription.getMediaType());
		media.setTransportProtocol(asigMediaDescription.getTransportProtocol());
		// Both strengths are set to OPTIONAL, so getDataStreamList zeroes neither port for these
		// media.
		media.setSendStrength(MediaDescription.OPTIONAL);
		media.setRecvStrength(MediaDescription.OPTIONAL);
		for (Iterator asigCodecIter = asigMediaDescription.getCodecList().iterator(); asigCodecIter.hasNext();) {
			Codec codec = new Codec();
			AsigCodec asigCodec = (AsigCodec) asigCodecIter.next();
			if (asigCodec.getCodecName() != null){
				codec.setCodecName(asigCodec.getCodecName());
				media.addCodec(codec);
			}
		}
		
		return media;
		
	}


	/**
	 * Keeps only the codecs the application supports for each media and swaps in the local listening port;
	 * media without a matching codec get source port 0
	 * 
	 * @param connCharac
	 * @param appMediaDescriptionList
	 */
	public void performCodecMatching(ConnectionCharacteristics connCharac, List appMediaDescriptionList) {
		// Changes connCharac in place and removes no media. A media with no matching application
		// media or no common codec gets source port 0 and keeps its codec list. Otherwise the
		// codec list is narrowed, the old source port (the peer's port) becomes the destination,
		// and the application's listening port becomes the source. For example, source 7000 and
		// listening 9000 give destination 7000 and source 9000.
		for (Iterator mediaIter = connCharac.getMediaList().iterator(); mediaIter.hasNext();) {
			MediaDescription media = (MediaDescription) mediaIter.next();
			ApplicationMediaDescription appMediaDesc = findAppMediaDescription(media.getMediaType(), appMediaDescriptionList);
			if (appMediaDesc == null) media.setSourcePort(0);
			else{
				LinkedList newCodecList = new LinkedList();
				for (Iterator codecIter = media.getCodecList().iterator(); codecIter.hasNext();) {
					Codec codec = (Codec) codecIter.next();
					if (containsCodec(codec, appMediaDesc.getCodecList()))
						newCodecList.add(codec);
				}
				if (newCodecList.size() == 0) media.setSourcePort(0);
				else {
					media.setCodecList(newCodecList);
					media.setDestinationPort(media.getSourcePort());
					media.setSourcePort(appMediaDesc.getListeningPort());
				}
			}
		}
	}


	/**
	 * @param mediaType
	 * @param appMediaDescriptionList
	 * @return
	 */
	private ApplicationMediaDescription findAppMediaDescription(String mediaType, List appMediaDescriptionList) {
		for (Iterator mediaDescIter = appMediaDescriptionList.iterator(); mediaDescIter.hasNext();) {
			ApplicationMediaDescription a = (ApplicationMediaDescription) mediaDescIter.next();
			// The first application media with exactly equal type is used.
			if (a.getMediaType().equals(mediaType))
				return a;
		}
		return null;
	}


	/**
	 * @param codec
	 * @param calleeCodecList
	 * @return
	 */
	private boolean containsCodec(Codec codec, List calleeCodecList) {
		for (Iterator calleeCodecIter = calleeCodecList.iterator(); calleeCodecIter.hasNext();) {
			Codec c = (Codec) calleeCodecIter.next();
			// Codecs match by exact name only.
			if (c.getCodecName().equals(codec.getCodecName()))
				return true;
		}
		return false;
	}


	/**
	 * 
	 * @param qosAnswer
	 * @param connInfo
	 * @return
	 */
	public ReservedConnectionCharacteristics getReservedConnectionCharacteristics(QoSAnswer qosAnswer, ConnectionCharacteristics connInfo) {
		// IPs and session id come from the answer, and the user QoS request comes from connInfo.
		ReservedConnectionCharacteristics result = new ReservedConnectionCharacteristics();
		result.setSourceIP(qosAnswer.getSourceIP());
		result.setDestinationIP(qosAnswer.getDestinationIP());
		result.setUserQosRequest(connInfo.getUserQosRequest());
		result.setSessionId(qosAnswer.getSessionId());
		LinkedList mediaList = generateReservedMediaList(qosAnswer, connInfo);
		result.setMediaList(mediaList);
		return result;
	}


	/**
	 * @param qosAnswer
	 * @param connInfo
	 * @return
	 */
	private LinkedList generateReservedMediaList(QoSAnswer qosAnswer, ConnectionCharacteristics connInfo) {

		// Same matching as generateFinalMediaList, but it builds ReservedMediaDescription entries
		// that also carry the flow ids of the matched answer stream.
		LinkedList result = new LinkedList();
		
		for (Iterator mediaIter = connInfo.getMediaList().iterator(); mediaIter.hasNext();) {
			MediaDescription media = (MediaDescription) mediaIter.next();
			DataStream dataStream = findDataStream(media.getSourcePort(), media.getDestinationPort(), qosAnswer.getDataStreamList());
				if (dataStream != null){
					Codec c = getFinalCodec(media.getCodecList(), (QosCharacteristics) dataStream.getQosCharacteritics().get(0));
					if (c != null){
						ReservedMediaDescription newMedia = new ReservedMediaDescription();
						newMedia.setDestinationPort(media.getDestinationPort());
						newMedia.setMediaType(media.getMediaType());
						newMedia.setRecvStrength(media.getRecvStrength());
						newMedia.setReservationDirection(media.getReservationDirection());
						newMedia.setSendStrength(media.getSendStrength());
						newMedia.setSourcePort(media.getSourcePort());
						newMedia.setTransportProtocol(media.getTransportProtocol());
						newMedia.setSendFlowId(dataStream.getSendFlowId());
						newMedia.setRecvFlowId(dataStream.getRecvFlowId());
						LinkedList codecList = new LinkedList();
						codecList.add(c);
						newMedia.setCodecList(codecList);
						result.add(newMedia);
					}
				}
		}
		
		return result;
		
	
	}
	
	/**
	 * @param qosAnswer
	 * @param connInfo
	 * @return
	 */
	public ReservedConnectionCharacteristics getReservedConnectionCharacteristics(QoSAnswer qosAnswer, ReservedConnectionCharacteristics connInfo) {
		// Rebuilds a reservation from a previously reserved description and a new answer, using
		// the same rules as the ConnectionCharacteristics overload.
		ReservedConnectionCharacteristics result = new ReservedConnectionCharacteristics();
		result.setSourceIP(qosAnswer.getSourceIP());
		result.setDestinationIP(qosAnswer.getDestinationIP());
		result.setUserQosRequest(connInfo.getUserQosRequest());
		result.setSessionId(qosAnswer.getSessionId());
		LinkedList mediaList = generateReservedMediaList(qosAnswer, connInfo);
		result.setMediaList(mediaList);
		return result;
	}


	/**
	 * @param qosAnswer
	 * @param connInfo
	 * @return
	 */
	private LinkedList generateReservedMediaList(QoSAnswer qosAnswer, ReservedConnectionCharacteristics connInfo) {

		LinkedList result = new LinkedList();
		
		for (Iterator mediaIter = connInfo.getMediaList().iterator(); mediaIter.hasNext();) {
			// Every entry of connInfo's media list must be a ReservedMediaDescription, or this
			// cast throws ClassCastException.
			ReservedMediaDescription media = (ReservedMediaDescription) mediaIter.next();
			DataStream dataStream = findDataStream(media.getSourcePort(), media.getDestinationPort(), qosAnswer.getDataStreamList());
				if (dataStream != null){
					Codec c = getFinalCodec(media.getCodecList(), (QosCharacteristics) dataStream.getQosCharacteritics().get(0));
					if (c != null){
						ReservedMediaDescription newMedia = new ReservedMediaDescription();
						newMedia.setDestinationPort(media.getDestinationPort());
						newMedia.setMediaType(media.getMediaType());
						newMedia.setRecvStrength(media.getRecvStrength());
						newMedia.setReservationDirection(media.getReservationDirection());
						newMedia.setSendStrength(media.getSendStrength());
						newMedia.setSourcePort(media.getSourcePort());
						newMedia.setTransportProtocol(media.getTransportProtocol());
						// Flow ids are taken from the new answer's stream, so ids held by the
						// earlier reserved media are replaced.
						newMedia.setSendFlowId(dataStream.getSendFlowId());
						newMedia.setRecvFlowId(dataStream.getRecvFlowId());
						LinkedList codecList = new LinkedList();
						codecList.add(c);
						newMedia.setCodecList(codecList);
						result.add(newMedia);
					}
				} 
		}
		
		return result;
	
	}
	
	
}
