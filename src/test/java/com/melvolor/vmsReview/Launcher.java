package com.melvolor.vmsReview;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * Starts the app under Robolectric, the host that runs it here (not a test):
 * mvn -q test-compile exec:java -Dserver_url=http://127.0.0.1:8090 [-Ddemo_mode=true]
 * The two properties go into the app's settings of the same names. It prints what the Cameras tab
 * lists, then exits.
 */
public class Launcher {

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    public static class Start extends AppTestBase {
        @Test
        public void start() throws Exception {
            String serverUrl = System.getProperty("server_url", "http://localhost:8090");
            MainActivity activity = start(serverUrl, Boolean.getBoolean("demo_mode"));
            try {
                waitFor(() -> shownList() != null && !names(shownList()).isEmpty());
            } catch (AssertionError e) {
                System.out.println("The Cameras tab stays empty: is the server running at " + serverUrl + "?");
            }
            System.out.println(activity.getTitle() + " - Cameras tab:");
            if (shownList() != null) {
                names(shownList()).forEach(name -> System.out.println("  " + name));
            }
        }
    }
}
