/* Stand-in for the host. */
package com.ibm.rcp.ui.viewers;

import com.ibm.rcp.csiviews.viewpart.CSICollectionModel;
import com.ibm.rcp.jface.viewers.AsyncStructuredViewer;
import com.ibm.rcp.swt.swidgets.StyleService;
import com.ibm.workplace.ui.widgets.calendar.CalendarDisplayMode;
import com.ibm.workplace.ui.widgets.calendar.SCalendar;

import java.util.*;
import java.util.List;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.*;

/** Shows a folder in an SCalendar: tells of the day that the user goes to, and goes to a date set elsewhere. */
public class CalendarViewer extends AsyncStructuredViewer implements IPropertyChangeListener, IPropertyChangeProvider
{
    private final SCalendar _calendar;

    private final List _listeners = new ArrayList();

    /** @param parent the parent of the calendar */
    public CalendarViewer( Composite parent )
    {
        _calendar = new SCalendar( parent, SWT.NONE );
        _calendar.addListener( SWT.Selection, new Listener()
        {
            public void handleEvent( Event event )
            {
                PropertyChangeEvent change = new PropertyChangeEvent( CalendarViewer.this, CSICollectionModel.SELECTED_DATE, null, event.data );
                for( Iterator iter = new ArrayList( _listeners ).iterator(); iter.hasNext(); )
                {
                    ((IPropertyChangeListener)iter.next()).propertyChange( change );
                }
            }
        } );
    }

    /** @see AsyncStructuredViewer#getControl */
    public Control getControl()
    {
        return _calendar;
    }

    /** Sets the style class of the calendar. */
    public void setStyleClass( String styleClass )
    {
        _calendar.setData( StyleService.STYLE_CLASS, styleClass );
    }

    /** Goes to the selected date of the change. */
    public void propertyChange( PropertyChangeEvent event )
    {
        if( CSICollectionModel.SELECTED_DATE.equals( event.getProperty() ) )
        {
            _calendar.switchPresentation( (Date)event.getNewValue(), null, CalendarDisplayMode.ONE_DAY );
        }
    }

    /** @see IPropertyChangeProvider#addPropertyChangeListener */
    public void addPropertyChangeListener( IPropertyChangeListener listener )
    {
        _listeners.add( listener );
    }
}
