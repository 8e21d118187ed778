/* Stand-in for the host. */
package com.ibm.rcp.jface.viewers;

import org.eclipse.swt.widgets.Control;

/** A viewer of a folder. */
public abstract class AsyncStructuredViewer
{
    /** @return the control of the viewer */
    public abstract Control getControl();
}
