package com.ibm.workplace.ui.sidecalendar.views.internal;

import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Provides internationalized messages for the side calendar.
 */
public class SideCalendarMessages {
	// Names
    private static final String PKG = SideCalendarMessages.class.getPackage().getName();
    private static final String CLAZZ_NAME = SideCalendarMessages.class.getName();

    /**
     * Resolves to this package name plus ".internal", so the bundle is looked up as
     * com.ibm.workplace.ui.sidecalendar.views.internal.internal.
     */
    private static final String BUNDLE_NAME = PKG + "." + "internal";    //$NON-NLS-1$
	
    // Bundle
    private static ResourceBundle resourceBundle = null;
    
    // Private constructor
    private SideCalendarMessages() {}
    
    // Logger
    private static final Logger LOGGER = Logger.getLogger(CLAZZ_NAME);
    
    // Looks up a localized message, falling back to the key itself
	public static String getString(String key)
	{
		String message;
		try
		{
			ResourceBundle bundle = getResourceBundle();
			// With no bundle the key is returned unchanged; a null key reaching getString throws
			// NullPointerException, which is not caught.
			message = (bundle != null) ? bundle.getString(key) : key; 
		}
		catch (MissingResourceException e)
		{
			// Avoid resource bundle major failure
			if (LOGGER.isLoggable(Level.WARNING))
				LOGGER.logp(Level.WARNING, CLAZZ_NAME, "getString", "Invalid Key", key);
			message = key;
		}
		return message;
	}
    
    // Retrieves the resource bundle    
    private static ResourceBundle getResourceBundle()
    {
    	// A failed load leaves the field null, so each later call retries the load and logs the
    	// warning again.
    	if (resourceBundle == null)
		{
			try
			{
				resourceBundle = ResourceBundle.getBundle(SideCalendarMessages.BUNDLE_NAME);
			}
			catch (MissingResourceException e)
			{
				// Avoid resource bundle major failure
				if (LOGGER.isLoggable(Level.WARNING))
					LOGGER.logp(Level.WARNING, CLAZZ_NAME, "getResourceBundle", "Unable to load bundle", SideCalendarMessages.BUNDLE_NAME);
				resourceBundle = null;
			}
		}
		return resourceBundle;
    }
}
