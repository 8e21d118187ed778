/* Stand-in for the host. */
package com.ibm.csi.types;

/** The context in which a folder is opened. */
public class CSIOpenContext
{
}
