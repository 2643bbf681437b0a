/*
 * Works out which kind of licence this installation holds and enforces it at start-up. Each stored
 * licence key is decrypted with one of three keys and split on commas. The second field is a
 * numeric type, the third is a tier word, and the fourth is checked as an owner prefix or parsed
 * as a date. computeLicenseStatus turns the result into a status code: 0 none, 1 full, 2 revoked,
 * 3 trial licence, 4 trial period, 5 small stakes, 6 micro stakes. updateLicenseStatus caches that
 * code, and checkLicenseStatus loops over it, showing Swing dialogs that can register a key, open
 * the buy page or exit. Revocation checks and usage reports share one HTTP post whose JSON reply
 * may carry a Status field.
 */
package com.ixmemex.evlador.licensing;

import com.ixmemex.evlador.AppConfig;
import com.ixmemex.evlador.gui.WindowHelper;
import com.ixmemex.evlador.gui.forms.RegisterDialog;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.sharkscope.SharkScopeController;
import com.ixmemex.evlador.sharkscope.SharkScopePacks;
import com.ixmemex.evlador.sharkscope.SharkScopeUserInfo;
import com.ixmemex.evlador.sharkscope.SubscriptionPlan;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.AppConstants;
import com.ixmemex.evlador.util.Analytics;
import com.ixmemex.evlador.util.AppDiagnostics;
import com.ixmemex.evlador.util.BrowserUtil;
import com.ixmemex.evlador.util.OsInfo;
import com.ixmemex.evlador.util.RsaStringDecryptor;
import com.ixmemex.evlador.util.WebRequests;
import com.google.common.collect.ImmutableList;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evlador.parser.logger.Log;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.DateTimeFormatterBuilder;
import org.json.JSONException;

import static com.ixmemex.evlador.preferences.UserDefaults.FIRST_USAGE_LOGGED;
import static com.ixmemex.evlador.preferences.UserDefaults.LICENSE_KEY;
import static com.ixmemex.evlador.preferences.UserDefaults.LOCATION_OFFSET;
import static com.ixmemex.evlador.preferences.UserDefaults.SHARK_SCOPE_USERNAME;
import static com.ixmemex.evlador.preferences.UserDefaults.TADQQSST;
import static com.ixmemex.evlador.preferences.UserDefaults.TESTDET;
import static com.ixmemex.evlador.preferences.UserDefaults.USERNAME;
import static com.ixmemex.evlador.util.AppConstants.APP_NAME;
import static com.ixmemex.evlador.util.AppConstants.PRODUCT_NAME;
import static com.ixmemex.evlador.util.AppConstants.isSharkScopeDesktop;
import static com.ixmemex.evlador.util.AppConstants.isTestMode;
import static com.ixmemex.evlador.util.AppConstants.isTrialMode;

public class LicenseManager {
    /**
     * Accepted licence types form a two-value window, so for a minimum of 7 only types 7 and 8
     * pass the range checks below.
     */
    private static final int minLicenseType = Integer.parseInt(AppConstants.MIN_LICENSE_TYPE);
    private static final int maxLicenseType = minLicenseType + 1;

    /**
     * Parses the date field of a decrypted key as a four-digit year followed by two-digit month
     * and day, with no separators.
     */
    private static final DateTimeFormatter dateFormatter = new DateTimeFormatterBuilder()
            .appendYear(4, 4)
            .appendMonthOfYear(2)
            .appendDayOfMonth(2)
            .toFormatter();

    /**
     * Reads the fourth comma field of the key decrypted with the first key as the expiry date. It
     * returns whole days from now until then, negative once past, and 0 when there is no key or it
     * does not decrypt.
     */
    private static long daysRemainingOnLicense() {
        final String decrypted = RsaStringDecryptor.decryptWithFirstKey(Preferences.getString(LICENSE_KEY));
        if (decrypted == null)
            return 0;
        final String[] usernameAndDate = decrypted.split(",");
        final DateTime expiryDate = dateFormatter.parseDateTime(usernameAndDate[3]);
        return Days.daysBetween(new DateTime(), new DateTime(expiryDate)).getDays();
    }

    // Trial expiry date is stored XOR'd against Long.MAX_VALUE.
    private static DateTime decodeExpiry(long obfuscated) {
        return new DateTime(obfuscated ^ Long.MAX_VALUE);
    }

    /**
     * Requires a stored key before checking it, because the validators decrypt whatever string
     * they are given.
     */
    private static boolean hasFullLicense() {
        final String key = Preferences.getString(LICENSE_KEY);
        if (key == null)
            return false;
        return isFullLicenseValid(getLicenseHolder(), key);
    }

    private static boolean hasSmallStakesLicense() {
        final String key = Preferences.getString(LICENSE_KEY);
        if (key == null)
            return false;
        return isSmallStakesLicenseValid(getLicenseHolder(), key);
    }

    private static boolean hasMicroStakesLicense() {
        final String key = Preferences.getString(LICENSE_KEY);
        if (key == null)
            return false;
        return isMicroStakesLicenseValid(getLicenseHolder(), key);
    }

    /**
     * The trial check needs no holder name, since a trial key carries a date rather than an owner
     * in its fourth field.
     */
    private static boolean hasTrialLicense() {
        final String key = Preferences.getString(LICENSE_KEY);
        return key != null && isTrialLicenseValid(key);
    }

    public static boolean validateLicenseOnline() {
        // Trial license, trial period and no license need no server check.
        final int cachedStatus = updateLicenseStatus();
        // Statuses 3, 4 and 0 return true without a server call, so only full, revoked, small and
        // micro stakes keys reach sign-in.
        if (cachedStatus == 3 ||
                cachedStatus == 4 ||
                cachedStatus == 0) {
            return true;
        }

        final String licenseKey = Preferences.getString(LICENSE_KEY);
        try {
            final LicenseSignInResponse response = LicenseClient.signIn(
                    Preferences.getString(USERNAME),
                    licenseKey
            );
            // Only status code 10000 counts as a successful sign-in, and only then does the ping
            // thread start.
            if (response.statusCode == 10000) {
                LicenseClient.startPingThread();
                return true;
            } else {
                Log.error(response.message);
                return false;
            }
        } catch (IOException | LicenseException e) {
            // An IOException, or a LicenseException whose cause is a JSONException, is treated as
            // a temporary failure and lets the user continue. Any other LicenseException rejects
            // the licence.
            if (e instanceof IOException || e.getCause() instanceof JSONException) {
                // Network and response parsing problems don't invalidate the license.
                Log.error("Network error: " + e.getMessage());
                return true;
            } else {
                Log.error("License error: " + e.getMessage());
                return false;
            }
        }
    }

    /**
     * Outside SharkScope Desktop mode this stops the ping thread and signs out with the username
     * and key joined into one string. It returns true in every case.
     */
    public static boolean recordLicenseUsage() {
        if (!isSharkScopeDesktop) {
            LicenseClient.stopPingThread();
            LicenseClient.signOut(Preferences.getString(USERNAME) + Preferences.getString(LICENSE_KEY));
        }
        return true;
    }

    /**
     * Expects at least four comma fields: type, the word TRIAL, and an expiry date. The date must
     * lie in the future but less than 100 days ahead, and the type must be inside the accepted
     * window. A malformed date returns false rather than throwing.
     */
    public static boolean isTrialLicenseValid(String licenseKeyBase64) {
        final String decrypted = RsaStringDecryptor.decryptWithFirstKey(licenseKeyBase64);
        if (decrypted == null)
            return false;
        final String[] parts = decrypted.split(",");
        if (!parts[2].equals("TRIAL"))
            return false;
        final DateTime expiryDate;
        try {
            expiryDate = dateFormatter.parseDateTime(parts[3]);
        } catch (IllegalArgumentException e) {
            return false;
        }

        final int licenseType = Integer.parseInt(parts[1]);
        return licenseType >= minLicenseType &&
                licenseType <= maxLicenseType &&
                expiryDate.isAfterNow() &&
                expiryDate.isBefore(new DateTime().plusDays(100));
    }

    /**
     * With no stored key, the display name is returned, which also covers the trial wording.
     * Otherwise the stored username is the holder.
     */
    public static String getLicenseHolder() {
        final String licenseKey = Preferences.getString(LICENSE_KEY);
        if (licenseKey == null)
            return getDisplayName(); // TRIAL
        return Preferences.getString(USERNAME);
    }

    /**
     * Decrypts with the first key, so small and micro stakes keys, which use other keys, do not
     * pass here.
     */
    public static boolean isFullLicenseValid(String licenseHolder, String licenseKeyBase64) {
        final String decrypted = RsaStringDecryptor.decryptWithFirstKey(licenseKeyBase64);
        if (decrypted == null)
            return false;
        final String[] parts = decrypted.split(",");

        // The blacklist is checked before the fields are parsed, so a blocked holder is rejected
        // whatever the key says. The holder must be non-null at this point because
        // isBlacklistedUser trims it.
        boolean blackListed = isBlacklistedUser(licenseHolder);
        boolean forbidden = blackListed;
        if (forbidden)
            return false;
        final int licenseType = Integer.parseInt(parts[1]);
        if (!(licenseType >= minLicenseType && licenseType <= maxLicenseType))
            return false;

        // Both FULL and UPGRADE tiers count, and the fourth field must be a prefix of the holder
        // name.
        return isFullOrUpgrade(parts[2]) && matchesOwner(licenseHolder, parts);
    }

    /**
     * In SharkScope Desktop mode access depends on the DesktopV9 pack; otherwise the licence type
     * must reach the level.
     */
    public static boolean isEnabledForLevel(int level) {
        return selectCheck(level, isSharkScopeDesktop,
                () -> SharkScopePacks.hasPack("DesktopV9"),
                () -> hasLicenseLevel(level));
    }

    /**
     * In SharkScope Desktop mode only levels up to 9 are enabled, and only when the stand-alone check passes;
     * otherwise the license check decides.
     */
    public static boolean selectCheck(int level,
            boolean standaloneEnabled,
            BooleanSupplier standAloneCheck,
            BooleanSupplier fullLicenseCheck) {
        // For example, level 10 with the stand-alone mode on returns false without calling either
        // supplier. Level 5 returns whatever the pack check says.
        if (standaloneEnabled) {
            return level <= 9 && standAloneCheck.getAsBoolean();
        }
        return fullLicenseCheck.getAsBoolean();
    }

    private static boolean hasLicenseLevel(int level) {
        final String key = Preferences.getString(LICENSE_KEY);
        if (key == null)
            return false;
        return isLicenseAtLeast(getLicenseHolder(), key, level);
    }

    /**
     * Unlike the other validators, this one has only a lower bound on the type. It also guards
     * against short keys, a null holder and a non-numeric type, returning false instead of
     * throwing.
     */
    public static boolean isLicenseAtLeast(String licenseHolder, String licenseKeyBase64, int minLevel) {
        final String decrypted = RsaStringDecryptor.decryptWithFirstKey(licenseKeyBase64);
        if (decrypted == null)
            return false;
        final String[] parts = decrypted.split(",");
        if (parts.length < 4)
            return false;
        if (licenseHolder == null || isBlacklistedUser(licenseHolder))
            return false;
        int licenseType;
        try {
            licenseType = Integer.parseInt(parts[1]);
        } catch (NumberFormatException e) {
            return false;
        }
        return licenseType >= minLevel &&
                isFullOrUpgrade(parts[2]) &&
                matchesOwner(licenseHolder, parts);
    }

    /**
     * Same shape as isFullLicenseValid, but it decrypts with the second key and requires the
     * SMALL_STAKES tier.
     */
    public static boolean isSmallStakesLicenseValid(String licenseHolder, String licenseKeyBase64) {
        final String decrypted = RsaStringDecryptor.decryptWithSecondKey(licenseKeyBase64);
        if (decrypted == null)
            return false;
        final String[] parts = decrypted.split(",");

        boolean blackListed = isBlacklistedUser(licenseHolder);
        boolean forbidden = blackListed;
        if (forbidden)
            return false;

        final int licenseType = Integer.parseInt(parts[1]);
        if (!(licenseType >= minLicenseType && licenseType <= maxLicenseType))
            return false;

        return isSmallStakes(parts[2]) && matchesOwner(licenseHolder, parts);
    }

    /**
     * Same shape again, with the third key and the MICRO_STAKES tier.
     */
    public static boolean isMicroStakesLicenseValid(String licenseHolder, String licenseKeyBase64) {
        final String decrypted = RsaStringDecryptor.decryptWithThirdKey(licenseKeyBase64);
        if (decrypted == null)
            return false;
        final String[] parts = decrypted.split(",");

        boolean blackListed = isBlacklistedUser(licenseHolder);
        boolean forbidden = blackListed;
        if (forbidden)
            return false;

        final int licenseType = Integer.parseInt(parts[1]);
        if (!(licenseType >= minLicenseType && licenseType <= maxLicenseType))
            return false;

        return isMicroStakes(parts[2]) && matchesOwner(licenseHolder, parts);
    }

    private static boolean matchesOwner(String licenseHolder, String[] parts) {
        final String licenseOwner = parts[3];
        // Commas are removed from the holder and both sides are lower-cased in English before the
        // prefix test. For example, holder "Ab,Cd" becomes "abcd" and matches an owner field of "
        // AB ".
        return licenseHolder != null && licenseHolder.replaceAll(",", "").toLowerCase(Locale.ENGLISH).startsWith(licenseOwner.toLowerCase(Locale.ENGLISH).trim());
    }

    private static boolean isFullOrUpgrade(String part) {
        return part.equals("FULL") || part.equals("UPGRADE");
    }

    private static boolean isSmallStakes(String part) {
        return part.equals("SMALL_STAKES");
    }

    private static boolean isMicroStakes(String part) {
        return part.equals("MICRO_STAKES");
    }

    /**
     * Used as the fallback when a key does not decrypt. Blank input is rejected before decoding.
     */
    private static boolean isBase64Key(String licenseKeyBase64) {
        if (StringUtils.isBlank(licenseKeyBase64))
            return false;
        byte[] decodedBytes;
        try {
            // The MIME decoder skips line breaks and other non-alphabet characters, so a key
            // pasted over several lines still decodes.
            decodedBytes = Base64.getMimeDecoder().decode(licenseKeyBase64.trim());
        } catch (IllegalArgumentException e) {
            return false;
        }
        // Only 64- or 128-byte payloads count; 88 Base64 characters with two padding signs give 64
        // bytes.
        return decodedBytes.length == 64 || decodedBytes.length == 128;
    }

    /**
     * Accepts either an undecryptable key of the right raw length, or a decrypted FULL or UPGRADE
     * key whose type is below the current minimum and whose owner prefix matches the holder.
     */
    public static boolean isLegacyLicense(String username_LicenseHolder, String licenseKeyBase64) {
        final String decryptedLicenseKey = RsaStringDecryptor.decryptWithFirstKey(licenseKeyBase64);
        if (decryptedLicenseKey == null)
            return isBase64Key(licenseKeyBase64);
        final String[] usernameAndDate = decryptedLicenseKey.split(",");

        boolean blackListed = isBlacklistedUser(username_LicenseHolder);
        final int licenseType = Integer.parseInt(usernameAndDate[1]);
        return licenseType < minLicenseType &&
                isFullOrUpgrade(usernameAndDate[2]) &&
                username_LicenseHolder.toLowerCase().startsWith(usernameAndDate[3].toLowerCase()) &&
                !blackListed;
    }

    /**
     * The list is rebuilt on every call; matching uses the trimmed, upper-cased holder name.
     */
    private static boolean isBlacklistedUser(String username_LicenseHolder) {
        var blacklist = new ImmutableList.Builder<String>();
        blacklist.add("BANNEDUSER1");
        blacklist.add("BANNEDUSER2");
        blacklist.add("BANNEDUSER3");
        blacklist.add("BANNEDUSER4");
        return blacklist.build().contains(username_LicenseHolder.trim().toUpperCase(Locale.ENGLISH));
    }


    /**
     * Returns only 1, 3, 4, 5 or 6. For statuses 2 and 0 the dialogs either exit the process or,
     * after a registration, loop back to recompute.
     */
    public int checkLicenseStatus(JFrame licenseValidationWorkspace) {
        if (isSharkScopeDesktop)
            return 1;

        logFirstUsage();

        while (true) {
            // Recomputed on each pass, so a key entered in RegisterDialog is seen on the next
            // iteration.
            final int status = updateLicenseStatus();
            if (status == 1) {
                // licensed
                return 1;
            } else if (status == 2) {
                // revoked
                showRevokedDialog(licenseValidationWorkspace);
            } else if (status == 3 || status == 4) {
                // trial license or trial period
                long remainingDays = getRemainingDays(status);
                // Status 3 counts down from the key's expiry date. Status 4 counts down from the
                // stored trial window.
                showTrialDialog(remainingDays, licenseValidationWorkspace);
                return status;
            } else if (status == 5) {
                // small stakes license
                isTrialMode = true;
                // The small stakes and micro stakes branches set the mode flag again, as
                // computeLicenseStatus already did.
                return 5;
            } else if (status == 6) {
                // micro stakes license
                isTestMode = true;
                return 6;
            } else {
                // The dialog exits unless a full licence now exists, so the loop repeats only
                // after a successful registration.
                showTrialFinishedDialog(licenseValidationWorkspace);
            }
        }
    }

    /**
     * Any status other than 3 falls to the trial window counter, which also creates that window if
     * none is stored yet.
     */
    public static long getRemainingDays(int status) {
        long remainingDays;
        if (status == 3) {
            remainingDays = daysRemainingOnLicense();
        } else {
            remainingDays = getTrialDaysRemaining();
        }
        return remainingDays;
    }

    /**
     * -1 means no status has been computed yet. It is volatile so a status written by one thread
     * is seen by readers on others.
     */
    private static volatile int currentStatus = -1;
    private static int computeLicenseStatus() {
        // Both flags are cleared first so that at most one is left true, by whichever tier branch
        // returns.
        Preferences.setBoolean(TADQQSST, false);
        Preferences.setBoolean(TESTDET, false);

        // Order sets precedence: a valid full key wins over the stake tiers, those win over a
        // trial key, and the trial period is last.
        if (hasFullLicense()) {
            // A full key is confirmed by a network post on every computation; a missing or
            // unreadable reply counts as not revoked.
            if (isLicenseRevoked(getDisplayName(), getSanitizedLicenseKey()))
                return 2;
            else{
                isTrialMode = false;
                isTestMode = false;
                return 1;
            }
        } else if (hasSmallStakesLicense()) {
            isTrialMode = true;
            isTestMode = false;
            Preferences.setBoolean(TADQQSST, true);
            return 5;
        }else if (hasMicroStakesLicense()) {
            isTestMode = true;
            isTrialMode = false;
            Preferences.setBoolean(TESTDET, true);
            return 6;
        }
        else if (hasTrialLicense()) {
            return 3;
        } else if (isInTrialPeriod()) {
            return 4;
        } else {
            return 0;
        }
    }

    /**
     * The FIRST_USAGE_LOGGED flag makes the analytics event fire only once per preferences store.
     */
    private void logFirstUsage() {
        if (!Preferences.getBoolean(FIRST_USAGE_LOGGED)) {
            Analytics.trackEvent(AppDiagnostics.getInstanceId(), "firstUsage");
            Preferences.setBoolean(FIRST_USAGE_LOGGED, true);
        }
    }

    /**
     * The only writer of currentStatus; getLicenseStatus just reads the last value.
     */
    public static int updateLicenseStatus() {
        currentStatus = computeLicenseStatus();
        return currentStatus;
    }

    public static int getLicenseStatus() {
        return currentStatus;
    }

    public static boolean isLicenseRevoked(String name, String key) {
        return checkRevokedOnServer(name, key);
    }

    /**
     * Sends one report per subscription, plus one for a stand-alone ticket. If there is neither,
     * it sends "Unknown", and if no user info is loaded it sends "None". The revocation answers
     * are ignored.
     */
    public void reportSharkScopeUsage() {
        final String sharkScopeUsername = Preferences.getString(SHARK_SCOPE_USERNAME);

        final SharkScopeUserInfo userInfo = SharkScopeController.getInstance().getUserInfo();

        if (userInfo == null) {
            checkRevokedOnServer(sharkScopeUsername, "None");
            return;
        }

        if (userInfo.hasStandAloneTicket())
            checkRevokedOnServer(sharkScopeUsername, "DESKTOP-StandAlone");

        final List<SubscriptionPlan> subscriptions = userInfo.getSubscriptions();

        if (subscriptions.isEmpty() && !userInfo.hasStandAloneTicket())
            checkRevokedOnServer(sharkScopeUsername, "Unknown");

        for (SubscriptionPlan subscription : subscriptions) {
            checkRevokedOnServer(sharkScopeUsername, subscription.getName() + " (" + subscription.getSearchLimit() + ")");
        }
    }

    /**
     * Posts a plain-text body of Product, Username, License, OS and Locale lines to the configured
     * key_reporter_url.
     */
    private static boolean checkRevokedOnServer(String username, String license) {
        final String response =
                WebRequests.postAndReadResponse(AppConfig.getProperty("key_reporter_url"),
                        "Product: " + PRODUCT_NAME +
                                "\nUsername: " + username +
                                "\nLicense: " + license +
                                "\nOS: " + OsInfo.describe() +
                                "\nLocale: " + Locale.getDefault().toLanguageTag());
        if (response == null) {
            Log.warning("Unable to log key");
        }
        else {
            JsonObject jsonObject = null;
            try {
                jsonObject =
                        JsonParser.parseString(response).getAsJsonObject();
            } catch (Exception e) {
                Log.warning("Unable to parse: " + response, e);
            }
            // Returns true only for a JSON object whose Status is exactly "Revoked". A null
            // response, unparsable text or a missing Status field all return false.
            if (jsonObject != null && jsonObject.has("Status")) {
                final String status = jsonObject.getAsJsonPrimitive("Status").getAsString();
                return status.equals("Revoked");
            }
        }
        return false;
    }

    /**
     * Newlines are stripped so that a multi-line key fits on the single License line of the
     * report.
     */
    private static String getSanitizedLicenseKey() {
        final String licenseKey = Preferences.getString(LICENSE_KEY);
        return licenseKey == null
                ? "<NONE>"
                : StringUtils.remove(licenseKey, "\n");
    }

    /**
     * In desktop mode the name comes from the SharkScope session. Otherwise it is the stored
     * username or, failing that, the instance id with the trial days left.
     */
    public static String getDisplayName() {
        if (isSharkScopeDesktop) {
            final SharkScopeUserInfo userInfo = SharkScopeController.getInstance().getUserInfo();
            return userInfo != null ? userInfo.getUsername() : "Unknown SharkScope Desktop user";
        } else {
            final String username = Preferences.getString(USERNAME);
            // Calling this with no username also creates the trial window when none is stored.
            return username != null ? username : AppDiagnostics.getInstanceId() + ": <TRIAL " + getTrialDaysRemaining() + " DAYS REMAINING>";
        }
    }

    public static String describeUser() {
        return getDisplayName();
    }

    /** The licence holder's name, which is the e-mail address the licence was bought with. */
    public static String getEmail() {
        return Preferences.getString(USERNAME);
    }

    private static boolean isInTrialPeriod() {
        return getTrialDaysRemaining() > 0;
    }

    /**
     * The expiry is stored XOR-ed in LOCATION_OFFSET, and a stored zero means no trial has
     * started. The first call stores now plus 14 days and counts whole days, truncated, so the
     * count reads 13 as soon as any time has passed.
     */
    private static long getTrialDaysRemaining() {
        final long obfuscatedExpiry = Preferences.getLong(LOCATION_OFFSET);
        if (obfuscatedExpiry != 0L) {
            final DateTime expiryDate = decodeExpiry(obfuscatedExpiry);
            return Days.daysBetween(new DateTime(), expiryDate).getDays();
        } else {
            final DateTime expiryDate = new DateTime().plusDays(14);
            Preferences.setLong(LOCATION_OFFSET, expiryDate.getMillis() ^ Long.MAX_VALUE);
            return Days.daysBetween(new DateTime(), expiryDate).getDays();
        }
    }

    /**
     * Blocks the caller until the dialog closes. invokeAndWait does not allow this to be called
     * from the event dispatch thread itself.
     */
    public void showTrialFinishedDialog(JFrame licenseValidationWorkspace) {
        final Runnable swingCode = () -> {
            final String[] options = new String[] {Translations.translate("registration.close"), Translations.translate("registration.buynow"), Translations.translate("registration.register")};
            final JFrame workspace = licenseValidationWorkspace;
            @SuppressWarnings("UnnecessaryLocalVariable") final int mode = JOptionPane.showOptionDialog(
                    workspace,
                    Translations.translate("registration.trialfinished", APP_NAME),
                    APP_NAME + " " + Translations.translate("registration.trialversion"),
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.PLAIN_MESSAGE,
                    null, options, Translations.translate("registration.buynow"));
            // The indexes follow the options array: 0 Close, 1 Buy now, 2 Register. Closing the
            // window returns -1 and falls through to the licence check.
            if (mode == 0) {
                System.exit(0);
            } else if (mode == 1) {
                BrowserUtil.openUrl(AppConstants.getBuyNowUrl());
            } else if (mode == 2) {
                WindowHelper.packAndShow(new RegisterDialog());
            }
            // The process exits unless a full licence is now valid, whichever option was chosen.
            if (!hasFullLicense()) {
                System.exit(0);
            }
        };
        try {
            javax.swing.SwingUtilities.invokeAndWait(swingCode);
        } catch (InterruptedException | InvocationTargetException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Same flow as the trial-finished dialog, but with the revoked message and the plain app name
     * as title.
     */
    private void showRevokedDialog(JFrame licenseValidationWorkspace) {
        final Runnable swingCode = () -> {
            int mode;
            final String[] options = new String[]{Translations.translate("registration.close"), Translations.translate("registration.buynow"), Translations.translate("registration.register")};
            final JFrame workspace = licenseValidationWorkspace;
            mode = JOptionPane.showOptionDialog(workspace,
                    Translations.translate("registration.revoked", APP_NAME),
                    APP_NAME,
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.PLAIN_MESSAGE,
                    null, options, Translations.translate("registration.buynow"));
            if (mode == 0) {
                System.exit(0);
            }
            if (mode == 1) {
                BrowserUtil.openUrl(AppConstants.getBuyNowUrl());
            } else if (mode == 2) {
                WindowHelper.packAndShow(new RegisterDialog());
            }
            if (!hasFullLicense()) {
                System.exit(0);
            }
        };
        try {
            javax.swing.SwingUtilities.invokeAndWait(swingCode);
        } catch (InterruptedException | InvocationTargetException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Unlike the other dialogs this never exits; each choice returns the caller's status and the
     * app carries on.
     */
    private void showTrialDialog(long remainingDays, JFrame licenseValidationWorkspace) {
        final Runnable swingCode = () -> {
            // The 14 shown here is the same trial length that getTrialDaysRemaining stores on
            // first use.
            final String message = Translations.translate("registration.thankyoufortrying", APP_NAME, 14) + "\n\n" +
                    Translations.translate("registration.daysremaining") + " " + remainingDays + "\n\n";
            final String title = APP_NAME + " " + Translations.translate("registration.fullfeaturetrial");
            final String[] options = new String[] {Translations.translate("registration.usetrial"), Translations.translate("registration.buynow"), Translations.translate("registration.register")};
            final JFrame workspace = licenseValidationWorkspace;
            @SuppressWarnings("UnnecessaryLocalVariable") final int mode = JOptionPane.showOptionDialog(
                    workspace, message, title,
                    JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE, null, options, Translations.translate("registration.usetrial"));
            if (mode == 1) {
                BrowserUtil.openUrl(AppConstants.getBuyNowUrl());
            } else if (mode == 2) {
                WindowHelper.packAndShow(new RegisterDialog());
            }
        };
        try {
            javax.swing.SwingUtilities.invokeAndWait(swingCode);
        } catch (InterruptedException | InvocationTargetException ex) {
            throw new RuntimeException(ex);
        }
    }

    public static void main(String[] args) {
    }
}
