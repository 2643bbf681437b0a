/*
 * Immutable SharkScope credentials in one of two forms: username and password, or an access token,
 * as recorded in type. Each private constructor sets the other form's fields to null. The static
 * factories, several of which are aliases, choose the constructor, and fromPreferences builds a
 * username and password pair from stored settings.
 */
package com.ixmemex.evlador.sharkscope;

import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;

import org.apache.commons.lang3.StringUtils;

public class SharkScopeCredentials {
    private final String username;
    private final String password;
    private final String accessToken;
    /**
     * Tells callers which fields are populated; getType and getAuthType both return it.
     */
    private final CredentialsType type;

    public enum CredentialsType {
        USERPWD,
        ACCESS_TOKEN
    }

    private SharkScopeCredentials(String accessToken) {
        this.accessToken = accessToken;
        this.username = null;
        this.password = null;
        this.type = CredentialsType.ACCESS_TOKEN;
    }

    private SharkScopeCredentials(String username, String password) {
        // Keeps at most the first 200 characters, then removes all whitespace, so " ab cd "
        // becomes "abcd". The password is stored unchanged.
        this.username = StringUtils.substring(username, 0, 200).trim().replaceAll("\\s+", "");
        this.password = password;
        this.accessToken = null;
        this.type = CredentialsType.USERPWD;
    }

    /**
     * Goes through the username normalisation, so a stored name containing spaces comes back
     * without them.
     */
    public static SharkScopeCredentials fromPreferences() {
        final String u = Preferences.getString(UserDefaults.SHARK_SCOPE_USERNAME);
        final String p = Preferences.getString(UserDefaults.SHARK_SCOPE_PASSWORD);
        return new SharkScopeCredentials(u, p);
    }

    public static SharkScopeCredentials userPwd(final String username, final  String password) {
        return new SharkScopeCredentials(username, password);
    }

    public static SharkScopeCredentials accessToken(final String accessToken) {
        return new SharkScopeCredentials(accessToken);
    }

    /**
     * of and create are aliases of userPwd, and the one-argument of is an alias of accessToken, so
     * the form chosen depends only on the argument count.
     */
    public static SharkScopeCredentials of(final String username, final String password) {
        return userPwd(username, password);
    }

    public static SharkScopeCredentials create(final String username, final String password) {
        return userPwd(username, password);
    }

    public static SharkScopeCredentials of(final String accessToken) {
        return accessToken(accessToken);
    }

    /** The credentials a client starts with: the account stored in the preferences (blank until one is added). */
    public static SharkScopeCredentials empty() {
        return fromPreferences();
    }

    /** The username alone, as before a password has been given. */
    public static SharkScopeCredentials forUsername(final String username) {
        return userPwd(username, null);
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public CredentialsType getType() {
        return type;
    }

    public CredentialsType getAuthType() {
        return type;
    }
}
