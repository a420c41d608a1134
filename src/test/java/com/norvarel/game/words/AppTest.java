/*
 * Sets up every app test on the app as Robolectric starts it. Before each test it takes the
 * server, resets it, grants the phone-state permission and empties the FileProvider's cached
 * roots. Subclasses then use setDeviceFix to feed a GPS fix, await to run the main looper until a
 * condition holds, and follow to bring up the activity the app started next.
 */
package com.norvarel.game.words;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;

import com.norvarel.stub.StubServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: the app as Robolectric starts it (its Application runs), with the stand-in
 * server on this machine, and helpers that let the main looper and the app's threads run.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Shared with every subclass; tests read its request counts and change its settings.
     */
    protected StubServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        // Reset before each test, because tests count requests and change answer codes and delays
        // on it.
        server = StubServer.get();
        server.reset();
        app = RuntimeEnvironment.getApplication();
        // Only the phone-state permission is granted for every test. Location is granted by
        // setDeviceFix alone, so without that call position requests fail.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The support library's FileProvider keeps its roots once a process; each test has new folders.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // The field is static, so it is read with a null instance.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** The device's GPS fix, 8 m accurate, with the location permission granted. */
    protected void setDeviceFix(double latitude, double longitude) {
        // The permission and the enabled provider are set up before the fix is sent, so that a
        // listener registered with the provider receives it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = app.getSystemService(LocationManager.class);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(8f);
        // Both the wall clock and the elapsed-realtime clock are set to now, so a consumer
        // comparing either one with the present sees a fresh fix.
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(manager).simulateLocation(fix);
    }

    /** Runs the main looper until the condition holds, or fails after ten seconds. */
    protected void await(String what, BooleanSupplier condition) {
        // The deadline is 10,000 ms. With 20 ms sleeps between rounds, that allows roughly 500
        // checks.
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            // The looper is idled before every check, so main-thread tasks that other threads
            // posted run before the condition is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One last idle and check after the deadline, so a condition that became true during the
        // final sleep still passes.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /** The next activity the given one started, created and resumed, or null. */
    protected <T extends Activity> T follow(Activity from, Class<T> expected) {
        // getNextStartedActivity removes the intent from the queue, so an intent for another class
        // is consumed even though null is returned.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(expected.getName())) {
            return null;
        }
        ActivityController<T> controller = Robolectric.buildActivity(expected, next);
        // setup takes the activity through create, start and resume, as on a device.
        return controller.setup().get();
    }
}
