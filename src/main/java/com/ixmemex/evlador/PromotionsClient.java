package com.ixmemex.evlador;

import com.ixmemex.evlador.jna.win.WindowsVersionInfo;
import com.ixmemex.evlador.licensing.LicenseManager;
import com.ixmemex.evlador.translations.OverriddenLocale;
import com.ixmemex.evlador.util.AppConstants;
import com.evlador.parser.logger.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import lombok.SneakyThrows;
import org.apache.commons.lang3.SystemUtils;

/**
 * Builds and fetches the promotions page.
 */
public final class PromotionsClient {

    /**
     * Used for both the connect and the read timeout, so each stage of a request can wait up to 15
     * seconds.
     */
    private static final int TIMEOUT_MS = 15_000;

    private PromotionsClient() {
    }

    /** Builds the promotions-page GET URL, folding the app, version, license state, OS and language into the query. */
    @SneakyThrows
    public static URL buildPromotionsUrl() {
        String app = AppConfig.getInstance().getAppName();
        String version = AppConstants.VERSION;
        // Windows sends only the major version, for example "win_10"; every other OS is labelled
        // "mac_" followed by the full OS version string.
        String os = SystemUtils.IS_OS_WINDOWS
                ? "win_" + WindowsVersionInfo.getWindowsVersionInfo().majorVersion()
                : "mac_" + SystemUtils.OS_VERSION;

        // This call is made every time the URL is built.
        int lic = LicenseManager.updateLicenseStatus();
        String lang = OverriddenLocale.getLanguageCode();

        // The app, version and os values are URL-encoded; lic is an int and lang is added as it
        // is.
        String args = "?app=" + URLEncoder.encode(app, StandardCharsets.UTF_8)
                + "&version=" + URLEncoder.encode(version, StandardCharsets.UTF_8)
                + "&lic=" + lic
                + "&os=" + URLEncoder.encode(os, StandardCharsets.UTF_8)
                + "&lang=" + lang;

        // USE_LOCAL_SERVER switches the request to a local HTTP server instead of the configured promotions_url.
        String baseUrl = AppConstants.USE_LOCAL_SERVER ? "http://localhost:9080/api/promotions" : AppConfig.getProperty("promotions_url");

        // Test mode: request the test campaign page.
        File testMarkerFile = new File(AppConstants.APP_DIRECTORY, "promotions_test_file.txt");
        // The file only has to exist in the app directory; its contents are never read.
        if (testMarkerFile.exists()) {
            args += "&test=1";
            Log.info("Promotions test page mode activated.");
        }

        return new URL(baseUrl + args);
    }

    /**
     * Fetches the promotions page. Returns its body, or {@code null} on a non-200 response, a blank body
     * or a failed request.
     */
    public static String fetchCampaignPage() {
        HttpURLConnection connection = null;
        try {
            URL url = buildPromotionsUrl();
            Log.info("Loading campaign page...");

            // The cast to HttpURLConnection works for both the http and the https base URL.
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestProperty("User-Agent", AppConstants.PRODUCT_NAME + "/" + AppConstants.VERSION);

            int responseCode = connection.getResponseCode();
            // Any status other than 200, including redirects the connection did not follow, is
            // treated as no page.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                Log.info("No campaign page: the promotions server answered " + responseCode);
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                // An empty or whitespace-only body returns null, the same as a failed request.
                return body.isBlank() ? null : body;
            }
        } catch (IOException | RuntimeException e) {
            Log.info("Cannot get ad page: " + e.getMessage());
            return null;
        } finally {
            // The connection is null only if the failure happened before openConnection.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

}
