/*
 * Lists the four build kinds: DEV, NIGHTLY, RELEASE and UNKNOWN.
 */
package com.ixmemex.evlador;

public enum BuildType {
    DEV, NIGHTLY, RELEASE, UNKNOWN
}
