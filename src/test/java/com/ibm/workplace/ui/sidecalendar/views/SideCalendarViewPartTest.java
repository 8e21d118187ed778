/*
 * Tests SideCalendarViewPart through views that the running workbench creates, so every method
 * runs on the UI thread where Display.getCurrent is set. open() closes all side calendars before
 * showing one, so each test starts with a newly created part, then pumps events until the display
 * is idle. waitFor pumps events until a condition holds or ten seconds pass, and log() captures
 * what a class's logger emits through a filter. The runtime caches folders by store and alias for
 * the whole session, so a folder's style and properties carry over from one open, and one test, to
 * the next.
 */
package com.ibm.workplace.ui.sidecalendar.views;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.csi.keys.IFolderKey;
import com.ibm.csi.runtime.LocalRuntime;
import com.ibm.csi.types.*;
import com.ibm.rcp.csiviews.actionhandler.OpenViewAction;
import com.ibm.rcp.csiviews.dnd.*;
import com.ibm.rcp.csiviews.viewers.CSITableViewer;
import com.ibm.rcp.csiviews.viewpart.*;
import com.ibm.rcp.host.HostApplication;
import com.ibm.rcp.swt.swidgets.StyleService;
import com.ibm.rcp.ui.viewers.CalendarViewer;
import com.ibm.workplace.ui.sidecalendar.views.internal.SideCalendarMessages;
import com.ibm.workplace.ui.widgets.calendar.SCalendar;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.LocalTime;
import java.util.*;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.logging.*;

import org.eclipse.core.runtime.*;
import org.eclipse.e4.ui.model.application.ui.basic.*;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.jface.action.*;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.*;
import org.eclipse.swt.widgets.*;
import org.eclipse.ui.*;
import org.junit.jupiter.api.Test;

/**
 * The side calendar, through the views that the workbench creates. "mine" is configured as a calendar, "team" has no viewData,
 * "room" no topology extension; the folder of "colleague" is read-only, "archive" has none.
 */
public class SideCalendarViewPartTest
{
    /** @return the side calendar of the secondary id, shown alone and for the first time */
    static SideCalendarViewPart open( String secondaryId ) throws PartInitException
    {
        // Without closing first, showView would activate a part that already exists instead of
        // creating one, and the part would keep state from the earlier test.
        close();
        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        SideCalendarViewPart view = (SideCalendarViewPart)page.showView( HostApplication.VIEW_ID, secondaryId, IWorkbenchPage.VIEW_ACTIVATE );
        // readAndDispatch returns false once the queue is empty, so this returns when the UI is
        // idle, or after ten seconds.
        waitFor( () -> !Display.getCurrent().readAndDispatch() );
        return view;
    }

    /** Closes the side calendars, and has the workbench forget their mementos. */
    static void close()
    {
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        EPartService parts = window.getService( EPartService.class );
        for( MPart part : parts.getParts() )
        {
            // startsWith matches the parts of every secondary id, not only the view without one.
            if( part.getElementId().startsWith( HostApplication.VIEW_ID ) )
            {
                // The true argument removes the part rather than only hiding it.
                parts.hidePart( part, true );
            }
        }
        window.getService( MWindow.class ).getSharedElements().removeIf( e -> e.getElementId().startsWith( HostApplication.VIEW_ID ) );
    }

    /** Runs the UI's events until the condition holds, ten seconds at most. */
    static void waitFor( BooleanSupplier condition )
    {
        // The condition is checked before each dispatch, so a condition that already holds returns
        // at once without running any event.
        long end = System.currentTimeMillis() + 10000;
        while( !condition.getAsBoolean() && (System.currentTimeMillis() < end) )
        {
            Display.getCurrent().readAndDispatch();
        }
    }

    /** @return what the class's logger logs from now on */
    static List<LogRecord> log( Class<?> source )
    {
        List<LogRecord> records = new ArrayList<>();
        // setFilter replaces any earlier filter, so a second call on the same class stops the
        // first list from filling. The filter passes on add's result, which is true, so the
        // records are still logged.
        Logger.getLogger( source.getName() ).setFilter( r -> records.add( r ) );
        return records;
    }

    static int minutesNow()
    {
        // Minutes since midnight: 14:30:45 is 52245 seconds, which gives 870.
        return LocalTime.now().toSecondOfDay() / 60;
    }

    @Test
    public void opensThePickerAboveTheCalendarOfTodayAtNow() throws Exception
    {
        SideCalendarViewPart view = open( "mine" );
        SCalendar calendar = (SCalendar)view.getActiveViewer().getControl();
        // Smaller display y means the picker's top edge is higher than the calendar's.
        assertTrue( view._datePicker.toDisplay( 0, 0 ).y < calendar.toDisplay( 0, 0 ).y );
        assertFalse( calendar.getHeadersDisplayed() );
        assertEquals( "SideCalendar", view._datePicker.getData( StyleService.STYLE_CLASS ) );
        assertEquals( "SideCalendar", calendar.getData( StyleService.STYLE_CLASS ) );
        Date today = (Date)view.getCSICollectionModel().getSelectedDate();
        assertTrue( System.currentTimeMillis() - today.getTime() < 60000 );
        assertEquals( today, calendar.getDate() );
        // The delta of one allows the minute to turn between opening the view and this check.
        assertEquals( minutesNow(), calendar.getVerticalBar().getSelection(), 1 );
    }

    @Test
    public void takesTheDefaultStyleFromTheTopologyHandler() throws Exception
    {
        assertTrue( open( "mine" ).getActiveViewer() instanceof CalendarViewer );
        // "team" has no viewData and "room" no topology extension, and both fall back to the
        // summary table.
        assertTrue( open( "team" ).getActiveViewer() instanceof CSITableViewer );
        assertTrue( open( "room" ).getActiveViewer() instanceof CSITableViewer );
    }

    @Test
    public void showsTheSummaryWhenFreshAndTheSavedStyleOtherwise() throws Exception
    {
        SideCalendarViewPart view = open( "team" );
        LocalRuntime.Folder folder = (LocalRuntime.Folder)view.getRuntimeFolder();
        // A fresh view shows the summary as a list without column headers.
        assertEquals( FolderStyle.LIST, folder.getStyle() );
        assertFalse( ((Table)view.getActiveViewer().getControl()).getHeaderVisible() );

        // The saved state is a file named after the secondary id; typeId 1 is CALENDAR, because a
        // style's type id is its ordinal.
        File saved = Platform.getStateLocation( Platform.getBundle( "com.ibm.workplace.ui.sidecalendar" ) ).append( "team.xml" ).toFile();
        // The uid has to equal the folder's unique id, or the saved state would not belong to this
        // folder.
        Files.writeString( saved.toPath(), "<state><folderState uid='" + folder.getUniqueId() + "' typeId='1'/></state>" );
        view = open( "team" );
        // Deleted before the assertions, so a failing check does not leave the file behind for
        // later opens of "team".
        saved.delete();
        assertEquals( FolderStyle.CALENDAR, folder.getStyle() );
        assertTrue( view.getActiveViewer() instanceof CalendarViewer );
        view.getRuntimeDelegate().setFolderStyle( folder, FolderStyle.LIST );
        // updateFolderStyle keeps the style that the runtime now holds rather than restoring the
        // saved CALENDAR.
        view.updateFolderStyle();
        assertEquals( FolderStyle.LIST, folder.getStyle() );

        // The runtime refuses to change a read-only folder, so the folder of "colleague" never
        // gets a style.
        assertNull( open( "colleague" ).getRuntimeFolder().getStyle() );
    }

    @Test
    public void marksTheFolderOnceUntilTheViewCloses() throws Exception
    {
        SideCalendarViewPart view = open( "mine" );
        // The map belongs to the runtime's cached folder, so it outlives this view and later views
        // of "mine" share it.
        Map properties = ((LocalRuntime.Folder)view.getRuntimeFolder()).properties;
        // remove returns the old value, so this one call checks the mark and clears it.
        assertEquals( "true", properties.remove( "sideCalendar" ) );
        IFolderKey key = () -> "CALENDAR";
        view.openRuntimeFolder( key );
        view.openRuntimeFolder( key, new CSIOpenContext() );
        // Opening the folder again inside the same view, with or without a context, does not set
        // the mark a second time.
        assertNull( properties.get( "sideCalendar" ) );
        open( "mine" );
        // A new view marks the folder again.
        assertEquals( "true", properties.get( "sideCalendar" ) );

        List<LogRecord> log = log( SideCalendarViewPart.class );
        open( "archive" );
        open( "colleague" );
        // "archive" has no folder, so opening it fails; "colleague" is read-only, so setting the
        // property fails. Only SEVERE records count, in the order the views were opened.
        assertEquals( List.of( "The folder of the side calendar was not found.", "The folder could not be marked as a side calendar." ),
            log.stream().filter( r -> r.getLevel() == Level.SEVERE ).map( LogRecord::getMessage ).toList() );

        view = open( "mine" );
        IPartService parts = view.getSite().getWorkbenchWindow().getPartService();
        // The new window becomes active, so the view is hidden while its own window is not active.
        PlatformUI.getWorkbench().openWorkbenchWindow( null );
        view.getSite().getPage().hideView( view );
        // Reads the listener list of the part service's superclass by reflection, so this check
        // depends on the workbench's internal field name.
        Field listeners = parts.getClass().getSuperclass().getDeclaredField( "partListeners2" );
        listeners.setAccessible( true );
        // Hiding the view must take its auto-scroller off its own window's part service.
        assertFalse( List.of( ((ListenerList)listeners.get( parts )).getListeners() ).contains( view._autoScroller ) );
        // Closes the second window, which is still the active one.
        PlatformUI.getWorkbench().getActiveWorkbenchWindow().close();
    }

    @Test
    public void loadsTheFederatedCalendarsWhoseCheckDiffersFromOwnership() throws Exception
    {
        SideCalendarViewPart view = open( "mine" );
        Map cache = view.getCSICollectionModel().getDataSourceCacheMap();
        // The cache fills after the view opens, so the test waits for the first entries.
        waitFor( () -> !cache.isEmpty() );
        String source = "Internet Calendar Account@notes:///85257A2B00493F1C/mail/jdoe.nsf";
        // Both calendars map to the same source string, made of the account name and the store's
        // URL.
        assertEquals( Map.of( "Jane Doe (Internet)", source, "Holidays", source ), cache );
        // clearCacheMap empties this same map instance, which the next line checks.
        view.clearCacheMap();
        assertTrue( cache.isEmpty() );
    }

    @Test
    public void keepsThePickerAndTheActiveCalendarInStep() throws Exception
    {
        SideCalendarViewPart view = open( "mine" );
        CSICollectionModel model = view.getCSICollectionModel();
        SCalendar calendar = (SCalendar)view.getActiveViewer().getControl();
        // A separate shell holds viewers that are not the view's active calendar.
        Shell shell = new Shell();
        CalendarViewer inactive = new CalendarViewer( shell );
        view._dateSync.add( inactive );
        // The Date object is kept so assertSame can later prove it was never replaced.
        Date inactiveDate = ((SCalendar)inactive.getControl()).getDate();

        DateTime picker = view._datePicker.getDatePicker();
        picker.setDate( 2027, 0, 15 );
        // setDate fires no event, so the selection the view listens for is sent by hand.
        picker.notifyListeners( SWT.Selection, new Event() );
        // Month 0 is January, so the expected date is 15 January 2027 at local midnight.
        Date picked = new GregorianCalendar( 2027, 0, 15 ).getTime();
        assertEquals( picked, calendar.getDate() );
        assertEquals( picked, model.getSelectedDate() );
        assertSame( inactiveDate, ((SCalendar)inactive.getControl()).getDate() );

        Event right = new Event();
        right.keyCode = SWT.ARROW_RIGHT;
        // Moving the calendar a day updates the picker to the 16th, while the model keeps the
        // 15th.
        calendar.notifyListeners( SWT.KeyDown, right );
        assertEquals( 16, picker.getDay() );
        assertEquals( picked, model.getSelectedDate() );

        // A change from a viewer other than the active calendar leaves both the calendar and the
        // model unchanged.
        view._dateSync.propertyChange( new PropertyChangeEvent( new CSITableViewer( shell ), CSICollectionModel.SELECTED_DATE, null, new Date() ) );
        assertEquals( new GregorianCalendar( 2027, 0, 16 ).getTime(), calendar.getDate() );
        assertEquals( picked, model.getSelectedDate() );
        // Disposing the shell also disposes the extra viewers' controls.
        shell.dispose();
    }

    @Test
    public void menuHasTheFormatActionAndOpensTheMainCalendar() throws Exception
    {
        IMenuManager menu = open( "mine" ).getViewSite().getActionBars().getMenuManager();
        assertNotNull( menu.find( "com.ibm.rcp.csiviews.format" ) );
        IAction open = ((ActionContributionItem)menu.find( "com.ibm.workplace.ui.sidecalendar.views.openmaincalendar" )).getAction();
        assertEquals( "Open Main Calendar", open.getText() );
        List<LogRecord> log = log( OpenViewAction.class );
        open.run();
        // The main calendar action only logs the URL it opens, so the first record shows which URL
        // that is.
        assertEquals( "Open notes:///0000000000000E00/CalendarFS?OpenFrameset", log.get( 0 ).getMessage() );
    }

    @Test
    public void pinsThePickerToItsHeightWhenTheViewResizes() throws Exception
    {
        SideCalendarViewPart view = open( "mine" );
        int height = view._datePicker.getSize().y;
        Shell shell = view.getSite().getShell();
        // The shell grows 200 pixels, and pumping events lets the new layout take effect before
        // the height is compared.
        shell.setSize( shell.getSize().x, shell.getSize().y + 200 );
        waitFor( () -> !Display.getCurrent().readAndDispatch() );
        assertEquals( height, view._datePicker.getSize().y );
    }

    @Test
    public void dropsOnlyTheUsersOwnDocuments() throws Exception
    {
        // SWT keeps the control's drop target under DROP_TARGET_KEY.
        DropTarget target = (DropTarget)open( "mine" )._datePicker.getDatePicker().getData( DND.DROP_TARGET_KEY );
        assertSame( DocumentSummaryTransfer.getInstance(), target.getTransfer()[0] );
        CSIDatepickerDropAdapter adapter = (CSIDatepickerDropAdapter)target.getDropListeners()[0];
        // With no user, the rule refuses every document, so accepting the document of the user in
        // the host data shows that the user's name reaches the rule.
        assertTrue( adapter.accepts( new DocumentSummaryTransferData( "DOC1", "Jane Doe" ) ) );
        assertFalse( adapter.accepts( new DocumentSummaryTransferData( "DOC2", "John Roe" ) ) );
    }

    @Test
    public void scrollsBackToNowWhenShownAgain() throws Exception
    {
        SideCalendarViewPart view = open( "mine" );
        ScrollBar bar = ((SCalendar)view.getActiveViewer().getControl()).getVerticalBar();
        // Twelve hours away, wrapped at 1440 minutes: 870 gives 1590 % 1440 = 150.
        int away = (minutesNow() + 720) % 1440;
        bar.setSelection( away );
        IWorkbenchPage page = view.getSite().getPage();
        // Showing "team" hides "mine" in the same stack; its scroll position stays while it is
        // hidden.
        page.showView( HostApplication.VIEW_ID, "team", IWorkbenchPage.VIEW_ACTIVATE );
        assertFalse( page.isPartVisible( view ) );
        assertEquals( away, bar.getSelection() );
        page.activate( view );
        // Activating the view again scrolls the calendar back to the current minute.
        assertEquals( minutesNow(), bar.getSelection(), 1 );
    }

    @Test
    public void closesThePreviewInsteadOfShowingIt() throws Exception
    {
        SideCalendarViewPart view = open( "mine" );
        Composite area = view._datePicker.getParent();
        Label preview = new Label( area, SWT.NONE );
        // The label is tagged as the preview of DOC1 in the view's area, as a real preview would
        // be.
        preview.setData( CSIViewPartController.PREVIEW, "DOC1" );
        view.setPreview( "DOC1", area );
        assertTrue( preview.isDisposed() );
        // The preview is disposed in place of being shown, and the date picker next to it stays.
        assertFalse( view._datePicker.isDisposed() );

        preview = new Label( area, SWT.NONE );
        preview.setData( CSIViewPartController.PREVIEW, "DOC1" );
        // Without a controller, setPreview leaves the preview alone.
        view.getCSICollectionModel().setController( null );
        view.setPreview( "DOC1", area );
        assertFalse( preview.isDisposed() );
        // The undisposed label stays in the view's area, so the views are closed here.
        close();
    }

    @Test
    public void readsMessagesFromTheBundleOrGivesTheKey()
    {
        assertEquals( "Open Main Calendar", SideCalendarMessages.getString( "str.sidecalendar.menu.openmaincalendar" ) );
        // A key missing from the bundle comes back unchanged.
        assertEquals( "no.such.key", SideCalendarMessages.getString( "no.such.key" ) );
    }

    @Test
    public void tellsTheHostItsUrlFolderStyleAndName() throws Exception
    {
        SideCalendarViewPart view = open( "mine" );
        // The view's URL is the main calendar's URL plus an id parameter.
        assertEquals( "notes:///0000000000000E00/CalendarFS?OpenFrameset&id=SideCalendar", view.getURL() );
        assertEquals( "CalendarViewer", view.getFolderStyle() );
        assertEquals( "Side Calendar", view.getAccessibleFolderName() );
    }
}
