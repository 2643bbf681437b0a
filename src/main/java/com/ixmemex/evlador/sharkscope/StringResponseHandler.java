/*
 * Turns an HTTP response into a string for the SharkScope clients. A status of 300 or more logs
 * any Location header and throws HttpResponseException. A missing entity gives an empty string.
 * Otherwise the body is decoded with the charset named in the Content-Type header, or ISO-8859-1
 * when none is given.
 */
package com.ixmemex.evlador.sharkscope;

import com.evlador.parser.logger.Log;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.apache.hc.client5.http.HttpResponseException;
import org.apache.hc.core5.http.ClassicHttpResponse;
import org.apache.hc.core5.http.Header;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.io.HttpClientResponseHandler;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.apache.hc.core5.util.TextUtils;

/**
 * Stateless, so one instance can be reused across requests.
 */
public class StringResponseHandler implements HttpClientResponseHandler<String> {

    public String readBody(ClassicHttpResponse response) throws IOException {
        HttpEntity entity = response.getEntity();

        // Redirects count as failures too; the Location header is logged to show where the server
        // pointed.
        if (response.getCode() >= 300) {
            for (Header header : response.getHeaders()) {
                String key = header.getName();
                String value = header.getValue();
                if (key.equals("Location")) {
                    Log.error("Redirect location: " + value);
                }
            }
            throw new HttpResponseException(response.getCode(), response.getReasonPhrase());
        } else if (entity == null) {
            return "";
        }

        byte[] bytes;

        bytes = EntityUtils.toByteArray(entity);
        String contentType = entity.getContentType();
        // Default when the header names no charset, for example "application/json" with no
        // parameters.
        Charset charset = StandardCharsets.ISO_8859_1;

        if (!TextUtils.isBlank(contentType)) {
            // For "text/xml; charset=UTF-8", the parts after splitting are "text/xml" and "
            // charset=UTF-8"; the second one is trimmed, matches, and yields UTF-8. An unknown
            // charset name raises the exception that Charset.forName throws.
            String[] parts = contentType.split(";");
            for (String ct : parts) {
                ct = ct.trim();
                if (ct.startsWith("charset=")) {
                    charset = Charset.forName(ct.substring("charset=".length()));
                    break;
                }
            }
        }
        return new String(bytes, charset);
    }

    @Override
    public String handleResponse(ClassicHttpResponse response) throws IOException {
        return readBody(response);
    }
}
