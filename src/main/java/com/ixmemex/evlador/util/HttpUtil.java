/*
 * Sends text bodies by HTTP POST with a user agent built from the app name, the OS and the
 * instance id. postSync runs the request on the calling thread and returns the response text.
 * postInBackground wraps that same call in a task and queues it on one shared single-thread
 * executor, so background posts run one after another in submission order and their responses are
 * dropped.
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

public class HttpUtil {

    private static final ExecutorService executor = Executors.newSingleThreadExecutor(ThreadFactories.create("Fire and Forget Thread"));

    /**
     * Builds the user agent string for HTTP requests
     *
     * @return appName;OS_NAME OS_VERSION;d=InstanceId()
     */
    public static String userAgent() {
        return AppSettings.APP_NAME_WITH_VERSION + ";" + SystemUtils.OS_NAME + " " + SystemUtils.OS_VERSION + ";d=" + AppDiagnostics.getInstanceId();
    }

    public static void postInBackground(String url, String body) {
        PostTask task = new PostTask(url, body);
        executor.execute(task);
    }

    public static String postSync(String urlString, String body) {
        try {
            URL url = new URL(urlString);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("User-Agent", userAgent());
            connection.setConnectTimeout(25 * 1000); // 25 seconds
            // Enabling output makes HttpURLConnection send the request as a POST.
            connection.setDoOutput(true);
            // The body is encoded with the platform default charset.
            OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());
            writer.write(body);
            writer.write("\n\n");
            writer.close();

            InputStream inputStream = connection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // Each response line gets a trailing newline, so the result ends with one even
                // when the server's last line had none.
                builder.append(line).append("\n");
            }
            reader.close();
            connection.disconnect();
            return builder.toString();
        } catch (IOException e) {
            // Any I/O failure is logged and yields null, including an error status that makes
            // getInputStream throw.
            Log.error(e);
        }
        return null;
    }

    private static class PostTask implements Runnable {

        private final String url;
        private final String body;

        public PostTask(String url, String body) {
            this.url = url;
            this.body = body;
        }

        @Override
        public void run() {
            // The response string is discarded, so failures only reach the log.
            HttpUtil.postSync(this.url, this.body);
        }
    }
}
