/*
 * Sends the operating system, app name and user to a features-check service on a background
 * thread, and reads feature flags back. checkFeatures builds a time-stamped SHA-1 authentication
 * code and a Base64 payload, then hands both to sendFeaturesRequest, which posts the payload and
 * parses the JSON reply into a map of feature name to boolean. Any failure, including a non-200
 * status or a malformed reply, reaches the catch in the background task and is logged as a
 * warning, so callers of checkFeatures never see it.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.licensing.LicenseManager;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.util.AppConstants;
import com.ixmemex.evlador.util.Digests;
import com.ixmemex.evlador.util.WindowsSystemUtils;
import com.evlador.parser.logger.Log;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import lombok.SneakyThrows;

import org.apache.commons.lang3.SystemUtils;
import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.entity.UrlEncodedFormEntity;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.core5.http.NameValuePair;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.apache.hc.core5.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class FeaturesChecker {

    /**
     * The URL comes from configuration unless the localServer flag selects the local endpoint.
     */
    private static final String featuresCheckUrl = !AppConstants.localServer ? AppConfig.getProperty("features_check_url")
            : "http://localhost:9080/api/features-check";
    private static final String featuresCheckCode = AppConfig.getProperty("features_check_code");

    private static final String aiAnalysisFeature = "AI_ANALYSIS";


    public static void checkFeatures() {
        // Runs on a new single-thread executor, so checkFeatures returns at once without waiting
        // for the network.
        Executors.newSingleThreadExecutor().execute(() -> {
            try {
                long currentTs = new Date().getTime() / 1000;
                // The hash covers the timestamp text followed by the code, for example "1000" plus
                // the code when currentTs is 1000, and the same timestamp is sent as the t
                // parameter.
                String authCode = Digests.sha1Hex(currentTs + featuresCheckCode);
                // Which identity is reported depends on the sharkScopeBuild flag: a stored
                // username preference or the license holder.
                String user = AppConstants.sharkScopeBuild ? Preferences.getString(UserDefaults.SHARK_SCOPE_USERNAME)
                        : LicenseManager.getLicenseHolder();
                String os = SystemUtils.IS_OS_WINDOWS ? WindowsSystemUtils.getOsDescription() : System.getProperty("os.name");

                String uri = FeaturesChecker.featuresCheckUrl + "?t=" + currentTs + "&a=" + authCode;
                // Every value is URL-encoded before the fields are joined with "::", so a colon
                // inside a value becomes %3A and cannot split the fields; the whole string is then
                // Base64-encoded.
                String data = "os=" + URLEncoder.encode(os, StandardCharsets.UTF_8) + "::app=" + URLEncoder.encode(AppConstants.appName, StandardCharsets.UTF_8) + "::user=" +
                        URLEncoder.encode(user, StandardCharsets.UTF_8) + "::features=" + aiAnalysisFeature;
                data = Base64.getEncoder().encodeToString(data.getBytes(StandardCharsets.UTF_8));
                sendFeaturesRequest(uri, data);
                Log.info("Features check done: " + user + ", " + AppConstants.appName + ", " + os);
            } catch (Exception e) {
                Log.warning("Unable to check features options", e);
            }
        });
    }

    @SneakyThrows
    private static void sendFeaturesRequest(String uri, String data) {
        Map<String, Boolean> features = new HashMap<>();
        try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
            final HttpPost httpPost = new HttpPost(uri);
            List<NameValuePair> params  = new ArrayList<>();
            params.add(new BasicNameValuePair("data", data));
            httpPost.setEntity(new UrlEncodedFormEntity(params));
            CloseableHttpResponse httpResponse = httpClient.execute(httpPost);
            int statusCode = httpResponse.getCode();
            // A non-200 status becomes an IOException whose message is the status code, and
            // checkFeatures logs it.
            if (statusCode != 200) {
                throw new IOException(statusCode + "");
            }

            String result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
            // The body is URL-decoded before parsing, and getString and getJSONArray throw when
            // the user or features key is missing, which ends the check.
            result = URLDecoder.decode(result, StandardCharsets.UTF_8);
            JSONObject json = new JSONObject(result);
            String user = json.getString("user");
            JSONArray fs = json.getJSONArray("features");
            for(int i = 0; i < fs.length(); i++) {
                JSONObject f = fs.getJSONObject(i);
                // A flag is true only for the exact string "true", and when a name appears twice
                // the later entry wins.
                features.put(f.getString("name"), "true".equals(f.getString("value")));
            }
        }

        // AI_ANALYSIS is the only recognised name; any other name is logged as an error.
        for (String feature : features.keySet()) {
            switch (feature) {
                case aiAnalysisFeature:
                    final boolean aiEnabled = features.get(feature);
                    break;
                default:
                    Log.error("Unknown feature: " + feature);
                    break;
            }
        }
    }

}
