/*
 * Sends usage events as HTTP GET requests to a collection URL read from AppConfig. trackEvent
 * builds a query string from the fixed tracking id, the client id, the event action and a random
 * number, then passes the full URL to sendInBackground. sendInBackground starts a new thread
 * running PingTask, which opens the connection, reads the status code and logs the outcome.
 * Nothing is returned to callers, so a failed send is only visible in the log.
 */
package com.ixmemex.evlador.util;

import com.ixmemex.evlador.AppConfig;
import com.evlador.parser.logger.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

@SuppressWarnings("UnusedDeclaration")
public class Analytics {

    private static final String TRACKING_ID = "UA-XXXXXXX-X";
    /**
     * Read once when the class is initialized, so later changes to the property are not seen here.
     */
    private static final String COLLECT_URL = AppConfig.getProperty("analytics_url");

    /**
     * args is ignored; the event uses only the instance id.
     */
    public static void trackFirstUsage(String[] args) {
        // The action name is the fixed text firstUsage, and the instance id serves as the client
        // id.
        trackEvent(AppDiagnostics.getInstanceId(), "firstUsage");
    }

    /**
     * Returns as soon as the sending thread has started; the outcome of the request is only
     * logged.
     */
    public static void trackEvent(String clientId, String eventAction) {
        @SuppressWarnings("SpellCheckingInspection")
        StringBuilder stringBuilder = new StringBuilder().
                append("v=1").
                append("&tid=").append(TRACKING_ID).
                append("&cid=").append(clientId).
                append("&t=event").
                append("&ec=AppTracking").
                append("&ea=").append(eventAction).
                append("&z=").append(new Random().nextInt());
        // The random z value makes repeated events with the same client and action usually produce
        // different URLs.
        String url = COLLECT_URL + "?" + stringBuilder;

        sendInBackground(url);
    }

    /**
     * Each event starts its own thread, so the caller never waits on the network.
     */
    private static void sendInBackground(String url) {
        new Thread(new PingTask(url), "Analytics").start();
    }

    private static class PingTask implements Runnable {

        private final String url;

        public PingTask(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            try {
                HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.connect();
                // getResponseCode blocks until the server answers, but only the background thread
                // waits.
                int responseCode = urlConnection.getResponseCode();
                // Only 2xx responses count as success; the connection is released only when no
                // IOException was thrown.
                boolean success = responseCode >= 200 && responseCode < 300;
                if (success) {
                    Log.info("Connection to " + url + " succeeded");
                } else {
                    System.out.println("Connection to " + url + " failed: " + responseCode);
                    Log.warning("Connected to " + url + " failed");
                }
                urlConnection.disconnect();
            } catch (IOException e) {
                // Failures to open, connect or read the status end the thread after logging;
                // nothing is retried.
                Log.error("Unable to make HTTP GET", e);
            }
        }
    }
}
