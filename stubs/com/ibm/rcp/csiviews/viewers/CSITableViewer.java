/* Stand-in for the host. */
package com.ibm.rcp.csiviews.viewers;

import com.ibm.rcp.jface.viewers.TableViewer;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;

/** A table viewer whose header can be hidden. */
public class CSITableViewer extends TableViewer
{
    /** @param parent the parent of the table */
    public CSITableViewer( Composite parent )
    {
        super( parent );
    }

    /** Shows or hides the header of the table. */
    public void setShowHeader( Boolean show )
    {
        ((Table)getControl()).setHeaderVisible( show.booleanValue() );
    }
}
