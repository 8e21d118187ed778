/* Stand-in for the host. */
package com.ibm.csi.types;

/** The types of outline entries. */
public enum OutlineEntryType
{
    /** A folder of entries. */
    FOLDER_TREE,
    /** An entry with a check box. */
    CHECKED_ENTRY;

    /** @return the name of the type */
    public String getName()
    {
        return name();
    }
}
