/*
 * Posts a user's hand history report to a reporting server as a URL-encoded form. sendReport
 * delegates to sendReportWithSource without the source marker. That method signs a request-time
 * token in the query string and Base64-encodes each form field. It raises any non-200 reply as an
 * IOException, which SneakyThrows lets escape undeclared.
 */
package com.ixmemex.evlador.reporting;

import com.ixmemex.evlador.AppConfig;
import com.ixmemex.evlador.importer.ParserErrorReporterTask;
import com.ixmemex.evlador.licensing.LicenseManager;
import com.ixmemex.evlador.util.AppConstants;
import com.ixmemex.evlador.util.Hashes;
import com.evlador.parser.logger.Log;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import lombok.SneakyThrows;
import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.entity.UrlEncodedFormEntity;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.core5.http.NameValuePair;
import org.apache.hc.core5.http.message.BasicNameValuePair;

public class HandHistoryReporter {

    private static final String reportSigningKey = "REPORT_SIGNING_KEY_PLACEHOLDER";

    static String emailOrPlaceholder(final String email) {
        // A null, empty or whitespace-only email becomes a fixed placeholder, so the email field
        // always carries text.
        return email == null || email.isBlank() ? "No email" : email;
    }

    static void addSourceParameter(final List<NameValuePair> params, final boolean addSource) {
        // The encoded source field is added only when addSource is true, so the server otherwise
        // receives no source field at all.
        if (addSource) {
            final String source = Base64.getEncoder().encodeToString("automatic".getBytes(StandardCharsets.UTF_8));
            params.add(new BasicNameValuePair("source", source));
        }
    }

    public static int sendReport(String reportComments, String reportText, String email) {
        return sendReportWithSource(reportComments, reportText, email, false);
    }

    @SneakyThrows
    public static int sendReportWithSource(String reportComments, String reportText, String email, final boolean addSource) {
        Log.info("Sending hand history user report.");
        int responseCode = 0;
        final long nowInMillis = System.currentTimeMillis();
        // Sent as the t query parameter; the same string, with the key appended, is hashed to
        // produce h.
        final String requestTime = "" + nowInMillis + (int) Math.random() * 10000;
        // the server checks this hash of the request time against its copy of the key
        final String requestHash = Hashes.sha1HexUtf8(requestTime + reportSigningKey);

        final String username = LicenseManager.describeUser();
        final String systemInfo = ParserErrorReporterTask.describeSystem();
        // Hashing the user description together with the report text gives one user's identical
        // resubmissions the same reporthash.
        final String hashcode = Hashes.sha1HexUtf8(username + reportText);

        try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
            // A constant flag chooses a local endpoint; otherwise the URL comes from application
            // configuration.
            String url = AppConstants.USE_LOCAL_SERVER ? "http://localhost:9080/api/user_hand_reporter" : AppConfig.getProperty("user_hand_reporter_url");
            url += "?t=" + requestTime + "&h=" + requestHash;
            HttpPost httpPost = new HttpPost(url);
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            // Each value is Base64-encoded from UTF-8 bytes before form encoding, so non-ASCII
            // report text survives the round trip.
            nameValuePairs.add(new BasicNameValuePair("reporthash", Base64.getEncoder().encodeToString(hashcode.getBytes(StandardCharsets.UTF_8))));
            nameValuePairs.add(new BasicNameValuePair("username", Base64.getEncoder().encodeToString(username.getBytes(StandardCharsets.UTF_8))));
            nameValuePairs.add(new BasicNameValuePair("comments", Base64.getEncoder().encodeToString(reportComments.getBytes(StandardCharsets.UTF_8))));
            nameValuePairs.add(new BasicNameValuePair("product", Base64.getEncoder().encodeToString(AppConstants.productName.getBytes(StandardCharsets.UTF_8))));
            nameValuePairs.add(new BasicNameValuePair("email", Base64.getEncoder().encodeToString(emailOrPlaceholder(email).getBytes(StandardCharsets.UTF_8))));
            nameValuePairs.add(new BasicNameValuePair("systeminfo", Base64.getEncoder().encodeToString(systemInfo.getBytes(StandardCharsets.UTF_8))));
            nameValuePairs.add(new BasicNameValuePair("hht", Base64.getEncoder().encodeToString(reportText.getBytes(StandardCharsets.UTF_8))));
            addSourceParameter(nameValuePairs, addSource);
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            CloseableHttpResponse response = httpClient.execute(httpPost);
            // Because any other status throws, a normal return always yields 200.
            if (response.getCode() != 200) {
                throw new IOException("" + response.getCode());
            }
            responseCode = response.getCode();
        }

        return responseCode;
    }
}
