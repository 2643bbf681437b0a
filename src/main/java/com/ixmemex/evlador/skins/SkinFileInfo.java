/*
 * Immutable holder for one skin file entry: the constructor stores id, file name, modification
 * time and hash exactly as given, with no checks or defaults, and each getter returns its field
 * unchanged, so null or empty values pass straight through.
 */
package com.ixmemex.evlador.skins;

/**
 * One entry of the skin info list the server returns as JSON: a room CSV file with its
 * modification time and content hash.
 */
public class SkinFileInfo {

    private final String id;
    private final String filename;
    private final long modified;
    private final String hash;

    public SkinFileInfo(String id, String filename, long modified, String hash) {
        this.id = id;
        this.filename = filename;
        this.modified = modified;
        this.hash = hash;
    }

    public String getId() {
        return id;
    }

    public String getFilename() {
        return filename;
    }

    public long getModified() {
        return modified;
    }

    public String getHash() {
        return hash;
    }
}
