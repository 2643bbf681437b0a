/*
 * Fetches broadcast messages over HTTP on a background thread and, on the Swing event thread,
 * shows a dialog for each message whose id is not yet stored as read. start() runs run() once on a
 * new single-thread executor. run() calls fetchMessages, which builds the URL from the app name,
 * major version and overridden locale, tries up to three times, and passes each response through
 * parseResponse and then Gson. Read ids live in one comma-separated preference string: run()
 * parses it and markRead appends to it under a lock.
 */
package com.ixmemex.evlador.update;

import com.ixmemex.evlador.AppConfig;
import com.ixmemex.evlador.gui.dialogs.BroadcastDialog;
import com.ixmemex.evlador.gui.WindowUtils;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.util.AppSettings;
import com.ixmemex.evlador.util.ThreadFactories;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evlador.parser.commonslangrepackaged.StringUtils;
import com.evlador.parser.logger.Log;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.apache.hc.client5.http.classic.methods.HttpGet;
import org.apache.hc.client5.http.config.RequestConfig;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.HttpClientBuilder;
import org.apache.hc.core5.http.ClassicHttpResponse;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.ParseException;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.apache.hc.core5.util.Timeout;
import org.jetbrains.annotations.NotNull;

public class BroadcastChecker implements Runnable {

    /**
     * Read once when the class initializes and sent as the productCode query parameter.
     */
    private static final String productCode = AppConfig.getInstance().getAppName();

    public static void start() {
        // Each call creates its own executor and its own checker, so calling start twice runs two
        // independent checks.
        Executors.newSingleThreadExecutor(ThreadFactories.create("Broadcast Message Check Thread")).execute(new BroadcastChecker());
    }

    /**
     * Guards markRead's read-append-write of the preference, so two concurrent calls cannot both
     * read the old list and drop one id.
     */
    private final Object lock = new Object();
    private String readIdsCache;

    public void markRead(int id) {
        synchronized (lock) {
            Log.info("Setting broadcast message with id:" + id + " to read.");

            final String ids = Preferences.getString(UserDefaults.USER_BROADCAST_MESSAGES_READ_IDS);
            String newReadIds;
            // A blank or missing list starts with the id alone. Otherwise the id is appended:
            // "3,7" plus 9 gives "3,7,9". Duplicates are not checked, so marking 7 again gives
            // "3,7,9,7", which parseReadIds collapses into one key.
            if (StringUtils.isNotBlank(ids)) {
                newReadIds = ids + "," + id;
            } else {
                newReadIds = "" + id;
            }
            Preferences.setString(UserDefaults.USER_BROADCAST_MESSAGES_READ_IDS, newReadIds);
        }
    }

    @NotNull
    private static String buildUrl() {
        final String locale = Preferences.getString(UserDefaults.OVERRIDDEN_LOCALE);
        // Parameters are concatenated as they are, giving a URL of the form
        // base?productCode=...&majorVersionNumber=...&languageCode=....
        return AppConfig.getProperty("broadcaster_url") + "?productCode=" + productCode + "&majorVersionNumber=" + AppSettings.MAJOR_VERSION + "&languageCode=" + locale;
    }

    @Override
    public void run() {
        // Any failure, including the exception rethrown after the last retry, ends the check with
        // a log line and shows no dialog.
        List<BroadcastMessage> broadcastMessages = null;
        try {
            broadcastMessages = fetchMessages();
        } catch (Exception e) {
            Log.error("Cannot get broadcast messages: " + e.getMessage());
            return;
        }

        // The read list is parsed once per run, so ids marked read while dialogs are open do not
        // change which messages this run queues.
        Map<Integer, Boolean> readMessageIds = parseReadIds(Preferences.getString(UserDefaults.USER_BROADCAST_MESSAGES_READ_IDS));
        int newMessages = 0;
        if (broadcastMessages != null && !broadcastMessages.isEmpty()) {
            for (final BroadcastMessage broadcastMessage : broadcastMessages) {
                if (!readMessageIds.containsKey(broadcastMessage.getId().intValue())) {
                    ++newMessages;
                    Log.info("Showing broadcast message with id: " + broadcastMessage.getId());
                    // Dialogs must be built on the event thread. One dialog is queued for each
                    // unread message, in list order.
                    SwingUtilities.invokeLater(() -> showMessage(broadcastMessage));
                }
            }
        }

        // newMessages counts queued dialogs, not fetched messages.
        if (newMessages == 0) {
            Log.info("No new broadcast messages received.");
        } else {
            Log.info(newMessages + " new broadcast messages received.");
        }
    }

    /**
     * Splits on commas, trims each part and keeps each integer as a key; only the keys matter. A
     * part that fails to parse is logged and skipped, so "3, x,7" gives keys 3 and 7.
     */
    private Map<Integer, Boolean> parseReadIds(String readIds) {
        final Map<Integer, Boolean> readMessageIds = new HashMap<>();
        if (StringUtils.isNotBlank(readIds)) {
            final String[] strings = readIds.split(",");
            for (int i = 0; i < strings.length; i++) {
                try {
                    readMessageIds.put(Integer.parseInt(strings[i].trim()), true);
                } catch (Exception e) {
                    Log.error("Cannot parse broadcast id(s) read from user preferences: " + e.getMessage());
                }
            }
        }
        return readMessageIds;
    }

    /**
     * The dialog gets this checker instance. pack sizes it before resizing is disabled and it is
     * centred.
     */
    private void showMessage(BroadcastMessage broadcastMessage) {
        final BroadcastDialog dialog = new BroadcastDialog(this, broadcastMessage);
        dialog.pack();
        dialog.setResizable(false);
        WindowUtils.showCentered(dialog);
    }

    /**
     * Counts attempts, sleeping 2521 ms after each failure, including the last one. Attempts 1 and
     * 2 fail and loop; after the third failure retries is 3 and the exception is rethrown. An
     * interrupt during the sleep is ignored.
     */
    private List<BroadcastMessage> fetchMessages() throws IOException {
        final String url = buildUrl();

        final CloseableHttpClient httpClient = HttpClientBuilder.create().build();
        final HttpGet getRequest = new HttpGet(url);

        final int maxRetries = 3;
        int retries = 0;

        // Limits connecting and waiting for a pooled connection to 15 seconds each.
        final RequestConfig requestConfig = RequestConfig.custom()
                .setConnectTimeout(Timeout.of(15, TimeUnit.SECONDS))
                .setConnectionRequestTimeout(Timeout.of(15, TimeUnit.SECONDS))
                .build();
        getRequest.setConfig(requestConfig);

        while (true) {
            ++retries;
            Log.info("Retrieving broadcast messages if any...");
            try {
                // parseResponse turns the response into messages. Its IOException for a bad status
                // or body counts as a failed attempt and leads to a retry.
                return httpClient.execute(getRequest, BroadcastChecker::parseResponse);
            } catch (Exception e) {
                try {
                    Thread.sleep(2521);
                } catch (InterruptedException ignored) { }
                Log.error("Broadcast message retrieval failed: " + e.getMessage());
                if (retries >= maxRetries) {
                    throw e;
                }
            }
        }
    }

    private static List<BroadcastMessage> parseResponse(ClassicHttpResponse response) throws IOException {
        final int status = response.getCode();
        final HttpEntity entity = response.getEntity();
        // Only statuses below 300 are accepted; for example a 404 throws here.
        if (status >= 300) {
            throw new IOException("Unexpected response status: " + status);
        }
        if (entity != null) {
            try {
                // The body is decoded as UTF-8. A ParseException is wrapped as an IOException so
                // that fetchMessages handles it like other failures.
                return parseMessages(EntityUtils.toString(entity, StandardCharsets.UTF_8));
            } catch (ParseException e) {
                throw new IOException("Failed to parse response content", e);
            }
        } else {
            throw new IOException("Response contains no content");
        }
    }

    /**
     * Expects a JSON array of message objects. Arrays.asList returns a fixed-size list backed by
     * the decoded array.
     */
    private static List<BroadcastMessage> parseMessages(String json) {
        final Gson gson = new GsonBuilder().create();
        return Arrays.asList(gson.fromJson(json, BroadcastMessage[].class));
    }

    /**
     * Clears the stored read ids first, so every fetched message counts as unread and gets a
     * dialog.
     */
    public static void main(String[] args) {
        Preferences.setString(UserDefaults.USER_BROADCAST_MESSAGES_READ_IDS, "");
        start();
    }

}
