/*
 * Posts a user's hand-history report as a URL-encoded form to a reporting endpoint. The query
 * carries a timestamp and a SHA-1 hex of that timestamp plus a fixed key, and every form field is
 * sent as Base64 of its UTF-8 bytes. The method returns the status code only when it is 200 and
 * throws IOException carrying the code otherwise.
 */
package com.ixmemex.evlador.report;

import com.ixmemex.evlador.AppConfig;
import com.ixmemex.evlador.licensing.LicenseManager;
import com.ixmemex.evlador.loadtask.ParserErrorReporter2;
import com.ixmemex.evlador.util.AppSettings;
import com.ixmemex.evlador.util.Hashes;
import com.evlador.parser.logger.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.entity.UrlEncodedFormEntity;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.core5.http.NameValuePair;
import org.apache.hc.core5.http.message.BasicNameValuePair;

public class UserReportSender {
    private static final String HASH_KEY = "YOUR_HASH_KEY";

    public static int sendReport(String comments, String rawText, String email) throws Exception {
        Log.info("Sending hand history user report.");
        int statusCode = 0;
        String timestamp = "" + System.currentTimeMillis() + (int) Math.random() * 10000;
        // h is the SHA-1 hex of the timestamp string followed by HASH_KEY, sent next to t in the
        // query string.
        String hash = Hashes.sha1HexUtf8(timestamp + HASH_KEY);
        String username = LicenseManager.describeUser();
        String systemInfo = ParserErrorReporter2.describeSystem();
        // Depends only on username and hand text, so the same user reporting the same hand gets
        // the same value whatever the comments or email.
        String reportHash = Hashes.sha1HexUtf8(username + rawText);
        try (final CloseableHttpClient httpClient = HttpClients.createDefault()) {
            // Debug mode targets a local server on port 9080; otherwise the address comes from the
            // user_hand_reporter_url config property.
            String url = AppSettings.debugEnabled ? "http://localhost:9080/api/user_hand_reporter" :
                    AppConfig.getProperty("user_hand_reporter_url");
            final HttpPost request = new HttpPost(url + "?t=" + timestamp + "&h=" + hash);
            List<NameValuePair> urlParameters = new ArrayList<>();
            // Base64 limits each value to letters, digits, '+', '/' and '=', which the form
            // encoding then escapes.
            urlParameters.add(new BasicNameValuePair("reporthash", Base64.getEncoder().encodeToString(reportHash.getBytes(StandardCharsets.UTF_8))));
            urlParameters.add(new BasicNameValuePair("username", Base64.getEncoder().encodeToString(username.getBytes(StandardCharsets.UTF_8))));
            // comments, email and rawText must be non-null; a null fails with NullPointerException
            // on getBytes before any request is sent.
            urlParameters.add(new BasicNameValuePair("comments", Base64.getEncoder().encodeToString(comments.getBytes(StandardCharsets.UTF_8))));
            urlParameters.add(new BasicNameValuePair("product", Base64.getEncoder().encodeToString(AppSettings.APP_NAME_WITH_VERSION.getBytes(StandardCharsets.UTF_8))));
            urlParameters.add(new BasicNameValuePair("email", Base64.getEncoder().encodeToString(email.getBytes(StandardCharsets.UTF_8))));
            urlParameters.add(new BasicNameValuePair("systeminfo", Base64.getEncoder().encodeToString(systemInfo.getBytes(StandardCharsets.UTF_8))));
            urlParameters.add(new BasicNameValuePair("hht", Base64.getEncoder().encodeToString(rawText.getBytes(StandardCharsets.UTF_8))));
            request.setEntity(new UrlEncodedFormEntity(urlParameters));

            final CloseableHttpResponse response = httpClient.execute(request);
            statusCode = response.getCode();
            // Only 200 counts as success, so 201 or 204 also throw, with the bare code as the
            // exception message.
            if (statusCode != HttpURLConnection.HTTP_OK) {
                throw new IOException("" + response.getCode());
            }
        }

        // Reaching this line means statusCode is 200.
        return statusCode;
    }

}
