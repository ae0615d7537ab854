package org.valrolix.client.asig;

import org.valrolix.client.asig.event.AsigEventResult;
import org.valrolix.client.asig.event.AsigRegistrationResult;
import org.valrolix.client.asig.event.AsigSessionEvent;

/**
 * this interface must be implemented by all classes that have to be Asig listeners <br>
 */
public interface AsigListener {
/** 
 *  this class is implemented by the client application in order to be notified of
 *  Registration events and to be notified of AsigSession Events according to statut change.
 */

/**
 * notify a change of the user registration statut (registered / unregistered)
 * 
 * @param registrationResult: the registration result object
 */
 public void notifyRegistrationResult(AsigRegistrationResult registrationResult);

 /**
  * notify the deregistration result ( if the user have been unregistered from AsigServer)
  * @param success : true if the user was registred to unregister otherwise false.
  */
 public void notifyDeregistrationResult(boolean success);
 
 /**
  * notify of an AsigSession invited , established or closed ( normaly or not).
  * 
  */
 public AsigEventResult notifySessionEvent(AsigSessionEvent event );

 }
