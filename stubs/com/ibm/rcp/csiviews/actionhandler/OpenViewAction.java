/* Stand-in for the host. */
package com.ibm.rcp.csiviews.actionhandler;

import java.util.logging.Logger;

import org.eclipse.jface.action.Action;

/** Asks the host to open a URL; the stand-in host only logs it. */
public class OpenViewAction extends Action
{
    private static final Logger LOGGER = Logger.getLogger( OpenViewAction.class.getName() );

    private final String _url;

    /** @param url the URL to open */
    public OpenViewAction( String label, String url )
    {
        super( label );
        _url = url;
    }

    /** @see Action#run */
    public void run()
    {
        LOGGER.info( "Open " + _url );
    }
}
