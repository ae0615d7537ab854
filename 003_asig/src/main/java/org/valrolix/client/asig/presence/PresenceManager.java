package org.valrolix.client.asig.presence;

import java.text.ParseException;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sip.ClientTransaction;
import javax.sip.Dialog;
import javax.sip.InvalidArgumentException;
import javax.sip.ServerTransaction;
import javax.sip.SipException;
import javax.sip.SipProvider;
import javax.sip.address.AddressFactory;
import javax.sip.address.SipURI;
import javax.sip.header.EventHeader;
import javax.sip.header.HeaderFactory;
import javax.sip.header.ToHeader;
import javax.sip.message.MessageFactory;
import javax.sip.message.Request;
import javax.sip.message.Response;

import org.valrolix.client.asig.AsigListener;
import org.valrolix.client.asig.AsigUserAgent;
import org.valrolix.client.asig.presence.pidf.BasicTag;
import org.valrolix.client.asig.presence.pidf.NoteTag;
import org.valrolix.client.asig.presence.pidf.PresenceTag;
import org.valrolix.client.asig.presence.pidf.StatusTag;
import org.valrolix.client.asig.presence.pidf.TupleTag;
import org.valrolix.client.asig.presence.pidf.XMLcpimParser;

/**
 * <p>PresenceManager</p>
 *
 * <p>classe that manage the presence for the Asig User Agent : send SUBSCRIBE and NOTIFY request,
 * answer to SUBSCIRBE and NOTIFY requests, manage the buddy, notifier and subscriber list.</p>
 *
 *
 */
public class PresenceManager {

  /**
   * logger
   */
  private static Logger logger = Logger.getLogger(PresenceManager.class.getName());


  /**
   * reference to the AsigUserAgent
   */
  private AsigUserAgent asigUA;

  /**
   * Asig listener
   */
  private AsigListener asigListener;


  /**
   * Contains the local status
   */
  private LocalStatus localStatus;

  /**
   * Contains the buddy list
   */
  private Buddies buddies;

  /**
   * Contains the notifier list
   */
  private Notifiers notifiers;

  /**
   * Contains the subscriber list
   */
  private Subscribers subscribers;



  /**
   * used to process SUBSCRIBE and NOTIFY
   */
  private SubscribeProcess subscribeProcess;

  /**
   * used to process SUBSCRIBE and NOTIFY
   */
  private NotifyProcess notifyProcess;

  /**
   * duration time to be subscribed to the buddies, in seconds
   */
  private int subscriptionDuration = -1;

  /**
   * Creates a PresenceManager for the asigUA
   *
   * @param asigUA
   */
  public PresenceManager(AsigUserAgent asigUA, AsigListener asigListener) {
    this.asigUA = asigUA;
    this.asigListener = asigListener;
    buddies = new Buddies();
    notifiers = new Notifiers();
    subscribers = new Subscribers();
    localStatus = new LocalStatus();
    notifyProcess = new NotifyProcess(this, asigUA.getAsigUASettings());
    // localStatus has to exist before this line because SubscribeProcess is constructed with it.
    // Both processes take the user agent's settings once, here.
    subscribeProcess = new SubscribeProcess(this, asigUA.getAsigUASettings(), localStatus);
  }

  /**
   * set the local sip login for the presence manager
   * @param sipLogin
   */
  public void setLocalSipLogin(String sipLogin){
    localStatus.setSipLogin(sipLogin);
  }

  /**
   * set the local status to open or close
   * @param isOpen
   */
  public void setLocalStatusToOpen(boolean isOpen) {
    localStatus.setOpenStatus(isOpen);
  }

  /**
   * set the sub status
   * @param note
   */
  public void setLocalSubStatus(String note){
    localStatus.setSubStatus(note);
  }


  /**
   * get the NotifyProcess object
   * @return
   */
  public NotifyProcess getNotifyProcess(){
    return notifyProcess;
  }

  /**
   * get the SubscribeProcess object
   * @return
   */
  public SubscribeProcess getSubscribeProcess(){
    return subscribeProcess;
  }

  /**
   * get the Notifiers object
   * @return
   */
  public Notifiers getNotifiers(){
    return notifiers;
  }

  /**
   * get the Subscribers object
   * @return
   */
  public Subscribers getSubscribers(){
    return subscribers;
  }

  /**
   * get the sipProvider
   */
  public SipProvider getSipProvider(){
    return asigUA.getSipProvider();
  }


  /**
   * get the messageFactory
   * @return messageFactory messageFactory
   */
  public MessageFactory getMessageFactory() {
    return asigUA.getMessageFactory();
  }

  /**
   * get the headerFactory
   * @return headerFactory headerFactory
   */
  public HeaderFactory getHeaderFactory() {
    return asigUA.getHeaderFactory();
  }

  /**
   * get the addressFactory
   * @return addressFactory addressFactory
   */
  public AddressFactory getAddressFactory() {
    return asigUA.getAddressFactory();
  }


  /**
   * Process the requests. Called by asigUA when we receive a SUBSCRIBE or a NOTIFY request.
   * @param request the request to be processed
   */
  public void processRequest(Request request, ServerTransaction serverTransaction) {
    // verify that we handle Event type "presence"
    EventHeader eventHeader = (EventHeader) request.getHeader("Event");
    // Only the "presence" event package is handled. Any other Event type gets 489 Bad Event and
    // never reaches the NOTIFY or SUBSCRIBE handlers. If building or sending that response fails,
    // the failure is only logged.
    if (!eventHeader.getEventType().equalsIgnoreCase("presence")) {
      Response response;
      try {
        response = asigUA.getMessageFactory().createResponse(Response.BAD_EVENT, request);
        serverTransaction.sendResponse(response);
      } catch (ParseException e) {
        logger.log(Level.SEVERE, e.getMessage(), e);
      } catch (SipException e) {
        logger.log(Level.SEVERE, e.getMessage(), e);
      } catch (InvalidArgumentException e) {
        logger.log(Level.SEVERE, e.getMessage(), e);
      }
    }

    else{
      // process the request
      if (request.getMethod().equals(Request.NOTIFY)){
        notifyProcess.processRequest(request, serverTransaction);
      }
      else if (request.getMethod().equals(Request.SUBSCRIBE)){
        subscribeProcess.processRequest(request, serverTransaction);
      }
      else{
        logger.warning("method "+request.getMethod()+" is not a presence method");
      }
    }
  }

  /**
   * Process the responses returned to the SUBSCRIBE and NOTIFY requests.
   */
  public void processResponse(String requestMethod, Response response, ClientTransaction clientTransaction) {

    // get the remote URI
    ToHeader toHeader = (ToHeader) response.getHeader(ToHeader.NAME);
    SipURI remoteSipURI = (SipURI)(toHeader.getAddress().getURI());
    // Subscribers and notifiers are keyed by "user@host" from the To URI, with no scheme or port.
    // For example, sip:u1@h1:5060 gives "u1@h1". The cast assumes a SIP URI.
    String remoteURI = remoteSipURI.getUser() + "@" + remoteSipURI.getHost();

    // For our own NOTIFY, only a 200 that carries a dialog updates the subscriber. Once the
    // subscriber's stored state is Terminated, the entry is dropped, so the confirmation of the
    // final NOTIFY ends the subscription.
    if (requestMethod.equals(Request.NOTIFY)){
      // get the dialog
      if (response.getStatusCode() == Response.OK && clientTransaction!= null){
        Dialog dialog = clientTransaction.getDialog();
        if (dialog != null){
          Subscriber subscriber = subscribers.getSubscriber(remoteURI);
          // a declined subscriber's entry is gone before the 200 to its final NOTIFY
          if (subscriber != null) {
            subscriber.setDialog(dialog);
            if (subscriber.getSubscriptionState().equalsIgnoreCase("Terminated")){
              subscribers.removeSubscriber(remoteURI);
            }
          }
        }
      }
    }
    else if (requestMethod.equals(Request.SUBSCRIBE)){
      // get the dialog
      if (response.getStatusCode() == Response.OK || response.getStatusCode() == Response.ACCEPTED){
        if (clientTransaction != null){
          Dialog dialog = clientTransaction.getDialog();
          if (dialog != null){
            setNotifierDialog(remoteURI, dialog);
          }
        }
      }
      else {
        notifiers.removeNotifier(remoteURI);
      }
      // SubscribeProcess sees every SUBSCRIBE response, but only after the notifier list has been
      // updated.
      subscribeProcess.processResponse(response, clientTransaction);
    }
    else{
      logger.warning("method "+requestMethod+" is not a presence method");
    }
  }


  /**
   * Set the dialog for an other user, from which we are subscribed. Each NOTIFY that we will be received
   * from this user will go inside that dialog.
   *
   * @param notifierURI
   * @param dialog
   */
  public void setNotifierDialog(String notifierURI, Dialog dialog){
    Notifier notifier = notifiers.getNotifier(notifierURI);
    if (notifier == null){
      notifier = new Notifier(notifierURI);
      notifiers.addNotifier(notifier);
    }
    notifier.setDialog(dialog);
  }

  /**
   * set the last expire time of a notifier
   * @param notifierURI
   * @param lastExpire expire time in seconds
   */
  public void setNotifierLastExpire(String notifierURI, int lastExpire){
    // An unknown notifier URI is ignored.
    Notifier notifier = notifiers.getNotifier(notifierURI);
    if (notifier != null){
      notifier.setLastExpire(lastExpire);
    }
  }


  /**
   * set the dialog for an other user, which has subscribed to the local user. Each NOTIFY that we will send
   * to this user will go inside that dialog.
   *
   * @param subscriberURI
   * @param dialog
   */
  public void setSubscriberDialog(String subscriberURI, Dialog dialog){
    Subscriber subscriber = subscribers.getSubscriber(subscriberURI);
    if (subscriber == null){
      subscriber = new Subscriber(subscriberURI);
      subscribers.addSubscriber(subscriber);
    }
    subscriber.setDialog(dialog);
  }


  /**
   * set the buddy list with the given list
   * @param buddyURIs
   */
  public void setBuddies(Vector buddyURIs){
    // Entries are added to the existing buddy list, which is not cleared first. Each element is
    // a String or null; a null is left out.
    for (int i=0; i < buddyURIs.size() ; i++){
      String buddyURI = (String)buddyURIs.elementAt(i);
      if (buddyURI != null){
        buddies.addBuddy(buddyURI);
      }
    }
  }

  /**
   * add a buddy to the buddy list
   *
   * @param buddyURI
   */
  public void addBuddy(String buddyURI){
    buddies.addBuddy(buddyURI);
  }

  /**
   * add a buddy to the notifier list
   *
   * @param notifierURI
   * @param dialog
   */
  public void addNotifier(String notifierURI, Dialog dialog){
    // A duplicate is rejected with a warning, and the existing notifier keeps its dialog.
    if (!notifiers.hasNotifier(notifierURI)){
      logger.info("add "+notifierURI+" to the notifier list");
      Notifier notifier = new Notifier(notifierURI);
      notifier.setDialog(dialog);
      notifiers.addNotifier(notifier);
    }
    else{
      logger.warning("nothing to add, "+notifierURI+" is already present in the notifier list");
    }
  }

  /**
   * remove a buddy from the buddy list
   *
   * @param buddyURI
   */
  public void removeBuddy(String buddyURI){
    buddies.removeBuddy(buddyURI);
  }

  /**
   * indicates if the user is in the buddy list
   *
   * @param buddyURI
   * @return
   */
  public boolean hasBuddy(String buddyURI){
    return buddies.hasBuddy(buddyURI);
  }


  /**
   * subscribe to all buddies with the default subscription duration
   */
  public void subscribeToAllBuddies(){
    // subscriptionDuration starts at -1 (no Expires header) and is not assigned anywhere in this
    // class.
    subscribeToAllBuddies(this.subscriptionDuration);
  }


  /**
   * subscribe to all buddies with the given subscription duration
   * @param duration in seconds
   */
  public void subscribeToAllBuddies(int duration){
    subscribeToBuddies(buddies.getBuddyURIs(), duration);
  }

  /**
   * subscribe to buddies with the default subscription duration
   * @param buddyURIs
   */
  public void subscribeToBuddies(Vector buddyURIs){
    subscribeToBuddies(buddyURIs, subscriptionDuration);
  }



  /**
   * subscribe to buddies with the given subscription duration
   * @param buddyURIs
   * @param duration in seconds
   */
  public void subscribeToBuddies(Vector buddyURIs, int duration){
    for (int i=0; i < buddyURIs.size() ; i++){
      String buddyURI = (String)buddyURIs.elementAt(i);
      subscribeToBuddy(buddyURI, duration);
    }
  }


  /**
   * subscribe to a buddy
   * @param buddyURI
   */
  public void subscribeToBuddy(String buddyURI){
    subscribeToBuddy(buddyURI, subscriptionDuration);
  }

  /**
   * subscribe to a buddy with the given subscription duration
   * @param buddyURI
   * @param duration in seconds
   */
  public void subscribeToBuddy(String buddyURI, int duration){
    // we check if there is not already a dialog
    Notifier notifier = notifiers.getNotifier(buddyURI);

    // An existing notifier reuses its dialog, so the SUBSCRIBE refreshes that subscription. A new
    // notifier is registered before sending, so processResponse can attach the dialog on success
    // or remove the entry on failure.
    if (notifier != null){
      subscribeProcess.sendSubscribe(notifier.getURI(), duration, notifier.getDialog());
    }
    else{
      notifier = new Notifier(buddyURI);
      notifiers.addNotifier(notifier);
      subscribeProcess.sendSubscribe(buddyURI, duration, null);
    }
    // The requested expiry is recorded on both paths.
    notifier.setLastExpire(duration);

  }


  /**
   * unsubscribe to all buddies
   */
  public void unsubscribeToAllBuddies(){
    unsubscribeToAllBuddies(buddies.getBuddyURIs());
  }

  /**
   * unsubscribe to a given list of buddies
   * @param buddyURIs
   */
  public void unsubscribeToAllBuddies(Vector buddyURIs){
    for (int i=0; i < buddyURIs.size() ; i++){
      String buddyURI = (String)buddyURIs.elementAt(i);
      unsuscribeToBuddy(buddyURI);
    }
  }




  /**
   * unsubscribe to a buddy
   * @param buddyURI
   */
  public void unsuscribeToBuddy(String buddyURI){

    Notifier notifier = notifiers.getNotifier(buddyURI);
    Subscriber subscriber = subscribers.getSubscriber(buddyURI);

    // un-subscribe to the buddy
    if (notifier != null){
      // Expires 0 inside the existing dialog ends our subscription. The entry itself stays until a
      // Terminated NOTIFY or a failing response removes it.
      subscribeProcess.sendSubscribe(buddyURI, 0, notifier.getDialog());
      notifier.setLastExpire(0);
    }
    else{
      logger.warning("we are not subscribe to "+buddyURI);
    }

    // we send a NOTIFY to the buddy
    if (subscriber != null){
      // The buddy's subscription to us is ended too, with a bodiless Terminated NOTIFY. The entry
      // is removed when the 200 for that NOTIFY arrives.
      notifyProcess.sendNotify(null, "Terminated", subscriber.getDialog());
      subscriber.setSubscriptionState("Terminated");
    }
  }


  /**
   * send a Notify with the local status to all subscribers
   */
  public void notifyToAllSubscribers(){
    // Each subscriber is sent Active with the local status, and notifyBuddy stores Active as its
    // state, including for subscribers that were Pending.
    for (int i=0; i < subscribers.getSubscribers().size() ; i++){
      Subscriber subscriber = (Subscriber)subscribers.getSubscribers().get(i);
      notifyBuddy(subscriber.getURI(), "Active");
    }
  }

  /**
   * send the Notify to a subscriber
   */
  public void notifyBuddy(String buddyURI, String subscriptionState){
    // if the buddy is not in the subscribers list, the NOTIFY is not sent
    Subscriber subscriber = subscribers.getSubscriber(buddyURI);
    // The state is stored before sending. Only Active carries the PIDF body from localStatus;
    // every other state is sent with no body.
    if (subscriber != null){
      subscriber.setSubscriptionState(subscriptionState);
      // if subscription state is not active, we don't send additionnal informations (like local status)
      if (subscriptionState.equalsIgnoreCase("Active")){
        notifyProcess.sendNotify(localStatus.toXmlPidf(), subscriptionState,
                                 subscriber.getDialog());
      }
      else{
        notifyProcess.sendNotify(null, subscriptionState, subscriber.getDialog());
      }
    }
    else{
      logger.warning (buddyURI+" is not present in the subscriber list, "+
                      "we don't send the NOTIFY request");
    }
  }

  /**
   * called when a NOTIFY is received
   *
   * @param remoteURI the remote URI, from which we have received a notify request
   * @param content the PIDF body of the notify request
   * @param subscriptionState the subscription state of the remote URI
   */
  void presenceNotify(String notifyId, String remoteURI, String content, Dialog dialog, String subscriptionState){

    Notifier notifier = notifiers.getNotifier(remoteURI);

    PresenceNotifyEvent pne = new PresenceNotifyEvent();
    pne.setPresenceId(notifyId);


    if (subscriptionState.equalsIgnoreCase("Active")){
      logger.info (" Update the notifier");
      if (notifier != null){
        notifier.setSubscriptionState(subscriptionState);
        notifier.setDialog(dialog);
      }
      // Without a body, the notifier update above still applies, but the buddy list is untouched
      // and no event fires.
      if (content == null) {
        logger.warning("NOTIFY from " + remoteURI + " has no presence body");
        return;
      }
      // set the parsed body to a buddy
      Buddy buddy = new Buddy(remoteURI);
      XMLcpimParser xmlPidfParser = new XMLcpimParser();
      xmlPidfParser.parseCPIMString(content.trim());  //remove leading and trailing spaces if any
      PresenceTag presenceTag = xmlPidfParser.getPresenceTag();
      if (presenceTag == null) {
	  	logger.info("The presence Tag is null!!!");
	  	return;
      }
      else {
        logger.info("The parsed body: " + presenceTag.toString());
      }
      
      StatusTag statusTag = null;
      BasicTag basicTag =null;
      NoteTag noteTag = null;
      // Only the first tuple is read; further tuples are ignored.
      Vector tupleTagList = presenceTag.getTupleTagList();
      if (tupleTagList != null && tupleTagList.size() > 0) {
    	  TupleTag tupleTag = (TupleTag)tupleTagList.firstElement();
    	  if (tupleTag != null) {
    	    statusTag = tupleTag.getStatusTag();
    	    noteTag = tupleTag.getNoteTag();
    	    if (statusTag != null)
    	      basicTag = statusTag.getBasicTag();
    	  }
      }

      // Without a basic status nothing changes and no event is fired.
      if (basicTag == null || basicTag.getValue() == null) {
        logger.warning("NOTIFY from " + remoteURI + " has no basic status");
        return;
      }
    
      logger.info("Status: " + basicTag.getValue());
      // Basic "open" maps to status 2 and "closed" to 1, while Terminated below uses 0. Any other
      // value leaves setStatus uncalled.
      if (basicTag.getValue().equalsIgnoreCase("open"))  {
        buddy.setStatus(2);
      }
      else if (basicTag.getValue().equalsIgnoreCase("closed")) {
        buddy.setStatus(1);
      }
      if (noteTag != null)
        buddy.setSubstatus(noteTag.getNote());
      
      //only update if there is a change
      Buddy buddy2 = buddies.getBuddy(remoteURI);
      if(buddy2 != null && !buddy2.equals(buddy)) {
          buddies.setBuddy(buddy);
          // The event carries the whole Buddies object, not only the changed entry.
          pne.setBuddies(buddies);
          //notify listeners about the event
          asigListener.notifySessionEvent(pne);
      }
    }
    else if (subscriptionState.equalsIgnoreCase("Pending")){
      if (notifier != null){
        notifier.setSubscriptionState(subscriptionState);
        notifier.setDialog(dialog);
      }
    }
    else if (subscriptionState.equalsIgnoreCase("Terminated")){
      // Terminated while our subscription is still Pending means the remote user declined, so the
      // buddy is removed. Otherwise the buddy is kept with status 0.
      if (notifier != null && "Pending".equalsIgnoreCase(notifier.getSubscriptionState())){
        logger.info("remote user refuse to inform us of his presence");
        buddies.removeBuddy(remoteURI);
      }
      else{
        Buddy buddy = new Buddy(remoteURI);
        buddy.setStatus(0);
        buddies.setBuddy(buddy);
      }
      // The notifier is removed in both cases, so a later subscribeToBuddy opens a new dialog.
      notifiers.removeNotifier(remoteURI);
      pne.setBuddies(buddies);
      //notify listeners about the event
      asigListener.notifySessionEvent(pne);
    }

  }


  /**
   * called when a SUBSCRIBE is received
   */
  void presenceSubscribe(String subscribeId, String remoteURI, Dialog dialog, int expireTime){
    // Handles a received SUBSCRIBE. A repeated SUBSCRIBE from a known subscriber keeps the stored
    // dialog and expiry. Known buddies are accepted without asking the local user; anyone else is
    // decided by the listener.
    boolean isAccepted;


    // add the remote User to the subscribers list
    if (!subscribers.hasSubscriber(remoteURI)){
      logger.info("we add "+remoteURI+" to the subscriber list");
      Subscriber subscriber = new Subscriber(remoteURI);
      subscriber.setDialog(dialog);
      subscriber.setLastExpire(expireTime);
      subscribers.addSubscriber(subscriber);
    }

    // if the remote User is in the buddy list, the subscription is accepted
    if (buddies.hasBuddy(remoteURI)){
      logger.info("the buddy is in the buddy list, so he is accepted");
      isAccepted = true;
    }
    else{
      logger.info("ask to the local user to authorize the remote user to be in his buddy list");
      logger.info("we send a NOTIFY with a \"pending\" subscription state");
      // The Pending NOTIFY goes out before the listener is asked. It relies on the subscriber
      // entry added above, because notifyBuddy only logs for unknown URIs.
      notifyBuddy(remoteURI, "Pending");

      // notify listeners about the event
      PresenceSubscribeEvent pse = new PresenceSubscribeEvent();
      pse.setPresenceId (subscribeId);
      pse.setRemoteURI(remoteURI);
      PresenceSubscribeResult psr = (PresenceSubscribeResult)asigListener.notifySessionEvent(pse);

      // The listener's result is read at once, so the decision is made within this call.
      isAccepted = psr.isReponseFlag();
    }

      if (isAccepted){
        // subscribe is accepted, so we send a notify context
        logger.info("we send a NOTIFY with the local status");
        notifyBuddy(remoteURI, "Active");

        // we add the remote User to the buddies list
        logger.info("subscription accepted");
        if (!buddies.hasBuddy(remoteURI)){
          logger.info("we add "+remoteURI+" to the buddy list");
          buddies.addBuddy(remoteURI);
        }

        // we subscribe to the remote User to be inform of his presences statuses
        if (!notifiers.hasNotifier(remoteURI)){
          logger.info("we subscribe to "+remoteURI+" to be inform of its presence statuses");
          subscribeToBuddy(remoteURI);
        }
      }
      else{
        // subscribe is declined, so we send a notify terminated
        logger.info("Subscription declined, we send a NOTIFY with status = terminated");
        notifyBuddy(remoteURI, "Terminated");

        // we remove the remote User from the subscribers list
        logger.info("we remove "+remoteURI+" from the subscriber list");
        // The subscriber is removed only after the Terminated NOTIFY, since notifyBuddy needs the
        // entry to find the dialog.
        subscribers.removeSubscriber(remoteURI);
      }
  }

}
