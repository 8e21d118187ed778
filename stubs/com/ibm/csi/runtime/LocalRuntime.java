/* Stand-in for the host. */
package com.ibm.csi.runtime;

import com.ibm.csi.IRuntimeDelegate;
import com.ibm.csi.keys.IFolderKey;
import com.ibm.csi.runtime.types.*;
import com.ibm.csi.types.*;

import java.io.FileReader;
import java.io.Reader;
import java.util.*;
import java.util.logging.Logger;

import org.eclipse.ui.IMemento;
import org.eclipse.ui.XMLMemento;

/**
 * The host's runtime and design delegate, in memory, over its data: stubs/host.xml, or the file that the system
 * property host.data names.
 */
public class LocalRuntime implements IRuntimeDelegate
{
    private static final Logger LOGGER = Logger.getLogger( LocalRuntime.class.getName() );

    private static LocalRuntime _default;

    private final IMemento _data;

    private final Map _folders = new HashMap();

    private final Map _designs = new HashMap();

    private LocalRuntime( IMemento data )
    {
        _data = data;
    }

    /** @return the host's runtime, which reads the host's data on the first call */
    public static synchronized LocalRuntime getDefault()
    {
        if( _default == null )
        {
            try( Reader reader = new FileReader( System.getProperty( "host.data", "stubs/host.xml" ) ) )
            {
                _default = new LocalRuntime( XMLMemento.createReadRoot( reader ) );
            }
            catch( Exception e )
            {
                throw new IllegalStateException( "The host's data cannot be read", e );
            }
        }
        return _default;
    }

    /** @return the host's data: the user and the settings as attributes, and the stores */
    public IMemento getData()
    {
        return _data;
    }

    /** @return the store with the id, or null */
    public Store getStore( String id )
    {
        IMemento[] stores = _data.getChildren( "store" );
        for( int i = 0; i < stores.length; i++ )
        {
            if( stores[i].getString( "id" ).equals( id ) )
            {
                return new Store( stores[i] );
            }
        }
        return null;
    }

    /** @see IRuntimeDelegate#openFolder */
    public IRuntimeFolder openFolder( IRuntimeDocumentStore store, IFolderKey key ) throws ServiceException
    {
        IMemento[] folders = (store == null) ? new IMemento[0] : ((Store)store)._data.getChildren( "folder" );
        for( int i = 0; i < folders.length; i++ )
        {
            if( folders[i].getString( "alias" ).equals( key.getAlias() ) )
            {
                String id = ((Store)store).getId() + "/" + key.getAlias();
                if( !_folders.containsKey( id ) )
                {
                    _folders.put( id, new Folder( _folders.size() + 1, Boolean.TRUE.equals( folders[i].getBoolean( "readonly" ) ) ) );
                }
                return (Folder)_folders.get( id );
            }
        }
        throw new ServiceException( "No folder " + key.getAlias() );
    }

    /** @see IRuntimeDelegate#setFolderStyle */
    public void setFolderStyle( IRuntimeFolder folder, FolderStyle style ) throws ServiceException
    {
        writable( folder )._style = style;
    }

    /** @see IRuntimeDelegate#setFolderProperty */
    public void setFolderProperty( IRuntimeFolder folder, String name, String value ) throws ServiceException
    {
        writable( folder ).properties.put( name, value );
        LOGGER.info( "Folder " + folder.getUniqueId() + ": " + name + "=" + value );
    }

    private Folder writable( IRuntimeFolder folder ) throws ServiceException
    {
        if( (folder == null) || ((Folder)folder)._readOnly )
        {
            throw new ServiceException( "The folder cannot be changed" );
        }
        return (Folder)folder;
    }

    /** @see IRuntimeDelegate#openOutline */
    public IRuntimeOutline openOutline( IRuntimeDocumentStore store, String name ) throws ServiceException
    {
        if( store == null )
        {
            throw new ServiceException( "No store" );
        }
        return (Store)store;
    }

    /** @return the design of the store's outline, cached */
    public synchronized Object getOutlineDesign( Object storeKey, IRuntimeOutline outline )
    {
        String id = ((Store)outline).getId();
        if( !_designs.containsKey( id ) )
        {
            _designs.put( id, new OutlineDesign( new OutlineEntry( ((Store)outline)._data ) ) );
        }
        return _designs.get( id );
    }

    /** @return the entries below the entry */
    public List expandOutlineEntry( Object storeKey, OutlineEntry entry )
    {
        return entry.getChildren();
    }

    /** Forgets the cached outline designs. */
    public synchronized void clearCache()
    {
        _designs.clear();
    }

    /** A store of the host's data, which is also its own outline. */
    public static class Store implements IRuntimeDocumentStore, IRuntimeOutline
    {
        private final IMemento _data;

        Store( IMemento data )
        {
            _data = data;
        }

        /** @return the id of the store */
        public String getId()
        {
            return _data.getString( "id" );
        }

        /** @return the URL of the store */
        public String getUrl()
        {
            return _data.getString( "url" );
        }
    }

    /** A folder with its style and properties. */
    public static class Folder implements IRuntimeFolder
    {
        /** The properties of the folder. */
        public final Map properties = new HashMap();

        private final int _uniqueId;

        private final boolean _readOnly;

        private FolderStyle _style;

        Folder( int uniqueId, boolean readOnly )
        {
            _uniqueId = uniqueId;
            _readOnly = readOnly;
        }

        /** @see IRuntimeFolder#getUniqueId */
        public int getUniqueId()
        {
            return _uniqueId;
        }

        /** @see IRuntimeFolder#getStyle */
        public FolderStyle getStyle()
        {
            return _style;
        }
    }
}
