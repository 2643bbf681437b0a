/*
 * Re-dates the GGPoker hands through HandRedater, passing it logStep for its steps and a callback
 * that shows done and total counts in this step's label. The label is cleared however the run
 * ends, and the schema version is bumped only after the redating succeeds.
 */
package com.ixmemex.evlador.database.updaters;

import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.translations.Translations;
import com.evlador.db.JdbcTemplate;
import com.evlador.parser.logger.Log;

import java.sql.SQLException;
import java.text.NumberFormat;

/**
 * Re-date the GGPoker hands held in the database, showing the progress in the step label.
 */
public class RedateGgPokerHands extends SchemaUpdateStep {

    public RedateGgPokerHands() {
        // The weight is 4 logged steps.
        super(67, 68, 4);
    }

    @Override
    public void applyUpdate() {
        final JdbcTemplate database;
        synchronized (DatabaseServer.getInstance()) {
            database = DatabaseServer.getInstance().getJdbcTemplateNoWait();
        }

        // The number format uses the default locale's grouping; in an English locale, 12345 prints
        // as "12,345".
        final NumberFormat format = NumberFormat.getIntegerInstance();
        try {
            final HandRedater redater = new HandRedater(database,
                    this::logStep,
                    (done, total) -> setLabel(Translations.translate("databasechecker.update.progressmessage",
                            getStepIndex(), getWeight()) + " (" + format.format(done) + " / " + format.format(total) + ")"));
            redater.redate();
        } catch (SQLException e) {
            throw new IllegalStateException("Could not re-date the GGPoker hands", e);
        } finally {
            // The label is reset in finally, so a failed run does not leave stale progress on
            // screen.
            setLabel(null);
        }

        updateSchemaVersion(database);
        Log.info("Schema update to 2.68 completed");
    }
}
