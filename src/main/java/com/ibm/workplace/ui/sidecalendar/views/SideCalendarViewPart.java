/*
 * Shows a side-shelf calendar view: a date picker sits in the preview area above a list or
 * calendar viewer. The constructor registers a part listener and sets the folder alias and layout.
 * init reads a default folder style from a topology handler extension and decides whether the
 * first updateFolderStyle call should switch to summary. createPreviewControl builds the picker
 * with its resize and drop handling. completeCreatePartControl adds the active viewer to a
 * DateSynchronizer, which relays property changes between picker, viewers and model. Opening a
 * runtime folder marks it as a side calendar and may schedule background jobs that fire
 * source-changed events for federated calendar entries.
 */
package com.ibm.workplace.ui.sidecalendar.views;

import com.ibm.csi.IRuntimeDelegate;
import com.ibm.csi.keys.IFolderKey;
import com.ibm.csi.runtime.types.IRuntimeDocumentStore;
import com.ibm.csi.runtime.types.IRuntimeFolder;
import com.ibm.csi.runtime.types.IRuntimeOutline;
import com.ibm.csi.types.CSIOpenContext;
import com.ibm.csi.types.FolderStyle;
import com.ibm.csi.types.OutlineDesign;
import com.ibm.csi.types.OutlineEntry;
import com.ibm.csi.types.OutlineEntryType;
import com.ibm.csi.types.ServiceException;
import com.ibm.rcp.csiactions.providers.CSIActionProvider;
import com.ibm.rcp.csiviews.actionhandler.OpenViewAction;
import com.ibm.rcp.csiviews.dnd.CSIDatepickerDropAdapter;
import com.ibm.rcp.csiviews.dnd.DocumentSummaryTransfer;
import com.ibm.rcp.csiviews.dnd.DocumentSummaryTransferData;
import com.ibm.rcp.csiviews.error.CSIViewErrorhandler;
import com.ibm.rcp.csiviews.util.CSIViewerHelper;
import com.ibm.rcp.csiviews.util.UtilHelper;
import com.ibm.rcp.csiviews.viewers.CSITableViewer;
import com.ibm.rcp.csiviews.viewpart.CSIViewPart;
import com.ibm.rcp.csiviews.viewpart.CSIViewPartController;
import com.ibm.rcp.jface.viewers.AsyncStructuredViewer;
import com.ibm.rcp.jface.viewers.TableViewer;
import com.ibm.rcp.swt.swidgets.StyleService;
import com.ibm.rcp.ui.viewers.CalendarViewer;
import com.ibm.rcp.ui.viewers.DatepickerViewer;
import com.ibm.rcp.ui.viewers.IPropertyChangeProvider;
import com.ibm.workplace.ui.sidecalendar.views.internal.SideCalendarMessages;
import com.ibm.workplace.ui.widgets.calendar.CalendarDisplayMode;
import com.ibm.workplace.ui.widgets.calendar.SCalendar;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IPartService;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.XMLMemento;
import org.eclipse.ui.progress.UIJob;

/**
 * A view containing a side calendar with a date picker above it.
 * 
 * @see CSIViewPart
 */
public class SideCalendarViewPart extends CSIViewPart
{
    /**
     * Style class given to both the date picker and the calendar viewer; getURL also appends it as
     * the id parameter.
     */
    private static final String          SIDE_CALENDAR_STYLE             = "SideCalendar";
    /**
     * Assigned to the inherited _folderAlias in the constructor.
     */
    private static final String          SIDE_CALENDAR_ALIAS             = "CALENDAR";
    /**
     * Attribute name read from the first viewData element of this view's topology handler
     * extension.
     */
    private static final String          VIEWPART_DEFAULT_FOLDERSTYLE    = "com.ibm.rcp.csiviews.viewpart.folderstyle";
    /**
     * Prefix of the extension id; getFolderStyleViewData appends a dot and the site's secondary
     * id, so secondary id "x" looks up "com.ibm.rcp.topologyhandler.x".
     */
    private static final String          TOPOLOGYHANDLER_EXTENSION_NAME  = "com.ibm.rcp.topologyhandler";

    private static final String          CLAZZ_NAME                      = SideCalendarViewPart.class.getName();

    private static final Logger          LOGGER                          = Logger.getLogger(SideCalendarViewPart.CLAZZ_NAME);

    private static final String          OUTLINEDESIGN                   = "OutlineDesignFromCSINavigatorModel";

    /**
     * True until completeCreatePartControl finishes; picks which branch the parent resize listener
     * takes.
     */
    private boolean                      _isFirstTime                    = true;
    /**
     * Last known date picker height: first from computeSize in createPreviewControl, then from
     * every picker resize; used as the horizontal preview height.
     */
    private int                          _datePickerHeight               = 0;
    /**
     * Created in createPreviewControl, so it is null before the part control exists.
     */
    DatepickerViewer                     _datePicker;
    DateSynchronizer                     _dateSync;
    AutoScroller                         _autoScroller;
    /**
     * Part service of the window that was active at construction; kept so dispose removes the
     * listener from the same service it was added to.
     */
    private IPartService                 _partService;

    /**
     * Set by init when there is no memento, no local memento and no default folder style;
     * updateFolderStyle reads it once and clears it.
     */
    boolean                              _defaultSummary                 = false;
    /**
     * One-shot guard for updateFolderStyle; setFirstCallToUpdateFolderStyle can re-arm it.
     */
    private boolean                      _firstCallToUpdateFolderStyle   = true;
    
    /**
     * Static, so it is shared by every instance: a memento loaded by any earlier instance also
     * blocks the summary default in later ones.
     */
    private static XMLMemento            _localMemento                   = null;

    /**
     * Create a new <code>SideCalendarViewPart</code>.
     */
    public SideCalendarViewPart()
    {
        // Both helpers are created before any control exists; createPreviewControl and
        // completeCreatePartControl add the picker and viewer to the synchronizer later.
        _dateSync = new DateSynchronizer();
        _autoScroller = new AutoScroller( this );
        // Registered on the window that is active at construction time; dispose removes it there.
        _partService = PlatformUI.getWorkbench()
            .getActiveWorkbenchWindow()
            .getPartService();
        // The listener stays registered for the life of the part and is removed only in dispose.
        _partService.addPartListener( _autoScroller );
        setIsSideShelf( true );
        _folderAlias = SIDE_CALENDAR_ALIAS;
        // Outline layout name handed to the superclass through its field.
        _outlineLayout = "oneday";
    }

    /**
     * @see org.eclipse.ui.IViewPart#init(IViewSite, IMemento)
     */
    public void init( IViewSite site, IMemento memento ) throws PartInitException
    {

        // The superclass initialises first; the check below then reads the static _localMemento,
        // which is set whenever loadLocalMemento runs.
        super.init( site, memento );
        
        // Must run before the check below, because it sets _defaultFolderStyle.
        getFolderStyleViewData( site );
        
        // Only when nothing can be restored, no part memento, no local memento and no configured
        // style, does the view start in summary (LIST) style.
        if( (memento == null) && (_localMemento == null) && (_defaultFolderStyle == null) )
        {
            _defaultSummary = true;
        }
    }
    

    /**
     * Read the default folder style from the topology handler extension of this view.
     * 
     * @param site the view site
     */
    private void getFolderStyleViewData( IViewSite site )
    {
        // Looks up the extension by id; when it or its viewData element is missing, folderStyle
        // stays null and is still passed to getStyleByName.
        IExtensionRegistry registry = RegistryFactory.getRegistry();
        String extensionId = TOPOLOGYHANDLER_EXTENSION_NAME + "." + site.getSecondaryId();
        IExtension extension = registry.getExtension( extensionId );
        String folderStyle = null;
        if( extension != null )
        {
            IConfigurationElement[] configurationElements = extension.getConfigurationElements();

            if( (configurationElements != null) && (configurationElements.length > 0) )
            {
                for( int i = 0; i < configurationElements.length; i++ )
                {
                    // Only the first element named viewData is used; the loop stops after it.
                    if( "viewData".equals( configurationElements[i].getName() ) )
                    {
                        folderStyle = configurationElements[i].getAttribute( VIEWPART_DEFAULT_FOLDERSTYLE );
                        break;
                    }
                }
            }
        }
        _defaultFolderStyle = CSIViewerHelper.getStyleByName( folderStyle );
    }
    
    /**
     * Keeps the loaded memento in the static field as well as returning it, so init can test
     * whether one exists.
     */
    protected XMLMemento loadLocalMemento()
    {
        _localMemento = super.loadLocalMemento();
        return _localMemento;
    }

    /**
     * Update the folder style to properly restore the view.
     */
    protected void updateFolderStyle()
    {
        /**
         * Only the first call does anything: default to LIST (summary) if requested, otherwise
         * restore the saved folder style.
         */
        if ( _firstCallToUpdateFolderStyle )
        {
            // Cleared before any work, so later calls do nothing even if applying the style fails,
            // until setFirstCallToUpdateFolderStyle(true).
            _firstCallToUpdateFolderStyle = false;
            
            if ( _defaultSummary )
            {
                // Consumed here so the summary default is applied at most once.
                _defaultSummary = false;
                try
                {
                    // A failure is only logged at FINE; the view keeps its current style.
                    getRuntimeDelegate().setFolderStyle( getRuntimeFolder(), FolderStyle.LIST );
                }
                catch( ServiceException e )
                {
                    LOGGER.logp( Level.FINE, "SideCalendarViewPart", "updateFolderStyle", "Unable to default to Summary" );
                }
            }
            else
            {
                // Saved folder states are keyed by the folder's unique id as a string; when there
                // is no entry, the style is left unchanged.
                FolderStateObj state = (FolderStateObj)_folderStateMap.get( String.valueOf( getRuntimeFolder().getUniqueId() ) );
                if( state != null )
                {
                    // Converts the saved type id to a style and applies it through the
                    // one-argument overload.
                    updateFolderStyle( CSIViewerHelper.getStyleFromType( state.getTypeID() ) );
                }
            }
        }
    }
    
    /**
     * The side calendar shows no document preview; the preview is closed instead.
     * 
     * @param documentUniqueID the document to show in the preview (ignored)
     * @param parent the parent where the preview was built
     */
    protected void setPreview( String documentUniqueID, Composite parent )
    {
        // Instead of building a document preview, asks the controller to close any preview in
        // parent; without a controller nothing happens.
        CSIViewPartController controller = getCSICollectionModel().getController();
        if( controller != null )
        {
            controller.closePreview( parent );
        }
    }

    /**
     * Create our own actionProvider.
     * 
     * @param actionBars Action bars of view frame window.
     * @return <code>CSIActionProvider</code>, a default action provider.
     */
    protected CSIActionProvider createActionProvider( IActionBars actionBars )
    {
        // The number passed here is the same value given to setFallbackManager in fillActionBars.
        return new CSIActionProvider( actionBars, getSite().getWorkbenchWindow(),
                2, this );
    }

    /**
     * @see CSIViewPart#fillActionBars(IActionBars)
     */
    protected void fillActionBars( IActionBars actionBars )
    {
        // The superclass runs first and supplies actionbarContributor; the additions below are
        // skipped when it stays null.
        super.fillActionBars( actionBars );

        if( actionbarContributor != null )
        {
            actionbarContributor.setFallbackManager( 2 );

            addFormatAction();

            // Menu action that opens the main calendar frameset; its URL is the one getURL returns
            // without the id parameter.
            final OpenViewAction openMainCal = new OpenViewAction( SideCalendarMessages
                    .getString( "str.sidecalendar.menu.openmaincalendar" ),
                    "notes:///0000000000000E00/CalendarFS?OpenFrameset" );
            openMainCal.setId( "com.ibm.workplace.ui.sidecalendar.views.openmaincalendar" );
            
            actionbarContributor.add( openMainCal, true );

            // Refreshes the action bars so the added actions appear.
            actionBars.updateActionBars();
        }
    }

    /**
     * @return the url of side calendar
     */
    public String getURL()
    {
        return "notes:///0000000000000E00/CalendarFS?OpenFrameset&id=" + SIDE_CALENDAR_STYLE;
    }

    /**
     * @see com.ibm.rcp.csiviews.viewpart.CSIViewPart#getFolderStyle()
     */
    public String getFolderStyle()
    {
        // Fixed folder style name reported for this view, whatever style is applied.
        return "CalendarViewer";
    }

    /**
     * @see com.ibm.rcp.csiviews.viewpart.CSIViewPart#createPreviewControl(org.eclipse.swt.widgets.Composite)
     */
    protected void createPreviewControl( Composite parent )
    {
        // The date picker fills the preview area above the viewer.
        _datePicker = new DatepickerViewer( parent, SWT.NONE );            
        _datePicker.setStyleClass( SIDE_CALENDAR_STYLE );

        // The StyleService is found through display data; when none is registered the picker stays
        // unstyled.
        StyleService ss = (StyleService)_datePicker.getDisplay().getData( StyleService.class.getName() );
        if( ss != null )
        { 
            ss.style(_datePicker, false, true);
        }

        // Adds the picker so the synchronizer hears its date changes and, if the picker is itself
        // a listener, relays changes to it.
        if( _dateSync != null )
            _dateSync.add( _datePicker );

        // The preferred height sets the initial preview height before any resize.
        Point size = _datePicker.computeSize( SWT.DEFAULT, SWT.DEFAULT );

        _datePickerHeight = size.y;
        // Until completeCreatePartControl ends, resizes of the parent set the initial weight;
        // afterwards they hold the preview at the picker's last height.
        parent.addListener( SWT.Resize, new Listener()
        {
            public void handleEvent( Event event )
            {
                if( _isFirstTime )
                {
                    setSideCalendarInitWeight();
                }
                else
                {
                    setHorizontalPreviewHeight( _datePickerHeight );
                }
            }
        } );
        /*
         * dispatch the resize event to controller, ie move column header of the list viewer ==> resize
         */
        _datePicker.addListener( SWT.Resize, new Listener()
        {
            public void handleEvent( Event event )
            {
                // Records the new height so later parent resizes use it, then forwards the resize
                // to the controller as a ControlEvent.
                _datePickerHeight = _datePicker.getSize().y;
                getController().controlResized( new ControlEvent( event ) );
            }
        } );

        // Drag-And-Drop
        _target = new CSIDatepickerDropAdapter( _datePicker.getDatePicker() )
        {
            /**
             * @see com.ibm.rcp.csiviews.dnd.CSIDatepickerDropAdapter#allowDrop
             */
            protected boolean allowDrop( DocumentSummaryTransferData dstd )
            {
                // Passes the current user name to the superclass check, which decides whether the
                // dragged summary may be dropped.
                return super.allowDrop( dstd, getCurrUserName() );
            }
        };
        // Only document summary transfers are accepted by the picker's drop listener.
        Transfer[] transfers = new Transfer[] { DocumentSummaryTransfer.getInstance() };
        _datePicker.setupDragListeners( transfers, _target );
    }

    /**
     * Complete the creation of the part's control.
     */
    protected void completeCreatePartControl()
    {
        // The superclass creates the viewers, so the active viewer is available only after this
        // call.
        super.completeCreatePartControl();
        AsyncStructuredViewer viewer = getActiveViewer();
        if( _dateSync != null )
        {
            // The active viewer joins the synchronizer, so picker and viewer exchange property
            // changes.
            _dateSync.add( viewer );
        }

        if( viewer instanceof CalendarViewer )
        {
            CalendarViewer calViewer = (CalendarViewer)viewer;
            // A calendar viewer's control is cast to SCalendar to reach the header and
            // presentation settings.
            SCalendar component = (SCalendar)calViewer.getControl();
            // hide the calendar headers
            component.setHeadersDisplayed( false );
            // When the model has no selected date, today is stored back into the model so the
            // model and the one-day display show the same day.
            Date date = (Date)getCSICollectionModel().getSelectedDate();
            if( date == null )
            {
                date = new Date();
                getCSICollectionModel().setSelectedDate( date );
            }
            // switch to the one-day presentation
            
            component.switchPresentation( date, null, CalendarDisplayMode.ONE_DAY );
            // Gives the calendar viewer the same style class as the picker.
            calViewer.setStyleClass( SIDE_CALENDAR_STYLE );
            if( _autoScroller != null )
            {
                // Scrolls to the current time once at creation; AutoScroller repeats this whenever
                // the part becomes visible.
                _autoScroller.scroll( component );
            }
        }
        else if( viewer instanceof CSITableViewer )
        {
            ((CSITableViewer)viewer).setShowHeader( Boolean.valueOf( false ) );
        }

        // From now on parent resizes keep the preview at the picker height instead of the initial
        // weight.
        _isFirstTime = false;
    }

    /**
     * Static, shared by all instances: once set, every later call in any instance returns early
     * until dispose resets it.
     */
    private static boolean _isSideShelfPropertySet = false;

    /**
     * Set the sideCalendar property on the runtime folder so that filters can be applied.
     */
    protected void setSideShelfProperty()
    {
        if( _isSideShelfPropertySet == true )
        {
            return;
        }
        // Set before the work, so a failure or a missing folder is not retried on the next folder
        // open.
        _isSideShelfPropertySet = true;

        super.setSideShelfProperty();

        IRuntimeDelegate runtime = getRuntimeDelegate();
        IRuntimeFolder folder = getRuntimeFolder();

        if( folder != null )
        {
            try
            {
                // Marks the runtime folder with sideCalendar=true so filters can tell this folder
                // apart.
                runtime.setFolderProperty( folder, "sideCalendar", "true" );
            }
            catch( ServiceException se )
            {
                LOGGER.log( Level.SEVERE, SideCalendarMessages
                        .getString( "err.sidecalendar.setsidecalendar.exception" ), se );
            }
         }
         else
         // corresponds to a not null assertion failure
         {
            // A missing folder is logged as severe; the federation step below still runs.
            LOGGER.log( Level.SEVERE, SideCalendarMessages
                .getString( "err.sidecalendar.getfolder.notfound" ) );
         }

        // Federated sources are loaded only when the superclass reports they should appear in the
        // side calendar.
        if (toShowFederationInSideCal() )
        {
            fireFederatedSourceEvents();
        }
    }
    /**
     * Fire datasource changed events to trigger federated source loading.
     */
    private void fireFederatedSourceEvents()
    {
        /*
         * Clear the cache first so that outline entry information is read again.
         */
        clearCacheMap();

        /* Fire a datasource changed event for all activated federated sources. */
        Job job = new Job( SideCalendarMessages.getString( "str.csiviewpart.fireFederatedSourceEvents.job" ) )
        {
            // Runs on a background job thread: opens the outline of the document store and reads
            // its design; a ServiceException is reported and the job ends with CANCEL_STATUS.
            protected IStatus run( IProgressMonitor monitor )
            {
                IRuntimeOutline outline = null;
                OutlineDesign design = null;
                try
                {
                    outline = getRuntimeDelegate().openOutline(
                            (IRuntimeDocumentStore)getDocumentStoreKey(), null );
                    design = (OutlineDesign)getDesignDelegate().getOutlineDesign( getDocumentStoreKey(),
                        outline );
                }
                catch( ServiceException e )
                {
                    CSIViewErrorhandler.handleException( e );
                    return Status.CANCEL_STATUS;
                }

                // Final so the UI job below can read the entries collected here.
                final List toBeFiredList = new ArrayList();

                // Scans the root entry's direct children for the folder tree that holds federated
                // calendars.
                if( design != null && design.getRootOutlineEntry() != null )
                {
                    List children = design.getRootOutlineEntry().getChildren();
                    if( children != null && !children.isEmpty() )
                    {
                        for( Iterator iterChild = children.iterator(); iterChild.hasNext(); )
                        {
                            OutlineEntry child = (OutlineEntry)iterChild.next();

                            if( child == null )
                                continue;

                            // TopOutlineEntry with type FOLDER_TREE and alias $MyCalendars
                            // represents federated sources
                            if( child.getType() == OutlineEntryType.FOLDER_TREE
                                    && child.getAlias() != null
                                    && child.getAlias().equalsIgnoreCase( "$MyCalendars" ) )
                            {

                                // Expanding one folder tree can fail; the error is reported and
                                // the loop moves on to the next child.
                                try
                                {
                                    List entries = getDesignDelegate().expandOutlineEntry(
                                            getDocumentStoreKey(), child );
                                    if( entries != null && !entries.isEmpty() )
                                    {
                                        for( int i = 0; i < entries.size(); i++ )
                                        {
                                            OutlineEntry entry = (OutlineEntry)entries.get( i );
                                            // Only checked entries count; other entry types under
                                            // the tree are ignored.
                                            if( entry.getType() == OutlineEntryType.CHECKED_ENTRY )
                                            {
                                                // An entry is fired when isME and isChecked differ:
                                                // a checked non-ME entry fires, an unchecked ME
                                                // entry fires, while a checked ME entry or an
                                                // unchecked non-ME entry is skipped.
                                                if( !isME( entry ) && entry.isChecked() || // not ME
                                                                                           // but
                                                                                           // checked
                                                        isME( entry ) && !entry.isChecked() )// ME
                                                                                             // but
                                                                                             // not
                                                                                             // checked
                                                {
                                                    toBeFiredList.add( entry );
                                                    // The guard avoids building the log string when FINE
                                                    // logging is off.
                                                    if( LOGGER.isLoggable( Level.FINE ) )
                                                    {
                                                        LOGGER.log( Level.FINE,
                                                            "... federated outlineentry:"
                                                                    + entry.getName() + ", accountname="
                                                                    + entry.getAccountName() + " type="
                                                                    + entry.getType().getName() );
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                catch( Exception ex )
                                {
                                    CSIViewErrorhandler.handleException( ex );
                                }
                            }
                        }
                    }
                }

                // fire all entries through one job
                if( !toBeFiredList.isEmpty() )
                {
                    // brief pause before firing the events
                    try
                    {
                        // Waits 500 ms on the background thread before scheduling the UI job; an
                        // interruption only cuts the wait short.
                        Thread.sleep( 500 );
                    }
                    catch( InterruptedException e )
                    {
                        // do nothing
                    }

                    // jobs are used to make events asynchronous
                    Job job = new UIJob( SideCalendarMessages
                            .getString( "str.csiviewpart.fireFederatedSourceEventUIJob.job" ) )
                    {
                        // Runs on the UI thread and fires one event per collected entry, in
                        // collection order.
                        public IStatus runInUIThread( IProgressMonitor monitor )
                        {
                            try
                            {
                                for( Iterator iter = toBeFiredList.iterator(); iter.hasNext(); )
                                {
                                    OutlineEntry entry = (OutlineEntry)iter.next();
                                    if( LOGGER.isLoggable( Level.FINE ) )
                                    {
                                        LOGGER.log( Level.FINE,
                                            "=== Firing datasource property change event from SideCalendarViewPart: "
                                                    + entry.getAccountName() );
                                    }

                                    // The event source is this UIJob, the property is "Internet
                                    // Calendar Account@" followed by the protocol frameset of the
                                    // database URL, and the entry is both old and new value.
                                    sourceChanged( new PropertyChangeEvent( this,
                                        UtilHelper.buildString( new String[]
                                        {   "Internet Calendar Account",
                                            "@",
                                            UtilHelper.getProtocolFrameset( getDBUrl() ) } ), // logicalname
                                        entry, entry ) );
                                }
                            }
                            catch( Exception ex )
                            {
                                // Any exception stops the remaining entries and cancels the job.
                                CSIViewErrorhandler.handleException( ex );
                                return Status.CANCEL_STATUS;
                            }
                            return Status.OK_STATUS;
                        }
                    };
                    // A system job, so it is not shown to the user as a job.
                    job.setSystem( true );
                    job.schedule();
                }

                // The outer job reports OK even when some folder trees failed to expand.
                return Status.OK_STATUS;
            }
        };
        job.setSystem( true );
        // Scheduled through the view's own schedule method, not Job.schedule.
        schedule( job );
    }

    /**
     * Keeps the date picker and the viewers in sync.
     */
    class DateSynchronizer implements IPropertyChangeListener, IPropertyChangeProvider
    {
        /**
         * Listeners in the order they were added; duplicates are allowed.
         */
        List _listeners = new ArrayList();

        /**
         * Add an object to the property change listener pot luck.
         */
        public void add( Object object )
        {
            // A listener object is relayed every event the synchronizer receives, subject to the
            // filters in propertyChange.
            if( object instanceof IPropertyChangeListener )
                addPropertyChangeListener( (IPropertyChangeListener)object );

            // Subscribes the synchronizer to the picker's changes so a chosen date reaches the
            // viewers and the model.
            if( object instanceof DatepickerViewer )
                ((DatepickerViewer)object).addPropertyChangeListener( this );

            // Any property change provider, such as a viewer, also reports its changes to the
            // synchronizer.
            if( object instanceof IPropertyChangeProvider )
                ((IPropertyChangeProvider)object).addPropertyChangeListener( this );
        }

        /**
         * @see IPropertyChangeProvider#addPropertyChangeListener
         */
        public void addPropertyChangeListener( IPropertyChangeListener listener )
        {
            _listeners.add( listener );
        }

        /**
         * @see IPropertyChangeProvider#removePropertyChangeListener
         */
        public void removePropertyChangeListener( IPropertyChangeListener listener )
        {
            // Removes only the first matching entry if a listener was added twice.
            _listeners.remove( listener );
        }

        /**
         * @see IPropertyChangeListener#propertyChange
         */
        public void propertyChange( PropertyChangeEvent event )
        {
            // Relays the event to each listener except the source, calendar viewers when the
            // source is a table viewer, and any viewer that is not the active one.
            for( Iterator iterator = _listeners.iterator(); iterator.hasNext(); )
            {
                IPropertyChangeListener listener = (IPropertyChangeListener)iterator.next();

                // don't set property on event source
                if( event.getSource() == listener )
                    continue;

                // don't sync table viewer to calendar viewer
                if( event.getSource() instanceof CSITableViewer
                        && listener instanceof CalendarViewer )
                    continue;

                /* only sync the active viewer. */
                if( (listener instanceof CalendarViewer || listener instanceof TableViewer)
                        && getActiveViewer() != listener )
                    continue;

                // Listeners are called synchronously, in list order.
                listener.propertyChange( event );
            }

            /*
             * Only set the property on the model if the change event is not coming from a table
             * viewer or the active viewer itself.
             */

            if( !(event.getSource() instanceof CSITableViewer)
                    && getActiveViewer() != event.getSource() )
            {
                // Writes to the model only for events from neither a table viewer nor the active
                // viewer: a date picked in the picker is stored, a change from the active calendar
                // viewer is not.
                setProperty( event.getProperty(), event.getNewValue() );
            }
        }
    }

    /**
     * Dispose the view part and remove its part listener.
     */
    public void dispose()
    {
        // remove the part listener from the workbenchwindow
        _partService.removePartListener( _autoScroller );

        // Resetting the static flag after disposal lets the next instance mark its folder again.
        super.dispose();

        _isSideShelfPropertySet = false;
    }

    /**
     * A part listener to scroll to the current time when the view becomes visible.
     */
    class AutoScroller implements IPartListener2
    {
        /**
         * The view this listener reacts to; events for other parts are ignored.
         */
        private final SideCalendarViewPart viewPart;

        public AutoScroller( SideCalendarViewPart view )
        {
            viewPart = view;
        }

        /**
         * @see IPartListener2#partActivated(IWorkbenchPartReference)
         */
        public void partActivated( IWorkbenchPartReference partRef )
        {
        }

        /**
         * @see IPartListener2#partBroughtToTop
         */
        public void partBroughtToTop( IWorkbenchPartReference partRef )
        {
        }

        /**
         * @see IPartListener2#partClosed(IWorkbenchPartReference)
         */
        public void partClosed( IWorkbenchPartReference partRef )
        {
        }

        /**
         * @see IPartListener2#partDeactivated(IWorkbenchPartReference)
         */
        public void partDeactivated( IWorkbenchPartReference partRef )
        {
        }

        /**
         * @see IPartListener2#partOpened(IWorkbenchPartReference)
         */
        public void partOpened( IWorkbenchPartReference partRef )
        {
        }

        /**
         * @see IPartListener2#partHidden(IWorkbenchPartReference)
         */
        public void partHidden( IWorkbenchPartReference partRef )
        {
        }

        /**
         * @see IPartListener2#partVisible(IWorkbenchPartReference)
         */
        public void partVisible( IWorkbenchPartReference partRef )
        {
            // Reacts only when this view becomes visible; getPart(false) does not restore a part
            // that is not yet created.
            if( partRef.getPart( false ) == viewPart )
            {
                // Only a calendar viewer is scrolled; a table viewer is left as it is.
                AsyncStructuredViewer viewer = getActiveViewer();
                if( viewer instanceof CalendarViewer )
                {
                    SCalendar component = (SCalendar)((CalendarViewer)viewer).getControl();
                    scroll( component );
                }
            }
        }

        /**
         * @see IPartListener2#partInputChanged(IWorkbenchPartReference)
         */
        public void partInputChanged( IWorkbenchPartReference partRef )
        {
        }

        /**
         * Scrolls to the clock time at the moment of the call; used both at creation and on each
         * visibility change.
         */
        public void scroll( SCalendar calendar )
        {
            // scroll to the current time
            calendar.scrollToTime( new Date() );
        }

    }

    /*
     * @see CSIViewPart#openRuntimeFolder(IFolderKey folderKey)
     */
    protected void openRuntimeFolder( IFolderKey folderKey )
    {
        // The folder is opened first so setSideShelfProperty can find it.
        super.openRuntimeFolder( folderKey );
        setSideShelfProperty();
    }

    /*
     * @see CSIViewPart#openRuntimeFolder(IFolderKey folderKey, CSIOpenContext context)
     */
    protected void openRuntimeFolder( IFolderKey folderKey, CSIOpenContext context )
    {
        // Same order as the other overload: open the folder, then mark it once.
        super.openRuntimeFolder( folderKey, context );
        setSideShelfProperty();
    }

    protected String getAccessibleFolderName()
    {
        // Accessible name for the folder, taken from the message bundle.
        return SideCalendarMessages.getString( "str.client.calendar.label.sidecalendar" );
    }

    /**
     * Re-arms or disables the one-shot logic in updateFolderStyle.
     */
    protected void setFirstCallToUpdateFolderStyle( boolean value )
    {
        _firstCallToUpdateFolderStyle = value;
    }


    /**
     *  Also clears the data source cache map of the collection model.
     */
    protected void clearCacheMap()
    {
        if ( LOGGER.isLoggable( Level.FINE ) )
            LOGGER.log( Level.FINE, "=== clearCacheMap from SideCalendarViewPart ===" );

        // The collection model's data source cache is cleared before the superclass cache, so
        // outline entries are read again when the federated events fire.
        getCSICollectionModel().getDataSourceCacheMap().clear();

        super.clearCacheMap();
    }
}
