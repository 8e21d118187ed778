/* Stand-in for the host. */
package com.ibm.csi.types;

/** Thrown when the runtime cannot do what it is asked. */
public class ServiceException extends Exception
{
    /** @param message what failed */
    public ServiceException( String message )
    {
        super( message );
    }
}
