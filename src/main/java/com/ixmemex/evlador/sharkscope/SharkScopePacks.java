/*
 * Keeps an account's pack names in the preferences as one signed line and answers which packs are
 * held. remember builds the line from a logged-in account. The cache parses the stored line on
 * first use and keeps that set, while later stores and clears only write through to the
 * preferences. Parsing returns an empty set whenever the format, signature or age check fails, and
 * the signing method is also used by the account cache.
 */
package com.ixmemex.evlador.sharkscope;

import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.google.common.collect.ImmutableSet;
import com.evlador.parser.logger.Log;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.LongSupplier;
import java.util.function.Supplier;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Remembers the SharkScope packs an account holds. The value is kept in the application
 * preferences together with the time it was stored, signed by a key derived from the
 * user name and home directory, and is accepted for up to three days.
 */
public final class SharkScopePacks {

    public static final String packName = "DesktopV9";
    public static final int SCHEMA_VERSION = 9;

    static final int formatRevision = 3;

    private static final long cacheTtlMillis = TimeUnit.HOURS.toMillis(1);
    private static final String formatTag = "v1";
    /**
     * Pack names of 1 to 40 ASCII letters or digits. Anything else, including names containing '|'
     * or ',', is dropped before signing.
     */
    private static final Pattern packNamePattern = Pattern.compile("[A-Za-z0-9]{1,40}");

    /**
     * The salt the computer identity is hashed with to build the signing key.
     */
    private static final byte[] signingSalt = "REPLACE_WITH_SIGNING_SALT".getBytes(StandardCharsets.UTF_8);

    /**
     * The source reads the preference and the sink writes it, removing it when given null. The
     * identity is built the same way as in the account cache.
     */
    private static final PackCache packCache = new PackCache(
            () -> Preferences.getString(UserDefaults.SHARKSCOPE_PACKS),
            value -> {
                if (value == null) {
                    Preferences.remove(UserDefaults.SHARKSCOPE_PACKS);
                } else {
                    Preferences.setString(UserDefaults.SHARKSCOPE_PACKS, value);
                }
            },
            System::currentTimeMillis,
            System.getProperty("user.name", "") + "\n" + System.getProperty("user.home", ""));

    private SharkScopePacks() {
    }

    public static boolean hasPack(String packName) {
        return packCache.holds(packName);
    }

    public static Set<String> getPacks() {
        return packCache.getPacks();
    }

    public static void remember(SharkScopeUserInfo account) {
        if (account == null || !account.getLoggedIn()) {
            return;
        }
        packCache.store(account.getUsername(), account.getPacks());
    }

    public static void forget() {
        packCache.clear();
    }

    /**
     * A summary of whether the account held the expected pack - for the log.
     */
    public static String describePackStatus() {
        return "account " + (hasPack(packName) ? "held" : "did not hold") + " the " + packName + " pack at start-up";
    }

    static String buildSignedPacks(String accountName, Set<String> packs, long nowMillis, String computerIdentity) {
        // A TreeSet removes duplicates and sorts, so {"B","A","A",null} is stored as "A,B"
        // whatever the input order.
        TreeSet<String> valid = new TreeSet<>();
        for (String pack : packs) {
            if (pack != null && packNamePattern.matcher(pack).matches()) {
                valid.add(pack);
            }
        }
        // The account name is lowercased but not trimmed, and a null name is encoded as empty. The
        // line holds tag, time, name, packs and signature.
        String payload = formatTag + "|" + nowMillis + "|"
                + Base64.getUrlEncoder().withoutPadding().encodeToString(
                (accountName == null ? "" : accountName.toLowerCase(Locale.ENGLISH)).getBytes(StandardCharsets.UTF_8))
                + "|" + String.join(",", valid);
        return payload + "|" + sign(payload, computerIdentity);
    }

    static Set<String> parsePacks(String value, long nowMillis, String computerIdentity) {
        if (value == null) {
            return ImmutableSet.of();
        }
        String[] fields = value.split("\\|", -1);
        if (fields.length != 5 || !formatTag.equals(fields[0])) {
            return ImmutableSet.of();
        }
        String payload = value.substring(0, value.lastIndexOf('|'));
        String expectedMac = sign(payload, computerIdentity);
        if (!MessageDigest.isEqual(expectedMac.getBytes(StandardCharsets.UTF_8), fields[4].getBytes(StandardCharsets.UTF_8))) {
            return ImmutableSet.of();
        }
        long storedTime;
        try {
            storedTime = Long.parseLong(fields[1]);
        } catch (NumberFormatException e) {
            return ImmutableSet.of();
        }
        // Example: with now at day 10, a value stored at day 8 is accepted, and one from day 6 is
        // too old. One stamped more than an hour after now is also rejected.
        if (storedTime > nowMillis + cacheTtlMillis || nowMillis - storedTime > TimeUnit.DAYS.toMillis(3)) {
            return ImmutableSet.of();
        }
        // An empty pack field gives an empty set, since splitting an empty string would yield one
        // empty name.
        return fields[3].isEmpty() ? ImmutableSet.of() : ImmutableSet.copyOf(fields[3].split(","));
    }

    static String sign(String payload, String computerIdentity) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(signingSalt);
            // The key is SHA-256 over the salt followed by the identity text, so a different user
            // name or home directory gives a different key and makes earlier values fail the
            // check.
            byte[] key = digest.digest((computerIdentity == null ? "" : computerIdentity).getBytes(StandardCharsets.UTF_8));
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            // The 32-byte HMAC encodes to 43 URL-safe Base64 characters without padding, none of
            // which is '|'.
            return Base64.getUrlEncoder().withoutPadding().encodeToString(
                    mac.doFinal(payload.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reads the signed pack value from its source on first use and keeps the parsed packs;
     * new values are written through the sink.
     */
    static final class PackCache {

        private final Supplier<String> packSource;
        private final Consumer<String> packSink;
        private final LongSupplier clock;
        private final String identity;
        /**
         * Null until the first holds call, and after that the parsed set for the rest of the
         * cache's life.
         */
        private Set<String> packs;

        PackCache(Supplier<String> packSource, Consumer<String> packSink, LongSupplier clock, String identity) {
            this.packSource = packSource;
            this.packSink = packSink;
            this.clock = clock;
            this.identity = identity;
        }

        synchronized boolean holds(String packName) {
            if (packs == null) {
                Set<String> parsed = ImmutableSet.of();
                try {
                    parsed = SharkScopePacks.parsePacks(packSource.get(), clock.getAsLong(), identity);
                } catch (RuntimeException e) {
                    Log.warning("Could not read the remembered SharkScope packs; treating as none: " + e);
                }
                packs = parsed;
            }
            return packs.contains(packName);
        }

        synchronized Set<String> getPacks() {
            // Calling holds with the outer pack name only forces the first load; its result is
            // ignored.
            holds(packName);
            return packs;
        }

        synchronized void store(String accountName, Set<String> accountPacks) {
            holds(packName);
            // The new line is written, but the in-memory set is not updated, so holds keeps
            // answering from the value read on first use.
            write(buildSignedPacks(accountName, accountPacks, clock.getAsLong(), identity));
        }

        synchronized void clear() {
            holds(packName);
            write(null);
        }

        private void write(String value) {
            try {
                // Sink failures are logged rather than thrown, so a storage error does not reach
                // remember or forget.
                packSink.accept(value);
            } catch (RuntimeException e) {
                Log.warning("Could not store the SharkScope packs for the next start: " + e);
            }
        }

    }

}
