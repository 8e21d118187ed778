/* Stand-in for the host. */
package com.ibm.csi.types;

/** The design of an outline: a tree of entries. */
public class OutlineDesign
{
    private final OutlineEntry _root;

    /** @param root the root entry */
    public OutlineDesign( OutlineEntry root )
    {
        _root = root;
    }

    /** @return the root entry */
    public OutlineEntry getRootOutlineEntry()
    {
        return _root;
    }
}
