/*
 * Decides whether a page selection should be saved as the start page.
 */
package com.ixmemex.evlador;

/**
 * Which page selections the main window remembers as the page to open on the next start.
 */
final class CurrentScreenPolicy {

    private CurrentScreenPolicy() {
    }

    /**
     * The user's own choices are kept; the automatic pick of the first page is not, so it never
     * replaces the page the user chose last.
     */
    static boolean shouldPersist(String screenKey, boolean selectingDefault) {
        // A null key is never saved. For example, ("x", true) gives false and ("x", false) gives
        // true.
        return screenKey != null && !selectingDefault;
    }
}
