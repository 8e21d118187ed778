/* Stand-in for the host. */
package com.ibm.rcp.csiviews.viewpart;

import java.util.HashMap;
import java.util.Map;

/** The model of a view: its properties, its controller and its cache of loaded data sources. */
public class CSICollectionModel
{
    /** The property of the selected date. */
    public static final String SELECTED_DATE = "selectedDate";

    private final Map _properties = new HashMap();

    private final Map _dataSourceCache = new HashMap();

    private CSIViewPartController _controller;

    /** @return the controller, or null */
    public CSIViewPartController getController()
    {
        return _controller;
    }

    /** Sets the controller. */
    public void setController( CSIViewPartController controller )
    {
        _controller = controller;
    }

    /** @return the selected date, or null */
    public Object getSelectedDate()
    {
        return _properties.get( SELECTED_DATE );
    }

    /** Sets the selected date. */
    public void setSelectedDate( Object date )
    {
        setProperty( SELECTED_DATE, date );
    }

    /** Sets a property. */
    public void setProperty( String name, Object value )
    {
        _properties.put( name, value );
    }

    /** @return the property that loaded each data source, by the name of its outline entry */
    public Map getDataSourceCacheMap()
    {
        return _dataSourceCache;
    }
}
