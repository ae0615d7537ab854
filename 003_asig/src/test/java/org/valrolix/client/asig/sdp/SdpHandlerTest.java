/*
 * Tests how SdpHandler numbers dynamic payload types. Parsing keeps the number that an rtpmap line
 * gives a codec. Each SDP that createSdp writes numbers its dynamic codecs by itself, whatever the
 * handler produced before. The two helpers build connection info with one audio media and read
 * back a codec of its first media.
 */
package org.valrolix.client.asig.sdp;

import static org.junit.Assert.*;

import org.junit.Test;

public class SdpHandlerTest {

	static AsigConnectionCharacteristics audio(String... codecNames) {
		AsigMediaDescription media = new AsigMediaDescription();
		media.setMediaType("audio");
		media.setLocalPort(4000);
		for (String name : codecNames) {
			AsigCodec codec = new AsigCodec();
			codec.setCodecName(name);
			codec.getAttributes().setClockRate(8000);
			media.addCodec(codec);
		}
		AsigConnectionCharacteristics connInfo = new AsigConnectionCharacteristics();
		connInfo.setLocalIP("10.0.0.1");
		connInfo.addMedia(media);
		return connInfo;
	}

	static AsigCodec codec(AsigConnectionCharacteristics connInfo, int index) {
		// Reads only the first media, and casts because the lists are raw.
		return (AsigCodec) ((AsigMediaDescription) connInfo.getMediaList().get(0)).getCodecList().get(index);
	}

	@Test
	public void dynamicCodecsKeepTheNumbersOfTheirRtpmap() {
		// The m line offers payload 0 and payload 97, but only 97 has an rtpmap line (AMR); the
		// assertions expect codec 0 of the result to be that AMR codec, numbered 97.
		String sdp = "v=0\r\no=bob 1 1 IN IP4 10.0.0.2\r\ns=-\r\nc=IN IP4 10.0.0.2\r\nt=0 0\r\n"
				+ "m=audio 5000 RTP/AVP 0 97\r\na=rtpmap:97 AMR/8000/1\r\n";
		AsigConnectionCharacteristics parsed = new SdpHandler().parseSdp(sdp);
		assertEquals("AMR", codec(parsed, 0).getCodecName());
		assertEquals(97, codec(parsed, 0).getAttributes().getPtNumber());
	}

	@Test
	public void everySdpOfAHandlerNumbersItsDynamicCodecs() throws Exception {
		SdpHandler handler = new SdpHandler();
		// Writes 40 earlier SDPs with two dynamic codecs each, 80 numbers in all; if numbering
		// carried on from call to call, the next SDP could not get 96 and 97.
		for (int i = 0; i < 40; i++)
			handler.createSdp("alice", audio("X-ONE", "X-TWO"));
		String sdp = handler.createSdp("alice", audio("PCMU", "X-ONE", "X-TWO"));
		// PCMU keeps static payload 0, and X-ONE and X-TWO take 96 and 97 in list order.
		assertTrue(sdp, sdp.contains("m=audio 4000 RTP/AVP 0 96 97\r\n"));
		// Parsing with a fresh handler gives X-TWO, codec index 2, its number 97 back.
		assertEquals(97, codec(new SdpHandler().parseSdp(sdp), 2).getAttributes().getPtNumber());
	}
}
