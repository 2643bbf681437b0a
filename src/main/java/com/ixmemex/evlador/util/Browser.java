/*
 * Only another name for BrowserUtil's static browser calls; it has no instances.
 */
package com.ixmemex.evlador.util;

/**
 * {@link BrowserUtil} under the name some screens use.
 */
public class Browser extends BrowserUtil {

    private Browser() {
    }
}
