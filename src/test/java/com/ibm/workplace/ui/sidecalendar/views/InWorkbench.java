/*
 * Runs the side calendar's tests inside a live workbench, booted in-process through
 * EclipseStarter. tests() starts the framework, finds the plug-in bundle and gives the workbench's
 * testable object a harness proxy whose first call releases a latch. It then starts the workbench
 * on its own thread, waits on that latch, and turns each @Test method of the test class into a
 * dynamic test. Each dynamic test hands its body to runTest and rethrows any failure, and close()
 * ends the session. The static testable is shared, so tests() must run before run and close.
 */
package com.ibm.workplace.ui.sidecalendar.views;

import com.ibm.rcp.host.HostApplication;

import java.lang.reflect.*;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.junit.jupiter.api.*;
import org.osgi.framework.Bundle;

/**
 * Starts the host as its launcher does, with the tests as a fragment of the plug-in, and runs each test method on
 * the workbench's UI thread through its testable object.
 */
public class InWorkbench
{
    /**
     * Set once in tests(); run and close need it, so they fail with a NullPointerException if
     * tests() never got this far.
     */
    private static Object testable;

    @TestFactory
    public List<DynamicTest> tests() throws Exception
    {
        // The system bundle exports the JUnit API so the fragment's classes see the same Test
        // annotation class that the isAnnotationPresent filter below compares against.
        System.setProperty( "org.osgi.framework.system.packages.extra", "org.junit.jupiter.api" );
        HostApplication.configure( new String[] { "target/batik", "target/classes", "target/test-classes" } );
        // findFirst().get() throws NoSuchElementException when no bundle has the plug-in's
        // symbolic name, which stops every test before any is listed.
        Bundle plugin = Arrays.stream( EclipseStarter.startup( new String[] { "-clearPersistedState" }, null ).getBundles() )
            .filter( b -> "com.ibm.workplace.ui.sidecalendar".equals( b.getSymbolicName() ) ).findFirst().get();
        CountDownLatch started = new CountDownLatch( 1 );
        // The type comes from the plug-in's class loader, because getMethod must match the
        // parameter type of setTestHarness exactly.
        Class<?> harness = plugin.loadClass( "org.eclipse.ui.testing.ITestHarness" );
        testable = plugin.loadClass( "org.eclipse.ui.PlatformUI" ).getMethod( "getTestableObject" ).invoke( null );
        // The proxy answers every call with null; the first call releases the latch, and later
        // calls leave a latch already at zero unchanged.
        testable.getClass().getMethod( "setTestHarness", harness ).invoke( testable,
            Proxy.newProxyInstance( harness.getClassLoader(), new Class<?>[] { harness }, ( p, m, a ) -> {
                started.countDown();
                return null;
            } ) );
        // EclipseStarter.run blocks while the application runs, so it gets a thread of its own and
        // this thread waits on the latch instead.
        Executors.newSingleThreadExecutor().submit( () -> EclipseStarter.run( null ) );
        started.await();
        // Loaded through the plug-in so the test class resolves the workbench and host types from
        // the same loaders as the view under test.
        Class<?> test = plugin.loadClass( getClass().getPackageName() + ".SideCalendarViewPartTest" );
        // getMethods gives only public methods; sorting by name makes the order fixed, since
        // shared runtime state carries from one test to the next.
        return Arrays.stream( test.getMethods() ).filter( m -> m.isAnnotationPresent( Test.class ) ).sorted( Comparator.comparing( Method::getName ) )
            .map( m -> DynamicTest.dynamicTest( m.getName(), () -> run( test, m ) ) ).toList();
    }

    private static void run( Class<?> test, Method method ) throws Throwable
    {
        // A one-element array lets the lambda pass the failure back out. It is read only after
        // runTest returns, so it depends on runTest finishing the body first.
        Throwable[] failure = new Throwable[1];
        Runnable body = () -> {
            try
            {
                // Each method gets a new instance, so the test class needs a public no-argument
                // constructor.
                method.invoke( test.getDeclaredConstructor().newInstance() );
            }
            catch( InvocationTargetException e )
            {
                // Unwrapping the reflective wrapper makes an assertion error show as the test's
                // own failure.
                failure[0] = e.getCause();
            }
            catch( ReflectiveOperationException e )
            {
                failure[0] = e;
            }
        };
        testable.getClass().getMethod( "runTest", Runnable.class ).invoke( testable, body );
        if( failure[0] != null )
        {
            throw failure[0];
        }
    }

    @AfterAll
    public static void close() throws Exception
    {
        // Lets the workbench finish the test run and shut down once every dynamic test is done.
        testable.getClass().getMethod( "testingFinished" ).invoke( testable );
    }
}
