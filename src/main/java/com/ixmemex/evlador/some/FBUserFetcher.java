/*
 * Looks up a Facebook user's id, name and email through the configured Graph URL with a given
 * access token, then builds an FBUser and hands it to the FBLocalServer passed to the constructor.
 * fetchUserInfo runs the chain: it stores the token, reads and parses the response, then notifies
 * the server. getFbUser returns null until a fetch has succeeded. The token sits in a static
 * field, so all instances share it.
 */
package com.ixmemex.evlador.some;

import com.ixmemex.evlador.AppConfig;
import com.evlador.parser.logger.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import org.json.JSONObject;

public class FBUserFetcher {

    public final static String signinUrl = AppConfig.getProperty("sharkscope_facebook_signin_url");
    private static String accessToken = "";
    private FBUser fbUser = null;
    private FBLocalServer localServer = null;

    public FBUserFetcher(FBLocalServer fbServer) {
        localServer = fbServer;
    }


    /**
     * The port becomes the whole query string. For example, port 8080 gives signinUrl followed by
     * "?8080".
     */
    public static String buildSigninUrl(int port) {
        return signinUrl + "?" + port;
    }




    public void fetchUserInfo(String tempAccessToken) {
        try {
            try {
                // This has to happen before readResponseBody, because parseUserInfo reads the
                // static token when it builds the FBUser.
                accessToken = tempAccessToken;
                Log.info("Getting Facebook user info.");
                String url = AppConfig.getProperty("facebook_graph_url") + "?access_token=" + tempAccessToken + "&fields=id,first_name,last_name,email";
                InputStream in = new URL(url).openConnection().getInputStream();
                readResponseBody(in);
                localServer.receivedFBUser(fbUser);
            } catch (Exception e) {
                throw new IOException(e);
            }
        } catch (Throwable throwable) {
            throw rethrowUnchecked(throwable);
        }
    }


    private void readResponseBody(InputStream in) throws IOException {
        BufferedReader inputReader = new BufferedReader(new InputStreamReader(in));
        StringBuffer inputBuffer = new StringBuffer();
        String line;

        while ((line = inputReader.readLine()) != null) {
            inputBuffer.append(line).append("\n");
        }
        // Closing the reader also closes the connection's input stream.
        inputReader.close();
        parseUserInfo(inputBuffer.toString());
    }


    private void parseUserInfo(String jsonString) {
        JSONObject jsonobj = new JSONObject(jsonString);
        Log.info(jsonobj.toString());
        // getString throws if id, first_name or last_name is absent, while a missing email becomes
        // an empty string.
        String id = jsonobj.getString("id");
        String first_name = jsonobj.getString("first_name");
        String last_name = jsonobj.getString("last_name");
        String email = jsonobj.optString("email", "");
        fbUser = new FBUser(accessToken, id, email, first_name, last_name);
        Log.info(fbUser.toString());
        return;
    }


    public FBUser getFbUser() {
        return fbUser;
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable) throws T {
        throw (T) throwable;
    }

}
