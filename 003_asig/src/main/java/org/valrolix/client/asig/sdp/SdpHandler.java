/*
 * Converts between SDP text and AsigConnectionCharacteristics, in both directions, using the NIST
 * javax.sdp factory obtained in the constructor. createSdp rebuilds sessionDescription through
 * initSdp (origin and connection), then turns each media entry into an m= line via
 * createMediaDescription, which picks static or dynamic payload numbers and builds the matching
 * rtpmap and mode attributes. parseSdp reads received text back into media entries, turning rtpmap
 * attributes into codecs and mode attributes into a mode. Both public methods replace the shared
 * sessionDescription field, and createSdp also resets the shared dynamicPtNumber counter, so each
 * call starts from fresh state.
 */
package org.valrolix.client.asig.sdp;

import gov.nist.javax.sdp.fields.AttributeField;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sdp.Attribute;
import javax.sdp.Connection;
import javax.sdp.MediaDescription;
import javax.sdp.Origin;
import javax.sdp.SdpConstants;
import javax.sdp.SdpException;
import javax.sdp.SdpFactory;
import javax.sdp.SessionDescription;

/**
 * This class is dedicated to manage SDP messages.
 * This class uses NIST javax.sdp package.
 *
 */

public class SdpHandler {

    private static Logger logger = Logger.getLogger(SdpHandler.class.getName());

    /**
     * Holds whichever session was last built by createSdp or parsed by parseSdp; each of those
     * calls replaces it.
     */
    private SessionDescription sessionDescription;
    private SdpFactory sdpFactory;
    /**
     * Dynamic payload numbers are handed out from 96 up to 127 inclusive, which gives room for 32
     * dynamic codecs per message.
     */
    private static final int MIN_PT_NUMBER = 96;
    private static final int MAX_PT_NUMBER = 127;
    /**
     * Only static payload numbers below this bound are read from the library's channel table in
     * createStaticRtpMapAttribute.
     */
    private static final int MAX_STATIC_PT_NUMBER = 34;
    private static final int G729_CLK_RATE = 8000;
    private static final int DVI4_11025_CLK_RATE = 11025;
    private static final int DVI4_22050_CLK_RATE = 22050;
    private static final int H263_CLK_RATE = 90000;
    /**
     * Turns the millisecond session id into an int version, e.g. 1234567890123 ms / 10000 =
     * 123456789, which fits in an int.
     */
    private static final int LONG_TO_INT_DIVISOR = 10000;
    private static final String DEFAULT_TRANSPORT_PROTOCOL = "RTP/AVP";
    /**
     * Next free dynamic payload number; createSdp resets it and createMediaDescription advances it
     * once for each dynamic codec it includes.
     */
    private int dynamicPtNumber = MIN_PT_NUMBER;

    /**
     * If the factory lookup fails, the error is only logged and sdpFactory stays null, so every
     * later method that uses it throws NullPointerException.
     */
    public SdpHandler() {
        try {
            sdpFactory = SdpFactory.getInstance();
        } catch (Exception e) {
	    e.printStackTrace();
	    logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    /**
     * Starts a fresh session whose origin and c= line both carry mLocalIP. A host name is resolved
     * by getByName, and a failed lookup propagates as UnknownHostException, whereas an
     * SdpException is only logged.
     */
    private void initSdp(String user, String mLocalIP) throws UnknownHostException	{
        try {
            sessionDescription = sdpFactory.createSessionDescription();
            Origin sdpOrigin = sdpFactory.createOrigin(user, mLocalIP);
            long sessionId = System.currentTimeMillis();
            int version = new Long(sessionId/LONG_TO_INT_DIVISOR).intValue();
            InetAddress addr = InetAddress.getByName(mLocalIP);
	    String addressType;

            // The address type follows the resolved address family, so both the origin and the
            // connection are written as IP4 or IP6 to match.
            if (addr instanceof Inet4Address) {
                addressType = "IP4";
            } else {
                addressType = "IP6";
            }

            sdpOrigin.setSessionId(sessionId);
            sdpOrigin.setSessionVersion(version);
            sdpOrigin.setAddressType(addressType);
            Connection sdpConnection = sdpFactory.createConnection(Connection.IN, addressType, mLocalIP );

            sessionDescription.setOrigin(sdpOrigin);
            sessionDescription.setConnection(sdpConnection);
        } catch (SdpException ex) {
	    logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    /**
     * Builds one m= line with its rtpmap and mode attributes. It also changes the caller's
     * objects: a missing transport protocol is set to RTP/AVP, and codecs with no payload number
     * receive one. Returns null if the factory rejects the media.
     */
    private MediaDescription createMediaDescription(AsigMediaDescription uMD) {
	List codecList = uMD.getCodecList();
        int length = codecList.size();
        int i = 0;
        MediaDescription md;
        // Sized for every codec; slots stay empty for dynamic codecs dropped once the counter
        // passes 127, and the array is trimmed afterwards.
        int[] rtpAvpTypes = new int[length];
        Vector attributes = new Vector();
        Attribute attribute;
        String codecName;
        int formatRtpmap;

        // by default we use RTP/AVP protocol
        if (uMD.getTransportProtocol() == null) uMD.setTransportProtocol(DEFAULT_TRANSPORT_PROTOCOL);

        Iterator codecIterator = codecList.iterator();
        while (codecIterator.hasNext()) {
            AsigCodec codec = (AsigCodec) codecIterator.next();
            codecName = codec.getCodecName();
            formatRtpmap = searchRtpNumber(codecName);
            // -1 means the name is not in the static table, so the codec takes the dynamic branch.
            if (formatRtpmap != -1) {
                rtpAvpTypes[i] = formatRtpmap;
                attribute = createStaticRtpMapAttribute(formatRtpmap);
                attributes.add(attribute);
                i++;
            } else {
                // dynamicPtNumber starts again at 96 for each createSdp. Once it passes 127,
                // further dynamic codecs are left out.
                if ((dynamicPtNumber <= MAX_PT_NUMBER ) ) {
		    // PT number must be set in the codec parameters
		    if (codec.getAttributes().getPtNumber() == 0 ||
			codec.getAttributes().getPtNumber() == -1) {
			// A payload number of 0 or -1 counts as unset. Example: two such codecs in one
			// createSdp get 96 and 97. A codec that already has a number, say 101, keeps it but
			// still uses up one counter value.
			codec.getAttributes().setPtNumber(dynamicPtNumber);
		    }
                    rtpAvpTypes[i] = codec.getAttributes().getPtNumber();
                    attribute = createDynamicRtpMapAttribute(codec);
                    attributes.add(attribute);
                    i++;
                    dynamicPtNumber++;
                }
            }
        }

	// the m= line lists only the formats given out above, without empty slots
	if (i < length) rtpAvpTypes = Arrays.copyOf(rtpAvpTypes, i);

	// the mode attribute is added
	if (uMD.getMode() != null) {
	    // With a null value the attribute is written as a bare flag, such as a=sendrecv.
	    attribute = createAttribute(uMD.getMode(), null);
	    attributes.add(attribute);
	}

        try {
            // The port count is always 1. When the local port is 0 the attributes are not
            // attached, so that m= line carries only its format numbers.
            md = sdpFactory.createMediaDescription(uMD.getMediaType(), uMD.getLocalPort(), 1,
						   uMD.getTransportProtocol(), rtpAvpTypes);

            // set of the attributes in the media description
            if (uMD.getLocalPort() != 0) md.setAttributes(attributes);
        } catch (SdpException e){
	    logger.log(Level.SEVERE, e.getMessage(), e);
            // Null tells createSdp to leave this media out of the message.
            md = null;
        }

        return md;
    }

    /**
     * Scans the library's payload-type name table without regard to case and returns the index,
     * which is used as the static payload number, or -1 when no name matches.
     */
    private int searchRtpNumber(String codecName){
        int rtpNumber = -1;

        if (codecName == "35") {  // the name "35" is not looked up in the static table
            return rtpNumber;
        } else {
            String[] st = SdpConstants.avpTypeNames;

            // The loop does not stop at a match, so if a name occurs twice the higher index wins.
            for(int i = 0; i < st.length; i++) {
                if (st[i].equalsIgnoreCase(codecName)) {
                    rtpNumber = i;
                }
            }
        }
        return rtpNumber;
    }

    /**
     * Builds "number name/clock[/channels]" from the library's static tables, replacing the name
     * or clock rate for the payload types listed in the switch.
     */
    private Attribute createStaticRtpMapAttribute(int formatRtpmap) {
        Attribute attribute = null;
        String name = SdpConstants.avpTypeNames[formatRtpmap];
        int clockRate = SdpConstants.avpClockRates[formatRtpmap];
        int nbChannel = 0; // if no value is specified in the static table

        // For numbers at or above 34 the channel count stays 0. That is not -1, so the channel
        // part is still appended.
        if (formatRtpmap < MAX_STATIC_PT_NUMBER) {
            nbChannel = SdpConstants.avpChannels[formatRtpmap];
        }

        // The table names for the DVI4 and L16 variants are collapsed to plain "DVI4" and "L16",
        // and some types take a fixed clock rate from this class's constants.
        switch (formatRtpmap) {
            case SdpConstants.DVI4_8000:
            case SdpConstants.DVI4_16000:
                name = "DVI4";
                break;
            case SdpConstants.L16_2CH:
            case SdpConstants.L16_1CH:
                name = "L16";
                break;
            case SdpConstants.QCELP:
            case SdpConstants.CN:
            case SdpConstants.G729:
		clockRate = G729_CLK_RATE;
                break;
            case SdpConstants.DVI4_11025:
                name = "DVI4";
                clockRate = DVI4_11025_CLK_RATE;
                break;
            case SdpConstants.DVI4_22050:
                name = "DVI4";
                clockRate = DVI4_22050_CLK_RATE;
                break;
            case SdpConstants.H263:
		clockRate = H263_CLK_RATE;
                break;
            default:
                break;
            }

        // A table value of -1 drops the channel field, giving "number name/clock" instead of
        // "number name/clock/channels".
        if (nbChannel != -1){  // if there is a channel 'm' number
            attribute = sdpFactory.createAttribute("RTPMAP",  formatRtpmap+" "+name+"/"+clockRate+"/"+nbChannel);
        } else {
            attribute = sdpFactory.createAttribute("RTPMAP",  formatRtpmap+" "+name+"/"+clockRate);
        }

        return attribute;
    }

    /**
     * Uses the payload number the codec already holds, so createMediaDescription must assign it
     * first. Example: pt 97, AMR, 8000 Hz, 1 channel gives "97 AMR/8000/1"; 0 channels gives "97
     * AMR/8000".
     */
    private Attribute createDynamicRtpMapAttribute(AsigCodec codec) {
        Attribute attribute;

        if (codec.getAttributes().getNbChannel() != 0) {  // if there is a channel 'm' number
            attribute = sdpFactory.createAttribute("RTPMAP",
						   codec.getAttributes().getPtNumber()+" "+codec.getCodecName()+"/"+
						   codec.getAttributes().getClockRate()+"/"+codec.getAttributes().getNbChannel());
        } else {
            attribute = sdpFactory.createAttribute("RTPMAP",
						   codec.getAttributes().getPtNumber()+" "+codec.getCodecName()+"/"+
						   codec.getAttributes().getClockRate());
        }

        return attribute;
    }

    /**
     * This method allows to create a SDP message.
     * @return The SDP message.
     * @param user user name.
     * @param connInfo connection characteristics.
     */
    public String createSdp(String user, AsigConnectionCharacteristics connInfo)
	throws UnknownHostException  {
        // Collects the accepted media lines in list order before they are attached to the session.
        Vector md = new Vector();
        MediaDescription mediaDesc;

	if (connInfo == null)  return null;

        // initSdp must run first because it creates the sessionDescription that the media lines
        // are added to below.
        initSdp(user, connInfo.getLocalIP());
        // Resetting the counter here makes dynamic numbering start at 96 in every message,
        // independent of earlier calls.
        dynamicPtNumber = MIN_PT_NUMBER;

	Iterator mli = connInfo.getMediaList().iterator();
        while (mli.hasNext()) {
	    AsigMediaDescription uMD = (AsigMediaDescription)mli.next();
            mediaDesc = createMediaDescription(uMD);
            // Media lines keep list order; a media the factory rejected is left out.
            if (mediaDesc != null) md.add(mediaDesc);
        }
        try {
            // If this fails it is only logged, and the session text below is returned without
            // media lines.
            sessionDescription.setMediaDescriptions(md);
        } catch (SdpException ex) {
	    logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
        return sessionDescription.toString();
    }

    /**
     * This method allows to retrieve the received SDP message.
     *
     * @param mSdpMessage SDP message.
     */
    public AsigConnectionCharacteristics parseSdp(String mSdpMessage) {
	// Fills the result from the session-level c= address and from each m= line's type, protocol
	// and port. On an SdpException the error is logged and whatever was gathered up to that point
	// is returned.
	AsigConnectionCharacteristics connInfo = new AsigConnectionCharacteristics();
        Vector mdList = new Vector();
        AsigMediaDescription asigMD;
	AsigCodec codec;
        Iterator mediaFormatsIterator;
        Iterator mdIterator;
        Iterator attributeIterator;
        Vector mediaFormats;
        Vector attributes;
        MediaDescription md;
        int ptNumber = 0;
        int nbChannel = 0;
        int clockRate = 0;
        int beginIndex;
        int endIndex;
        String rtpmap;
	String codecName;
        String clockRateAndChannels;
        Attribute attribute;

        try {
            sessionDescription = sdpFactory.createSessionDescription(mSdpMessage);
	    // The c= line is optional at session level, so the local IP stays unset when it is absent.
	    if (sessionDescription.getConnection() != null) {
		connInfo.setLocalIP(sessionDescription.getConnection().getAddress());
	    }
            mdList = sessionDescription.getMediaDescriptions(true);
            mdIterator = mdList.iterator();

            while (mdIterator.hasNext())  {
                md = (MediaDescription) mdIterator.next();
		asigMD = new AsigMediaDescription();
                asigMD.setMediaType(md.getMedia().getMediaType());
                asigMD.setTransportProtocol(md.getMedia().getProtocol());
                asigMD.setLocalPort(md.getMedia().getMediaPort());
                mediaFormats = md.getMedia().getMediaFormats(true);
                attributes = md.getAttributes(true);
                mediaFormatsIterator = mediaFormats.iterator();
                attributeIterator = attributes.iterator();

                while (attributeIterator.hasNext())  {
                    attribute = (Attribute) attributeIterator.next();

                    // Each rtpmap attribute needs an m= format left to pair with; ptNumber is the
                    // number in its own value, as static formats may come without rtpmap.
                    if (attribute.getName() != null && attribute.getName().equalsIgnoreCase("RTPMAP")) {
                        if (!mediaFormatsIterator.hasNext()) {
                            logger.warning("rtpmap attribute without matching media format ignored");
                            continue;
                        }
                        // The format value itself is not compared with the rtpmap's number;
                        // pairing is by position only, and the payload number is taken from the
                        // rtpmap text.
                        mediaFormatsIterator.next();

                        rtpmap = attribute.getValue();
                        if (rtpmap == null) {
                            logger.warning("rtpmap attribute without value ignored");
                            continue;
                        }
                        // For "97 AMR/8000/1": beginIndex 3, endIndex 6, codecName "AMR",
                        // clockRateAndChannels "8000/1", clock 8000, channels 1. With no space,
                        // beginIndex is 0.
                        beginIndex = rtpmap.indexOf(" ") + 1;
                        endIndex = rtpmap.indexOf("/");
                        // A value with no slash gives -1 here and is skipped. Example: "97 AMR"
                        // has beginIndex 3 and endIndex -1.
                        if (endIndex < beginIndex) {
                            logger.warning("Malformed rtpmap attribute ignored: " + rtpmap);
                            continue;
                        }
                        codecName = rtpmap.substring(beginIndex, endIndex);
                        clockRateAndChannels = rtpmap.substring(endIndex+1);
                        endIndex = clockRateAndChannels.indexOf("/");
                        try {
                            // With no space, beginIndex is 0, so an empty string is parsed; that
                            // throws NumberFormatException and the attribute is skipped.
                            ptNumber = Integer.valueOf(rtpmap.substring(0, beginIndex).trim()).intValue();
                            if (endIndex != -1) {
                                clockRate = Integer.valueOf(clockRateAndChannels.substring(0, endIndex)).intValue();
                                nbChannel = Integer.valueOf(clockRateAndChannels.substring(endIndex+1)).intValue();

                            } else {
                                clockRate = Integer.valueOf(clockRateAndChannels).intValue();
                                nbChannel = 0;
                            }
                        } catch (NumberFormatException nfe) {
                            logger.warning("Malformed rtpmap attribute ignored: " + rtpmap);
                            continue;
                        }
                        // Mirrors the static builder's renaming: "DVI4" at 16000 Hz becomes
                        // "DVI4_16000", and "L16" becomes "L16_2CH" only for 2 channels, otherwise
                        // "L16_1CH", including for 0 channels.
                        if (codecName.equalsIgnoreCase("DVI4"))  {
                            codecName = codecName+"_"+clockRate;
                        } else if (codecName.equalsIgnoreCase("L16"))  {
                            if (nbChannel == 2) {
                                codecName = "L16_2CH";
                            } else {
                                codecName = "L16_1CH";
			    }
			}
			codec = new AsigCodec();
			codec.setCodecName(codecName);
			codec.getAttributes().setClockRate(clockRate);
			codec.getAttributes().setnbChannel(nbChannel);
			codec.getAttributes().setPtNumber(ptNumber);
			asigMD.addCodec(codec);
		    } else if (attribute.getName() != null && attribute.getName().equals(AsigMediaDescription.RECVONLY)) {
			asigMD.setMode(AsigMediaDescription.RECVONLY);
		    } else if (attribute.getName() != null && attribute.getName().equals(AsigMediaDescription.SENDONLY)) {
			asigMD.setMode(AsigMediaDescription.SENDONLY);
		    } else if (attribute.getName() != null && attribute.getName().equals(AsigMediaDescription.SENDRECV)) {
			asigMD.setMode(AsigMediaDescription.SENDRECV);
		    } else {
			logger.info("We receive a unexpected type of attribute:");
                        if (attribute.getName() != null) {
	                    logger.info(" name = "+attribute.getName());
			}
                        if (attribute.getValue() != null) {
	                    logger.info("  value = "+attribute.getValue());
			}
		    }
                }
		// The media is added even when none of its attributes produced a codec.
		connInfo.addMedia(asigMD);
	    }
        } catch (SdpException e) {
	    logger.log(Level.SEVERE, e.getMessage(), e);
        }
        return connInfo;
    }

    /**
     * This method allows to create an SDP attribute.
     *
     * @return Attribute the attribute created.
     * @param  name name of the attribute
     * @param  value value of the attribute
     */
    private Attribute createAttribute(String name, String value) {
        // Builds the field object directly instead of through the factory. If setting the name or
        // value throws, the trace is printed and the attribute is still returned.
        AttributeField attributeImpl = new AttributeField();

	try {
            attributeImpl.setName(name);

            if (value!=null) {
                attributeImpl.setValue(value);
            }
	}catch (SdpException s){
            s.printStackTrace();
	}
        return attributeImpl;
    }
}
