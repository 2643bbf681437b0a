/*
 * Value key for a table window, combining the native window id with the parsed table name and the
 * raw title. Equality, hash and text all use all three fields.
 */
package com.ixmemex.evlador.hud;

import java.util.Objects;

/**
 * Identifies a table window by its native id, the table name parsed from its title and the title
 * itself, so a window whose title changes counts as a new window.
 */
public final class WindowId {

    /**
     * Has no getter; it only takes part in equality, hashing and toString.
     */
    private final long windowId;
    private final String parsedName;
    private final String originalName;

    public WindowId(long windowId, String parsedName, String originalName) {
        this.windowId = windowId;
        this.parsedName = parsedName;
        this.originalName = originalName;
    }

    public String getParsedName() {
        return parsedName;
    }

    public String getOriginalName() {
        return originalName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        WindowId that = (WindowId) o;
        // Example: window 42 retitled from one table name to another gives an unequal WindowId, so
        // a hash map keyed on it treats the window as new.
        return windowId == that.windowId && Objects.equals(parsedName, that.parsedName)
                && Objects.equals(originalName, that.originalName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(windowId, parsedName, originalName);
    }

    @Override
    public String toString() {
        return "WindowId{windowId=" + windowId + ", parsedName='" + parsedName + "', originalName='" + originalName + "'}";
    }
}
