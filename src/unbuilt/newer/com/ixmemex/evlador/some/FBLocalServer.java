/*
 * Runs a short-lived HTTP server on the loopback address that receives a Facebook sign-in
 * redirect, takes the access_token from its query string, and reports a user, an error or a
 * timeout to an FBCallback. getInstance shuts down any earlier instance and loads the HTML reply
 * template. startServer binds a port, trying up to four times, and starts this object's run on its
 * own thread as a watchdog. handleRequest and shutdown set volatile flags that run polls; any
 * flag, or the lifespan running out, makes the watchdog stop the server. The reply template and
 * the lifespan are static, so they are shared by all instances.
 */
package com.ixmemex.evlador.some;

import com.ixmemex.evlador.util.AppConstants;
import com.evlador.parser.logger.Log;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

public class FBLocalServer implements Runnable {

    /**
     * The one live instance. getInstance replaces it on each call, so callers must start the
     * server on the instance they were just given.
     */
    private static FBLocalServer fbServer = null;
    private HttpServer server = null;
    private Thread shutdownThread = null;
    private FBCallback fbCallBack = null;
    private final Object syncObject = new Object();
    /**
     * First port tried. Each failed bind moves it up by 0 to 99, and its final value is what
     * startServer returns.
     */
    private int portUsed = 9001;
    /**
     * These three flags are written by the HTTP handler or a caller and read by the watchdog
     * thread, hence volatile; any one of them ends run's wait loop.
     */
    private volatile boolean fbUserReceived = false;
    private volatile boolean fbErrorReceived = false;
    private volatile boolean fbShutdownReceived = false;
    private int count = 0;
    /**
     * Static, so every instance's watchdog uses the timeout last passed to startServer. run counts
     * it in one-second waits, not wall-clock time.
     */
    private static int serverLifespanInSeconds = 500;
    /**
     * Only the first token received is stored and reported; later redirects find it set and are
     * just redirected.
     */
    private volatile String accessToken = null;
    private FBUserFetcher fbConn = null;
    /**
     * Reply template whose {message} marker is replaced on each request. It stays this bare marker
     * if redirect.html is never read.
     */
    private static String responseContent = "{message}";




    private FBLocalServer() {
        fbConn = new FBUserFetcher(this);
    }

    public static FBLocalServer getInstance() {
        // An earlier instance is only signalled and given 100 ms. Its own watchdog thread, not
        // this call, stops its server.
        if (fbServer != null) {
            fbServer.shutdown();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
        }
        fbServer = new FBLocalServer();
        String redirectFilePath = AppConstants.RESOURCE_DIR + "/redirect.html";
        try {
            // The template is read from RESOURCE_DIR on the file system, not the classpath. A
            // failure is only logged and the previous static template is kept.
            responseContent = readFileContent(redirectFilePath);
        } catch (IOException e) {
            Log.info("Cannot read Facebook redirect.html file from resources: " + e.getMessage());
        }
        return fbServer;
    }


    /**
     * @return Port listening
     */
    public int startServer(int timeOutSeconds, FBCallback fbCaller) {
        try {
            Log.info("Starting Facebook sign in localhost sign in server.");
            // A second start on the same instance stops it and fails. The outer catch then
            // rethrows the IOException unchecked.
            if (server != null) {
                shutdown();
                throw new IOException("Try creating new FBLocalServer instance");
            }
            fbCallBack = fbCaller;
            serverLifespanInSeconds = timeOutSeconds;
            int tries = 0;
            IOException ex = null;
            // Up to four attempts. After each failure a random 0 to 99 is added to the port, so
            // 9001 might become 9047 and then 9103.
            do {
                ex = null;
                try {
                    Log.info("Trying listening port: " + portUsed);
                    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), portUsed), 0);
                    server.createContext("/").setHandler(this::handleRequest);
                    server.start();
                    // A new watchdog thread is started for each successful bind.
                    shutdownThread = new Thread(this);
                    shutdownThread.start();
                    Thread.sleep(500);
                    tries += 1;
                    Log.info("Server started OK at port: " + portUsed);
                } catch (Exception e) {
                    Log.error("Listening port failed: " + e.getMessage());
                    ex = new IOException(e);
                    portUsed = portUsed + (int)(Math.random() * 100);
                    tries += 1;
                }
            } while (ex != null && tries < 4);

            if (ex != null) {
                Log.error("Tried four times, cannot start listening server: " + ex.getMessage());
                throw ex;
            }
            return portUsed;
        } catch (Throwable throwable) {
            // The throw keyword only satisfies the compiler, since rethrowUnchecked itself always
            // throws, so checked exceptions leave this method without being declared.
            throw rethrowUnchecked(throwable);
        }
    }



    private void handleRequest(HttpExchange exchange) {
        count +=1;
        Log.info("Sharkscope Facebook redirect request #" + count + " received at port: " + portUsed);
        String htmlContent = "";
        String callBackmessage;
        String queryParameters = exchange.getRequestURI().getQuery();
        // The access token is masked so that it does not end up in the log.
        Log.info("Sharkscope Facebook redirect parameters: "
                + (queryParameters == null ? null : queryParameters.replaceAll("access_token=[^&]*", "access_token=***")));
        Map<String,String> queryMap = queryToMap(queryParameters);

        // There are three outcomes. The first token is stored and reported. An error parameter, or
        // a request with neither token nor error before any token, counts as an error. Any request
        // after a token is answered as waiting.
        if (accessToken == null && queryMap.containsKey("access_token")) {
            accessToken = queryMap.get("access_token");
            FBUser tempUser = new FBUser(accessToken, "", "", "", "");
            receivedFBUser(tempUser);
            callBackmessage = ResourceBundle.getBundle("MessagesBundle").getString("signin.facebook.signing.received");
        } else if (queryMap.containsKey("error")) {
            callBackmessage = ResourceBundle.getBundle("MessagesBundle").getString("signin.facebook.signing.error") + " ";
            callBackmessage += queryMap.containsKey("error_reason") ? queryMap.get("error_reason") : "Unknown error";
            fbErrorReceived = true;
        } else {
            if (accessToken == null) {
                callBackmessage = ResourceBundle.getBundle("MessagesBundle").getString("signin.facebook.signing.error") + "  Unknown error.";
                fbErrorReceived = true;
            } else {
                callBackmessage = ResourceBundle.getBundle("MessagesBundle").getString("signin.facebook.signing.waitingforserver");
            }
        }

        try {
            // The token is stored before this point, so the request that delivers it already takes
            // the 301 branch; the message page is only sent while no token is held.
            if (accessToken == null) {
                htmlContent = responseContent.replace("{message}", callBackmessage);
                byte[] bytes = htmlContent.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().add("Access-Control-Allow-Origin", "*");
                // The declared length is the count of UTF-8 bytes, not characters, so a non-ASCII
                // message is not cut short.
                exchange.sendResponseHeaders(200, bytes.length);
                OutputStream os = exchange.getResponseBody();
                os.write(bytes);
                os.flush();
                os.close();
                // Be sure to close the exchange.
                exchange.close();
            } else {
                exchange.getResponseHeaders().add("Location", "https://www.sharkscope.com");
                // A length of -1 tells HttpServer the response has no body.
                exchange.sendResponseHeaders(301, -1);
                // Be sure to close the exchange.
                exchange.close();
            }
        } catch (IOException e) {
            Log.error(e.getMessage());
        }
        // The callback hears of the error only after the browser has its page. shutdown then
        // clears the callback and wakes the watchdog, which stops the server.
        if (fbErrorReceived) {
            fbCallBack.onError(callBackmessage);
            shutdown();
        }
    }

    /**
     * The flag is set after the callback returns. run notices it when its current one-second wait
     * ends, since nothing notifies it here.
     */
    protected void receivedFBUser(FBUser fbUser) {
        fbCallBack.onUserReceived(fbUser);
        fbUserReceived = true;
    }

    /**
     * Values are not URL-decoded, and a later duplicate key overwrites an earlier one. A key with
     * no "=" maps to "", and for "a=b=c" only "b" is kept. A null query gives an empty map.
     */
    public Map<String, String> queryToMap(String query) {
        Map<String, String> result = new HashMap<>();
        if (query == null) {
            return result;
        }
        for (String param : query.split("&")) {
            String[] entry = param.split("=");
            if (entry.length > 1) {
                result.put(entry[0], entry[1]);
            }else{
                result.put(entry[0], "");
            }

        }
        return result;
    }


    /**
     * shutdown only signals: the server is stopped by run on the watchdog thread. With no server
     * the notify is skipped, but the flag still makes a later run end its loop at once.
     */
    public void shutdown() {
        fbCallBack = null;
        fbShutdownReceived = true;
        if (server != null) {
            synchronized(syncObject) {
                syncObject.notify();
            }
        }
    }


    /**
     * Every line, the last included, gets a trailing newline. FileReader decodes with the platform
     * default charset.
     */
    private static String readFileContent(String filePath) throws IOException{
        BufferedReader inputReader = new BufferedReader(new FileReader(filePath));
        StringBuffer inputBuffer = new StringBuffer();
        String line;
        while ((line = inputReader.readLine()) != null) {
            inputBuffer.append(line).append("\n");
        }
        inputReader.close();
        return inputBuffer.toString();
    }



    @Override
    public void run() {
        Log.info("Facebook signin listening server timeout thread started. Server lifespan will be: " + serverLifespanInSeconds + " seconds or until signed in or error.");
        long startMillis = System.currentTimeMillis();
        long waitedSeconds = 0;
        // shutdown's notify cuts a wait short, and every wake adds one to waitedSeconds, so early
        // wakes make the count run ahead of real time.
        while ((fbUserReceived == false) && (fbErrorReceived == false) && (fbShutdownReceived == false) && (waitedSeconds < serverLifespanInSeconds)) {
            synchronized(syncObject) {
                try {syncObject.wait(1000);} catch (InterruptedException ex) {/*nothing to do*/}
                waitedSeconds += 1;
            }
        }
        // After a user or an error, a 200 ms pause comes before stop(0), which itself gives open
        // exchanges no time to finish.
        if (fbUserReceived || fbErrorReceived) {
            synchronized(syncObject) {
                try {syncObject.wait(200);} catch (InterruptedException ex) {/*nothing to do*/}
            }
        }
        if (server != null) {
            server.stop(0);
            server = null;
            // onTimeout fires only when neither flag is set and shutdown has not cleared the
            // callback, so a caller's own shutdown gets no timeout callback.
            if (fbCallBack != null) {
                if  ((fbErrorReceived == false) && (fbUserReceived == false)) {
                    fbCallBack.onTimeout();
                }
            }
        }
        long endMillis = System.currentTimeMillis();
        long waitedMillis = endMillis - startMillis;
        // The logged duration uses the clock, unlike the lifespan count above.
        long waitedSecondsSaved = waitedMillis / 1000;
        if (fbUserReceived) {
            Log.info("Facebook user login OK, listening server timeout thread ended.");
        } else {
            if (fbErrorReceived) {
                Log.error("Stopped Facebook signin server after " + waitedSecondsSaved + " seconds. Error received.");
            } else {
                Log.error("Stopped Facebook signin server after " + waitedSecondsSaved + " seconds. No signin detected.");
            }
        }
        // Only these two flags are reset; fbShutdownReceived stays set for this instance.
        fbUserReceived = false;
        fbErrorReceived = false;
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable) throws T {
        // The cast to T is unchecked and erased, so no cast happens at run time and the throwable
        // leaves unchanged. Callers let T be inferred as RuntimeException, so they need no throws
        // clause.
        throw (T) throwable;
    }

}
