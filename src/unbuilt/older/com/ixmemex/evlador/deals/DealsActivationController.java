/*
 * Activates a sign-up deal for a licensed user. It asks a deals server whether this license was
 * already used, then creates an account through SharkScopeService, carrying on if the account
 * exists. It then sends a signed activation through that service; when the activation is accepted,
 * it records it on the deals server and saves the account details in preferences. Deals-server
 * requests carry the current Unix time in seconds and a SHA-1 of that time joined to a configured
 * code. Account creation failures escape as exceptions; every other outcome is an
 * ActivationStatus.
 */
package com.ixmemex.evlador.deals;

import com.ixmemex.evlador.AppConfig;
import com.ixmemex.evlador.licensing.LicenseManager;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.sharkscope.SharkScopeClient2;
import com.ixmemex.evlador.sharkscope.SharkScopeCredentials;
import com.ixmemex.evlador.sharkscope.SharkScopeService;
import com.ixmemex.evlador.util.AppSettings;
import com.ixmemex.evlador.util.Hashes;
import com.evlador.parser.commonslangrepackaged.StringUtils;
import com.evlador.parser.logger.Log;
import lombok.SneakyThrows;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.Locale;

public class DealsActivationController {
	private static final boolean DEBUG = false;

	private DealsActivationController() {

	}

	private static final DealsActivationController INSTANCE = new DealsActivationController();

	public static DealsActivationController getInstance() {
		return INSTANCE;
	}

	public enum ActivationStatus {
		ACTIVATED, ALREADY_ACTIVATED, CANNOT_ACTIVATE, CANNOT_CREATE_USER, UNKNOWN_ERROR;
	};

	/**
	 * Read once, when the class loads.
	 */
	private static final String dealsUrl = AppConfig.getProperty("deals_url");
	private static final String dealsCode = AppConfig.getProperty("deals_code");

	/**
	 * 1. Check the license status and that the deal is not already activated
	 * (preferences, then the deals server) 2. Create a SharkScope user, continuing
	 * if it already exists 3. Sign the activation, send it to SharkScope and
	 * register it with the deals server
	 */
	@SneakyThrows
	public ActivationStatus activate(String username, String password) {
		final int licenseStatus = LicenseManager.getLicenseStatus();
		// Any license status other than 1 ends here without contacting a server.
		if (licenseStatus != 1) {
			return ActivationStatus.CANNOT_ACTIVATE;
		}

		boolean already = Preferences.getBoolean(UserDefaults.SIGNUP_DEAL_ACTIVATED);
		if (already) {
			return ActivationStatus.ALREADY_ACTIVATED;
		}

		String license = Preferences.getString(UserDefaults.LICENSE_KEY);
		// The license is sent as a lowercase SHA-1 hex rather than the key itself.
		String licenseHash = Hashes.sha1HexUtf8(license).toLowerCase(Locale.ENGLISH);
		boolean notYetActivated = isNotYetActivated(username, licenseHash);
		// Any reply other than the expected not-yet answer, including a blank or failed one, is
		// treated as already activated.
		if (!notYetActivated) {
			return ActivationStatus.ALREADY_ACTIVATED;
		}
		boolean userExists = false;
		try {
			SharkScopeService.getInstance().createAccount(username, password);
		} catch (IOException | NoSuchAlgorithmException e) {
			// An error whose message mentions that the user already exists, in any letter case,
			// counts as an existing account. Any other error is logged and rethrown wrapped in
			// IOException, which SneakyThrows lets escape undeclared.
			if (!e.getMessage().toLowerCase(Locale.ENGLISH).contains("user already exists")) {
				Log.error("Cannot create new SharkScope user: " + e.getMessage());
				throw new IOException(e);
			} else {
				Log.warning("Cannot create new SharkScope user, already exists. Continuing.");
			}
			userExists = true;
		}

		if (!userExists) {
			// pause if we created an account as we now need to wait for it to appear
			try {
				// Only a freshly created account waits 4 seconds before it is used.
				Thread.sleep(4000L);
			} catch (InterruptedException ie) {
				Log.error(ie.getMessage());
			}
		}
		String appKey = AppSettings.SHARKSCOPE_APP_KEY;
		// The signature is the MD5 hex of the lowercased username plus license hash, with the app
		// key appended after lowercasing. For example, user Ann and hash ab12 give annab12
		// followed by the key as it stands.
		String utf8 = (username + licenseHash).toLowerCase(Locale.ENGLISH);
		utf8 += appKey;
		try {
			String md5 = Hashes.md5Hex(utf8);
			String hashedkey = SharkScopeService.hashKey(password);
			SharkScopeService.getInstance().withCredentials(username, hashedkey);
			// Credentials are set on the shared service instance before the activation call.
			boolean result = SharkScopeService.getInstance().activateSignup(licenseHash, md5);
			if (result) {
				Log.info("Deal activated successfully for user: " + username);
				// The registration's reply is not checked. The preference set next marks the deal
				// done, so later calls stop at the preference check.
				registerActivation(username, licenseHash);
				Preferences.setBoolean(UserDefaults.SIGNUP_DEAL_ACTIVATED, true);
				Preferences.setString(UserDefaults.SHARK_SCOPE_USERNAME, username);
				Preferences.setString(UserDefaults.SHARK_SCOPE_PASSWORD, hashedkey);
				Preferences.setBoolean(UserDefaults.SHARK_SCOPE_ENABLED, true);
				return ActivationStatus.ACTIVATED;
			}
		} catch (NoSuchAlgorithmException e) {
			Log.error("Cannot get SharkScope deal signing: " + e.getMessage());
		}
		// Reached when the service refuses the activation or a hash algorithm is missing.
		return ActivationStatus.CANNOT_ACTIVATE;

	}

	private boolean isNotYetActivated(String username, String licenseHash) {
		// A blank hash makes the caller report ALREADY_ACTIVATED.
		if (StringUtils.isBlank(licenseHash)) {
			return false;
		}

		final long now = new Date().getTime() / 1000;

		// Decimal seconds are joined to the code as text before hashing, for example 1234 followed
		// by the code.
		final String hash_t = Hashes.sha1HexUtf8(now + dealsCode);

		String url = new StringBuilder().append(dealsUrl).append("?type=is_act").append("&t=").append(now).append("&a=")
				.append(hash_t).append("&user=")
				.append(URLEncoder.encode(username, StandardCharsets.UTF_8)).append("&hash=").append(licenseHash)
				.toString();

		String json = fetchDealsResponse(url);

		// The expected reply is "resp=" followed by the MD5 hex of the lowercased hash plus a
		// fixed suffix, matched ignoring letter case and surrounding spaces.
		String decoded = Hashes.md5HexUtf8(licenseHash.toLowerCase(Locale.ENGLISH) + "no no no:-");

		boolean notYet = false;
		if (StringUtils.isNotBlank(json) && json.startsWith("resp=")) {
			notYet = decoded.equalsIgnoreCase(json.substring("resp=".length()).trim());
		}
		return notYet;
	}

	private boolean registerActivation(String username, String licenseHash) {
		if (StringUtils.isBlank(licenseHash) || StringUtils.isBlank(username)) {
			return false;
		}

		final long now = new Date().getTime() / 1000;
		final String hash_t = Hashes.sha1HexUtf8(now + dealsCode);

		String url = new StringBuilder().append(dealsUrl).append("?type=act").append("&t=").append(now).append("&a=")
				.append(hash_t).append("&user=")
				.append(URLEncoder.encode(username, StandardCharsets.UTF_8)).append("&hash=").append(licenseHash)
				.toString();
		// The response is ignored, so true only means the request was sent with non-blank inputs.
		fetchDealsResponse(url);

		return true;
	}

	private String fetchDealsResponse(final String url) {
		// A new client and fixed credentials are made for each request, and the response body is
		// returned as a string.
		final SharkScopeCredentials credentials = SharkScopeCredentials.of("YOUR_DEALS_USERNAME", "YOUR_DEALS_PASSWORD");
		final SharkScopeClient2 client = new SharkScopeClient2();
		return client.getJson(url, credentials);
	}

}
