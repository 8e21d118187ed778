/* Stand-in for the host. */
package com.ibm.rcp.csiviews.util;

import com.ibm.csi.types.FolderStyle;

/** Finds a folder style by its name or its type id. */
public class CSIViewerHelper
{
    /** @return the style with the name, or null */
    public static FolderStyle getStyleByName( String name )
    {
        FolderStyle[] styles = FolderStyle.values();
        for( int i = 0; i < styles.length; i++ )
        {
            if( styles[i].getName().equals( name ) )
            {
                return styles[i];
            }
        }
        return null;
    }

    /** @return the style with the type id, or null */
    public static FolderStyle getStyleFromType( int type )
    {
        FolderStyle[] styles = FolderStyle.values();
        return ((type >= 0) && (type < styles.length)) ? styles[type] : null;
    }
}
