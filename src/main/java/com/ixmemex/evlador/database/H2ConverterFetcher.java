package com.ixmemex.evlador.database;

import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.AppConstants;
import com.evlador.parser.logger.Log;
import lombok.SneakyThrows;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Duration;
import java.util.HexFormat;

/// Fetches the old H2 engine (1.4.200) that the migration of a 7.x database needs.
///
/// The download is checked against a size and a SHA-256 pinned in this file, so any other bytes are rejected.
/// In test mode the copy under `test-data/` is used instead, and nothing is downloaded or deleted.
public final class H2ConverterFetcher {

    /// Where the converter is downloaded from.
    static final String CONVERTER_URL = "https://static.vendor.example/support/old-h2-1.4.200.bin";

    /// The pinned SHA-256 of the converter. Nothing but these bytes is accepted.
    static final String CONVERTER_SHA256 = "3ad9ac4b6aae9cd9d3ac1c447465e1ed06019b851b893dd6a8d76ddb6d85bca6";

    /// The converter's exact size in bytes.
    static final long CONVERTER_SIZE = 2_303_679;

    /// The converter used in test mode, relative to the working directory.
    static final String CONVERTER_PATH = "test-data/h2/old-h2-1.4.200.bin";

    private H2ConverterFetcher() {      // no instances
    }

    /// Downloads the converter into a temporary file and verifies it.
    ///
    /// @throws IOException if the converter cannot be fetched or fails verification
    @SneakyThrows
    public static File download() {
        // Test mode returns the path without checking that the file exists or verifying its size
        // and hash.
        if (AppConstants.testMode) {
            // Tests use the converter kept under test-data instead of downloading it.
            return new File(System.getProperty("user.dir"), CONVERTER_PATH);
        }
        // The temp file is created before the request so that every failure path below can delete
        // it.
        var target = File.createTempFile("pcp-h2-converter", ".bin");
        try {
            var response = HttpClient.newBuilder()
                    .connectTimeout(Duration.ofSeconds(20))
                    // NORMAL follows redirects, except from https to plain http
                    .followRedirects(HttpClient.Redirect.NORMAL)
                    .build()
                    .send(HttpRequest.newBuilder(URI.create(CONVERTER_URL)).timeout(Duration.ofMinutes(3)).GET().build(),
                            HttpResponse.BodyHandlers.ofInputStream());
            // Only 200 is accepted; any other status, a redirected 3xx that is not followed
            // included, ends the download before a byte is written.
            if (response.statusCode() != 200) {
                throw new IOException("HTTP " + response.statusCode() + " for " + CONVERTER_URL);
            }
            try (var in = response.body(); var out = Files.newOutputStream(target.toPath())) {
                in.transferTo(out);
            }
            // Verification runs after the stream is closed, so the whole body is on disk when its
            // size and hash are read.
            verify(target);
            Log.info("Downloaded the 7.x database converter (H2 1.4.200) for the migration: " + target);
            return target;
        } catch (IOException | InterruptedException | RuntimeException e) {
            deleteQuietly(target);
            if (e instanceof InterruptedException) {
                // Restores the interrupt flag that catching InterruptedException cleared, so
                // callers can still see the interruption.
                Thread.currentThread().interrupt();
            }
            Log.error("Could not fetch the 7.x database converter from " + CONVERTER_URL, e);
            throw new IOException(Translations.translate("databasemigration.download.failed"), e);
        }
    }

    /// Rejects a file whose size or SHA-256 is not the pinned one.
    static void verify(File file) throws IOException {
        // The size is checked first because it is cheap; a truncated or oversized download fails
        // here without being hashed.
        if (file.length() != CONVERTER_SIZE) {
            throw new IOException("the converter is " + file.length() + " bytes, not " + CONVERTER_SIZE);
        }
        var actual = sha256(file);
        if (!CONVERTER_SHA256.equals(actual)) {
            throw new IOException("the converter's SHA-256 is " + actual + ", not the pinned " + CONVERTER_SHA256);
        }
    }

    static String sha256(File file) throws IOException {
        try {
            var digest = MessageDigest.getInstance("SHA-256");
            try (var in = Files.newInputStream(file.toPath())) {
                var buffer = new byte[65536];
                // A read of 0 bytes would also end the loop; InputStream.read only returns 0 for
                // an empty buffer, and this one holds 65536 bytes.
                for (int read; (read = in.read(buffer)) > 0; ) {
                    digest.update(buffer, 0, read);
                }
            }
            // Lowercase hex, matching the form of the pinned hash, so a plain equals comparison
            // works.
            return HexFormat.of().formatHex(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);   // cannot happen
        }
    }

    /// Deletes a downloaded converter, or marks it for deletion on exit if that fails.
    /// Does nothing in test mode.
    public static void deleteQuietly(File file) {
        // Skipped in test mode so the shared copy under test-data is never deleted.
        if (file == null || AppConstants.testMode) {
            return;     // test mode never downloaded anything
        }
        try {
            Files.deleteIfExists(file.toPath());
        } catch (IOException e) {
            Log.warning("Could not delete the 7.x database converter " + file + ": " + e.getMessage());
            file.deleteOnExit(); // the JVM will delete it on the way out instead
        }
    }
}
