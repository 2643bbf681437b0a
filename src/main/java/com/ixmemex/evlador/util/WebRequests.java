/*
 * Sends HTTP POSTs that carry an application user agent, either synchronously returning the
 * response body or queued for a background thread that discards the result. Background posts run
 * one at a time in submission order, each through postAndReadResponse. Failures appear only as a
 * logged error and a null return.
 */
package com.ixmemex.evlador.util;

import com.evlador.parser.logger.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.SystemUtils;

public class WebRequests {

    /**
     * One thread for all background posts, so they are serialized and later ones wait in the
     * executor's queue.
     */
    private static final ExecutorService FIRE_AND_FORGET_EXECUTOR = Executors.newSingleThreadExecutor(
            ThreadFactories.named("Fire and Forget Thread"));

    public static String getUserAgent() {
        // Joined with ';' as the app name, then OS name and version, then "d=" and the instance
        // id.
        return AppConstants.userAgentName + ";" + SystemUtils.OS_NAME + " " + SystemUtils.OS_VERSION + ";d=" +
                AppDiagnostics.getInstanceId();
    }

    public static void postInBackground(String url, String params) {
        FIRE_AND_FORGET_EXECUTOR.execute(new PostTask(url, params));
    }

    public static String postAndReadResponse(String url, String params) {
        try {
            URL requestUrl = new URL(url);
            HttpURLConnection urlConnection = (HttpURLConnection) requestUrl.openConnection();

            urlConnection.setRequestProperty("User-Agent", getUserAgent());
            // Only the connect phase is bounded, at 25000 ms = 25 s.
            urlConnection.setConnectTimeout(25000);
            // Enabling output makes HttpURLConnection send the request as a POST.
            urlConnection.setDoOutput(true);

            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(urlConnection.getOutputStream());
            outputStreamWriter.write(params);
            // Two newlines follow the params in the request body.
            outputStreamWriter.write("\n\n");
            // The body has to be fully written and closed before getInputStream sends the request
            // and reads the reply.
            outputStreamWriter.close();

            InputStream inputStream = urlConnection.getInputStream();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder stringBuilder = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // readLine strips line endings, so each line gets "\n" back; an empty body yields
                // "".
                stringBuilder.append(line).append("\n");
            }
            bufferedReader.close();
            urlConnection.disconnect();

            return stringBuilder.toString();
        } catch (IOException e) {
            // Any IOException, including an HTTP error status surfaced by getInputStream, is
            // logged and turned into null.
            Log.error(e);
            return null;
        }
    }

    /**
     * Holds one queued request; run drops the response, so background posts give the caller no
     * result.
     */
    private static class PostTask implements Runnable {

        private final String url;
        private final String params;

        public PostTask(String url, String params) {
            this.url = url;
            this.params = params;
        }

        @Override
        public void run() {
            postAndReadResponse(url, params);
        }
    }
}
