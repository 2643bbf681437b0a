/*
 * Runs one schema update step on a background thread and mirrors its progress in a progress
 * dialog. Two sources feed the dialog. A listener added to the step in the constructor posts the
 * step index and label to the dialog with invokeLater. While the step is enabled, an inner
 * listener on DatabaseEventBus turns statement notifications into UpdateProgress values, which are
 * published and applied in process. runUpdate hands applyUpdate to DatabaseTaskService and removes
 * the bus listener after runCallable returns; done() disposes the dialog.
 */
package com.ixmemex.evlador.gui.database;

import com.ixmemex.evlador.database.DatabaseEventBus;
import com.ixmemex.evlador.database.updaters.SchemaUpdateStep;
import com.ixmemex.evlador.database.updaters.SqlStatementFilter;
import com.ixmemex.evlador.database.updaters.UpdateProgress;
import com.ixmemex.evlador.gui.forms.ProgressDialog;
import com.ixmemex.evlador.model.DatabaseNotification;
import com.ixmemex.evlador.model.DatabaseNotificationType;
import com.ixmemex.evlador.services.DatabaseTaskService;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.NumberFormats;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.apache.commons.lang3.StringUtils;

public class DatabaseUpdateWorker extends SwingWorker<Void, UpdateProgress> {

    private final ProgressDialog progressDialog;
    private final UpdateNotificationListener listener = new UpdateNotificationListener();
    private final SchemaUpdateStep updater;

    @SuppressWarnings("unchecked")
    public DatabaseUpdateWorker(ProgressDialog progressDialog, SchemaUpdateStep schemaUpdate) {
        this.progressDialog = progressDialog;
        this.updater = schemaUpdate;

        // Added at construction and not removed in this class, so every notification from the step
        // moves the dialog to the step's current index and label.
        this.updater.addListener(notification -> publishProgress());
    }

    private void publishProgress() {
        int step = updater.getStepIndex();
        // Uses the step's own label when it has one; otherwise uses the translated message built
        // from step index and weight.
        String label = updater.getLabel() == null ? Translations.get("databasechecker.update.progressmessage", updater.getStepIndex(), updater.getWeight()) : updater.getLabel();

        SwingUtilities.invokeLater(() -> {
            progressDialog.setValue(step);
            progressDialog.setMessage(label);
        });
    }


    /**
     * The bus listener is registered only when the step is enabled, and it is removed after
     * runCallable returns.
     */
    @SuppressWarnings("unchecked")
    protected Void runUpdate() {
        if (updater.isEnabled()) {
            DatabaseEventBus.getInstance().addListener(listener);
        }
        DatabaseTaskService.getInstance().runCallable(() -> {
            updater.applyUpdate();
            return null;
        });
        if (updater.isEnabled()) {
            DatabaseEventBus.getInstance().removeListener(listener);
        }
        return null;
    }

    @Override
    protected void process(List<UpdateProgress> chunks) {
        // Only the newest progress value is shown. The dialog is packed before the value is set,
        // so it resizes to fit the new message.
        if (chunks.isEmpty()) {
            return;
        }
        UpdateProgress progress = chunks.get(chunks.size() - 1);
        progressDialog.setMessage(progress.getMessage());
        progressDialog.pack();
        progressDialog.setIndeterminate(false);
        progressDialog.setValue(progress.getStep());
    }

    @Override
    protected void done() {
        progressDialog.dispose();
    }

    @Override
    protected Void doInBackground() {
        return runUpdate();
    }

    /**
     * Counts changes of statement name that pass SqlStatementFilter; a repeated name in a row is
     * counted once.
     */
    private class UpdateNotificationListener implements Consumer<DatabaseNotification> {

        public String lastTable = "";
        public int tableCount = 0;

        @Override
        public void accept(DatabaseNotification databaseNotification) {
            handleNotification(databaseNotification);
        }

        public void handleNotification(DatabaseNotification databaseNotification) {
            // End-of-statement notifications produce no progress; every other type does.
            if (databaseNotification.getType() == DatabaseNotificationType.STATE_STATEMENT_END) {
                return;
            }

            // Upper-casing with the English locale keeps the comparison independent of the default
            // locale.
            String lastRunTable = StringUtils.trim(databaseNotification.getName().toUpperCase(Locale.ENGLISH));
            if (!lastTable.equals(lastRunTable) && SqlStatementFilter.shouldExecute(lastRunTable)) {
                tableCount++;
                lastTable = lastRunTable;
            }

            // calculate percentage
            long max = databaseNotification.getMax() == 0 ? updater.getCounter() : databaseNotification.getMax();
            // When the notification max is 0, the step counter is used as the total. For example,
            // count 250 of max 1000 gives 250 / 10 + 0.5 = 25.5, which truncates to 25 percent.
            // Count 995 gives 99.5 + 0.5 = 100.
            int percent = (int)((double)databaseNotification.getCount() / (max/100d) + 0.5);
            String message;
            // handle over100
            if(percent >= 99) {
                message = Translations.get("databasechecker.update.progressmessage", updater.getStepIndex(), updater.getWeight());
            } else {
                NumberFormat percentageFormatter = NumberFormats.getIntegerPercentFormat(true);
                message = Translations.get("databasechecker.update.progressmessage", updater.getStepIndex(), updater.getWeight()) +
                        " (" + percentageFormatter.format(percent) + ")";
            }

            // Carries the raw count and the notification's own max, not the fallback total used
            // for the percentage.
            UpdateProgress progress = new UpdateProgress(updater.getStepIndex(), message,
                    databaseNotification.getCount(), databaseNotification.getMax());

            publish(progress);
        }
    }
}
