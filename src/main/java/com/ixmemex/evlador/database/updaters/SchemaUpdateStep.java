/*
 * Base class for a single schema migration. It holds the versions the step moves between and its
 * weight, and each subclass supplies applyUpdate. Subclasses use the hasColumn, hasTable and
 * hasIndex checks to make reruns harmless, and they call updateSchemaVersion last. Progress goes
 * out to the registered listeners, which are called whenever advanceStep or logStep moves the step
 * index and whenever setLabel changes the label.
 */
package com.ixmemex.evlador.database.updaters;

import com.ixmemex.evlador.database.dialect.DialectRegistry;
import com.ixmemex.evlador.util.AppConstants;
import com.ixmemex.evlador.util.StreamUtils;
import com.evlador.db.JdbcTemplate;
import com.evlador.parser.logger.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

public abstract class SchemaUpdateStep {

	private final int fromVersion;
    private final int toVersion;
    private final AtomicLong counter = new AtomicLong();
    private final int weight;
    /**
     * Starts at 0 and is increased only by advanceStep, so the first logged step is number 1.
     */
    private int stepIndex = 0;
    private final Object lock = new Object();
    private volatile String label = null;
    
    /**
     * Each listener receives this step, in the order it was registered.
     */
    private final List<Consumer<SchemaUpdateStep>> listeners = 
		       new ArrayList<Consumer<SchemaUpdateStep>>();

	public SchemaUpdateStep(int fromVersion, int toVersion, final int weight) {
        this.fromVersion = fromVersion;
        this.toVersion = toVersion;
        this.weight = weight;
    }
	
	public void addListener(Consumer<SchemaUpdateStep> consumer) {
		listeners.add(consumer);
	}
	
	private void notifyListeners() {
		for (Consumer<SchemaUpdateStep> consumer : listeners) {
			consumer.accept(this);
		}
	}

    public int getFromVersion() {
        return fromVersion;
    }

    public int getToVersion() {
        return toVersion;
    }
    
    public int getWeight() {
		return weight;
	}
    
    public int getStepIndex() {
		return stepIndex;
	}
    
    public abstract void applyUpdate();
    
    public long getCounter() {
		return counter.get();
	}

    /**
     * For example ("tournament", "hands", "INTEGER") gives "ALTER TABLE tournament ADD COLUMN
     * hands INTEGER".
     */
    static String buildAddColumnSql( String tableName, String columnName, String columnType ) {
    	return "ALTER TABLE " + tableName + " ADD COLUMN " + columnName + " " + columnType;
    }
    
    /**
     * Each row holds a column name in column[0] and an SQL type in column[1]. Every column is
     * checked on its own, so a rerun adds only the columns that are still absent.
     */
    protected final void addMissingColumns( JdbcTemplate jdbcTemplate, String tableName, String[][] columns )
    {
    	for ( String[] column : columns ) {
    		if ( !hasColumn( jdbcTemplate, tableName, column[0] )) {
    			jdbcTemplate.getTransactionManager().execute( buildAddColumnSql( tableName, column[0], column[1] ));
    		}
    	}
    }
    
    /**
     * Binds the table and column names to the dialect's count query after upper-casing them with
     * Locale.ENGLISH, so the result does not change with the default locale. A null count is
     * treated the same as zero.
     */
    public final boolean hasColumn( JdbcTemplate jdbcTemplate, String tableName, String columnName )
    {
    	Integer rowCount = jdbcTemplate.queryForObject( 
    			DialectRegistry.getSyntax().countColumnsQuery(), 
    			Integer.class,
    			tableName.toUpperCase(Locale.ENGLISH), 
    			columnName.toUpperCase(Locale.ENGLISH)
    			);
    	return ( (rowCount != null) && (rowCount > 0) );
    }
    
    public final boolean hasTable( JdbcTemplate jdbcTemplate, String tableName )
    {
    	Integer rowCount = jdbcTemplate.queryForObject( DialectRegistry.getSyntax().countTablesQuery(), Integer.class, tableName.toUpperCase(Locale.ENGLISH) );
    	return ( (rowCount != null) && (rowCount > 0) );
    }
    
    public final boolean hasIndex( JdbcTemplate jdbcTemplate, String indexName )
    {
    	Integer rowCount = jdbcTemplate.queryForObject( DialectRegistry.getSyntax().countIndexesQuery(), Integer.class, indexName.toUpperCase(Locale.ENGLISH) );
    	return ( (rowCount != null) && (rowCount > 0) );
    }
    
    /**
     * Writes toVersion as a string; for example, the step from 39 to 40 stores '40' in the
     * schemaVersion property row.
     */
    void updateSchemaVersion(JdbcTemplate jdbcTemplate) {
        jdbcTemplate.getTransactionManager().execute( "UPDATE property SET value = '" +getToVersion()+"' WHERE name = 'schemaVersion'");
    }
    
    protected void advanceStep()
	{
    	++stepIndex;
    	
    	notifyListeners();
	}
    
    /**
     * The step advances, and listeners hear of it, before the database directory is measured, so
     * the message shows the new index, as in "Schema update step 1: ...".
     */
    protected void logStep(final String message)
	{
		advanceStep();
		
		final String dbSize = StreamUtils.formatSize(
					StreamUtils.sizeOf(new File( AppConstants.DATABASE_DIRECTORY)));
		
		Log.info("Schema update step " + getStepIndex() + ": " + message + 
				" (dbsize = " + dbSize +")");
	}
    
    /**
     * Reads under the same lock as setLabel and returns null until a label has been set.
     */
    public String getLabel() {
		String ret = null;
		
		synchronized (lock) {
			ret = (label != null) ? label : null;
		}
		
		return ret;
	}
	
	public void setLabel(String label) {
		synchronized (lock) {
			this.label = label;
			
			// Listeners run while the lock is still held.
			notifyListeners();
		}
	}
    
    /**
     * Returns true here, and subclasses may override it.
     */
    public boolean isEnabled() {
		return true;
	}
}
