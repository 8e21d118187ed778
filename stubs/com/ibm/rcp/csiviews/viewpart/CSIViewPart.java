/* Stand-in for the host. */
package com.ibm.rcp.csiviews.viewpart;

import com.ibm.csi.IRuntimeDelegate;
import com.ibm.csi.keys.IFolderKey;
import com.ibm.csi.runtime.LocalRuntime;
import com.ibm.csi.runtime.types.IRuntimeDocumentStore;
import com.ibm.csi.runtime.types.IRuntimeFolder;
import com.ibm.csi.types.*;
import com.ibm.rcp.csiactions.providers.CSIActionProvider;
import com.ibm.rcp.csiviews.error.CSIViewErrorhandler;
import com.ibm.rcp.csiviews.util.CSIViewerHelper;
import com.ibm.rcp.csiviews.viewers.CSITableViewer;
import com.ibm.rcp.jface.viewers.AsyncStructuredViewer;
import com.ibm.rcp.ui.viewers.CalendarViewer;

import java.io.*;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.*;
import org.eclipse.ui.part.ViewPart;

/**
 * The base of the host's views: a preview area above a viewer area that shows the view's folder, from the store
 * that its secondary id names, in the folder's style.
 */
public abstract class CSIViewPart extends ViewPart
{
    private static final Logger LOGGER = Logger.getLogger( CSIViewPart.class.getName() );

    /** The alias of the view's folder. */
    protected String _folderAlias;

    /** The layout of the folder's outline. */
    protected String _outlineLayout;

    /** The style configured for the view, or null. */
    protected FolderStyle _defaultFolderStyle;

    /** The saved FolderStateObj of each folder, by the folder's unique id as a string. */
    protected Map _folderStateMap = new HashMap();

    /** The provider that fills the action bars. */
    protected CSIActionProvider actionbarContributor;

    /** The listener of drops on the preview area. */
    protected DropTargetListener _target;

    private final CSICollectionModel _model = new CSICollectionModel();

    private final LocalRuntime _runtime = LocalRuntime.getDefault();

    private boolean _sideShelf;

    private IRuntimeFolder _folder;

    private SashForm _sash;

    private Composite _viewerArea;

    private AsyncStructuredViewer _viewer;

    /** @see org.eclipse.ui.IViewPart#init */
    public void init( IViewSite site, IMemento memento ) throws PartInitException
    {
        super.init( site, memento );
        loadLocalMemento();
    }

    /** @return the view's saved state, read into the folder state map from the plug-in's state, or null */
    protected XMLMemento loadLocalMemento()
    {
        File file = Platform.getStateLocation( Platform.getBundle( "com.ibm.workplace.ui.sidecalendar" ) )
                .append( getViewSite().getSecondaryId() + ".xml" ).toFile();
        try( Reader reader = new FileReader( file ) )
        {
            XMLMemento memento = XMLMemento.createReadRoot( reader );
            IMemento[] states = memento.getChildren( "folderState" );
            for( int i = 0; i < states.length; i++ )
            {
                _folderStateMap.put( states[i].getString( "uid" ), new FolderStateObj( states[i].getInteger( "typeId" ).intValue() ) );
            }
            return memento;
        }
        catch( Exception e )
        {
            return null;
        }
    }

    /** Builds the areas, opens the folder and shows the viewer of its style. */
    public void createPartControl( Composite parent )
    {
        _sash = new SashForm( parent, SWT.VERTICAL );
        Composite preview = new Composite( _sash, SWT.NONE );
        preview.setLayout( new FillLayout() );
        _viewerArea = new Composite( _sash, SWT.NONE );
        _viewerArea.setLayout( new FillLayout() );
        _model.setController( new CSIViewPartController( _viewerArea ) );
        createPreviewControl( preview );
        openRuntimeFolder( new IFolderKey()
        {
            public String getAlias()
            {
                return _folderAlias;
            }
        } );
        updateFolderStyle( getDefaultStyle() );
        updateFolderStyle();
        showViewer();
        completeCreatePartControl();
        fillActionBars( getViewSite().getActionBars() );
    }

    /** @return the name of the viewer shown when no style is configured */
    public abstract String getFolderStyle();

    /** Builds the controls of the preview area. */
    protected abstract void createPreviewControl( Composite parent );

    /** Completes the creation. */
    protected void completeCreatePartControl()
    {
    }

    /** Restores the folder's style; the host's views have none to restore. */
    protected void updateFolderStyle()
    {
    }

    /** Shows the folder in the style. */
    public void updateFolderStyle( FolderStyle style )
    {
        try
        {
            _runtime.setFolderStyle( _folder, style );
        }
        catch( ServiceException e )
        {
            CSIViewErrorhandler.handleException( e );
        }
        if( _viewer != null )
        {
            showViewer();
        }
    }

    private FolderStyle getDefaultStyle()
    {
        return (_defaultFolderStyle != null) ? _defaultFolderStyle : CSIViewerHelper.getStyleByName( getFolderStyle() );
    }

    private void showViewer()
    {
        FolderStyle style = ((_folder != null) && (_folder.getStyle() != null)) ? _folder.getStyle() : getDefaultStyle();
        if( _viewer != null )
        {
            _viewer.getControl().dispose();
        }
        _viewer = (style == FolderStyle.LIST) ? (AsyncStructuredViewer)new CSITableViewer( _viewerArea ) : new CalendarViewer( _viewerArea );
        _viewerArea.layout();
    }

    /** @see org.eclipse.ui.part.WorkbenchPart#setFocus */
    public void setFocus()
    {
        _viewer.getControl().setFocus();
    }

    /** @return the provider that fills the action bars */
    protected abstract CSIActionProvider createActionProvider( IActionBars actionBars );

    /** Creates the action provider. */
    protected void fillActionBars( IActionBars actionBars )
    {
        actionbarContributor = createActionProvider( actionBars );
    }

    /** Adds the action that switches between the calendar and the summary. */
    protected void addFormatAction()
    {
        Action format = new Action( "Switch Calendar and Summary" )
        {
            public void run()
            {
                updateFolderStyle( (_viewer instanceof CalendarViewer) ? FolderStyle.LIST : FolderStyle.CALENDAR );
            }
        };
        format.setId( "com.ibm.rcp.csiviews.format" );
        actionbarContributor.add( format, true );
    }

    /** Opens the folder in the default context. */
    protected void openRuntimeFolder( IFolderKey key )
    {
        openRuntimeFolder( key, new CSIOpenContext() );
    }

    /** Opens the folder in the view's store, or leaves the view without one. */
    protected void openRuntimeFolder( IFolderKey key, CSIOpenContext context )
    {
        try
        {
            _folder = _runtime.openFolder( (IRuntimeDocumentStore)getDocumentStoreKey(), key );
        }
        catch( ServiceException e )
        {
            _folder = null;
            CSIViewErrorhandler.handleException( e );
        }
    }

    /** Marks whether the view is in the side shelf. */
    public void setIsSideShelf( boolean sideShelf )
    {
        _sideShelf = sideShelf;
    }

    /** Marks the folder of a view in the side shelf. */
    protected void setSideShelfProperty()
    {
        try
        {
            if( _sideShelf && (_folder != null) )
            {
                _runtime.setFolderProperty( _folder, "sideShelf", "true" );
            }
        }
        catch( ServiceException e )
        {
            CSIViewErrorhandler.handleException( e );
        }
    }

    /** @return whether the host shows federated calendars in the side calendar */
    public boolean toShowFederationInSideCal()
    {
        return Boolean.TRUE.equals( _runtime.getData().getBoolean( "federationInSideCalendar" ) );
    }

    /** Clears the cached outline designs. */
    protected void clearCacheMap()
    {
        _runtime.clearCache();
    }

    /** Loads the data source of the event's outline entry into the model's cache. */
    public void sourceChanged( PropertyChangeEvent event )
    {
        OutlineEntry entry = (OutlineEntry)event.getNewValue();
        _model.getDataSourceCacheMap().put( entry.getName(), event.getProperty() );
        LOGGER.info( "Loaded " + entry.getName() + " from " + event.getProperty() );
    }

    /** @return whether the entry is the current user's own */
    public boolean isME( OutlineEntry entry )
    {
        return getCurrUserName().equals( entry.getAccountName() );
    }

    /** @return the name of the current user */
    public String getCurrUserName()
    {
        return _runtime.getData().getString( "user" );
    }

    /** @return the view's store, its own key, or null */
    public Object getDocumentStoreKey()
    {
        return _runtime.getStore( getViewSite().getSecondaryId() );
    }

    /** @return the URL of the view's store, or null */
    public String getDBUrl()
    {
        LocalRuntime.Store store = (LocalRuntime.Store)getDocumentStoreKey();
        return (store == null) ? null : store.getUrl();
    }

    /** @return the delegate that reads outline designs */
    public LocalRuntime getDesignDelegate()
    {
        return _runtime;
    }

    /** @return the runtime */
    public IRuntimeDelegate getRuntimeDelegate()
    {
        return _runtime;
    }

    /** @return the view's folder, or null */
    public IRuntimeFolder getRuntimeFolder()
    {
        return _folder;
    }

    /** @return the view's model */
    public CSICollectionModel getCSICollectionModel()
    {
        return _model;
    }

    /** @return the model's controller */
    public CSIViewPartController getController()
    {
        return _model.getController();
    }

    /** @return the viewer shown */
    public AsyncStructuredViewer getActiveViewer()
    {
        return _viewer;
    }

    /** Sets a property of the model. */
    public void setProperty( String name, Object value )
    {
        _model.setProperty( name, value );
    }

    /** Schedules a job of the view. */
    public void schedule( Job job )
    {
        job.schedule();
    }

    /** Gives the preview area a third of the view. */
    public void setSideCalendarInitWeight()
    {
        _sash.setWeights( new int[] { 1, 2 } );
    }

    /** Gives the preview area the height. */
    public void setHorizontalPreviewHeight( int height )
    {
        int rest = _sash.getClientArea().height - _sash.getSashWidth() - height;
        _sash.setWeights( new int[] { height, Math.max( rest, 1 ) } );
    }

    /** The saved state of a folder. */
    protected static class FolderStateObj
    {
        private final int _typeID;

        FolderStateObj( int typeID )
        {
            _typeID = typeID;
        }

        /** @return the type id of the folder's style */
        public int getTypeID()
        {
            return _typeID;
        }
    }
}
