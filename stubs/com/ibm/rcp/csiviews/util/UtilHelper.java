/* Stand-in for the host. */
package com.ibm.rcp.csiviews.util;

/** Builds strings and URLs. */
public class UtilHelper
{
    /** @return the parts joined */
    public static String buildString( String[] parts )
    {
        return String.join( "", parts );
    }

    /** @return the URL without its query: the protocol and the database that it names */
    public static String getProtocolFrameset( String url )
    {
        return url.split( "\\?" )[0];
    }
}
