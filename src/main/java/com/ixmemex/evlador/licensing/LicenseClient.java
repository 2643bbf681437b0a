/*
 * A client for the licence server with three calls, all of which go through post to LICENSE_URL
 * plus an action name. signIn stores the session the server returns in a static field. The ping
 * task reads that field on every run, and signOut reads it as well, so signIn should come first or
 * both send an empty session. startPingThread and stopPingThread share the executor and task
 * fields under the class lock, and stopping clears them so the ping can be started again.
 */
package com.ixmemex.evlador.licensing;

import com.ixmemex.evlador.AppConfig;
import com.ixmemex.evlador.util.AppDiagnostics;
import com.ixmemex.evlador.util.ThreadFactories;
import com.ixmemex.evlador.util.WebRequests;
import com.evlador.parser.logger.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Talks to the licence server at {@code license_url}: signs a licence in, keeps the session alive
 * with a ping while the program runs, and signs it out on quit.
 */
public final class LicenseClient {

    /**
     * Read once when the class loads; a later change to the property is not seen.
     */
    private static final String LICENSE_URL = AppConfig.getProperty("license_url");
    private static final long PING_MINUTES = 10;

    /**
     * Both are null while no ping is scheduled; pingTask doubles as the "already running" flag.
     */
    private static ScheduledExecutorService pingExecutor;
    private static ScheduledFuture<?> pingTask;
    /**
     * Set only by a sign-in whose reply had a readable statusCode; null when the reply held no
     * session.
     */
    private static String session;

    private LicenseClient() {
    }

    /**
     * Posts the user name and licence key; the server answers a status code (10000 accepts) and a
     * message. An unreadable reply throws a LicenseException caused by the JSONException.
     */
    public static LicenseSignInResponse signIn(String username, String licenseKey) throws IOException, LicenseException {
        JSONObject request = new JSONObject();
        // A null name or key is sent as an empty string rather than left out of the JSON.
        request.put("username", username == null ? "" : username);
        request.put("licenseKey", licenseKey == null ? "" : licenseKey);
        request.put("instanceId", AppDiagnostics.getInstanceId());
        String reply = post("signin", request.toString());
        try {
            JSONObject json = new JSONObject(reply);
            // getInt throws JSONException when statusCode is missing or not a number, which
            // becomes a LicenseException. optString gives "" for a missing message.
            LicenseSignInResponse response = new LicenseSignInResponse(json.getInt("statusCode"), json.optString("message"));
            session = json.optString("session", null);
            return response;
        } catch (JSONException e) {
            throw new LicenseException("Unreadable licence server reply", e);
        }
    }

    /**
     * A second call while a ping is scheduled does nothing.
     */
    public static synchronized void startPingThread() {
        if (pingTask != null) {
            return;
        }
        pingExecutor = Executors.newSingleThreadScheduledExecutor(ThreadFactories.named("Licence ping"));
        // The first ping goes out 10 minutes after the start and then every 10 minutes. Only
        // IOException is caught, and a scheduled task that throws anything else gets no further
        // runs.
        pingTask = pingExecutor.scheduleAtFixedRate(() -> {
            try {
                // The session is read on each run, so a later signIn's session is used without
                // restarting the ping.
                post("ping", new JSONObject().put("session", session == null ? "" : session).toString());
            } catch (IOException e) {
                Log.warning("Licence ping failed: " + e.getMessage());
            }
        }, PING_MINUTES, PING_MINUTES, TimeUnit.MINUTES);
    }

    public static synchronized void stopPingThread() {
        if (pingTask != null) {
            // cancel(false) lets a ping that is already running finish. Nulling both fields
            // afterwards lets startPingThread create a fresh executor.
            pingTask.cancel(false);
            pingExecutor.shutdown();
            pingTask = null;
            pingExecutor = null;
        }
    }

    /** Signs the licence out; failures are only logged, as the program is quitting. */
    public static void signOut(String userAndKey) {
        try {
            post("signout", new JSONObject().put("user", userAndKey).put("session", session == null ? "" : session).toString());
        } catch (IOException e) {
            Log.warning("Licence sign-out failed: " + e.getMessage());
        }
    }

    private static String post(String action, String body) throws IOException {
        // The action becomes the last path segment, for example LICENSE_URL + "/signin".
        HttpURLConnection connection = (HttpURLConnection) new URL(LICENSE_URL + "/" + action).openConnection();
        connection.setRequestProperty("User-Agent", WebRequests.getUserAgent());
        connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        // A 25-second limit on connecting and another on reading, so a silent server cannot hang a
        // call forever.
        connection.setConnectTimeout(25000);
        connection.setReadTimeout(25000);
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // HttpURLConnection throws IOException here for an error status such as 404 or 500, so a
        // rejected request never reaches the JSON parsing in the callers.
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }
}
