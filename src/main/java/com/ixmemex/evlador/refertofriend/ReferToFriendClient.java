/*
 * Talks to a remote refer-a-friend service, fetching the friends a referrer has invited and
 * posting new or repeated invitations. Both calls start from buildUrl, which signs the request
 * with the current epoch second and a SHA-1 hex of that second joined to the configured app code.
 * The fetch adds a salted hash and the Base64 email as query parameters and goes through the
 * imported response-fetching client. The invitation instead posts a JSON body of Base64-encoded
 * emails. Gson parses both replies, mapping snake_case keys onto camelCase fields, and one eagerly
 * built instance is shared through getInstance.
 */
package com.ixmemex.evlador.refertofriend;

import com.ixmemex.evlador.AppConfig;
import com.ixmemex.evlador.sharkscope.SharkScopeClient;
import com.ixmemex.evlador.sharkscope.SharkScopeCredentials;
import com.ixmemex.evlador.util.AppConstants;
import com.ixmemex.evlador.util.Digests;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.evlador.parser.logger.Log;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import lombok.SneakyThrows;

import org.apache.commons.lang3.StringUtils;
import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.apache.hc.core5.http.io.entity.StringEntity;

public class ReferToFriendClient {

    /**
     * Created at class load; the private constructor keeps this the only instance.
     */
    private static final ReferToFriendClient instance = new ReferToFriendClient();

    /**
     * Both config values are read once when the class loads, so later config changes are not seen.
     */
    private static final String baseUrl = AppConfig.getProperty("r2f_url"); //NON-NLS
    private static final String appCode = AppConfig.getProperty("r2f_code"); //NON-NLS
    private static final String saltStart = "<salt-part-1>"; //NON-NLS
    private static final String saltEnd = "<salt-part-2>"; //NON-NLS

    private ReferToFriendClient() {
    }

    public static ReferToFriendClient getInstance() {
        return instance;
    }

    public List<ReferToFriend> fetchReferToFriends(String referrerEmail) {
        Log.info("Getting refer-to-friends for email: " + referrerEmail);

        final String hash = Digests.sha1Hex(referrerEmail + saltStart + saltEnd);
        final String coded = Base64.getEncoder().encodeToString(referrerEmail.getBytes(StandardCharsets.UTF_8));
        final String queryUrl = buildUrl() + "&h=" + hash + "&re=" + coded;

        final SharkScopeCredentials credentials = SharkScopeCredentials.create("<r2f-user>", "<r2f-password>");
        final SharkScopeClient client = new SharkScopeClient();
        String json = client.fetchResponse(queryUrl, credentials);
        // A reply naming "friends" is cut down to the text between its first "[" and the next "]"
        // and rewrapped, so {"friends":[{...}]} becomes [{...}]; any other reply must already be a
        // bare JSON array.
        if (json.contains("friends")) {
            json = "[" + StringUtils.substringBetween(json, "[", "]") + "]";
        }
        final Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        ReferToFriend[] responseArray = gson.fromJson(json, ReferToFriend[].class);
        // Arrays.asList returns a fixed-size list backed by the parsed array.
        return Arrays.asList(responseArray);
    }

    /**
     * SneakyThrows lets the checked IOException escape without a throws clause; the call fails
     * when the body doesn't parse into ResponseData or when success is missing or false, using the
     * server's error text as the message.
     */
    @SneakyThrows
    public void sendInvitation(String referrerEmail, String friendEmail, String languageCode, boolean isRetry) {
        if (isRetry) {
            Log.info("Resending refer-to-friend invitation to a friend, email: " + friendEmail);
        } else {
            Log.info("Sending refer-to-friend invitation to a new friend, email: " + friendEmail);
        }
        final String body = postInvitation(referrerEmail, friendEmail, languageCode, isRetry);
        final Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        final ResponseData responseData = gson.fromJson(body, ResponseData.class);
        if (responseData == null) {
            throw new IOException("Could not parse response from: " + body);
        } else if (responseData.success == null || !responseData.success) {
            throw new IOException(responseData.error);
        }
    }

    /**
     * Timestamp is whole seconds, e.g. 12345 ms gives t=12 and a = SHA-1 hex of "12" plus appCode.
     * The path is appended directly, so baseUrl must end with a slash; local mode swaps it for
     * port 9080 on localhost.
     */
    private String buildUrl() {
        final long timeSeconds = (new Date().getTime() / 1000L);
        final String authHash = Digests.sha1Hex(timeSeconds + appCode);

        final String postUrl;
        if (AppConstants.localMode) {
            postUrl = "http://localhost:9080/api/"; //NON-NLS
        } else {
            postUrl = baseUrl;
        }

        return postUrl + "refer-to-friend?t=" + timeSeconds + "&a=" + authHash; //NON-NLS
    }

    /**
     * Posts {rer, ree, lc, ir} to the signed URL, which carries no h or re parameters. It returns
     * the body only on status 200, and any other code becomes an IOException; the client is closed
     * by try-with-resources.
     */
    @SneakyThrows
    private String postInvitation(String referrerEmail, String friendEmail, String languageCode, boolean isRetry) {

        final String postUrl = buildUrl();

        final JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("rer", Base64.getEncoder().encodeToString(referrerEmail.getBytes(StandardCharsets.UTF_8)));
        jsonObject.addProperty("ree", Base64.getEncoder().encodeToString(friendEmail.getBytes(StandardCharsets.UTF_8)));
        jsonObject.addProperty("lc", languageCode);
        jsonObject.addProperty("ir", isRetry);
        final String body = jsonObject.toString();

        try (CloseableHttpClient httpClient = HttpClients.createDefault()) {

            final HttpPost httpPost = new HttpPost(postUrl);
            httpPost.setHeader("Accept", "application/json"); //NON-NLS
            httpPost.setHeader("Content-type", "application/json"); //NON-NLS
            httpPost.addHeader("User-Agent", "Poker Copilot"); //NON-NLS
            httpPost.setEntity(new StringEntity(body));

            final CloseableHttpResponse response = httpClient.execute(httpPost);
            final int statusCode = response.getCode();
            if (statusCode == 200) {
                return EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
            } else {
                throw new IOException("HTTP error code: " + statusCode);
            }
        }
    }

}
