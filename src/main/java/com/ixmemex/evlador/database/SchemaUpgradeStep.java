/*
 * Base for one schema upgrade step from fromVersion to toVersion. A subclass implements
 * applyUpgrade, uses columnExists to guard its DDL, and ends with updateSchemaVersion to store the
 * new version. Progress is exposed as currentStep out of totalSteps plus an optional message.
 * advanceStep, logStep and setMessage each call every registered listener with this step, which is
 * how SchemaUpgradeWorker pushes updates to its dialog.
 */
package com.ixmemex.evlador.database;

import com.evlador.database.DatabaseTemplate;
import com.evlador.parser.logger.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import com.ixmemex.evlador.util.AppConstants;
import com.ixmemex.evlador.util.AppSettings;
import com.ixmemex.evlador.util.FileSizes;

public abstract class SchemaUpgradeStep {

    private final int fromVersion;
    private final int toVersion;
    /**
     * SchemaUpgradeWorker reads this as the fallback maximum when a database notification reports
     * none.
     */
    private final AtomicLong databaseSize = new AtomicLong();
    private final int totalSteps;
    private int currentStep = 0;
    private final Object lock = new Object();
    private volatile String message = null;
    /**
     * Listeners are called in registration order from advanceStep and setMessage, on the thread
     * that made the change.
     */
    private final List<Consumer<SchemaUpgradeStep>> listeners = new ArrayList<>();

    public SchemaUpgradeStep(int fromVersion, int toVersion, int totalSteps) {
        this.fromVersion = fromVersion;
        this.toVersion = toVersion;
        this.totalSteps = totalSteps;
    }

    public void addListener(Consumer<SchemaUpgradeStep> listener) {
        listeners.add(listener);
    }

    private void notifyListeners() {
        for (Consumer<SchemaUpgradeStep> listener: listeners) {
            listener.accept(this);
        }
    }

    public int getFromVersion() {
        return fromVersion;
    }

    public int getToVersion() {
        return toVersion;
    }

    public int getTotalSteps() {
        return totalSteps;
    }

    public int getCurrentStep() {
        return currentStep;
    }

    public abstract void applyUpgrade();

    public long getDatabaseSize() {
        return databaseSize.get();
    }

    public final boolean columnExists(DatabaseTemplate queryRunner, String tableName, String columnName) {
        // Names are upper-cased because information_schema holds unquoted identifiers in upper
        // case. Locale.ENGLISH keeps the mapping independent of the default locale, so a letter
        // such as i does not turn into another character. A table of the same name in any schema
        // also counts.
        int columnCount = queryRunner.queryForInt("SELECT count(*) FROM information_schema.columns WHERE table_name = ? AND column_name = ?",
                tableName.toUpperCase(Locale.ENGLISH),
                columnName.toUpperCase(Locale.ENGLISH)
        );
        return columnCount != 0;
    }

    void updateSchemaVersion(DatabaseTemplate queryRunner) {
        //language=SQL
        final String sql = "UPDATE property SET value = '" + getToVersion() + "' WHERE name = 'schemaVersion'";
        queryRunner.getJdbcTemplate().execute(sql);
    }

    /**
     * currentStep is raised by one before notifying, so listeners see the new count.
     */
    protected void advanceStep() {
        currentStep++;
        notifyListeners();
    }

    protected void logStep(String description) {
        advanceStep();
        // The whole database directory is measured on every call, after advancing, so each log
        // line carries the step number just reached and the current size on disk.
        String size = FileSizes.formatBytes(FileSizes.directorySize(new File(AppConstants.databaseDir)));
        Log.info("Schema update step " + getCurrentStep() + ": " + description + " (dbsize = " + size + ")");
    }

    public String getMessage() {
        synchronized (lock) {
            return message != null ? message : null;
        }
    }

    /**
     * Listeners are notified while the lock is held. A listener that calls getMessage on the same
     * thread re-enters the monitor and reads the new value.
     */
    public void setMessage(String message) {
        synchronized (lock) {
            this.message = message;
            notifyListeners();
        }
    }

    /**
     * Returns true here; SchemaUpgradeWorker attaches its statement listener only when this is
     * true.
     */
    public boolean isBackupRequired() {
        return true;
    }

}
