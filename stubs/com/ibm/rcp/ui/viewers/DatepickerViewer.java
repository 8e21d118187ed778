/* Stand-in for the host. */
package com.ibm.rcp.ui.viewers;

import com.ibm.rcp.csiviews.viewpart.CSICollectionModel;
import com.ibm.rcp.swt.swidgets.StyleService;

import java.util.*;
import java.util.List;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.*;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.*;

/** A month calendar: tells its listeners of the date picked, and shows a date set elsewhere. */
public class DatepickerViewer extends Composite implements IPropertyChangeListener
{
    private final DateTime _datePicker;

    private final List _listeners = new ArrayList();

    /** @param style the SWT style */
    public DatepickerViewer( Composite parent, int style )
    {
        super( parent, style );
        setLayout( new FillLayout() );
        _datePicker = new DateTime( this, SWT.CALENDAR );
        _datePicker.addListener( SWT.Selection, new Listener()
        {
            public void handleEvent( Event event )
            {
                Date date = new GregorianCalendar( _datePicker.getYear(), _datePicker.getMonth(), _datePicker.getDay() ).getTime();
                PropertyChangeEvent change = new PropertyChangeEvent( DatepickerViewer.this, CSICollectionModel.SELECTED_DATE, null, date );
                for( Iterator iter = new ArrayList( _listeners ).iterator(); iter.hasNext(); )
                {
                    ((IPropertyChangeListener)iter.next()).propertyChange( change );
                }
            }
        } );
    }

    /** Sets the style class of the picker. */
    public void setStyleClass( String styleClass )
    {
        setData( StyleService.STYLE_CLASS, styleClass );
    }

    /** @return the month calendar */
    public DateTime getDatePicker()
    {
        return _datePicker;
    }

    /** Lets the month calendar take drops of the transfers. */
    public void setupDragListeners( Transfer[] transfers, DropTargetListener listener )
    {
        DropTarget target = new DropTarget( _datePicker, DND.DROP_COPY | DND.DROP_MOVE );
        target.setTransfer( transfers );
        target.addDropListener( listener );
    }

    /** Adds a listener of the dates picked. */
    public void addPropertyChangeListener( IPropertyChangeListener listener )
    {
        _listeners.add( listener );
    }

    /** Shows the selected date of the change. */
    public void propertyChange( PropertyChangeEvent event )
    {
        if( CSICollectionModel.SELECTED_DATE.equals( event.getProperty() ) )
        {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime( (Date)event.getNewValue() );
            _datePicker.setDate( calendar.get( Calendar.YEAR ), calendar.get( Calendar.MONTH ), calendar.get( Calendar.DATE ) );
        }
    }
}
