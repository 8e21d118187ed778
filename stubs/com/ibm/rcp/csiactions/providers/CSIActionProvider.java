/* Stand-in for the host. */
package com.ibm.rcp.csiactions.providers;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;

/** Puts a view's actions into its tool bar, manager 1, or its menu, manager 2. */
public class CSIActionProvider
{
    private final IActionBars _actionBars;

    private final int _manager;

    private int _fallbackManager;

    /** @param manager where the actions go */
    public CSIActionProvider( IActionBars actionBars, IWorkbenchWindow window, int manager, IViewPart view )
    {
        _actionBars = actionBars;
        _manager = manager;
        _fallbackManager = manager;
    }

    /** @param manager where the actions that ask for the fallback go */
    public void setFallbackManager( int manager )
    {
        _fallbackManager = manager;
    }

    /** Adds the action to the manager, or to the fallback manager. */
    public void add( IAction action, boolean fallback )
    {
        if( (fallback ? _fallbackManager : _manager) == 2 )
        {
            _actionBars.getMenuManager().add( action );
        }
        else
        {
            _actionBars.getToolBarManager().add( action );
        }
    }
}
