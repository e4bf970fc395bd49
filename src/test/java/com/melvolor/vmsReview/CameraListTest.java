/*
 * Covers loading the Cameras tab from a server, demo mode against a server that counts requests,
 * the server search footer, and a start with no server listening.
 */
package com.melvolor.vmsReview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** The Cameras tab filled from the server, demo mode and the server-side search. */
public class CameraListTest extends AppTestBase {

    @Test
    public void topLevelListsGroupsThenCamerasEachByInitial() throws Exception {
        // The expected order is the three groups first, then the three cameras, as the top-level
        // list shows them.
        assertEquals(Arrays.asList("Building A", "Building B", "outdoor", "2nd Floor Hall", "Lobby Entrance", "parking Gate"),
                names(startOnCameras(searchServer())));
    }

    @Test
    public void demoModeListsSampleCamerasAndAsksTheServerNothing() throws Exception {
        AtomicInteger requests = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Any request is counted and answered with status 500 and no body, so demo mode must leave
        // the count at zero.
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
        try {
            start("http://127.0.0.1:" + server.getAddress().getPort(), true);
            waitFor(() -> shownList() != null && shownList().getListView().getChildCount() > 0);
            List<String> expected = new ArrayList<>();
            for (int i = 0; i < 30; i++) {
                expected.add("Camera " + i);
            }
            Collections.sort(expected); // by String, as populateCamerasList orders: "Camera 1", "Camera 10", ...
            assertEquals(expected, names(shownList()));
            // Gives background threads time to send any request before the count is checked.
            Thread.sleep(300);
            assertEquals(0, requests.get());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void serverSearchFooterShowsTheServersResults() throws Exception {
        ListFragment list = startOnCameras(searchServer());
        // "FENCE" matches no local name, so the list empties at once and the footer offers the
        // server search.
        controller.get().getSearchTextControl().setText("FENCE");
        assertTrue(names(list).isEmpty());
        waitFor(() -> list.getListView().findViewById(R.id.footer_text) != null);
        TextView footerText = list.getListView().findViewById(R.id.footer_text);
        assertEquals("Continue to search on Server", footerText.getText().toString());

        ((View) footerText.getParent()).performClick();
        // The footer text changes once the server's reply reaches the main thread; both results
        // match despite the upper-case query.
        waitFor(() -> footerText.getText().toString().startsWith("Search returned"));
        assertEquals("Search returned 2 results", footerText.getText().toString());
        assertEquals(Arrays.asList("North Fence", "south Fence"), names(list));
    }

    @Test
    public void serverWithoutSearchShowsNoFooter() throws Exception {
        ListFragment list = startOnCameras(startServer(false));
        controller.get().getSearchTextControl().setText("fence");
        // Checked right after typing: a server without search gets no footer view.
        assertEquals(0, list.getListView().getFooterViewsCount());
    }

    @Test
    public void unreachableServerLeavesAnEmptyList() throws Exception {
        int closedPort;
        // Binding port 0 and then closing the socket leaves a port with nothing listening, so
        // every request is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        start("http://127.0.0.1:" + closedPort, false);
        // The list appears although the capabilities request failed, because OnError also sets up
        // the tabs.
        waitFor(() -> shownList() != null);
        Thread.sleep(300); // the failed fetch of the children answers on the main thread
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(names(shownList()).isEmpty());
        // A failed load must not close the activity.
        assertFalse(controller.get().isFinishing());
    }
}
