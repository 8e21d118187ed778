/* Stand-in for the host. */
package com.ibm.csi.keys;

/** Names a folder of a document store. */
public interface IFolderKey
{
    /** @return the alias of the folder */
    String getAlias();
}
