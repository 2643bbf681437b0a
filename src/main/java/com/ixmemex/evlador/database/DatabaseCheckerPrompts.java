package com.ixmemex.evlador.database;

import com.ixmemex.evlador.database.updaters.SchemaUpdate;

/**
 * Questions and notifications shown to the player while the database is checked.
 */
public interface DatabaseCheckerPrompts extends DatabaseFolder.MissingFolderPrompts {

    /**
     * The answers chooseUpdate can return.
     */
    enum UpdateChoice {
        UPDATE,
        RESET,
        QUIT
    }

    /**
     * The answers chooseMigration can return for the database at a given path.
     */
    enum MigrationChoice {
        RESET,
        MIGRATE,
        CANCEL
    }

    boolean isUpdateAllowed();

    /** Asks whether the database should be updated or reset, or the app should quit. */
    UpdateChoice chooseUpdate();

    boolean isRetryAllowed();

    boolean isValidPath(String path);

    void confirmReset();

    /** Asks whether to reset, migrate or cancel for the database at the given path. */
    MigrationChoice chooseMigration(String databasePath);

    /**
     * Reports progress as the amount done out of a total.
     */
    void onProgress(long total, long done);

    void onStart();

    void onFinish();

    void onWarning();

    void onCancel();

    void onUpdaterStep(SchemaUpdate update);

    void onComplete();

    void onError(String message);
}
