/* Stand-in for the host. */
package com.ibm.csi.types;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.ui.IMemento;

/** An entry of an outline, read from an element of the host's data. */
public class OutlineEntry
{
    private final IMemento _data;

    /** @param data the element of the entry, whose "entry" elements are the entries below it */
    public OutlineEntry( IMemento data )
    {
        _data = data;
    }

    /** @return the entries below this one */
    public List getChildren()
    {
        List children = new ArrayList();
        IMemento[] entries = _data.getChildren( "entry" );
        for( int i = 0; i < entries.length; i++ )
        {
            children.add( new OutlineEntry( entries[i] ) );
        }
        return children;
    }

    /** @return the type */
    public OutlineEntryType getType()
    {
        return OutlineEntryType.valueOf( _data.getString( "type" ) );
    }

    /** @return the alias */
    public String getAlias()
    {
        return _data.getString( "alias" );
    }

    /** @return the name */
    public String getName()
    {
        return _data.getString( "name" );
    }

    /** @return the name of the account that the entry belongs to */
    public String getAccountName()
    {
        return _data.getString( "account" );
    }

    /** @return whether the entry is checked */
    public boolean isChecked()
    {
        return Boolean.TRUE.equals( _data.getBoolean( "checked" ) );
    }
}
