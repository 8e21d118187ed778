/* Stand-in for the host. */
package com.ibm.csi.runtime.types;

/** A document store, such as a mail file. */
public interface IRuntimeDocumentStore
{
}
