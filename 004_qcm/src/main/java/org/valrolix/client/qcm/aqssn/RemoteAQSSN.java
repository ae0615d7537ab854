/*
 * Implements IAQSSN by forwarding each call to a SOAP stub built from the Axis-generated client
 * package. The constructor resolves the stub once from the "aqssn.location" entry of the "qcm"
 * bundle. Each method then logs its arguments at FINEST with the password masked, calls the stub,
 * and turns the two kinds of remote failure into this package's AQSSNException. performReservation
 * also converts request and answer between the common beans and the Axis beans through
 * BeanConverter.
 */
package org.valrolix.client.qcm.aqssn;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.rpc.ServiceException;

import org.valrolix.client.qcm.aqssn.client.BeanConverter;
import org.valrolix.client.qcm.aqssn.client.IAQSSNServiceLocator;
import org.valrolix.client.qcm.util.LogUtils;
import org.valrolix.common.QoSAnswer;
import org.valrolix.common.QoSRequest;

/**
 * Skeleton used when the AQSSN server is remotely reached.
 */
public class RemoteAQSSN implements IAQSSN
{
    /**
     * the aqssn client
     */
    private org.valrolix.client.qcm.aqssn.client.IAQSSN aqssn;
    /**
     * Shared by all instances; used for FINEST tracing of calls and SEVERE logging of failures.
     */
    private static Logger logger = Logger.getLogger( RemoteAQSSN.class.getName() );

    /**
     * Constructor
     */
    public RemoteAQSSN()
    {
        IAQSSNServiceLocator locator = new IAQSSNServiceLocator();
        ResourceBundle configs = ResourceBundle.getBundle( "qcm" );
        // A missing key throws MissingResourceException out of the constructor, which is not
        // caught here. When the object is built through AQSSNFactory, the factory catches and logs
        // it and returns null.
        String aqssnLocation = configs.getString( "aqssn.location" );
        try
        {
            URL url = new URL( aqssnLocation );
            // A bad URL or a ServiceException is only logged. The stub then stays null, and every
            // method below returns at once without contacting the server.
            aqssn = locator.getAQSSN( url );
        }
        catch( MalformedURLException e )
        {
			logger.log(Level.SEVERE, e.getMessage(), e);
        }
        catch( ServiceException e )
        {
			logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    /**
     * Implementation of method {@link org.valrolix.client.qcm.aqssn.IAQSSN#performReservation}
     *
     * @param qosRequest the request
     * @param sessionDuration the session duration
     *
     * @return the qos answer (session Identifier + set of data streams)
     */
    public QoSAnswer performReservation( QoSRequest qosRequest, int sessionDuration ) throws AQSSNException
    {
        // With no stub, null is returned, which is the same value a caller sees for a null
        // request.
        if( aqssn == null )
            return null;

        QoSAnswer result = null;
        try
        {
            logger.finest( "performReservation : qosRequest = " + qosRequest );
            // The request is converted to the Axis bean, sent, and the answer converted back. A
            // null request or a null answer passes through as null.
            result = BeanConverter.fromAxis( aqssn.performReservation( BeanConverter.toAxis( qosRequest ), sessionDuration ) );
            logger.finest( "performReservation : result = " + result );
        }
        catch( org.valrolix.client.qcm.aqssn.client.AQSSNException e )
        {
            logger.log( Level.SEVERE, e.getMessage(), e );
            // A server fault is rethrown with only its fault reason as the message, and no cause
            // is attached. The full stack goes to the log.
            throw new AQSSNException( e.getFaultReason() );
        }
        catch( RemoteException e )
        {
            logger.log( Level.SEVERE, e.getMessage(), e );
            // Transport-level failures keep the original exception as the cause.
            throw new AQSSNException( e.getMessage(), e );
        }

        return result;
    }

    /**
     * Implementation of method {@link org.valrolix.client.qcm.aqssn.IAQSSN#modifyReservation}
     *
     * @param login the login
     * @param password the password
     * @param applicationType  the application type
     * @param sessionId the session Identifier
     * @param newSessionDuration  the new session Duration
     */
    public void modifyReservation( String login, String password, String applicationType, String sessionId, int newSessionDuration ) throws AQSSNException
    {
        // With no stub, the call does nothing and reports no error.
        if( aqssn == null )
            return;

        try
        {
            // The password is replaced by a mask so it never reaches the trace log.
            logger.finest( "modifyReservation : login = " + login + ", password = ****" + ", applicationType = " + applicationType + ", sessionId = " + sessionId + ", newSessionDuration = " + newSessionDuration );
            aqssn.modifyReservation( login, password, applicationType, sessionId, newSessionDuration );
            logger.finest( "modifyReservation : end" );
        }
        catch( org.valrolix.client.qcm.aqssn.client.AQSSNException e )
        {
            logger.log( Level.SEVERE, e.getMessage(), e );
            throw new AQSSNException( e.getFaultReason() );
        }
        catch( RemoteException e )
        {
            logger.log( Level.SEVERE, e.getMessage(), e);
            throw new AQSSNException( e.getMessage(), e );
        }
    }

    /**
     * Implementation of method {@link org.valrolix.client.qcm.aqssn.IAQSSN#stopReservation}
     *
     * @param login the login
     * @param password the password
     * @param applicationType  the application type
     * @param sessionId the session Identifier
     * @param listToRemove the list of flow identifiers to stop
     */
    public void stopReservation( String login, String password, String applicationType, String sessionId, List listToRemove ) throws AQSSNException
    {
        // The list is copied into a String array for the stub's stopReservationWithList. A null
        // list becomes a null array, and an element that is not a String makes toArray throw
        // ArrayStoreException. This conversion runs even when the stub is null.
        String[] listToRemoveArray = null;
        if( listToRemove != null )
        {
            listToRemoveArray = ( String[] )listToRemove.toArray( new String[ listToRemove.size() ] );
        }

        if( aqssn == null )
            return;

        try
        {
            logger.finest( "stopReservationWithList : login = " + login + ", password = ****" + ", applicationType = " + applicationType + ", reservationId = " + sessionId + ", flowIdList = " + LogUtils.listToString( listToRemove ) );
            // This overload maps to a differently named remote operation, because the stub exposes
            // the list variant as stopReservationWithList.
            aqssn.stopReservationWithList( login, password, applicationType, sessionId, listToRemoveArray );
            logger.finest( "stopReservation : end" );
        }
        catch( org.valrolix.client.qcm.aqssn.client.AQSSNException e )
        {
            logger.log( Level.SEVERE, e.getMessage(), e );
            throw new AQSSNException( e.getFaultReason() );
        }
        catch( RemoteException e )
        {
            logger.log( Level.SEVERE, e.getMessage(), e );
            throw new AQSSNException( e.getMessage(), e );
        }
    }

    /**
     * Implementation of method {@link org.valrolix.client.qcm.aqssn.IAQSSN#stopReservation}
     *
     * @param login the login
     * @param password the password
     * @param applicationType  the application type
     * @param sessionId the session Identifier
     */
    public void stopReservation( String login, String password, String applicationType, String sessionId ) throws AQSSNException
    {
        // Same silent return as the other methods when the stub could not be built.
        if( aqssn == null )
            return;

        try
        {
            logger.finest( "stopReservation : login = " + login + ", password = ****" + ", applicationType = " + applicationType + ", reservationId = " + sessionId );
            // Without a flow list, the whole reservation identified by sessionId is stopped on the
            // server side.
            aqssn.stopReservation( login, password, applicationType, sessionId );
            logger.finest( "stopReservation : end" );
        }
        catch( org.valrolix.client.qcm.aqssn.client.AQSSNException e )
        {
            logger.log( Level.SEVERE, e.getMessage(), e );
            throw new AQSSNException( e.getFaultReason() );
        }
        catch( RemoteException e )
        {
            logger.log( Level.SEVERE, e.getMessage(), e );
            throw new AQSSNException( e.getMessage(), e );
        }
    }
}
