/*
 * Renames SharkScopeHttpClient's readers: fetch passes IOException on declared, while get and
 * download throw it undeclared through SneakyThrows.
 */
package com.ixmemex.evlador.sharkscope;

import java.io.IOException;
import java.net.URI;

import lombok.SneakyThrows;

/**
 * The SharkScope HTTP client under the names the newer callers use: {@code fetch} and {@code get}
 * read a JSON reply, {@code download} reads bytes.
 */
public class SharkScopeClient3 extends SharkScopeHttpClient {

    public String fetch(String url, SharkScopeCredentials credentials) throws IOException {
        return getJson(url, credentials);
    }

    /**
     * Callers of get cannot name IOException in a catch, since the compiler sees no such throw;
     * catch Exception to handle a failed request.
     */
    @SneakyThrows
    public String get(String url, SharkScopeCredentials credentials) {
        return fetch(url, credentials);
    }

    @SneakyThrows
    public byte[] download(URI uri) {
        return getBytes(uri);
    }
}
