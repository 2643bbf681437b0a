/*
 * Groups hand file import, backup, restore, compaction and the database location behind one shared
 * instance that delegates to the database classes. Import is adapted onto
 * DatabaseOptimizer.optimizeTables. The caller's ImportListener is wrapped so the optimizer's
 * per-table callbacks reach it as progress and hand counts, and cancellation is read back from it.
 */
package com.ixmemex.evlador.services;

import com.ixmemex.evlador.database.DatabaseFiles;
import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.database.DatabaseOptimizer;
import com.ixmemex.evlador.database.customformulas.DatabaseBackup;
import com.ixmemex.evlador.database.tournament.FinishesQuery;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

/**
 * Service interface for database maintenance operations.
 */
public interface DatabaseMaintenanceService {

    static DatabaseMaintenanceService getInstance() {
        return INSTANCE;
    }

    int importHandFiles(String[] handFileNames, ImportListener listener);

    void restoreDatabase(File backupFile) throws IOException, SQLException;

    void backupDatabase(File backupFile);

    String getDatabasePath();

    void compactDatabase();

    /**
     * Callback set for importHandFiles. isCancelled is asked through the wrapper whenever the
     * optimizer asks, and the other two receive the optimizer's values unchanged.
     */
    interface ImportListener {
        boolean isCancelled();
        void onFileProgress(String description, int current, int total);
        void onHandCount(int count);
    }

    DatabaseMaintenanceService INSTANCE = new DatabaseMaintenanceService() {
        @Override
        public int importHandFiles(String[] handFileNames, ImportListener listener) {
            // Returns the optimizer's int result as is. The listener is captured by the anonymous
            // wrapper, so a null listener fails as soon as the optimizer calls back.
            return DatabaseOptimizer.optimizeTables(handFileNames, new DatabaseOptimizer.OptimizationListener() {
                @Override
                public boolean isCancelled() {
                    return listener.isCancelled();
                }

                @Override
                public void onTableStart(String tableName, int current, int total) {
                    // The table name becomes the progress description, with current and total
                    // passed through unchanged.
                    listener.onFileProgress(tableName, current, total);
                }

                @Override
                public void onTableDone(int handCount) {
                    listener.onHandCount(handCount);
                }
            });
        }

        @Override
        public void restoreDatabase(File backupFile) throws IOException, SQLException {
            DatabaseBackup.restore(backupFile);
        }

        @Override
        public void backupDatabase(File backupFile) {
            // The source is whatever DatabaseFiles.getCurrent() returns at call time. Unlike
            // restore, this declares no checked exceptions.
            DatabaseBackup.backup(DatabaseFiles.getCurrent(), backupFile);
        }

        @Override
        public String getDatabasePath() {
            return DatabaseServer.getInstance().getDatabaseDir();
        }

        @Override
        public void compactDatabase() {
            FinishesQuery.compactDatabase();
        }
    };
}
