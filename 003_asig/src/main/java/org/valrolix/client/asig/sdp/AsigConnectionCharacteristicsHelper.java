/*
 * Matches a local and a remote session description, media by media and codec by codec, and builds
 * a combined description for the negotiated connection. codecMatching compares every remote media
 * with every local media of the same type, asks compareMedia for the codecs both sides name, and
 * works out the direction mode each side should use. The two flags are instance state that each
 * codecMatching call overwrites, so haveSameMediaType and haveSameCodecType reflect only the most
 * recent call, and one helper should not serve concurrent calls.
 */
package org.valrolix.client.asig.sdp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

public class AsigConnectionCharacteristicsHelper {

    private static Logger logger = Logger.getLogger(AsigConnectionCharacteristicsHelper.
                                                    class.
                                                    getName());

    /**
     * Indicateur de communauté de codage.
     */
    private boolean sameCodecType = false;

    /**
     * Indicateur de communauté de médias.
     */
    private boolean sameMediaType = false;

    /**
     * Le constructeur par défaut.
     */
    public AsigConnectionCharacteristicsHelper() {
    }

    /**
     * Retourne l'indicateur de communauté de médias.
     * 
     * @return TRUE si les médias sont identiques, FALSE dans le cas contraire.
     */
    public boolean haveSameMediaType() {
        return this.sameMediaType;
    }

    /**
     * Retourne l'indicateur de communauté de codage.
     * 
     * @return TRUE si le codage est identique, FALSE dans le cas contraire.
     */
    public boolean haveSameCodecType() {
        return this.sameCodecType;
    }

    /**
     * Réalise la compatibilité des codecs entre deux descriptions.
     * 
     * @param connLocal
     *            La description locale.
     * @param connRemote
     *            La description distante.
     * @return AsigConnectionCharacteristics La description de la synthèse, ou
     *         null si aucun codec n'est commun.
     */

    public AsigConnectionCharacteristics codecMatching(AsigConnectionCharacteristics connLocal,
                                                       AsigConnectionCharacteristics connRemote) {

        // Both flags are reset first, so a call with null or non-matching input does not report
        // the result of an earlier call.
        sameCodecType = false;
        sameMediaType = false;

        AsigConnectionCharacteristics connInfo = new AsigConnectionCharacteristics();

        if ((connLocal != null) && (connRemote != null)) {
            connInfo.setLocalIP(connLocal.getLocalIP());
            // The remote side's own local address becomes the remote address of the combined
            // description.
            connInfo.setRemoteIP(connRemote.getLocalIP());

            Iterator mListRemote = connRemote.getMediaList().iterator();

            while (mListRemote.hasNext()) {

                AsigMediaDescription mediaRemote = (AsigMediaDescription) mListRemote.
                        next();
                // Records whether this remote media found at least one local media with a common
                // codec.
                boolean bool = false;
                Iterator mListLocal = connLocal.getMediaList().iterator();

                while (mListLocal.hasNext()) {

                    AsigMediaDescription mediaLocal = (AsigMediaDescription)
                            mListLocal.next();

                    // Media types compare without regard to case, and a null local media type
                    // throws a NullPointerException here.
                    if (mediaLocal.getMediaType().equalsIgnoreCase(mediaRemote.
                            getMediaType())) {
                        // Set on a type match even when the pair is then skipped or has no common
                        // codec.
                        sameMediaType = true;

                        // When both ends only send, or both only receive, no media can flow, so
                        // the pair is skipped without comparing codecs; a null mode on either side
                        // never causes the skip.
                        if (mediaLocal.getMode() != null && mediaRemote.getMode() != null &&
                            ((mediaRemote.getMode().equals(mediaRemote.SENDONLY) &&
                              mediaLocal.getMode().equals(mediaLocal.SENDONLY)) ||
                             (mediaRemote.getMode().equals(mediaRemote.RECVONLY) &&
                              mediaLocal.getMode().equals(mediaLocal.RECVONLY))))//deux extrémités en sendonly ou en recvonly : incompatibles
                            continue;

                        List codecList = compareMedia(mediaLocal, mediaRemote);

                        if (codecList.size() != 0) {
                            // Ports are crossed: the remote side's local port becomes the remote
                            // port, and the local side's port stays local.
                            AsigMediaDescription media = new
                                    AsigMediaDescription();
                            media.setTransportProtocol(mediaRemote.
                                    getTransportProtocol());
                            media.setMediaType(mediaRemote.getMediaType());
                            media.setRemotePort(mediaRemote.getLocalPort());
                            media.setCodecList(codecList);
                            media.setLocalPort(mediaLocal.getLocalPort());
                            // The mode is seen from the local side: remote sendonly gives recvonly
                            // and remote recvonly gives sendonly; otherwise a local one-way mode
                            // is kept, or else the remote mode is copied as is.
                            if (mediaRemote.getMode() != null &&
                                mediaRemote.getMode().equals(mediaRemote.SENDONLY))
                               media.setMode(media.RECVONLY);
                            else if (mediaRemote.getMode() != null &&
                                     mediaRemote.getMode().equals(mediaRemote.RECVONLY))
                               media.setMode(media.SENDONLY);
                            else if (mediaLocal.getMode() != null &&
                                     (mediaLocal.getMode().equals(mediaLocal.SENDONLY) ||
                                      mediaLocal.getMode().equals(mediaLocal.RECVONLY)))
                                media.setMode(mediaLocal.getMode());
                            else
                                media.setMode(mediaRemote.getMode());
                            // Every matching local media adds its own entry, so one remote media
                            // can yield several entries.
                            connInfo.addMedia(media);
                            bool = true;
                            sameCodecType = true;
                        }
                    }
                }

                // An unmatched remote media is still added, with local port 0 and the remote codec
                // list object itself rather than a copy.
                if (!bool) {
                    AsigMediaDescription media = new AsigMediaDescription();
                    media.setTransportProtocol(mediaRemote.
                                               getTransportProtocol());
                    media.setMediaType(mediaRemote.getMediaType());
                    media.setRemotePort(mediaRemote.getLocalPort());
                    media.setCodecList(mediaRemote.getCodecList());
                    media.setLocalPort(0);
                    connInfo.addMedia(media);
                }
            }
        }

        // The result is null, not an empty description, when no pair shared a codec, and also when
        // either input is null.
        if (!this.haveSameCodecType())
            return null;
        else
            return connInfo;
    }

    /**
     * Returns a bare codec, with the local name and default attributes, for each remote and local
     * pair whose names match without regard to case. For example, remote PCMU, PCMA against local
     * PCMA, G729 gives one PCMA; duplicate names give duplicate entries.
     */
    private List compareMedia(AsigMediaDescription mediaLocal,
                                                AsigMediaDescription mediaRemote) {
        List codecList = new ArrayList();

        if (mediaLocal.getMediaType().equalsIgnoreCase(mediaRemote.getMediaType())) {
            Iterator cListRemote = mediaRemote.getCodecList().iterator();

            while (cListRemote.hasNext()) {

                AsigCodec codecRemote = (AsigCodec) cListRemote.next();
                Iterator cListLocal = mediaLocal.getCodecList().iterator();

                while (cListLocal.hasNext()) {

                    AsigCodec codecLocal = (AsigCodec) cListLocal.next();

                    if (codecLocal.getCodecName().equalsIgnoreCase(codecRemote.
                            getCodecName())) {
                        AsigCodec codec = new AsigCodec();
                        codec.setCodecName(codecLocal.getCodecName());
                        codecList.add(codec);
                    }
                }
            }
        } else
            logger.info("Media types are differents");

        return codecList;
    }

}
