package com.ixmemex.evlador.tips;

import com.ixmemex.evlador.AppConfig;
import com.ixmemex.evlador.util.AppConstants;
import com.evlador.parser.logger.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/**
 * Server-delivered tips in the same format as {@code tips.json}.
 * <p>
 * Fire-and-forget at start-up: a background fetch; every failure — no network, non-200 reply, bad
 * JSON — is swallowed, and the previously cached copy (or none) keeps serving. A successful
 * fetch caches the raw JSON and resets the selector so the tips show this same session.
 */
public final class TipServerSync {

    /** The tips endpoint, queried with the product code and release. */
    public static final String SERVER_URL = "https://tips.example/api/tips";

    private TipServerSync() {
    }

    static File getCacheFile() {
        return new File(AppConstants.APP_DATA_DIR, "tips-server.json");
    }

    /** Whatever the server last delivered, or the empty catalogue — never null, never throws. */
    static TipCatalog loadCachedTips() {
        try {
            File cache = getCacheFile();
            if (!cache.isFile()) {
                return TipCatalog.empty();
            }
            return TipCatalog.parse(new ByteArrayInputStream(Files.readAllBytes(cache.toPath())));
        } catch (Exception ex) {
            // Any read or parse error falls back to an empty catalogue, so a bad cache file cannot
            // block the bundled tips.
            return TipCatalog.empty(); // a corrupt cache must not poison merge()
        }
    }

    static String buildUrl() {
        return SERVER_URL + "?productCode=" + AppConfig.getInstance().getAppName()
                + "&release=" + TipManager.currentRelease();
    }

    /** Runs the fetch on a daemon thread. */
    static void fetchInBackground() {
        Thread thread = new Thread(TipServerSync::fetch, "tips-server");
        thread.setDaemon(true);
        // Daemon thread, so a slow or hung fetch never keeps the application from exiting.
        thread.start();
    }

    private static void fetch() {
        try {
            // The connect timeout and the request timeout are each 15 seconds, so a fetch is
            // bounded by about 30 seconds in all.
            HttpClient client = HttpClient.newBuilder()
                    .connectTimeout(Duration.ofSeconds(15))
                    .build();
            HttpRequest request = HttpRequest.newBuilder(URI.create(buildUrl()))
                    .timeout(Duration.ofSeconds(15))
                    .GET()
                    .build();
            HttpResponse<String> reply = client.send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
            if (reply.statusCode() != 200) {
                return;
            }
            // Parsing before writing means a malformed reply throws here and the old cache file
            // stays in place.
            TipCatalog.parse(new ByteArrayInputStream(reply.body().getBytes(StandardCharsets.UTF_8))); // validate before caching
            Files.writeString(getCacheFile().toPath(), reply.body(), StandardCharsets.UTF_8);
            // Only a fetch that has been cached resets the selector; any failure leaves this
            // session's selector unchanged.
            TipManager.resetSelector(); // merge the fresh tips into this session's catalogue
        } catch (Exception ex) {
            Log.info("Tips: no server tips this launch (" + ex.getClass().getSimpleName() + ")");
        }
    }
}
