/*
 * Turns an Apache HttpClient classic response into its body text for callers that pass this
 * handler to the client. Any status of 300 or above, redirects included, logs each Location header
 * and then throws HttpResponseException with the status and reason. A response without an entity
 * yields an empty string. Otherwise the whole body is read as bytes and decoded with the charset
 * named in Content-Type, or ISO-8859-1.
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

public class SharkScopeResponseHandler2 implements HttpClientResponseHandler<String> {

    public String readResponse(final ClassicHttpResponse response) throws IOException {
        HttpEntity entity = response.getEntity();

        // Redirects are not followed here; they fail like any error status.
        if (response.getCode() >= 300) {

            for (Header header : response.getHeaders()) {
                String name = header.getName();
                String value = header.getValue();
                if (name.equals("Location")) {
                    Log.error("Redirect location: " + value);
                }
            }

            throw new HttpResponseException(response.getCode(), response.getReasonPhrase());
        }

        if (entity == null) {
            return "";
        }
        byte[] raw = EntityUtils.toByteArray(entity);

        // Use the charset from the Content-Type header, defaulting to ISO-8859-1
        String contentType = entity.getContentType();
        Charset charset = StandardCharsets.ISO_8859_1;
        if (!TextUtils.isBlank(contentType)) {
            // Example: "text/xml; charset=UTF-8" splits into "text/xml" and " charset=UTF-8", and
            // the trimmed second part selects UTF-8. An unknown charset name makes Charset.forName
            // throw.
            for (String part : contentType.split(";")) {
                String trimmed = part.trim();
                if (trimmed.startsWith("charset=")) {
                    charset = Charset.forName(trimmed.substring("charset=".length()));
                    break;
                }
            }
        }
        return new String(raw, charset);
    }

    @Override
    public String handleResponse(ClassicHttpResponse response) throws IOException {
        // Delegates so the same logic also works when readResponse is called directly.
        return readResponse(response);
    }

}
