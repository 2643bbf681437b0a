/*
 * Classifies a candidate database folder for the location dialogs: of resolves the candidate, then
 * tests in order whether it is missing, is the folder the running database server uses, or holds a
 * current, newer or old database, and records the result with any schema version found. Instances
 * are immutable and built only through of or its alias fromFile.
 */
package com.ixmemex.evlador.services;

import com.ixmemex.evlador.database.DatabaseChecker;
import com.ixmemex.evlador.database.DatabaseFolder;
import com.ixmemex.evlador.database.DatabaseServer;

import java.io.File;

/**
 * What a candidate database folder holds, as the database-location dialogs ask: the folder in use,
 * a missing folder, a database (with its schema version, which may be newer than this program
 * reads), an old database only, or nothing.
 */
public final class DatabaseFolderInfo {

    public enum State {
        OPEN,
        MISSING,
        NEWER_DATABASE,
        DATABASE,
        OLD_DATABASE_ONLY,
        NOTHING
    }

    private final File folder;
    private final State state;
    private final Integer version;

    private DatabaseFolderInfo(File folder, State state, Integer version) {
        this.folder = folder;
        this.state = state;
        this.version = version;
    }

    /**
     * Inspects the folder; the database folder itself or its parent may be given.
     */
    public static DatabaseFolderInfo of(File candidate) {
        File folder = DatabaseFolder.resolveDatabaseFolder(candidate);
        if (!folder.isDirectory()) {
            return new DatabaseFolderInfo(folder, State.MISSING, null);
        }
        // The folder in use is recognised before its contents are read, so it reports OPEN with no
        // version.
        if (folder.getAbsoluteFile().equals(new File(DatabaseServer.getInstance().getDatabaseDir()).getAbsoluteFile())) {
            return new DatabaseFolderInfo(folder, State.OPEN, null);
        }
        switch (DatabaseFolder.detectContents(folder)) {
            case DATABASE:
                Integer schemaVersion = DatabaseFolder.readSchemaVersion(folder);
                // A version above the current one gives NEWER_DATABASE: with 11 current, a folder
                // at 12 is NEWER_DATABASE and one at 11 or 10 is DATABASE; an unreadable version
                // (null) also counts as DATABASE.
                State state = schemaVersion != null && schemaVersion > getCurrentVersion()
                        ? State.NEWER_DATABASE : State.DATABASE;
                return new DatabaseFolderInfo(folder, state, schemaVersion);
            case OLD_DATABASE_ONLY:
                return new DatabaseFolderInfo(folder, State.OLD_DATABASE_ONLY, null);
            // Every other result of detectContents reports NOTHING.
            default:
                return new DatabaseFolderInfo(folder, State.NOTHING, null);
        }
    }

    public static DatabaseFolderInfo fromFile(File candidate) {
        return of(candidate);
    }

    /** The schema version this program writes. */
    public static int getCurrentVersion() {
        // Asked afresh on each call, so every folder holding a database repeats the lookup.
        return DatabaseChecker.fetchLatestSchemaVersion();
    }

    public File getFolder() {
        return folder;
    }

    public State getState() {
        return state;
    }

    /** The schema version found, or null when there is no readable database. */
    public Integer getVersion() {
        return version;
    }
}
