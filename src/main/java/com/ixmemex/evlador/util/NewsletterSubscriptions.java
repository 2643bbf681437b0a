/*
 * Posts an email address, as the form field "email", to the configured newsletter URL. subscribe
 * blocks until the request completes and returns the HTTP status code. subscribeInBackground runs
 * subscribe on a new single-thread executor and logs either success or an IOException.
 */
package com.ixmemex.evlador.util;

import com.evlador.parser.logger.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.entity.UrlEncodedFormEntity;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.core5.http.NameValuePair;
import org.apache.hc.core5.http.message.BasicNameValuePair;

public class NewsletterSubscriptions {
    public static int subscribe(String email) throws IOException {
        // try-with-resources closes the client when the method returns or throws.
        try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
            HttpPost httpPost = new HttpPost(AppSettings.NEWSLETTER_URL);

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("email", email));

            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            CloseableHttpResponse response = httpClient.execute(httpPost);

            return response.getCode();
        }
    }

    public static void subscribeInBackground(final String email) {
        // Each call creates its own executor and discards the returned Future, so exceptions other
        // than IOException are not logged.
        Executors.newSingleThreadExecutor().submit(() -> {
            try {
                subscribe(email);
                // This is logged whenever the request completes without an IOException, whatever
                // status code came back.
                Log.info("Added subscriber " + email + " to email list");
            } catch (IOException e) {
                Log.warning("Unable to add subscriber to email list", e);
            }
        });
    }
}
