/*
 * Prepares the Robolectric environment every test starts from and lets tests wait for work done on
 * other threads. start() must run first in setUp: it loads Retrofit's platform as on a device,
 * resets StubServer, sets up the providers and fixes ANDROID_ID. until() and idle() then advance
 * the main looper in 50 ms steps with 10 ms real sleeps, so replies posted from network threads
 * get delivered.
 */
package com.syvorio.woongjinbooks;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import androidx.core.content.FileProvider;

import com.facebook.internal.FacebookInitProvider;
import com.google.firebase.provider.FirebaseInitProvider;
import com.gun0912.tedpermission.provider.TedPermissionProvider;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stub.StubServer;

/**
 * The host's part in tests: the stand-in server, the content providers the manifest declares (a device
 * creates them before the app; Robolectric does not), the device's ANDROID_ID, and time on the main looper.
 */
public final class Host {
    private Host() {
    }

    /** Resets the stand-in server and creates the providers as the manifest declares them; returns the server. */
    public static StubServer start() {
        // Runs first so Retrofit's Platform class loads with the device VM name before anything
        // else can load it.
        retrofitAsOnDevice();
        StubServer server = StubServer.get();
        server.reset();
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        Robolectric.setupContentProvider(TedPermissionProvider.class);
        Robolectric.setupContentProvider(FileProvider.class);
        // A fixed ANDROID_ID gives every test the same device UUID,
        // 00000000-0000-0000-5fa2-c9e1b7d04a38 in the app's format.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5fa2c9e1b7d04a38");
        return server;
    }

    /**
     * Retrofit picks its platform from java.vm.name when its Platform class loads: on a device ("Dalvik") it
     * answers calls on the main thread, on a plain JVM on OkHttp's thread. Load it as on a device, once.
     */
    private static void retrofitAsOnDevice() {
        // A class loads only once per class loader, so a second call would change nothing; the
        // flag just skips the property juggling.
        if (retrofitLoaded) return;
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, Host.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        } finally {
            // Restored in finally, so code that reads java.vm.name later sees the real VM even if
            // loading fails.
            System.setProperty("java.vm.name", vm);
        }
        retrofitLoaded = true;
    }

    private static boolean retrofitLoaded;

    /** Runs the main looper (and its clock) in small steps until the condition holds. */
    public static void until(String what, BooleanSupplier condition) {
        // A 15 second limit in real time, not looper time, since the awaited work runs on real
        // threads.
        long end = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            step();
        }
    }

    /** Runs the main looper for about the given real time, so replies of other threads arrive. */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) step();
        // A last idle runs whatever is due at the looper's current time.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void step() {
        // Moving the looper clock lets delayed posts run without waiting in real time, while the
        // sleep gives network threads real time to post.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
