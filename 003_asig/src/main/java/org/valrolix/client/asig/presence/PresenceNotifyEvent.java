package org.valrolix.client.asig.presence;

import org.valrolix.client.asig.event.AsigSessionEvent;

/**
 * Given to the listener after a buddy's presence changes or a subscription terminates; holds the
 * full buddy list.
 */
public class PresenceNotifyEvent extends AsigSessionEvent{

  /**
   * the presence id linked with this event
   */
  private String presenceId;

  /**
   * the list of buddies
   */
  private Buddies buddies;

  public void setPresenceId(String id){
    presenceId = id;
  }

  public String getPresenceId(){
    return presenceId;
  }

  public void setBuddies(Buddies buddies){
    this.buddies = buddies;
  }

  public Buddies getBuddies(){
    return buddies;
  }

}
