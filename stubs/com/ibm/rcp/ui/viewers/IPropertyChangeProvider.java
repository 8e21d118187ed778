/* Stand-in for the host. */
package com.ibm.rcp.ui.viewers;

import org.eclipse.jface.util.IPropertyChangeListener;

/** Tells its listeners of its property changes. */
public interface IPropertyChangeProvider
{
    /** Adds a listener. */
    void addPropertyChangeListener( IPropertyChangeListener listener );
}
