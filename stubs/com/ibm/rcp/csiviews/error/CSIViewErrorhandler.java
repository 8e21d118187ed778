/* Stand-in for the host. */
package com.ibm.rcp.csiviews.error;

import java.util.logging.Level;
import java.util.logging.Logger;

/** Logs the errors of the views. */
public class CSIViewErrorhandler
{
    private static final Logger LOGGER = Logger.getLogger( CSIViewErrorhandler.class.getName() );

    /** Logs the exception. */
    public static void handleException( Throwable e )
    {
        LOGGER.log( Level.WARNING, e.getMessage(), e );
    }
}
