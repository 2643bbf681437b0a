/*
 * Contract for supplying the host, API and user API base URLs.
 */
package com.ixmemex.evlador.sharkscope;

public interface SharkScopeUrls {

    String getHostUrl();

    String getApiUrl();

    String getUserApiUrl();
}
