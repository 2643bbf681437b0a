package com.ixmemex.evlador.sharkscope;

import java.net.URI;

import lombok.SneakyThrows;

/**
 * The SharkScope HTTP client under the names the newer callers use: {@code fetch} and {@code get}
 * read a JSON reply, {@code download} reads bytes. Transport errors are rethrown as they are.
 */
public class SharkScopeClient3 extends SharkScopeHttpClient {

    @SneakyThrows
    public String fetch(String url, SharkScopeCredentials credentials) {
        return getJson(url, credentials);
    }

    public String get(String url, SharkScopeCredentials credentials) {
        return fetch(url, credentials);
    }

    @SneakyThrows
    public byte[] download(URI uri) {
        return getBytes(uri);
    }
}
