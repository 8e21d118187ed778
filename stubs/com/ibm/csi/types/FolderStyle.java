/* Stand-in for the host. */
package com.ibm.csi.types;

/** The styles of a folder, named after their viewers; the type id of a style is its ordinal. */
public enum FolderStyle
{
    /** The summary. */
    LIST( "TableViewer" ),
    /** The calendar. */
    CALENDAR( "CalendarViewer" );

    private final String _name;

    FolderStyle( String name )
    {
        _name = name;
    }

    /** @return the name of the viewer that shows the style */
    public String getName()
    {
        return _name;
    }
}
