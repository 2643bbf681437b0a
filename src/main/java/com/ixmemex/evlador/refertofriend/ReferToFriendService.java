/*
 * Client for a referral web service: listReferrals fetches the referrals recorded for an email,
 * and sendInvitation posts a new or repeated invitation and checks the reply. Every request URL
 * carries the current Unix time in seconds and a SHA-1 of that time joined with a configured API
 * code. Email addresses travel Base64-encoded, and replies are parsed with Gson using
 * lower-case-with-underscores field names. Checked exceptions escape undeclared through Lombok's
 * SneakyThrows.
 */
package com.ixmemex.evlador.refertofriend;

import com.ixmemex.evlador.AppConfig;
import com.ixmemex.evlador.sharkscope.SharkScopeClient2;
import com.ixmemex.evlador.sharkscope.SharkScopeCredentials;
import com.ixmemex.evlador.util.Hashes;
import com.google.gson.FieldNamingPolicy;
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
import org.apache.hc.core5.http.HttpStatus;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.apache.hc.core5.http.io.entity.StringEntity;

public class ReferToFriendService {

    public static final boolean DEBUG = false;

    private static final ReferToFriendService instance = new ReferToFriendService();
    /**
     * Both values are read once from application configuration when the class loads. The base URL
     * is joined directly to the path, so it has to end where that path begins.
     */
    private static final String baseUrl = AppConfig.getProperty("r2f_url");
    private static final String apiCode = AppConfig.getProperty("r2f_code");
    private static final String secretPrefix = "SECRET_PREFIX";
    private static final String secretSuffix = "SECRET_SUFFIX";

    public static ReferToFriendService getInstance() {
        return instance;
    }

    private ReferToFriendService() {
    }

    @SneakyThrows
    public List<ReferToFriend> listReferrals(final String email) {
        Log.info("Getting refer-to-friends for email: " + email);
        // The h parameter is a SHA-1 of the email followed by the two fixed strings, and re
        // carries the email itself in Base64.
        final String hash = Hashes.sha1HexUtf8(email + secretPrefix + secretSuffix);

        final String url = buildRequestUrl() + "&h=" + hash + "&re=" + Base64.getEncoder().encodeToString(email.getBytes(StandardCharsets.UTF_8));
        final SharkScopeCredentials credentials = SharkScopeCredentials.create("R2F_USER", "R2F_PASSWORD");
        final SharkScopeClient2 client = new SharkScopeClient2();
        String json = client.getJson(url, credentials);
        // The cut uses the first [ and the first ] in the reply; a reply without the word friends
        // is parsed as it stands.
        if (json.contains("friends")) {
            // extract array from '{"friends":[]}' => '[]'
            json = "[" + StringUtils.substringBetween(json, "[", "]") + "]";
        }
        // Arrays.asList returns a fixed-size list backed by the parsed array.
        return Arrays.asList(new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create().fromJson(json, ReferToFriend[].class));
    }

    @SneakyThrows
    public void sendInvitation(final String referrerEmail, final String refereeEmail, final String language, final boolean resend) {
        if (resend) {
            Log.info("Resending refer-to-friend invitation to a friend, email: " + refereeEmail);
        } else {
            Log.info("Sending refer-to-friend invitation to a new friend, email: " + refereeEmail);
        }
        final String json = postInvitation(referrerEmail, refereeEmail, language, resend);

        // An empty body makes Gson return null, which is reported together with the raw reply.
        final ResponseData responseData = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create().fromJson(json, ResponseData.class);
        if (responseData == null) {
            throw new IOException("Could not parse response from: " + json);
        }
        // A missing or false success flag counts as failure, and the server's error text becomes
        // the exception message.
        if (responseData.success == null || !responseData.success) {
            throw new IOException(responseData.error);
        }
    }

    private String buildRequestUrl() {
        // Whole seconds since the epoch: 12,345 ms gives t = 12, and a is the SHA-1 hex of the
        // digits 12 followed by the API code.
        final long t = new Date().getTime() / 1000;
        final String h = Hashes.sha1HexUtf8(t + apiCode);

        return baseUrl + "refer-to-friend?t=" + t + "&a=" + h;
    }

    @SneakyThrows
    private String postInvitation(final String referrerEmail, final String refereeEmail, final String language, final boolean resend) {
        final String url = buildRequestUrl();

        final JsonObject jsonObject = new JsonObject();
        // Body fields: rer and ree hold the two emails in Base64, lc the language as given, and ir
        // the resend flag as a JSON boolean.
        jsonObject.addProperty("rer", Base64.getEncoder().encodeToString(referrerEmail.getBytes(StandardCharsets.UTF_8)));
        jsonObject.addProperty("ree", Base64.getEncoder().encodeToString(refereeEmail.getBytes(StandardCharsets.UTF_8)));
        jsonObject.addProperty("lc", language);
        jsonObject.addProperty("ir", resend);

        final String json = jsonObject.toString();

        try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
            final HttpPost httpPost = new HttpPost(url);
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");
            httpPost.addHeader("User-Agent", "Poker Copilot");
            httpPost.setEntity(new StringEntity(json));

            final CloseableHttpResponse httpResponse = httpClient.execute(httpPost);
            final int responseCode = httpResponse.getCode();
            // Only status 200 returns the body, decoded as UTF-8. Any other status raises
            // IOException, and try-with-resources closes the client either way.
            if (responseCode == HttpStatus.SC_OK) {
                return EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
            }

            throw new IOException("HTTP error code: " + httpResponse.getCode());
        }
    }

}
