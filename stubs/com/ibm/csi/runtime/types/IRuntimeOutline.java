/* Stand-in for the host. */
package com.ibm.csi.runtime.types;

/** The outline of a document store. */
public interface IRuntimeOutline
{
}
