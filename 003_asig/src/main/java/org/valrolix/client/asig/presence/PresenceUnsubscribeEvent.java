/*
 * Event object that carries a presence id and a remote URI, both null until the setters below are
 * called and returned unchanged by the getters.
 */
package org.valrolix.client.asig.presence;

import org.valrolix.client.asig.event.AsigSessionEvent;

public class PresenceUnsubscribeEvent extends AsigSessionEvent {

    private String presenceId;
    private String remoteURL;

    public PresenceUnsubscribeEvent() {
    }

    public void setPresenceId(String id) {
        presenceId = id;
    }

    public String getPresenceId() {
        return presenceId;
    }

    /**
     * Stores the value in remoteURL without any check, so null or any string is kept exactly as
     * given.
     */
    public void setRemoteURI(String uri) {
        remoteURL = uri;
    }

    public String getRemoteURI() {
        return remoteURL;
    }
}
