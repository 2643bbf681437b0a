/*
 * Sends an XML document as a UTF-8 POST body using the controller's current credentials, and
 * returns the response body as a string. Each call creates its own HTTP client and closes it after
 * the request. StringResponseHandler turns statuses of 300 or more into an HttpResponseException,
 * which is an IOException. Any IOException is logged and rethrown unchecked.
 */
package com.ixmemex.evlador.sharkscope;

import com.evlador.parser.logger.Log;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.core5.http.io.entity.StringEntity;
import org.apache.hc.core5.http.io.support.ClassicRequestBuilder;

/**
 * Stateless helper; credentials are fetched from the controller on every call, so a sign-in change
 * takes effect on the next post.
 */
public class SharkScopeXmlClient {

    public static String postXml(String xml, String url) {
        try {
            // Credentials are read at call time; this URL must be a full endpoint address because
            // buildRequest uses it unchanged.
            ClassicRequestBuilder post = SharkScopeHttp.buildXmlRequest(url, SharkScopeController.getInstance().getCredentials());
            post.setEntity(new StringEntity(xml, StandardCharsets.UTF_8));
            // The client is closed after execute returns or throws; the handler has already read
            // the whole body into a string by then.
            try (CloseableHttpClient client = SharkScopeHttp.createHttpClient()) {
                return client.execute(post.build(), new StringResponseHandler());
            }
        } catch (IOException e) {
            Log.error("Error performing SharkScope XML request HTTP post", e);
            // Wrapped unchecked, so callers see a RuntimeException instead of a declared
            // IOException.
            throw new RuntimeException(e);
        }
    }

}
