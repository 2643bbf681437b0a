/*
 * Runs a short-lived HTTP server on the loopback address that catches the Facebook sign-in
 * redirect and reports the outcome to a FBSignInCallback. getInstance shuts any previous instance
 * down and builds a fresh one; startServer then binds a port, routes every request to
 * handleRequest and starts this object as a timer thread. handleRequest parses the query, stores
 * the first access token or records an error, answers the browser and fires the callback. run
 * waits on syncObject until a user, an error, shutdown or the lifespan ends, then stops the
 * server; the volatile flags and accessToken are shared between the request thread and that timer
 * thread.
 */
package com.ixmemex.evlador.some;

import com.ixmemex.evlador.AppConfig;
import com.ixmemex.evlador.util.AppSettings;
import com.evlador.parser.logger.Log;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import lombok.SneakyThrows;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

public class FBLocalServer implements Runnable {

    /**
     * The most recent instance; getInstance replaces it on every call, shutting the old one down
     * first.
     */
    private static FBLocalServer fbServer;
    /**
     * Static, so all instances share it; startServer overwrites it and run reads it as the number
     * of one-second waits.
     */
    private static int serverLifespanInSeconds = 500;
    private HttpServer server = null;
    private Thread shutdownThread = null;
    private FBSignInCallback fbCallBack = null;
    private final Object syncObject = new Object();
    /**
     * Starting port, raised after each failed bind and kept, so startServer returns the port
     * actually bound.
     */
    private int portUsed = 9001;

    private volatile boolean fbUserReceived = false;
    private volatile boolean fbErrorReceived = false;
    private volatile boolean fbShutdownReceived = false;
    private int count = 0;
    /**
     * Set once, by the first request carrying access_token; later tokens are ignored and every
     * later request gets the redirect.
     */
    private volatile String accessToken;
    private FBUserInfoFetcher fbConn = null;
    /**
     * Page template shared by all instances; {message} is replaced per request, so until
     * redirect.html is read the page is the bare message.
     */
    private static String responseContent = "{message}";

    private FBLocalServer() {
        fbConn = new FBUserInfoFetcher(this);
    }

    public static FBLocalServer getInstance() {
        // The new instance starts again from port 9001, so the short sleep gives the old timer
        // thread time to wake and stop its server first.
        if (fbServer != null) {
            fbServer.shutdown();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Log.error(e);
            }
        }
        fbServer = new FBLocalServer();
        String path = AppSettings.RESOURCES_DIR + "/redirect.html";
        try {
            // A read failure is only logged; responseContent keeps what an earlier call loaded, or
            // the bare placeholder.
            responseContent = readFileContent(path);
        } catch (IOException e) {
            Log.info("Cannot read Facebook redirect.html file from resources: " + e.getMessage());
        }
        return fbServer;
    }

    @SneakyThrows
    public int startServer(final int serverLifespanInSeconds, final FBSignInCallback fbCallBack) {
        Log.info("Starting Facebook sign in localhost sign in server.");
        IOException error = null;
        // An instance serves one sign-in; starting it again shuts it down and fails, so callers
        // must go back through getInstance.
        if (this.server != null) {
            shutdown();
            throw new IOException("Try creating new FBLocalServer instance");
        }
        this.fbCallBack = fbCallBack;
        FBLocalServer.serverLifespanInSeconds = serverLifespanInSeconds;
        int tryCount = 0;
        do {
            error = null;
            try {
                Log.info("Trying listening port: " + portUsed);
                // Bound to the loopback address only, so only connections from this machine reach
                // it; backlog 0 leaves the system default.
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), portUsed), 0);
                server.createContext("/").setHandler(this::handleRequest);
                server.start();
                // The timer thread is started only after a successful bind, so a failed try leaves
                // no thread behind.
                shutdownThread = new Thread(this);
                shutdownThread.start();
                Thread.sleep(500);
                tryCount++;
                Log.info("Server started OK at port: " + portUsed);
            } catch (Exception e) {
                Log.error("Listening port failed: " + e.getMessage());
                error = new IOException(e);
                // Example: if 9001 fails the next try uses 9001 plus a random 0 to 99, such as
                // 9047; a draw of 0 retries the same port.
                portUsed += (int) (Math.random() * 100);
                tryCount++;
            }
        } while (error != null && tryCount < 4);
        if (error != null) {
            Log.error("Tried four times, cannot start listening server: " + error.getMessage());
            throw error;
        }
        return portUsed;
    }

    private void handleRequest(final HttpExchange exchange) {
        count++;
        Log.info("Sharkscope Facebook redirect request #" + count + " received at port: " + portUsed);
        String query = exchange.getRequestURI().getQuery();
        Log.info("Sharkscope Facebook redirect parameters: "
                + (query == null ? null : query.replaceAll("access_token=[^&]*", "access_token=***")));
        final Map<String, String> params = queryToMap(query);
        String message = "";
        // Only the first token is taken: it becomes an FBUser with the other fields empty and goes
        // to the callback at once.
        if (accessToken == null && params.containsKey("access_token")) {
            accessToken = params.get("access_token");
            FBUser user = new FBUser(accessToken, "", "", "", "");
            receivedFBUser(user);
            message = ResourceBundle.getBundle("MessagesBundle").getString("signin.facebook.signing.received");
        } else if (params.containsKey("error")) {
            message = ResourceBundle.getBundle("MessagesBundle").getString("signin.facebook.signing.error") + " " + (params.containsKey("error_reason") ? params.get("error_reason") : "Unknown error");
            fbErrorReceived = true;
        } else if (accessToken == null) {
            message = ResourceBundle.getBundle("MessagesBundle").getString("signin.facebook.signing.error") + "" +
                    "  Unknown error.";
            fbErrorReceived = true;
        } else {
            message = ResourceBundle.getBundle("MessagesBundle").getString("signin.facebook.signing.waitingforserver");
        }
        try {
            // With no stored token the browser gets the filled-in page as UTF-8 with a length
            // header; once a token exists, including one stored by this same request, it gets a
            // 301 to sharkscope_url with no body (-1).
            if (accessToken == null) {
                final byte[] response = responseContent.replace("{message}", message).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().add("Access-Control-Allow-Origin", "*");
                exchange.sendResponseHeaders(200, response.length);
                final OutputStream os = exchange.getResponseBody();
                os.write(response);
                os.flush();
                os.close();
                exchange.close();
            } else {
                exchange.getResponseHeaders().add("Location", AppConfig.getProperty("sharkscope_url"));
                exchange.sendResponseHeaders(HttpURLConnection.HTTP_MOVED_PERM, -1);
                exchange.close();
            }
        } catch (IOException e) {
            Log.error(e.getMessage());
        }
        // onError must come before shutdown, because shutdown clears fbCallBack; shutdown also
        // wakes the timer thread, which then stops the server.
        if (fbErrorReceived) {
            fbCallBack.onError(message);
            shutdown();
        }
    }

    protected void receivedFBUser(final FBUser fbUser) {
        // The flag is set only after the callback returns, so the timer keeps the server up at
        // least that long unless the lifespan runs out.
        fbCallBack.onUserReceived(fbUser);
        fbUserReceived = true;
    }

    public Map<String, String> queryToMap(final String query) {
        final Map<String, String> map = new HashMap<>();
        if (query == null) {
            return map;
        }
        final String[] params = query.split("&");
        for (final String param : params) {
            // Values are kept as sent, not percent-decoded: a=b=c keeps only b, a bare key maps to
            // an empty string, and a repeated key keeps its last value.
            final String[] split = param.split("=");
            if (split.length > 1) {
                map.put(split[0], split[1]);
            } else {
                map.put(split[0], "");
            }
        }
        return map;
    }

    public void shutdown() {
        // With the callback cleared, the timer thread will not send onCancelled after an explicit
        // shutdown.
        fbCallBack = null;
        fbShutdownReceived = true;
        if (server != null) {
            // Wakes the timer thread at once rather than after up to a second; the server itself
            // is stopped by run, not here.
            synchronized (syncObject) {
                syncObject.notify();
            }
        }
    }

    private static String readFileContent(final String path) throws IOException {
        // FileReader uses the platform default charset, and each line is re-joined with a newline,
        // so non-empty content always ends in one.
        final BufferedReader in = new BufferedReader(new FileReader(path));
        final StringBuffer sb = new StringBuffer();
        String str;
        while ((str = in.readLine()) != null) {
            sb.append(str).append("\n");
        }
        in.close();
        return sb.toString();
    }

    @Override
    public void run() {
        Log.info("Facebook signin listening server timeout thread started. Server lifespan will be: " + FBLocalServer.serverLifespanInSeconds + " seconds or until signed in or error.");
        final long start = System.currentTimeMillis();
        long count = 0;
        // Each pass waits up to a second, so count approximates elapsed seconds; shutdown's notify
        // ends a wait early and its flag ends the loop.
        while (!fbUserReceived && !fbErrorReceived && !fbShutdownReceived && count < FBLocalServer.serverLifespanInSeconds) {
            synchronized (syncObject) {
                try {
                    syncObject.wait(1000L);
                } catch (InterruptedException ex) {
                }
                count++;
            }
        }
        // After a result, a further 200 ms lets the response just sent reach the browser before
        // stop(0) closes the server without waiting.
        if (fbUserReceived || fbErrorReceived) {
            synchronized (syncObject) {
                try {
                    syncObject.wait(200L);
                } catch (InterruptedException ex2) {
                }
            }
        }
        if (server != null) {
            server.stop(0);
            server = null;
            // onCancelled fires only when the lifespan ran out: a user or error was already
            // reported, and shutdown leaves fbCallBack null.
            if (fbCallBack != null) {
                if (!fbErrorReceived && !fbUserReceived) {
                    fbCallBack.onCancelled();
                }
            }
        }
        final long total = (System.currentTimeMillis() - start) / 1000L;
        if (fbUserReceived) {
            Log.info("Facebook user login OK, listening server timeout thread ended.");
        } else {
            if (fbErrorReceived) {
                Log.error("Stopped Facebook signin server after " + total + " seconds. Error received.");
            } else {
                Log.error("Stopped Facebook signin server after " + total + " seconds. No signin detected.");
            }
        }
        fbUserReceived = false;
        fbErrorReceived = false;
    }
}
