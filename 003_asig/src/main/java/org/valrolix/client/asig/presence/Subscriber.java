/*
 * Holds one remote client's subscription record: a URI fixed at construction, plus a dialog, last
 * expiry and state string that callers replace through plain setters with no checks.
 */
package org.valrolix.client.asig.presence;

import javax.sip.Dialog;

public class Subscriber
{
  private String clientURI;
  private Dialog dialog;
  private int lastExpire;
  private String subscriptionState;
  
  public Subscriber(String clientUri)
  {
    this.clientURI = clientUri;
    // Until the setters run, getDialog returns null, getLastExpire returns -1 and
    // getSubscriptionState returns null, since the constructor never sets the state.
    this.dialog = null;
    this.lastExpire = -1;
  }     

  public Dialog getDialog()
  {
    return dialog;
  }
  
  public void setDialog(Dialog dialog)
  {
    this.dialog = dialog;
  }
  
  public String getURI()
  {
    return clientURI;
  }
  
  public void setLastExpire(int lastExpire){
    this.lastExpire = lastExpire;
  }
  
  public int getLastExpire(){
    return lastExpire;
  }
  
  public void setSubscriptionState(String subscriptionState){
    this.subscriptionState = subscriptionState;
  }
  
  public String getSubscriptionState(){
    return subscriptionState;
  }
}
