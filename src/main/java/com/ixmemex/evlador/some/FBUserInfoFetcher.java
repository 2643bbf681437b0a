/*
 * Turns a Facebook access token into an FBUser and hands it to the FBLocalServer given at
 * construction. fetchUserInfo stores the token in a static field, calls the configured Graph URL
 * asking for id, first_name, last_name and email, reads the whole body in readResponse, and parses
 * it in parseUserJson. Only then does it call server.receivedFBUser. parseUserJson reads the token
 * back from the static field, so that field must be set before the response is parsed.
 */
package com.ixmemex.evlador.some;

import com.ixmemex.evlador.AppConfig;
import com.evlador.parser.logger.Log;
import lombok.SneakyThrows;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;

public class FBUserInfoFetcher {
    public static final String SIGNIN_URL = AppConfig.getProperty("sharkscope_facebook_signin_url");
    private static String accessToken = "";
    private FBUser user = null;
    private FBLocalServer server = null;
    public FBUserInfoFetcher(FBLocalServer server) {
        this.server = server;
    }
    /**
     * The port is appended as a bare query string: port 8080 gives SIGNIN_URL + "?8080".
     */
    public static String buildSigninUrl(int port) {
        return SIGNIN_URL + "?" + port;
    }
    @SneakyThrows
    public void fetchUserInfo(String accessToken) {
        try {
            FBUserInfoFetcher.accessToken = accessToken;
            Log.info("Getting Facebook user info.");
            final String tokenUrl = AppConfig.getProperty("facebook_graph_url") + "?access_token=" + accessToken +
                    "&fields=id,first_name,last_name,email";
            URL url = new URL(tokenUrl);
            URLConnection conn = url.openConnection();
            InputStream in = conn.getInputStream();
            readResponse(in);
            // The server is reached only after parsing succeeded; any earlier failure skips this
            // call.
            server.receivedFBUser(user);
        } catch (Exception e) {
            // Network, JSON and missing-field errors all become one IOException, which
            // SneakyThrows lets escape without a throws clause.
            throw new IOException(e);
        }
    }
    private void readResponse(InputStream in) throws IOException {
        final BufferedReader rd = new BufferedReader(new InputStreamReader(in));
        String line;
        final StringBuffer sb = new StringBuffer();
        while ((line = rd.readLine()) != null) {
            sb.append(line).append("\n");
        }
        rd.close();
        String string = sb.toString();
        parseUserJson(string);
    }
    private void parseUserJson(String string) {
        JSONObject json = new JSONObject(string);
        Log.info(json.toString());
        // getString throws JSONException when id, first_name or last_name is absent; email alone
        // is optional and is read with a default.
        String id = json.getString("id");
        String firstName = json.getString("first_name");
        String lastName = json.getString("last_name");
        String email = json.optString("email", "");
        user = new FBUser(accessToken, id, email, firstName, lastName);
        Log.info(user.toString());
    }
    /**
     * Null until a fetch has parsed a response.
     */
    public FBUser getUser() {
        return user;
    }
}
