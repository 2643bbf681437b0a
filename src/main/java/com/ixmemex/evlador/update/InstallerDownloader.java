package com.ixmemex.evlador.update;

import com.install4j.api.update.UpdateDescriptorEntry;
import com.evlador.parser.logger.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.Locale;
import java.util.function.LongConsumer;

import lombok.SneakyThrows;

/**
 * Downloads the Windows 64-bit installer for an update and verifies it against the feed.
 */
public final class InstallerDownloader {

    /**
     * 64 KiB is the copy buffer size; it has no effect on correctness.
     */
    private static final int BUFFER_SIZE = 65536;

    private InstallerDownloader() { }

    /**
     * Whether an update should go through the 64-bit installer: on Windows, from a JVM that is not
     * {@code x86_64}, for an entry marked {@code x64}.
     */
    public static boolean shouldUseX64Installer(final UpdateDescriptorEntry entry,
                                                final Platform2 platform,
                                                final String jvmArch) {
        if (!platform.isWindows()) {
            return false;
        }
        if ("x86_64".equals(jvmArch)) {
            // A 64-bit JVM updates in place.
            return false;
        }
        return UpdateSelector.ARCH_X64.equals(UpdateSelector.getWindowsArch(entry));
    }

    /**
     * Downloads the installer from the feed entry, verifies its size and SHA-256 against the feed,
     * and hands it to {@link InstallDispatcher}. Throws on any failure.
     *
     * @param onProgress receives the cumulative byte count.
     */
    @SneakyThrows
    public static Path downloadAndVerify(final UpdateDescriptorEntry entry,
                                         final Platform2 platform,
                                         final LongConsumer onProgress) {
        // Each call makes a fresh temp directory, so repeated downloads never collide. The file
        // name comes from the feed entry as it stands.
        final Path installer = Files.createTempDirectory("pcp-update").resolve(entry.getFileName());
        downloadTo(entry.getURL(), entry.getFileSize(), installer, onProgress);
        // Verification happens before dispatch, so unchecked bytes are never handed to the
        // installer.
        verifyDownload(installer, entry.getFileSize(), entry.getSha256Sum());
        InstallDispatcher.dispatch(installer, platform);
        Log.info("Update downloaded and verified: " + installer);
        return installer;
    }

    @SneakyThrows
    static void downloadTo(final URL url, final long expectedSize, final Path destination,
                           final LongConsumer onProgress) {
        Log.info("Downloading the 64-bit installer from " + url + " (" + expectedSize + " bytes)");
        final URLConnection connection = url.openConnection();
        connection.setConnectTimeout(15_000);
        connection.setReadTimeout(60_000);
        // A non-HTTP connection skips the status check and streams directly.
        if (connection instanceof HttpURLConnection http) {
            http.setRequestProperty("User-Agent", System.getProperty("http.agent", "Poker Copilot"));
            final int responseCode = http.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new IOException("Installer download failed: HTTP " + responseCode);
            }
        }
        long total = 0;
        try (final InputStream in = connection.getInputStream();
             final OutputStream out = Files.newOutputStream(destination)) {
            final byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                total += read;
                // A size of 0 or less means the size is unknown, so only the hash limits the
                // download. The size is checked while streaming, so an oversized body stops early
                // rather than filling the disk.
                if (expectedSize > 0 && total > expectedSize) {
                    throw new IOException("Installer is larger than the feed says ("
                            + expectedSize + " bytes)");
                }
                onProgress.accept(total);
            }
        }
    }

    /**
     * Checks the download against the feed's size and SHA-256.
     */
    static void verifyDownload(final Path installer, final long expectedSize,
                               final String expectedSha256) throws IOException {
        final long actualSize = Files.size(installer);
        // This also catches a body that is shorter than expected, which the streaming check cannot
        // see.
        if (expectedSize > 0 && actualSize != expectedSize) {
            throw new IOException("Installer size " + actualSize
                    + " does not match the feed's " + expectedSize);
        }
        if (expectedSha256 == null || expectedSha256.trim().isEmpty()) {
            // An entry without a hash cannot be checked — refuse rather than run the bytes unverified.
            throw new IOException("Feed entry carries no SHA-256; the update cannot be verified");
        }
        final MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (final NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        try (final DigestInputStream in = new DigestInputStream(Files.newInputStream(installer), digest)) {
            in.transferTo(OutputStream.nullOutputStream());
        }
        final String actualSha256 = HexFormat.of().formatHex(digest.digest());
        // Case-insensitive, so the feed may publish the hash in upper- or lower-case hex.
        if (!actualSha256.equalsIgnoreCase(expectedSha256.trim())) {
            throw new IOException("Installer SHA-256 " + actualSha256
                    + " does not match the feed's " + expectedSha256.trim().toLowerCase(Locale.ROOT));
        }
    }
}
