/*
 * Asks a remote endpoint which optional features are switched on and stores the answer in user
 * preferences, away from the calling thread. checkFeatures builds a signature from the current
 * epoch seconds and a configured code, packs the OS name, app name with version, user name and
 * requested feature into a Base64 string, and passes both to applyFeatures on a new single-thread
 * executor. applyFeatures posts the data, parses the JSON reply into a map from feature name to
 * boolean, and updates the AI analysis preference only when its value differs. Failures are logged
 * as warnings instead of reaching the caller.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.licensing.LicenseManager;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.util.Hashes;
import com.ixmemex.evlador.util.WindowsHelper;
import com.ixmemex.evlador.util.AppSettings;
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
     * The debug flag selects the endpoint; both values are read once, when the class loads.
     */
    private static final String featuresCheckUrl = AppSettings.debugEnabled ? "http://localhost:9080/api/features-check" : AppConfig.getProperty("features_check_url");
    private static final String featuresCheckCode = AppConfig.getProperty("features_check_code");

    private static final String AI_ANALYSIS_FEATURE = "AI_ANALYSIS";

    public static void checkFeatures() {
        // A new executor is made on each call, so checkFeatures returns at once while the check
        // runs in the background.
        Executors.newSingleThreadExecutor().execute(
            () -> {
                try {
                    long t = new Date().getTime() / 1000;
                    // The signature is the SHA-1 hex of the decimal seconds followed by the code;
                    // for t = 1000, the string "1000" plus the code is hashed. The same t goes in
                    // the query string, so the server can recompute the signature.
                    String a = Hashes.sha1HexUtf8(t + featuresCheckCode);
                    // Uses the stored username preference when the authenticated flag is set, and
                    // the license display name otherwise.
                    String user = AppSettings.SHARKSCOPE_AUTHENTICATED ? Preferences.getString(UserDefaults.SHARK_SCOPE_USERNAME) : LicenseManager.getDisplayName();

                    String os;
                    // Non-Mac systems get the name from WindowsHelper; macOS uses the JVM's
                    // os.name property.
                    if (!SystemUtils.IS_OS_MAC) {
                        os = WindowsHelper.getOsName();
                    }
                    else {
                        os = System.getProperty("os.name");
                    }

                    String url = featuresCheckUrl + "?t=" + t + "&a=" + a;
                    // Fields are joined with "::", and every value except the fixed feature name
                    // is URL-encoded, so a colon inside a value becomes %3A and cannot be taken
                    // for a separator.
                    String data = "os=" + URLEncoder.encode(os, StandardCharsets.UTF_8) + "::app=" + URLEncoder.encode(AppSettings.APP_NAME_WITH_VERSION, StandardCharsets.UTF_8) + "::user=" + URLEncoder.encode(user, StandardCharsets.UTF_8) + "::features=" + AI_ANALYSIS_FEATURE;
                    // The Base64 form of the UTF-8 bytes is sent as the single "data" form field.
                    String base64encoded = Base64.getEncoder().encodeToString(data.getBytes(StandardCharsets.UTF_8));

                    applyFeatures(url, base64encoded);

                    // Reached only if applyFeatures returned normally.
                    Log.info("Features check done: " + user + ", " + AppSettings.APP_NAME_WITH_VERSION + ", " + os);
                }
                catch (Exception exc) {
                    // Catches network, status and parse failures rethrown from applyFeatures;
                    // since only Exception subclasses are caught, an Error would escape to the
                    // executor thread.
                    Log.warning("Unable to check features options", exc);
                }
            });
    }

    private static void applyFeatures(String uploadUrl, String data) {
        try {
            JSONObject json;
            Map<String, Boolean> features = new HashMap<>();

            try (CloseableHttpClient client = HttpClients.createDefault()) {
                HttpPost post = new HttpPost(uploadUrl);

                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("data", data));

                post.setEntity(new UrlEncodedFormEntity(params));

                CloseableHttpResponse response = client.execute(post);
                int status = response.getCode();

                // Only status 200 is accepted; any other status becomes an IOException whose
                // message is the status code, and it ends up in the warning log.
                if (status == 200) {
                    String encodedResult = EntityUtils.toString(response.getEntity(), "UTF-8");
                    // The body is URL-decoded before it is parsed as JSON.
                    String decodedResult = URLDecoder.decode(encodedResult, StandardCharsets.UTF_8);

                    json = new JSONObject(decodedResult);
                    String user = json.getString("user");

                    // Each entry needs string fields "name" and "value". Only the exact string
                    // "true" counts as on, so "TRUE" or "1" mean off. When a name repeats, the
                    // last entry wins, and a missing field makes getString throw before any
                    // preference is written.
                    JSONArray featuresJson = json.getJSONArray("features");
                    for (int i = 0; i < featuresJson.length(); i++) {
                        JSONObject featureJson = featuresJson.getJSONObject(i);
                        features.put(featureJson.getString("name"), "true".equals(featureJson.getString("value")));
                    }
                }
                else {
                    throw new IOException("" + status);
                }
            }

            for (String feature : features.keySet()) {
                switch (feature) {
                    case AI_ANALYSIS_FEATURE:
                        boolean featureStateOn = features.get(feature);

                        // Logs and writes only on a change, so repeated checks that get the same
                        // answer leave the preference alone.
                        if (Preferences.getBoolean(UserDefaults.AI_ANALYSIS_ENABLED) != featureStateOn) {
                            Log.info("Changed feature: AI_ANALYSIS to " + featureStateOn);

                            Preferences.setBoolean(UserDefaults.AI_ANALYSIS_ENABLED, featureStateOn);
                        }
                        break;
                    default:
                        // An unknown name is logged and skipped, and the loop goes on to the
                        // remaining features.
                        Log.error("Unknown feature: " + feature);
                }

            }
        }
        catch (Throwable exc) {
            // Everything caught here, checked exceptions included, is rethrown as the same object,
            // so the caller sees the original exception type.
            throw sneakyThrow(exc);
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the type parameter is unchecked and erased, so the original object is thrown
        // without a throws clause for checked types; the RuntimeException return type lets callers
        // write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
