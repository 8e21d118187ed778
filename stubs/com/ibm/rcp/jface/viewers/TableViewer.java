/* Stand-in for the host. */
package com.ibm.rcp.jface.viewers;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.*;

/** Shows a folder's summary: a table with a header. */
public class TableViewer extends AsyncStructuredViewer
{
    private final Table _table;

    /** @param parent the parent of the table */
    public TableViewer( Composite parent )
    {
        _table = new Table( parent, SWT.FULL_SELECTION );
        _table.setHeaderVisible( true );
        TableColumn column = new TableColumn( _table, SWT.NONE );
        column.setText( "Subject" );
        column.setWidth( 200 );
    }

    /** @see AsyncStructuredViewer#getControl */
    public Control getControl()
    {
        return _table;
    }
}
