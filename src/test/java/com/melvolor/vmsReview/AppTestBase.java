/*
 * Robolectric base for the app tests. It writes the server address and demo flag into the default
 * preferences and launches MainActivity through its full setup. Its polling helpers run queued
 * main-thread work until a condition holds. After each test the activity is destroyed so that its
 * EventService subscription is removed.
 */
package com.melvolor.vmsReview;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.widget.ListAdapter;

import com.melvolor.vmsReview.DataObject.MobileBaseInfo;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.VmsServer;

/** Starts MainActivity as the app does, against the server stand-in of stubs/. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * One search-enabled server shared by all tests of the run, started on first use.
     */
    private static String searchServer;
    protected ActivityController<MainActivity> controller;

    /** The address of a stand-in serving stubs/site.txt on a free loopback port. */
    protected static String startServer(boolean search) throws Exception {
        // Port 0 lets the system pick a free port, which is read back from the started server's
        // address.
        return "http://127.0.0.1:" + VmsServer.start(0, Path.of("stubs/site.txt"), search).getAddress().getPort();
    }

    protected static synchronized String searchServer() throws Exception {
        if (searchServer == null) {
            searchServer = startServer(true);
        }
        return searchServer;
    }

    protected MainActivity start(String serverUrl, boolean demoMode) {
        // commit() writes synchronously, so NextivaApplication sees these values when MainActivity
        // starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("server_url", serverUrl).putBoolean("demo_mode", demoMode).commit();
        // setup() drives create through resume, so the capabilities request is already under way
        // when this returns.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /** Starts the app and waits for the Cameras tab's list. */
    protected ListFragment startOnCameras(String serverUrl) throws Exception {
        start(serverUrl, false);
        waitFor(() -> shownList() != null && !names(shownList()).isEmpty());
        return shownList();
    }

    /** Runs the main thread's tasks until the condition holds (10 s at most). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            // Robolectric's main looper holds posted callbacks, such as runAsync replies, until
            // they are idled here.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
        }
        throw new AssertionError("timed out");
    }

    /** The list fragment shown in the tab container. */
    protected ListFragment shownList() {
        return (ListFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.list_container);
    }

    protected static List<String> names(ListFragment list) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = list.getListAdapter();
        // A missing adapter gives an empty list; every item must be a MobileBaseInfo.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            names.add(((MobileBaseInfo) adapter.getItem(i)).get_Name());
        }
        return names;
    }

    @After
    public void closeActivity() {
        // Skipped once destroyed; otherwise destroy runs BaseActivity.onDestroy, which
        // unsubscribes from the shared EventService.
        if (controller != null && !controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }
}
