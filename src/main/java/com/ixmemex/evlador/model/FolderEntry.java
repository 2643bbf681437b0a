/*
 * Pairs a folder path with mutable summary text; identity rests on the path alone.
 */
package com.ixmemex.evlador.model;

/**
 * A hand history folder in the preferences list, with a line of summary text shown beside it.
 */
public class FolderEntry {

    private final String path;
    /**
     * Not final: setSummary replaces it in place, which leaves equals and hashCode unchanged, so
     * the entry stays findable in hash sets.
     */
    private String summary;

    public FolderEntry(String path, String summary) {
        this.path = path;
        this.summary = summary;
    }

    public String getPath() {
        return path;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FolderEntry other && path.equals(other.path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String toString() {
        // A null summary prints as the text null, e.g. path (null).
        return path + " (" + summary + ")";
    }
}
