/*
 * Picks the IAQSSN implementation at run time by class name and creates it by reflection. The
 * "aqssn.impl" system property is used first; only when it is unset or blank is the same key read
 * from the "qcm" resource bundle.
 */
package org.valrolix.client.qcm.aqssn;

import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Factory that instanciates a new AQSSN Object
 */
public final class AQSSNFactory
{
    /**
     * Logs failures to load or create the class. Such failures are logged here and not rethrown.
     */
    private static Logger logger = Logger.getLogger( AQSSNFactory.class.getName() );

    /**
     * Constructor
     */
    private AQSSNFactory()
    {
    }

    /**
     * Returns the AQSSN Object
     *
     * @return  the AQSSN Object
     */
    public static IAQSSN getAQSSN()
    {
        IAQSSN instance = null;
        // Whitespace-only values count as unset, so " " falls through to the bundle. A
        // MissingResourceException from the bundle lookup is raised outside the try below and
        // reaches the caller.
        String className = System.getProperty( "aqssn.impl" );
        if( ( className == null ) || ( "".equals( className.trim() ) ) )
        {
            ResourceBundle configs = ResourceBundle.getBundle( "qcm" );
            className = configs.getString( "aqssn.impl" );
        }

        try
        {
            // The class needs a public no-argument constructor. Any exception from lookup,
            // construction or the cast is logged, and null is returned.
            instance = ( IAQSSN ) Class.forName( className ).newInstance();
        }
        catch( Exception e )
        {
            logger.log( Level.SEVERE, e.getMessage(), e );
        }

        return instance;
    }
}
