/*
 * Eager singleton holding whether search can run on the server; loadCapabilities fetches
 * /capabilities in the background and reports through the given callback.
 */
package com.melvolor.vmsReview.managers;

import com.melvolor.vmsReview.communication.ServerClient;
import com.melvolor.vmsReview.communication.ServiceResponse;

import org.json.JSONObject;

/** What the server can do, loaded once at the start. */
public class CapabilitiesService {

    private static final CapabilitiesService instance = new CapabilitiesService();
    /**
     * Written on the request thread and read on the main thread.
     */
    private volatile boolean serverSideSearchSupported = false;

    public static CapabilitiesService getInstance() {
        return instance;
    }

    public boolean getServerSideSearchSupported() {
        return serverSideSearchSupported;
    }

    public void loadCapabilities(ServiceResponse<Boolean> response) {
        // Reset first, so the flag is false while loading and stays false if the request or the
        // JSON lookup throws.
        serverSideSearchSupported = false;
        ServerClient.runAsync(() -> serverSideSearchSupported =
                new JSONObject(ServerClient.getText("/capabilities")).getBoolean("serverSideSearch"), response);
    }
}
