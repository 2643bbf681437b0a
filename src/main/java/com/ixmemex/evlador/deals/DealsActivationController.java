/*
 * Activates a signup deal tied to a SharkScope account through one shared instance. activate
 * checks the license status and a stored flag, then asks the deals server whether this user and
 * SHA-1 of the stored license key may activate. It creates the SharkScope account, accepting one
 * that already exists, then logs in and asks SharkScope to activate the signup with a signed
 * token. On success it reports to the deals server and stores the flag and credentials in
 * Preferences. Both deals-server calls sign their URL with the current Unix seconds hashed
 * together with DEALS_CODE.
 */
package com.ixmemex.evlador.deals;

import com.ixmemex.evlador.AppConfig;
import com.ixmemex.evlador.licensing.LicenseManager;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.sharkscope.SharkScopeClient3;
import com.ixmemex.evlador.sharkscope.SharkScopeController;
import com.ixmemex.evlador.sharkscope.SharkScopeCredentials;
import com.ixmemex.evlador.util.AppConstants;
import com.ixmemex.evlador.util.Digests;
import com.evlador.parser.commonslangrepackaged.StringUtils;
import com.evlador.parser.logger.Log;
import lombok.SneakyThrows;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.Locale;

public class DealsActivationController
{
    public static enum ActivationStatus
    {
        ACTIVATED,
        ALREADY_ACTIVATED,
        CANNOT_ACTIVATE,
        CANNOT_CREATE_USER,
        UNKNOWN_ERROR
    }

    private static final DealsActivationController instance = new DealsActivationController();
    /**
     * In DEV_MODE the endpoint is a fixed local address instead of the configured deals_url
     * property.
     */
    private static final String DEALS_URL = !AppConstants.DEV_MODE ? AppConfig.getProperty("deals_url") : "http://localhost:9080/api/dealact";
    private static final String DEALS_CODE = AppConfig.getProperty("deals_code");

    private DealsActivationController()
    {
    }

    public static DealsActivationController getInstance()
    {
        return instance;
    }

    /**
     * SneakyThrows lets the checked IOException rethrown below escape without a throws clause, so
     * callers may receive it unannounced.
     */
    @SneakyThrows
    public ActivationStatus activate(String sharkscopeUsername, String sharkscopePassword)
    {
        // Only a status of exactly 1 may continue, and every other value ends with
        // CANNOT_ACTIVATE.
        if (LicenseManager.updateLicenseStatus() != 1)
        {
            return ActivationStatus.CANNOT_ACTIVATE;
        }
        if (Preferences.getBoolean(UserDefaults.SIGNUP_DEAL_ACTIVATED))
        {
            return ActivationStatus.ALREADY_ACTIVATED;
        }

        String licenseKey = Digests.sha1Hex(Preferences.getString(UserDefaults.LICENSE_KEY)).toLowerCase(Locale.ENGLISH);
        // Any false result is reported as ALREADY_ACTIVATED, including a blank key hash or an
        // empty or unexpected server reply.
        if (!verifyActivation(sharkscopeUsername, licenseKey))
        {
            return ActivationStatus.ALREADY_ACTIVATED;
        }

        boolean smartScopeUserExists = false;
        try
        {
            SharkScopeController.getInstance().createAccount(sharkscopeUsername, sharkscopePassword);
        }
        catch (IOException | NoSuchAlgorithmException e)
        {
            // A failure is tolerated only when its message contains "user already exists",
            // ignoring case. Any other failure is wrapped and rethrown as IOException.
            boolean doesExist = e.getMessage().toLowerCase(Locale.ENGLISH).contains("user already exists");
            if (doesExist)
            {
                Log.warning("Cannot create new SharkScope user, already exists. Continuing.");
                smartScopeUserExists = true;
            }
            else
            {
                Log.error("Cannot create new SharkScope user: " + e.getMessage());
                throw new IOException(e);
            }
        }
        // The four-second pause follows only a fresh account creation. An interrupt is swallowed
        // and activation carries on.
        if (!smartScopeUserExists)
        {
            try
            {
                Thread.sleep(4000);
            }
            catch (InterruptedException ignored)
            {
            }
        }
        String passcode = AppConstants.DEALS_SECRET;
        // The username and hex key hash are lowercased together and the constant is appended
        // unchanged. For user "Bob" and hash "ab12", the input is "bobab12" followed by the
        // constant, and its lowercase MD5 hex becomes the token.
        String passphrase = (sharkscopeUsername + licenseKey).toLowerCase(Locale.ENGLISH) + passcode;
        try
        {
            String token = Digests.md5HexLower(passphrase);
            String sharkscopePasswordDigest = SharkScopeController.hashCredential(sharkscopePassword);
            // The login uses the hashed password, and the same digest is what gets saved as
            // SHARK_SCOPE_PASSWORD below.
            SharkScopeController.getInstance().withLogin(sharkscopeUsername, sharkscopePasswordDigest);
            if (SharkScopeController.getInstance().activateSignup(licenseKey, token))
            {
                Log.info("Deal activated successfully for user: " + sharkscopeUsername);
                // The report's result is ignored, and the preferences are written whatever the
                // deals server answers.
                reportActivation(sharkscopeUsername, licenseKey);
                Preferences.setBoolean(UserDefaults.SIGNUP_DEAL_ACTIVATED, true);
                Preferences.setString(UserDefaults.SHARK_SCOPE_USERNAME, sharkscopeUsername);
                Preferences.setString(UserDefaults.SHARK_SCOPE_PASSWORD, sharkscopePasswordDigest);
                Preferences.setBoolean(UserDefaults.SHARK_SCOPE_ENABLED, true);
                return ActivationStatus.ACTIVATED;
            }
        }
        catch (NoSuchAlgorithmException e)
        {
            Log.error("Cannot get SharkScope deal signing: " + e.getMessage());
        }
        return ActivationStatus.CANNOT_ACTIVATE;
    }

    private boolean verifyActivation(String username, String code)
    {
        if (StringUtils.isBlank(code))
        {
            return false;
        }
        // Seconds since the epoch. The signature is SHA-1 of the decimal string followed by
        // DEALS_CODE, so t=100 is signed with sha1Hex("100" + DEALS_CODE).
        long now = new Date().getTime() / 1000;
        String signature = Digests.sha1Hex(now + DEALS_CODE);
        // Only the username is URL-encoded, as UTF-8. The hex hash is appended as is.
        String serverUrl = DEALS_URL + "?type=is_act&t=" + now + "&a=" + signature + "&user=" + URLEncoder.encode(username, StandardCharsets.UTF_8) + "&hash=" + code;
        String body = fetchSharkScopeResponse(serverUrl);

        boolean activated = false;
        // The reply must be "resp=" followed by the uppercase MD5 of the lowercased hash plus a
        // fixed suffix. It is trimmed and compared ignoring case, and any other body yields false.
        String expectedResponse = Digests.md5HexUpper(code.toLowerCase(Locale.ENGLISH) + "RESPONSE_SALT_PLACEHOLDER");
        if (StringUtils.isNotBlank(body) && body.startsWith("resp="))
        {
            String actualResponse = body.substring("resp=".length()).trim();
            activated = expectedResponse.equalsIgnoreCase(actualResponse);
        }
        return activated;
    }

    /**
     * Builds the same signed URL as verifyActivation but with type=act, and ignores the response.
     * It returns false only for a blank hash or username.
     */
    private boolean reportActivation(String username, String code)
    {
        if (StringUtils.isBlank(code) || StringUtils.isBlank(username))
        {
            return false;
        }
        long now = new Date().getTime() / 1000;
        String signature = Digests.sha1Hex(now + DEALS_CODE);
        String serverUrl = DEALS_URL + "?type=act&t=" + now + "&a=" + signature + "&user=" + URLEncoder.encode(username, StandardCharsets.UTF_8) + "&hash=" + code;
        fetchSharkScopeResponse(serverUrl);
        return true;
    }

    @SneakyThrows
    private String fetchSharkScopeResponse(String serverUrl)
    {
        // Each call builds a new client and uses one fixed pair of credentials.
        SharkScopeCredentials credentials = SharkScopeCredentials.of("dealsuser", "PASSWORD_PLACEHOLDER");
        SharkScopeClient3 client = new SharkScopeClient3();
        return client.fetch(serverUrl, credentials);
    }

}
