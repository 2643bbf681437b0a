package com.ixmemex.evlador.database.updaters;

import com.ixmemex.evlador.database.dialect.DialectRegistry;
import com.evlador.db.JdbcTemplate;
import com.evlador.parser.logger.Log;
import com.ixmemex.evlador.util.AppConstants;
import com.ixmemex.evlador.util.StreamUtils;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

/**
 * Abstract base class for database schema migrations.
 *
 * Each concrete implementation represents a single schema version migration
 * and is responsible for applying database changes (CREATE TABLE, ALTER TABLE, etc.)
 * to bring the database from one schema version to another.
 */
public abstract class SchemaUpdate {

    private final int fromVersion;
    private final int toVersion;
    private final AtomicLong updateCount = new AtomicLong();
    private final int order;
    /**
     * Starts at 0 and is raised only by advanceStep, so the first logged step is 1.
     */
    private int stepIndex = 0;

    private final Object lock = new Object();
    private volatile String statusMessage = null;
    /**
     * A plain list, notified synchronously in the order of registration.
     */
    private final java.util.List<Consumer<SchemaUpdate>> listeners = new java.util.ArrayList<>();

    public SchemaUpdate(int fromVersion, int toVersion, int order) {
        this.fromVersion = fromVersion;
        this.toVersion = toVersion;
        this.order = order;
    }

    /**
     * Add a listener that will be notified when the update's status changes.
     * 
     * @param listener the consumer that will receive this update as an argument
     */
    public void addListener(Consumer<SchemaUpdate> listener) {
        this.listeners.add(listener);
    }

    /**
     * Notify all registered listeners of status changes.
     */
    private void notifyListeners() {
        for (Consumer<SchemaUpdate> listener : listeners) {
            listener.accept(this);
        }
    }

    /**
     * Schema version this update migrates from.
     */
    public int getFromVersion() {
        return fromVersion;
    }

    /**
     * Schema version this update migrates to.
     */
    public int getToVersion() {
        return toVersion;
    }

    /**
     * The order of this update.
     */
    public int getOrder() {
        return order;
    }

    public int getStepIndex() {
        return stepIndex;
    }

    /**
     * Apply this schema update to bring the database from fromVersion to toVersion.
     */
    public abstract void apply();

    public long getUpdateCount() {
        return updateCount.get();
    }

    /**
     * The name and the definition are inserted verbatim, with no quoting.
     */
    static String alterAddColumnSql(String tableName, String columnName, String columnDefinition) {
        return "ALTER TABLE " + tableName + " ADD COLUMN " + columnName + " " + columnDefinition;
    }

    /**
     * Adds the columns the table does not have yet; every pair is a column name and its definition.
     */
    protected final void addMissingColumns(JdbcTemplate db, String tableName, String[][] nameAndDef) {
        // Each column is checked first, so running this again skips columns already added.
        for (String[] pair : nameAndDef) {
            if (!columnExists(db, tableName, pair[0])) {
                db.getTransactionManager().execute(alterAddColumnSql(tableName, pair[0], pair[1]));
            }
        }
    }

    public final boolean columnExists(JdbcTemplate db, String tableName, String columnName) {
        final String sql = DialectRegistry.getSyntax().countColumnsQuery();
        // Names are upper-cased with Locale.ENGLISH before the lookup.
        final Integer integer = db.queryForObject(sql, Integer.class,
                tableName.toUpperCase(Locale.ENGLISH), columnName.toUpperCase(Locale.ENGLISH));
        // A null count means the column is absent.
        return integer != null && integer > 0;
    }

    public final boolean tableExists(JdbcTemplate db, String tableName) {
        final String sql = DialectRegistry.getSyntax().countTablesQuery();
        final Integer integer = db.queryForObject(sql, Integer.class,
                tableName.toUpperCase(Locale.ENGLISH));
        return integer != null && integer > 0;
    }

    public final boolean objectExists(JdbcTemplate db, String objectName) {
        final String sql = DialectRegistry.getSyntax().countIndexesQuery();
        final Integer integer = db.queryForObject(sql, Integer.class,
                objectName.toUpperCase(Locale.ENGLISH));
        return integer != null && integer > 0;
    }


    void updateSchemaVersion(JdbcTemplate db) {
        // The version is stored as text in the property table.
        db.getTransactionManager().execute("UPDATE property SET value = '" + getToVersion() + "' WHERE name = 'schemaVersion'");
    }

    protected void advanceStep() {
        this.stepIndex += 1;
        notifyListeners();
    }

    protected void logStep(String step) {
        // Advances first, so the listeners and the log line see the new step number.
        advanceStep();
        // The database size is measured again at every step.
        final String dbSizeLabel = StreamUtils.formatSize(StreamUtils.sizeOf(new File(AppConstants.DATABASE_PATH)));
        Log.info("Schema update step " + getStepIndex() + ": " + step + " (dbsize = " + dbSizeLabel + ")");
    }

    public String getStatusMessage() {
        synchronized (lock) {
            return statusMessage != null ? statusMessage : null;
        }
    }

    public void setStatusMessage(String statusMessage) {
        synchronized (lock) {
            this.statusMessage = statusMessage;
            // Listeners are called while the lock is held.
            notifyListeners();
        }
    }

    /**
     * Whether this update applies to the database being migrated.
     */
    public boolean isApplicable() {
        // Always applies unless a subclass overrides it.
        return true;
    }

}
