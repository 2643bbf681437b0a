/*
 * Mutable record of a skin file: the filename is fixed at construction, while setHash can replace
 * the content hash after any later check.
 */
package com.ixmemex.evlador.preferences;

/**
 * A skin file the program has seen, with the hash of its content when it was last checked.
 */
public class SkinFile {

    private final String filename;
    private String contentHash;

    public SkinFile(String filename, String contentHash) {
        this.filename = filename;
        this.contentHash = contentHash;
    }

    public String getFilename() {
        return filename;
    }

    public String getContentHash() {
        return contentHash;
    }

    public void setHash(String contentHash) {
        this.contentHash = contentHash;
    }
}
