/* Stand-in for the host. */
package com.ibm.rcp.swt.swidgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;

/** Styles controls by their style class; the host puts one in the display's data under this class's name. */
public class StyleService
{
    /** The key of a control's style class in its data. */
    public static final String STYLE_CLASS = "styleClass";

    /**
     * Gives a control of a style class the list background.
     * 
     * @param children not styled by the stand-in
     */
    public void style( Control control, boolean children, boolean background )
    {
        if( background && (control.getData( STYLE_CLASS ) != null) )
        {
            control.setBackground( control.getDisplay().getSystemColor( SWT.COLOR_LIST_BACKGROUND ) );
        }
    }
}
