/*
 * Decides whether the application may run by sorting the stored license key into a full license, a
 * trial key, a local trial countdown or expiry, and shows modal Swing dialogs to match. Keys are
 * RSA-decrypted to comma-separated text: token 1 is a version number, token 2 a key type, and
 * token 3 is either an expiry date or a username prefix. enforceRegistration drives the flow
 * through getLicenseStatus. That method checks the full license first and asks a remote service
 * whether it is revoked, then the trial key, then the trial counter kept in preferences. The
 * dialogs run through invokeAndWait and may end the JVM.
 */
package com.ixmemex.evlador.licensing;

import com.ixmemex.evlador.gui.WindowUtils;
import com.ixmemex.evlador.gui.forms.RegisterDialog;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.sharkscope.SharkScopeAccount;
import com.ixmemex.evlador.sharkscope.SharkScopeService;
import com.ixmemex.evlador.sharkscope.SharkScopeSubscription;
import com.ixmemex.evlador.util.AppDiagnostics;
import com.ixmemex.evlador.util.AppSettings;
import com.ixmemex.evlador.util.Analytics;
import com.ixmemex.evlador.util.BrowserLauncher;
import com.ixmemex.evlador.util.HttpUtil;
import com.ixmemex.evlador.util.OsInfo;
import com.ixmemex.evlador.util.RsaDecryptor;
import com.google.common.collect.ImmutableList;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evlador.parser.logger.Log;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Locale;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.DateTimeFormatterBuilder;

import static com.ixmemex.evlador.translations.Messages2.getMessage;

public class LicenseManager {

    // License status codes
    private static final int EXPIRED = 0;
    private static final int LICENSED = 1;
    private static final int REVOKED = 2;
    private static final int TRIAL_KEY = 3;
    private static final int TRIALING = 4;

    /**
     * Parsed once at class load, so a non-numeric MAJOR_VERSION fails class initialisation. Keys
     * are accepted for baseVersion and the next version only: with MAJOR_VERSION "5", key versions
     * 5 and 6 pass and 4 or 7 fail.
     */
    private static final int baseVersion = Integer.parseInt(AppSettings.MAJOR_VERSION);
    private static final int maxVersion = baseVersion + 1;
    /**
     * Reads a compact eight-digit date (four-digit year, two-digit month, two-digit day) with no
     * separators, as found in token 3 of trial keys.
     */
    private static final DateTimeFormatter dateFormat = new DateTimeFormatterBuilder().appendYear(4, 4).appendMonthOfYear(2).appendDayOfMonth(2).toFormatter();

    /**
     * Decrypts the stored key and counts whole days from now to the expiry date in token 3. The
     * result goes negative once that date has passed. A date that doesn't parse throws
     * IllegalArgumentException here, unlike in isTrialKeyValid.
     */
    private static long licenseDaysLeft() {
		String plainTextKey = RsaDecryptor.decrypt(Preferences.getString(UserDefaults.LICENSE_KEY));
		if (plainTextKey == null) {
			return 0;
		}
		String[] tokens = plainTextKey.split(",");
		DateTime licenseExpiry = dateFormat.parseDateTime(tokens[3]);
        // Days.daysBetween drops partial days, so an expiry 36 hours away yields 1.
        return Days.daysBetween(new DateTime(), new DateTime(licenseExpiry)).getDays();
    }

    // The trial expiry time is stored XOR-ed with Long.MAX_VALUE.
    private static DateTime timeFromStored(long storedTime) {
        return new DateTime(storedTime ^ Long.MAX_VALUE);
    }

    /**
     * The key is matched against getDisplayName, which returns the saved USERNAME whenever a key
     * is stored.
     */
    private static boolean hasValidLicense() {
		String encryptedLicense = Preferences.getString(UserDefaults.LICENSE_KEY);
        if (encryptedLicense == null) {
			return false;
		}
        return isValidLicenseFor(getDisplayName(), encryptedLicense);
	}

    private static boolean hasTrialLicense() {
		String encryptedLicense = Preferences.getString(UserDefaults.LICENSE_KEY);
        if (encryptedLicense == null) {
			return false;
		}
        return isTrialKeyValid(encryptedLicense);
	}

    /**
     * A trial key must have type TRIAL, a parseable date, a version in range, and an expiry in the
     * future but less than 100 days ahead. A key with fewer than four tokens, or a non-numeric
     * version, throws rather than returning false.
     */
    public static boolean isTrialKeyValid(String trialKey) {
        String plainTextKey = RsaDecryptor.decrypt(trialKey);
        if (plainTextKey == null) {
            return false;
        }
        String[] tokens = plainTextKey.split(",");
        String keyType = tokens[2];
        if (!keyType.equals("TRIAL")) {
            return false;
        }
        DateTime licenseExpiry;
        try {
            licenseExpiry = dateFormat.parseDateTime(tokens[3]);
        } catch (IllegalArgumentException e) {
            return false;
        }
        int keyVersion = Integer.parseInt(tokens[1]);
        boolean versionValid = keyVersion >= baseVersion && keyVersion <= maxVersion;
        // The 100-day cap limits how far ahead a trial key can reach: an expiry 40 days ahead
        // passes, while 150 days ahead fails even though it is in the future.
        return versionValid && licenseExpiry.isAfterNow() && licenseExpiry.isBefore(new DateTime().plusDays(100));
    }

    /**
     * With no key stored, this falls back to describeUser, which can also start the local trial.
     * Otherwise it returns the saved USERNAME, which may be null.
     */
    public static String getDisplayName() {
        if (Preferences.getString(UserDefaults.LICENSE_KEY) == null) {
			return describeUser();
		} else {
			return Preferences.getString(UserDefaults.USERNAME);
		}
	}

    /**
     * Rejects blocked names, versions outside the range, and types other than FULL or UPGRADE. It
     * then checks the name: commas are removed and the name is lowercased in the English locale,
     * and it must start with the trimmed, lowercased token 3. Example: "Player, One" becomes
     * "player one", which matches a token of " Player".
     */
    public static boolean isValidLicenseFor(String userName, String encryptedLicense) {
        String plainTextKey = RsaDecryptor.decrypt(encryptedLicense);
        if (plainTextKey == null) {
            return false;
        }
        String[] tokens = plainTextKey.split(",");
        // Runs before tokens[1] is parsed, so a blocked name is refused even if the key is
        // malformed; a null userName throws here.
        if (isBlockedLicense(userName)) {
            return false;
        }
        int keyVersion = Integer.parseInt(tokens[1]);
        boolean versionValid = keyVersion >= baseVersion && keyVersion <= maxVersion;
        if (!versionValid) {
            return false;
        }
        boolean validKeyType = isFullOrUpgrade(tokens[2]);
        return validKeyType && userName.replaceAll(",", "").toLowerCase(Locale.ENGLISH).startsWith(tokens[3].toLowerCase(Locale.ENGLISH).trim());
	}

    private static boolean isFullOrUpgrade(String tokens) {
        return tokens.equals("FULL") || tokens.equals("UPGRADE");
    }

    /**
     * Same kind of name test for FULL or UPGRADE keys older than baseVersion. Here commas are
     * kept, the default locale is used for lowercasing and the token is not trimmed, so a name can
     * pass one method and fail the other.
     */
    public static boolean isLegacyLicense(String userName, String encryptedLicense) {
        String plainTextKey = RsaDecryptor.decrypt(encryptedLicense);
        if (plainTextKey == null) {
            return false;
        }
        String[] tokens = plainTextKey.split(",");
        boolean blocked = isBlockedLicense(userName);
        return Integer.parseInt(tokens[1]) < baseVersion && isFullOrUpgrade(tokens[2]) && userName.toLowerCase().startsWith(tokens[3].toLowerCase()) && !blocked;
    }

    /**
     * Matches the whole name after trimming and uppercasing, not a prefix, so "user-alpha " is
     * blocked but "USER-ALPHAX" is not.
     */
    private static boolean isBlockedLicense(String userName) {
        ImmutableList<String> blacklist = ImmutableList.of("USER-ALPHA", "USER-BRAVO", "USER-CHARLIE", "USER-DELTA");
        return blacklist.contains(userName.trim().toUpperCase(Locale.ENGLISH));
    }

    public static void main(String[] args) {
    }

    /**
     * SharkScope authentication skips every check, including first-usage tracking. For revoked or
     * expired status the dialog either exits the JVM or returns once a valid license exists, and
     * the loop then reads the status again. A trial status returns right after the informational
     * dialog.
     */
    public int enforceRegistration(JFrame frame) {
        if (AppSettings.SHARKSCOPE_AUTHENTICATED) {
            return LICENSED;
        }
        logFirstUsage();
        while (true) {
            int status = getLicenseStatus();
            if (status == LICENSED) {
                return LICENSED;
            }
            if (status == REVOKED) {
                showRevokedDialog(frame);
            } else if (status == TRIALING || status == TRIAL_KEY) {
                // A trial key counts days from its own expiry date; a local trial counts from the
                // stored preference.
                showTrialDialog(daysRemainingFor(status), frame);
                return status;
            } else {
                showTrialExpiredDialog(frame);
            }
        }
    }

    public static long daysRemainingFor(int status) {
        long daysRemaining;
        if (status == TRIAL_KEY) {
            daysRemaining = licenseDaysLeft();
        } else {
            daysRemaining = getTrialDaysLeft();
        }
        return daysRemaining;
    }

    /**
     * The order matters: a valid full license wins over a trial key, which wins over the local
     * countdown. Each call to a valid license makes a blocking network post, and a failed post
     * counts as not revoked.
     */
    public static int getLicenseStatus() {
        if (hasValidLicense()) {
            boolean revoked = isRevokedKey(describeUser(), getLicenseKey());
            if (revoked) {
                return REVOKED;
            }
            return LICENSED;
        } else if (hasTrialLicense()) {
            return TRIAL_KEY;
        } else if (isTrialActive()) {
            return TRIALING;
        } else {
            return EXPIRED;
        }
    }

    /**
     * The flag is set only after tracking, so the event is sent once per preference store.
     */
    private void logFirstUsage() {
        if (!Preferences.getBoolean(UserDefaults.FIRST_USAGE_LOGGED)) {
            Analytics.trackEvent(AppDiagnostics.getInstanceId(), "firstUsage");
            Preferences.setBoolean(UserDefaults.FIRST_USAGE_LOGGED, true);
        }
    }

    public static boolean isRevokedKey(String username, String licenseKey) {
        return queryRevocation(username, licenseKey);
    }

    /**
     * Sends one report per subscription, plus "None" for a missing account, "DESKTOP-StandAlone"
     * for standalone accounts, and "Unknown" for non-standalone accounts with no subscriptions.
     * Revocation answers are ignored.
     */
    public void reportSharkScopeAccounts() {
        String username = Preferences.getString(UserDefaults.SHARK_SCOPE_USERNAME);
        SharkScopeAccount sharkScopeAccount = SharkScopeService.getInstance().getUserInfo();
        if (sharkScopeAccount == null) {
            queryRevocation(username, "None");
            return;
        }
        if (sharkScopeAccount.isStandAlone()) {
            queryRevocation(username, "DESKTOP-StandAlone");
        }
        List<SharkScopeSubscription> subscriptions = sharkScopeAccount.getSubscriptions();
        if (subscriptions.isEmpty() && !sharkScopeAccount.isStandAlone()) {
            queryRevocation(username, "Unknown");
        }
        for (SharkScopeSubscription sub : subscriptions) {
            queryRevocation(username, sub.getType() + " (" + sub.getCount() + ")");
        }
    }

    /**
     * Posts a line-separated plain-text body and returns true only when the reply parses as a JSON
     * object whose Status is exactly "Revoked". A null reply or unparseable JSON yields false.
     */
    private static boolean queryRevocation(String username, String licenseKey) {
        String response = HttpUtil.postSync("https://vendor.example/keyreporter", "Product: " + AppSettings.APP_NAME_WITH_VERSION + "\nUsername: " + username + "\nLicense: " + licenseKey + "\nOS: " + OsInfo.getOsDescription() + "\nLocale: " + java.util.Locale.getDefault().toLanguageTag());
        if (response == null) {
            Log.warning("Unable to log key");
            return false;
        }
        JsonObject answer = null;
        try {
            answer = JsonParser.parseString(response).getAsJsonObject();
        } catch (Exception e) {
            Log.warning("Unable to parse: " + response, e);
        }
        return answer != null && answer.has("Status") && answer.getAsJsonPrimitive("Status").getAsString().equals("Revoked");
    }

    /**
     * Newlines are removed so the key stays on the single "License:" line of the report body.
     */
    private static String getLicenseKey() {
        String key = Preferences.getString(UserDefaults.LICENSE_KEY);
        if (key == null) {
            return "<NONE>";
        } else {
            return StringUtils.remove(key, "\n");
        }
    }

    /**
     * A SharkScope-authenticated session reports the account name. Otherwise it uses the saved
     * username, or, failing that, an instance id with the trial days left.
     */
    public static String describeUser() {
        if (AppSettings.SHARKSCOPE_AUTHENTICATED) {
            SharkScopeAccount sharkScopeAccount = SharkScopeService.getInstance().getUserInfo();
            if (sharkScopeAccount != null) {
                return sharkScopeAccount.getUsername();
            } else {
                return "Unknown SharkScope Desktop user";
            }
        }

        final String username = Preferences.getString(UserDefaults.USERNAME);
        if (username != null) {
            return username;
        } else {
            // Calling getTrialDaysLeft here can start the 31-day trial as a side effect.
            return AppDiagnostics.getInstanceId() + ": <TRIAL " + getTrialDaysLeft() + " DAYS REMAINING>";
        }
    }

    private static boolean isTrialActive() {
        final long daysLeft = getTrialDaysLeft();
        return daysLeft > 0;
    }

    /**
     * LOCATION_OFFSET holds the trial expiry in milliseconds XOR Long.MAX_VALUE, and 0 means no
     * trial has started. The first call stores an expiry 31 days ahead but returns 30, because a
     * few milliseconds pass between the two new DateTime() calls and daysBetween rounds down.
     */
    private static long getTrialDaysLeft() {
        final long encodedExpiryTime = Preferences.getLong(UserDefaults.LOCATION_OFFSET);
        long daysRemaining;
        if (encodedExpiryTime != 0) {
            DateTime trialExpiryTime = timeFromStored(encodedExpiryTime);
            daysRemaining = Days.daysBetween(new DateTime(), trialExpiryTime).getDays();
        } else {
            // First run: start a 31-day trial
            final DateTime trialExpiryTime = new DateTime().plusDays(31);
            // XOR with Long.MAX_VALUE flips every bit but the sign; applying it again in
            // timeFromStored restores the original milliseconds.
            final long encodedTrialExpiryTime = trialExpiryTime.getMillis() ^ Long.MAX_VALUE;
            Preferences.setLong(UserDefaults.LOCATION_OFFSET, encodedTrialExpiryTime);
            daysRemaining = Days.daysBetween(new DateTime(), trialExpiryTime).getDays();
        }
        return daysRemaining;
    }

    /**
     * Buttons map to indices 0 close, 1 buy and 2 register; closing the window gives -1 and goes
     * straight to the final check. Any path ends the JVM unless a valid license now exists.
     * Because invokeAndWait throws an Error on the event dispatch thread, this must be called from
     * another thread.
     */
    private void showTrialExpiredDialog(final JFrame aFrame) {
        final Runnable alert = () -> {

            int option = JOptionPane.showOptionDialog(aFrame, getMessage("registration.trialfinished", AppSettings.APP_NAME), AppSettings.APP_NAME + " " + getMessage("registration.trialversion"), JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE, null, new String[]{getMessage("registration.close"), getMessage("registration.buynow"), getMessage("registration.register")}, getMessage("registration.buynow"));
            if (option == 0) {
                System.exit(0);
            } else if (option == 1) {
                BrowserLauncher.openUrl(AppSettings.getBuyUrl());
            } else if (option == 2) {
                RegisterDialog registerDialog = new RegisterDialog();
                WindowUtils.showCentered(registerDialog);
            }
            if (!hasValidLicense()) {
                System.exit(0);
            }
        };
        try {
            SwingUtilities.invokeAndWait(alert);
        } catch (InterruptedException | InvocationTargetException e) {
            // Checked exceptions are rethrown unchecked, so callers of enforceRegistration see a
            // RuntimeException.
            throw new RuntimeException(e);
        }
    }

    /**
     * Works like the trial-expired dialog with a different message. hasValidLicense does not
     * re-query revocation, so a still-valid key lets this return, and the enforceRegistration loop
     * asks the server again.
     */
    private void showRevokedDialog(final JFrame aFrame) {
        final Runnable alert = () -> {

            int option = JOptionPane.showOptionDialog(aFrame, getMessage("registration.revoked", AppSettings.APP_NAME), AppSettings.APP_NAME, JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE, null, new String[]{getMessage("registration.close"), getMessage("registration.buynow"), getMessage("registration.register")}, getMessage("registration.buynow"));
            if (option == 0) {
                System.exit(0);
            }
            if (option == 1) {
                BrowserLauncher.openUrl(AppSettings.getBuyUrl());
            } else if (option == 2) {
                RegisterDialog registerDialog = new RegisterDialog();
                WindowUtils.showCentered(registerDialog);
            }
            if (!hasValidLicense()) {
                System.exit(0);
            }
        };
        try {
            SwingUtilities.invokeAndWait(alert);
        } catch (InterruptedException | InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Never exits: every choice, including closing the window, returns control, and "use trial" is
     * the default button.
     */
    private void showTrialDialog(final long daysLeft, final JFrame aFrame) {
        final Runnable alert = () -> {

            String message = getMessage("registration.thankyoufortrying", AppSettings.APP_NAME) + "\n\n" + getMessage("registration.daysremaining") + " " + daysLeft + "\n\n";
            String trialString = getMessage("registration.fullfeaturetrial");
            int option = JOptionPane.showOptionDialog(aFrame, message, AppSettings.APP_NAME + " " + trialString, JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE, null, new String[]{getMessage("registration.usetrial"), getMessage("registration.buynow"), getMessage("registration.register")}, getMessage("registration.usetrial"));
            if (option == 1) {
                BrowserLauncher.openUrl(AppSettings.getBuyUrl());
            } else if (option == 2) {
                RegisterDialog registerDialog = new RegisterDialog();
                WindowUtils.showCentered(registerDialog);
            }
        };
        try {
            SwingUtilities.invokeAndWait(alert);
        } catch (InterruptedException | InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }
}
