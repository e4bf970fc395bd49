package com.melvolor.vmsReview.communication;

import android.os.Handler;
import android.os.Looper;

import com.melvolor.vmsReview.NextivaApplication;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** The server's HTTP calls; the address is the app's server_url setting. */
public final class ServerClient {

    private ServerClient() {
    }

    /** GET of path with the query given as name, value pairs. */
    public static InputStream get(String path, String... query) throws IOException {
        StringBuilder url = new StringBuilder(NextivaApplication.getInstance().getServerUrl()).append(path);
        for (int i = 0; i + 1 < query.length; i += 2) {
            url.append(i == 0 ? '?' : '&').append(query[i]).append('=').append(URLEncoder.encode(query[i + 1], "UTF-8"));
        }
        return new URL(url.toString()).openConnection().getInputStream();
    }

    public static String getText(String path, String... query) throws IOException {
        try (Scanner scanner = new Scanner(get(path, query), "UTF-8").useDelimiter("\\A")) {
            return scanner.hasNext() ? scanner.next() : "";
        }
    }

    /** Runs the call off the main thread and answers on it. */
    public static <T> void runAsync(Callable<T> call, ServiceResponse<T> response) {
        new Thread(() -> {
            Handler mainThread = new Handler(Looper.getMainLooper());
            try {
                T result = call.call();
                mainThread.post(() -> response.OnResult(result));
            } catch (Exception e) {
                mainThread.post(() -> response.OnError(e));
            }
        }).start();
    }
}
