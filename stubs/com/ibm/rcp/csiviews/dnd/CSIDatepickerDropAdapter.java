/* Stand-in for the host. */
package com.ibm.rcp.csiviews.dnd;

import org.eclipse.swt.dnd.*;
import org.eclipse.swt.widgets.Control;

/** Takes the documents dropped on a date picker that the host's rule allows. */
public class CSIDatepickerDropAdapter extends DropTargetAdapter
{
    /** @param datePicker the control that takes the drops */
    public CSIDatepickerDropAdapter( Control datePicker )
    {
    }

    /** Refuses a drop that is not accepted. */
    public void drop( DropTargetEvent event )
    {
        if( !accepts( event.data ) )
        {
            event.detail = DND.DROP_NONE;
        }
    }

    /** @return whether the data is a document summary that may be dropped */
    public boolean accepts( Object data )
    {
        return (data instanceof DocumentSummaryTransferData) && allowDrop( (DocumentSummaryTransferData)data );
    }

    /** @return whether the document may be dropped by nobody in particular */
    protected boolean allowDrop( DocumentSummaryTransferData data )
    {
        return allowDrop( data, null );
    }

    /** The host's rule: a user drops the documents that he owns. */
    protected boolean allowDrop( DocumentSummaryTransferData data, String userName )
    {
        return (userName != null) && userName.equals( data.getOwner() );
    }
}
