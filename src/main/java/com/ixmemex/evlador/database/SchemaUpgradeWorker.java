/*
 * Runs one SchemaUpgradeStep on a Swing background thread and keeps a ProgressDialog up to date
 * until it finishes. doInBackground hands applyUpgrade to the DatabaseServer while two paths feed
 * the dialog. Step listener callbacks post step counts and messages through invokeLater. Database
 * statement notifications are turned into UpdateProgress reports with a percentage and published
 * to process. done closes the dialog once the background work ends.
 */
package com.ixmemex.evlador.database;

import com.ixmemex.evlador.database.updaters.UpdateProgress;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.apache.commons.lang3.StringUtils;

import com.ixmemex.evlador.gui.forms.ProgressDialog;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.NumberFormats;

public class SchemaUpgradeWorker extends SwingWorker {

    private final ProgressDialog dialog;
    private final StatementProgressListener listener = new StatementProgressListener();
    private final SchemaUpgradeStep schemaStep;

    public SchemaUpgradeWorker(ProgressDialog dialog, SchemaUpgradeStep schemaStep) {
        this.dialog = dialog;
        this.schemaStep = schemaStep;
        // Every advanceStep or setMessage call on the step ends up in publishProgress, on whatever
        // thread made the change.
        this.schemaStep.addListener(step -> publishProgress());
    }

    private void publishProgress() {
        final int currentStep = schemaStep.getCurrentStep();
        // A message set on the step takes precedence; otherwise a generic text with the current
        // and total steps is built. Values are read here, before invokeLater, so the dialog shows
        // the state at the time of the notification.
        final String message = schemaStep.getMessage() == null ?
                Messages2.getMessage("databasechecker.update.progressmessage", schemaStep.getCurrentStep(), schemaStep.getTotalSteps()) :
                schemaStep.getMessage();
        // Dialog calls are posted to the event dispatch thread, since Swing components are meant
        // to be touched only there.
        SwingUtilities.invokeLater(() -> {
            dialog.setProgress(currentStep);
            dialog.setStatusText(message);
        });
    }

    protected Void runUpgrade() {

        // The statement listener is attached only around applyUpgrade and only when the step asks
        // for it, so notifications outside this window produce no reports.
        if (schemaStep.isBackupRequired()) {
            DatabaseEventDispatcher.getInstance().addListener(listener);
        }

        // The upgrade runs inside submitAndWait; the listener is removed only after that call
        // returns.
        DatabaseServer.getInstance().submitAndWait(() -> {
            schemaStep.applyUpgrade();
            return null;
        });

        if (schemaStep.isBackupRequired()) {
            DatabaseEventDispatcher.getInstance().removeListener(listener);
        }

        return null;
    }

    @Override
    protected void process(List chunks) {
        if (chunks.isEmpty()) {
            return;
        }
        // process only the last report from the chunk
        UpdateProgress update = (UpdateProgress) chunks.get(chunks.size() - 1);
        dialog.setStatusText(update.getMessage());
        dialog.pack();
        dialog.setIndeterminate(false);
        dialog.setProgress(update.getStep());
    }

    @Override
    protected void done() {
        // Runs on the event dispatch thread after doInBackground ends, whether or not it threw,
        // and closes the dialog.
        dialog.dispose();
    }

    @Override
    protected Object doInBackground() {
        return runUpgrade();
    }

    /**
     * Receives DatabaseNotification objects from DatabaseEventDispatcher through an untyped
     * Consumer and turns each one into an UpdateProgress report.
     */
    private class StatementProgressListener implements Consumer {

        public String lastStatement = "";
        public int statementCount = 0;

        public void handleStatement(DatabaseNotification notification) {
            // End-of-statement notifications are dropped before any counting or reporting.
            if (notification.getType() == DatabaseNotificationType.STATE_STATEMENT_END) {
                return;
            }
            // Statements are trimmed and upper-cased with Locale.ENGLISH so the comparisons below
            // ignore case and surrounding spaces.
            final String statement = StringUtils.trim(notification.getName().toUpperCase(Locale.ENGLISH));
            // avoid counting statements that repeat or that are listed here as excluded
            boolean isInterestingStatement = !lastStatement.equals(statement) &&
                    !statement.equals("ROLLBACK") &&
                    !statement.equals("CALL DATABASE()") &&
                    !statement.startsWith("SELECT COUNT(*) FROM ") &&
                    !statement.startsWith("ALTER TABLE ") &&
                    !statement.equals("SELECT ENTRIES FROM TOURNAMENT B WHERE A.TOURNAMENTID = B.TOURNAMENTID") &&
                    !statement.contains("INFORMATION_SCHEMA.LOB");
            // Only a statement that differs from the previous counted one and matches none of the
            // exclusions raises statementCount and becomes the new lastStatement. Every
            // notification that reaches this point still produces a report below.
            if (isInterestingStatement) {
                statementCount++;
                lastStatement = statement;
            }
            // compute the report
            long maxCount = notification.getMax() == 0 ? schemaStep.getDatabaseSize() : notification.getMax();
            // From 100 up, the count is divided by one hundredth of the maximum: count 2500 of max
            // 5000 gives 2500 / 50 = 50. Below 100, the count is scaled before dividing, so count
            // 10 of max 40 gives 1000 / 40 = 25. This avoids dividing by maxCount / 100, which
            // would be 0.
            int percent = maxCount >= 100 ? (int) (notification.getCount() / (maxCount / 100) + 0.5)
                    : maxCount > 0 ? (int) (notification.getCount() * 100 / maxCount) : 0;
            String message;
            // From 99 percent up the percentage suffix is dropped and only the step text is shown.
            if (percent >= 99) {
                message = Messages2.getMessage("databasechecker.update.progressmessage", schemaStep.getCurrentStep(), schemaStep.getTotalSteps());
            }
            else {
                NumberFormat percentFormat = NumberFormats.optionalPercentFormat(true);
                message = Messages2.getMessage("databasechecker.update.progressmessage", schemaStep.getCurrentStep(), schemaStep.getTotalSteps()) +
                        " (" + percentFormat.format(percent) + ")";
            }
            // The report carries the step number plus the raw count and maximum; publish hands it
            // to process on the event dispatch thread.
            UpdateProgress update = new UpdateProgress(schemaStep.getCurrentStep(), message, notification.getCount(), notification.getMax());
            SchemaUpgradeWorker.this.publish(update);
        }

        @Override
        public void accept(Object notification) {
            handleStatement((DatabaseNotification) notification);
        }
    }

}
