/* Stand-in for the host. */
package com.ibm.rcp.host;

import com.ibm.rcp.csiviews.error.CSIViewErrorhandler;
import com.ibm.rcp.swt.swidgets.StyleService;

import java.io.File;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.*;
import org.eclipse.ui.application.WorkbenchAdvisor;

/**
 * The host's launcher (main: Equinox in this JVM, from the project's root, with the bundles in target/) and its
 * application: a window that shows the side calendar of the system property host.view, "mine" by default.
 */
public class HostApplication implements IApplication
{
    /** The id of the side calendar view. */
    public static final String VIEW_ID = "com.ibm.workplace.ui.sidecalendar.views.SideCalendarViewPart";

    /** Sets the framework's properties: the bundles of target/bundles, then the directory bundles. */
    public static void configure( String[] directories )
    {
        StringBuffer bundles = new StringBuffer();
        File[] jars = new File( "target/bundles" ).listFiles();
        for( int i = 0; i < jars.length; i++ )
        {
            String name = jars[i].getName();
            String start = name.matches( "(org.apache.felix.scr|org.eclipse.equinox.(common|event))-.*" ) ? "@2:start"
                    : (name.startsWith( "org.eclipse.core.runtime-" ) ? "@start" : "");
            bundles.append( name.startsWith( "org.eclipse.osgi-" ) ? "" : "reference:file:" + jars[i].getAbsolutePath() + start + "," );
        }
        for( int i = 0; i < directories.length; i++ )
        {
            bundles.append( "reference:file:" + new File( directories[i] ).getAbsolutePath() + "," );
        }
        System.setProperty( "osgi.bundles", bundles.toString() );
        System.setProperty( "osgi.clean", "true" );
        System.setProperty( "osgi.configuration.area", new File( "target/configuration" ).getAbsolutePath() );
        System.setProperty( "osgi.instance.area", new File( "target/workspace" ).getAbsolutePath() );
        System.setProperty( "eclipse.application", "com.ibm.workplace.ui.sidecalendar.host" );
    }

    /** Runs the host until its window closes, with the workbench laid out anew. */
    public static void main( String[] args ) throws Exception
    {
        configure( new String[] { "target/batik", "target/classes" } );
        EclipseStarter.run( new String[] { "-clearPersistedState" }, null );
        System.exit( 0 );
    }

    /** @see IApplication#start */
    public Object start( IApplicationContext context )
    {
        Display display = PlatformUI.createDisplay();
        display.setData( StyleService.class.getName(), new StyleService() );
        try
        {
            PlatformUI.createAndRunWorkbench( display, new WorkbenchAdvisor()
            {
                public String getInitialWindowPerspectiveId()
                {
                    return "com.ibm.rcp.host.perspective";
                }

                public void postStartup()
                {
                    try
                    {
                        getWorkbenchConfigurer().getWorkbench().getActiveWorkbenchWindow().getActivePage()
                            .showView( VIEW_ID, System.getProperty( "host.view", "mine" ), IWorkbenchPage.VIEW_ACTIVATE );
                    }
                    catch( PartInitException e )
                    {
                        CSIViewErrorhandler.handleException( e );
                    }
                }
            } );
            return EXIT_OK;
        }
        finally
        {
            display.dispose();
        }
    }

    /** @see IApplication#stop */
    public void stop()
    {
    }

    /** The host's perspective: views only. */
    public static class Perspective implements IPerspectiveFactory
    {
        /** @see IPerspectiveFactory#createInitialLayout */
        public void createInitialLayout( IPageLayout layout )
        {
            layout.setEditorAreaVisible( false );
        }
    }
}
