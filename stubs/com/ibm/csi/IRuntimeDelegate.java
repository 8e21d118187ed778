/* Stand-in for the host. */
package com.ibm.csi;

import com.ibm.csi.keys.IFolderKey;
import com.ibm.csi.runtime.types.*;
import com.ibm.csi.types.FolderStyle;
import com.ibm.csi.types.ServiceException;

/** The runtime: opens the folders and outlines of document stores, and changes folders. */
public interface IRuntimeDelegate
{
    /** @return the folder of the store that the key names */
    IRuntimeFolder openFolder( IRuntimeDocumentStore store, IFolderKey key ) throws ServiceException;

    /** Sets the style that the folder is shown in. */
    void setFolderStyle( IRuntimeFolder folder, FolderStyle style ) throws ServiceException;

    /** Sets a property of the folder. */
    void setFolderProperty( IRuntimeFolder folder, String name, String value ) throws ServiceException;

    /** @return the outline of the store */
    IRuntimeOutline openOutline( IRuntimeDocumentStore store, String name ) throws ServiceException;
}
