package org.valrolix.client.asig.presence;

import org.valrolix.client.asig.event.AsigSessionEvent;

/**
 * Given to the listener when a non-buddy subscribes; the listener's returned result decides
 * acceptance.
 */
public class PresenceSubscribeEvent extends AsigSessionEvent{

  /**
   * the presence id linked with this event
   */
  private String presenceId;

  /**
   * the remote URI of the User
   */
  private String remoteURL;

  public void setPresenceId (String id){
    presenceId = id;
  }

  public String getPresenceId(){
    return presenceId;
  }

  public void setRemoteURI(String uri){
    remoteURL=uri;
  }

  public String getRemoteURI(){
    return remoteURL;
  }
}
