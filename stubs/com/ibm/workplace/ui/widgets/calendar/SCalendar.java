/* Stand-in for the host. */
package com.ibm.workplace.ui.widgets.calendar;

import java.util.Calendar;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.*;

/**
 * A day, a pixel a minute, below a header with the date; the scroll bar's selection is the first minute shown. The
 * arrow keys go to the day before or after, with a Selection event whose data is the new date.
 */
public class SCalendar extends Canvas
{
    private Date _date = new Date();

    private boolean _headersDisplayed = true;

    /** @param style the SWT style */
    public SCalendar( Composite parent, int style )
    {
        super( parent, style | SWT.V_SCROLL );
        getVerticalBar().setValues( 0, 0, 25 * 60, 60, 15, 60 );
        Listener listener = new Listener()
        {
            public void handleEvent( Event event )
            {
                int days = (event.keyCode == SWT.ARROW_RIGHT) ? 1 : ((event.keyCode == SWT.ARROW_LEFT) ? -1 : 0);
                if( event.type == SWT.Paint )
                {
                    paint( event );
                }
                else if( days != 0 )
                {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime( _date );
                    calendar.add( Calendar.DATE, days );
                    switchPresentation( calendar.getTime(), null, CalendarDisplayMode.ONE_DAY );
                    Event selection = new Event();
                    selection.data = _date;
                    notifyListeners( SWT.Selection, selection );
                }
                else
                {
                    redraw();
                }
            }
        };
        addListener( SWT.Paint, listener );
        addListener( SWT.KeyDown, listener );
        getVerticalBar().addListener( SWT.Selection, listener );
    }

    /** Shows or hides the header. */
    public void setHeadersDisplayed( boolean displayed )
    {
        _headersDisplayed = displayed;
        redraw();
    }

    /** @return whether the header is shown */
    public boolean getHeadersDisplayed()
    {
        return _headersDisplayed;
    }

    /** Shows the date; the stand-in shows one day in any mode and takes no context. */
    public void switchPresentation( Date date, Object context, CalendarDisplayMode mode )
    {
        _date = date;
        redraw();
    }

    /** @return the date shown */
    public Date getDate()
    {
        return _date;
    }

    /** Scrolls so that the time of day is the first shown. */
    public void scrollToTime( Date time )
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime( time );
        getVerticalBar().setSelection( calendar.get( Calendar.HOUR_OF_DAY ) * 60 + calendar.get( Calendar.MINUTE ) );
        redraw();
    }

    private void paint( Event event )
    {
        int top = _headersDisplayed ? event.gc.getFontMetrics().getHeight() + 4 : 0;
        if( _headersDisplayed )
        {
            event.gc.drawString( String.format( "%tA %<tF", _date ), 4, 2 );
        }
        for( int hour = 0; hour < 24; hour++ )
        {
            int y = top + hour * 60 - getVerticalBar().getSelection();
            if( y >= top )
            {
                event.gc.drawLine( 0, y, getClientArea().width, y );
                event.gc.drawString( hour + ":00", 4, y + 2, true );
            }
        }
    }
}
