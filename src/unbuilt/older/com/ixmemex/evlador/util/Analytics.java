/*
 * Reports app events to the Google Analytics collect endpoint as HTTP GET requests. trackEvent
 * builds the query from the tracking id, the caller's client id, the event name and a random
 * number. sendRequest then starts a new thread named Analytics for each request, so calls return
 * at once and requests may finish in any order.
 */
package com.ixmemex.evlador.util;

import com.evlador.parser.logger.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public class Analytics {

    private static final String trackingId = "UA-XXXXXXX-X";
    private static final String ANALYTICS_URL = "https://www.google-analytics.com/collect";

    public static void trackFirstUsage(String[] args) {
        trackEvent(AppDiagnostics.getInstanceId(), "firstUsage");
    }

    public static void trackEvent(String id, String event) {
        // The random z value makes each URL differ even when the same event repeats.
        String params = "v=1&tid=" + trackingId + "&cid=" + id + "&t=event&ec=AppTracking&ea=" + event + "&z=" + new Random().nextInt();
        String fullURL = ANALYTICS_URL + "?" + params;
        sendRequest(fullURL);
    }

    private static void sendRequest(final String url) {
        Thread t = new Thread(new AnalyticsTask(url), "Analytics");
        t.start();
    }

    private static class AnalyticsTask implements Runnable {

        private final String url;

        public AnalyticsTask(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            try {
                HttpURLConnection httpConnection = (HttpURLConnection) new URL(url).openConnection();
                httpConnection.setRequestMethod("GET");
                httpConnection.connect();
                int responseCode = httpConnection.getResponseCode();
                // Any 2xx code counts as success. Other codes are printed and logged as a warning,
                // while I/O errors are logged with their exception.
                boolean success = responseCode >= 200 && responseCode < 300;
                if (success) {
                    Log.info("Connection to " + url + " succeeded");
                } else {
                    System.out.println("Connection to " + url + " failed: " + responseCode);
                    Log.warning("Connected to " + url + " failed");
                }
                httpConnection.disconnect();
            } catch (IOException e) {
                Log.error("Unable to make HTTP GET", e);
            }
        }
    }
}
