/* Stand-in for the host. */
package com.ibm.csi.runtime.types;

import com.ibm.csi.types.FolderStyle;

/** A folder of a document store. */
public interface IRuntimeFolder
{
    /** @return the id of the folder, unique in the runtime */
    int getUniqueId();

    /** @return the style that the folder is shown in, or null */
    FolderStyle getStyle();
}
