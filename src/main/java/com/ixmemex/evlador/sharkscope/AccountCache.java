/*
 * Writes the last signed-in account's JSON to one file and reads it back for a given account key.
 * A save writes five '|'-separated fields: format tag, save time, encoded key, encoded account
 * JSON and an HMAC over the first four. It writes them to a temporary file that then replaces the
 * kept file. A load checks the tag, the key, the signature and the age in turn, and returns null
 * at the first mismatch or on any read or parse error. The last saved state and time are shared by
 * the synchronized methods and let repeated saves of the same account be skipped.
 */
package com.ixmemex.evlador.sharkscope;

import com.ixmemex.evlador.util.AppConstants;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evlador.parser.logger.Log;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.function.LongSupplier;

/**
 * Keeps the last signed-in SharkScope account in a signed file, so it can be read back
 * for an offline start while the SharkScope server is not reachable.
 */
final class AccountCache {

    private static final String FORMAT_TAG = "account1";
    /**
     * Used by load as the allowance for a save time ahead of the clock: a save stamped up to one
     * hour in the future is still accepted.
     */
    private static final long OFFLINE_WINDOW_MILLIS = TimeUnit.HOURS.toMillis(1);
    private static final long SAVE_INTERVAL_MILLIS = TimeUnit.HOURS.toMillis(1);

    private static final AccountCache INSTANCE = new AccountCache(
            Path.of(AppConstants.APP_DATA_DIR, "sharkscope-account.txt"),
            System::currentTimeMillis,
            System.getProperty("user.name", "") + "\n" + System.getProperty("user.home", ""));

    private final Path file;
    private final LongSupplier clock;
    private final String signingSalt;
    /**
     * Encoded key plus the account JSON without RemainingSearches, as of the last successful
     * write. It is null before the first write and after delete.
     */
    private String lastSavedKey;
    private long lastSavedTime;

    AccountCache(Path file, LongSupplier clock, String signingSalt) {
        this.file = file;
        this.clock = clock;
        this.signingSalt = signingSalt;
    }

    static AccountCache getInstance() {
        return INSTANCE;
    }

    /**
     * True for a network failure, or a server response exception with the code -1.
     */
    static boolean isOfflineFailure(Throwable throwable) {
        return throwable instanceof UnknownHostException
                || throwable instanceof SocketTimeoutException
                || throwable instanceof SocketException
                || (throwable instanceof SharkScopeException
                && ((SharkScopeException) throwable).getErrorCode() == -1);
    }

    /** An unchanged account is saved again at most once an hour. */
    synchronized void save(String accountKey, JsonObject parsedAccount) {
        if (accountKey == null || accountKey.isBlank()) {
            return;
        }
        // A change in the number of the remaining searches alone does not count as a change
        JsonObject copy = parsedAccount.deepCopy();
        copy.remove("RemainingSearches");
        // The key is trimmed and lowercased before encoding, so " Bob " and "bob" give the same
        // state and the same stored key.
        String accountState = encodeBase64(normalizeKey(accountKey)) + copy;
        long now = clock.getAsLong();
        // Example: after a save at 10:00, an unchanged save at 10:30 is 30 minutes later and is
        // skipped, while one at 11:00 is written. If the clock reads earlier than the last save,
        // the now >= check fails and the file is written again.
        if (accountState.equals(lastSavedKey) && now >= lastSavedTime && now - lastSavedTime < SAVE_INTERVAL_MILLIS) {
            return;
        }
        String payload = FORMAT_TAG + "|" + now
                + "|" + encodeBase64(normalizeKey(accountKey))
                + "|" + encodeBase64(parsedAccount.toString());
        try {
            Files.createDirectories(file.getParent());
            // The line goes to a sibling .tmp file first and replaces the kept file only after
            // that write succeeds, so a failed write leaves the earlier file in place.
            Path temporaryFile = file.resolveSibling(file.getFileName() + ".tmp");
            Files.writeString(temporaryFile, payload + "|"
                            + SharkScopePacks.sign(payload, signingSalt),
                    StandardCharsets.UTF_8);
            Files.move(temporaryFile, file, StandardCopyOption.REPLACE_EXISTING);
            lastSavedKey = accountState;
            lastSavedTime = now;
        } catch (IOException e) {
            Log.warning("The SharkScope account was not kept for an offline start: " + e.getMessage());
        }
    }

    /** Only a kept account of the requested user is valid and only within three days. */
    synchronized JsonObject load(String accountKey) {
        try {
            if (accountKey == null || !Files.exists(file)) {
                return null;
            }
            String value = Files.readString(file, StandardCharsets.UTF_8);
            // The limit of -1 keeps trailing empty fields, so a trailing '|' counts as a field
            // instead of being dropped.
            String[] fields = value.split("\\|", -1);
            if (fields.length != 5 || !FORMAT_TAG.equals(fields[0])
                    || !fields[2].equals(encodeBase64(normalizeKey(accountKey)))) {
                return null;
            }
            // Everything before the last '|' is the payload that save signed, so the signature is
            // recomputed over it with the same identity.
            String payload = value.substring(0, value.lastIndexOf('|'));
            String expectedMac = SharkScopePacks.sign(payload, signingSalt);
            if (!MessageDigest.isEqual(expectedMac.getBytes(StandardCharsets.UTF_8),
                    fields[4].getBytes(StandardCharsets.UTF_8))) {
                return null;
            }
            long age = clock.getAsLong() - Long.parseLong(fields[1]);
            // Example: a save 2 days old is returned. A save 4 days old returns null, and so does
            // one stamped 2 hours ahead of the clock, whose age is below minus one hour.
            if (age < -OFFLINE_WINDOW_MILLIS || age > TimeUnit.DAYS.toMillis(3)) {
                return null;
            }
            return JsonParser.parseString(new String(
                    Base64.getUrlDecoder().decode(fields[3]), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException | RuntimeException e) {
            Log.warning("The kept SharkScope account could not be read: " + e.getMessage());
            return null;
        }
    }

    /** Removes the kept account. */
    synchronized void delete() {
        // Cleared first so that the next save writes the file, even for an account saved within
        // the hour.
        lastSavedKey = null;
        try {
            Files.deleteIfExists(file);
        } catch (IOException e) {
            Log.warning("The kept SharkScope account could not be removed: " + e.getMessage());
        }
    }

    private static String normalizeKey(String value) {
        return value.trim().toLowerCase(Locale.ENGLISH);
    }

    private static String encodeBase64(String value) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(value.getBytes(StandardCharsets.UTF_8));
    }

}
