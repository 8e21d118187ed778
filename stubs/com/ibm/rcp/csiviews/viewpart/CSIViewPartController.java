/* Stand-in for the host. */
package com.ibm.rcp.csiviews.viewpart;

import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/** Closes a view's document previews, and lays its viewer out again when the preview area changes. */
public class CSIViewPartController
{
    /** The key in a control's data that marks it as a document preview. */
    public static final String PREVIEW = "preview";

    private final Composite _viewerArea;

    /** @param viewerArea the area of the view's viewer */
    public CSIViewPartController( Composite viewerArea )
    {
        _viewerArea = viewerArea;
    }

    /** Disposes the document previews in the parent. */
    public void closePreview( Composite parent )
    {
        Control[] children = parent.getChildren();
        for( int i = 0; i < children.length; i++ )
        {
            if( children[i].getData( PREVIEW ) != null )
            {
                children[i].dispose();
            }
        }
        parent.layout();
    }

    /** Lays the viewer out again. */
    public void controlResized( ControlEvent event )
    {
        _viewerArea.layout();
    }
}
