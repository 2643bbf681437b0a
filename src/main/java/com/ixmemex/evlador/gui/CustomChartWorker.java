/*
 * Builds a custom chart without blocking the Swing event thread, and locks the main frame's glass
 * pane while the chart is being built. The constructor wraps the chart definition's createChart
 * call in a FutureTask and submits it to the database task service. It then queues the glass-pane
 * listener registration and lock on the event thread. doInBackground blocks on that task's result.
 * done releases the lock, themes the chart, and passes the chart and the elapsed time to the two
 * callbacks, or shows or reports the failure. A glass-pane action cancels both the worker and the
 * queued task.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.ThemeManager;
import com.ixmemex.evlador.chart.CustomChart;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.services.DatabaseTaskService;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.ExceptionUtil;
import com.ixmemex.evlador.util.ErrorReporter;
import com.evlador.db.errors.ChartException;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.TableType;
import lombok.SneakyThrows;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.function.Consumer;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.jfree.chart.JFreeChart;

public class CustomChartWorker extends SwingWorker implements ActionListener {
    /**
     * Assigned only inside the runnable queued by the constructor, so it stays null until that
     * runnable has run on the event thread; volatile makes the write visible to other threads.
     */
    private volatile ModalLockManager.Lock handle;
    private final boolean nightViewMode = ThemeManager.getInstance().isNightViewMode();
    private final FutureTask<JFreeChart> chartTask;
    /**
     * Wall-clock start taken at construction, so the reported time includes waiting in the
     * database task queue as well as building the chart.
     */
    private final long startTime;
    private final CustomChart definition;
    private final Consumer<JFreeChart> onChart;
    private final Consumer<String> onTiming;

    public CustomChartWorker(final FilterSet filter, final TableType tableType, final CustomChart definition, final boolean shouldCache, Consumer<JFreeChart> onChart, Consumer<String> onTiming) {
        startTime = System.currentTimeMillis();
        Log.info("Entering CustomChartSwingWorker");
        this.onChart = onChart;
        this.onTiming = onTiming;
        this.definition = definition;
        // The final createChart argument is true only for the tournaments table type.
        chartTask = new FutureTask<JFreeChart>(() -> this.definition.createChart(filter, tableType, shouldCache, tableType == TableType.TOURNAMENTS));
        // Executors.callable adapts the FutureTask to a Callable that returns null, so the chart
        // itself is always read back from chartTask and never from the service.
        DatabaseTaskService.getInstance().submitCallable(Executors.callable(chartTask), DatabaseTaskPriority.MEDIUM);
        SwingUtilities.invokeLater(() -> {
            Launcher.getInstance().getMainFrameController().addGlassPaneListener(this);
            handle = Launcher.getInstance().getMainFrameController().beginGlassPaneLock();
        });
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // Both cancels are needed: cancelling the worker alone leaves the database task running,
        // and cancelling only the task leaves done to treat the result as a failure.
        this.cancel(true);
        this.chartTask.cancel(true);
    }

    @SneakyThrows
    protected JFreeChart computeChart() {
        Log.info("Entering doInBackground");
        // Blocks this worker thread until the database task finishes, fails or is cancelled.
        final JFreeChart retval = this.chartTask.get();
        Log.info("Exiting doInBackground");
        return retval;
    }

    @Override
    protected void done() {
        Log.info("Entering done");
        Launcher.getInstance().getMainFrameController().endGlassPaneLock(this.handle);
        Launcher.getInstance().getMainFrameController().removeGlassPaneListener(this);
        // After a cancel, get() would throw CancellationException, so return once the lock and
        // listener are released.
        if (isCancelled()) {
            return;
        }
        try {
            final JFreeChart chart = (JFreeChart) get();
            // A null chart is not themed but is still passed on to onChart.
            if (chart != null) {
                ThemeManager.getInstance().applyThemeToChart(chart);
            }
            Log.info("Got chart");
            this.onChart.accept(chart);
            // Example: 1500 ms elapsed gives 1.5, formatted as "1.50 seconds".
            this.onTiming.accept(String.format("%1.2f seconds", (System.currentTimeMillis() - this.startTime) / 1000.0));
        } catch (InterruptedException ignored) {
        } catch (ExecutionException e) {
            // Failures caused by a ChartException show nothing here; of the rest, non-finite value
            // errors get a translated dialog and all others go to the error reporter.
            if (!ExceptionUtil.hasCauseOfType(e, ChartException.class)) {
                if (ExceptionUtil.isNotFiniteException(e)) {
                    MessageDialogs.showError(Launcher.getInstance().getMainFrame(), Translations.translate("customchart.infinite.error"), "", Translations.translate("button.ok"));
                } else {
                    ErrorReporter.report(e);
                }
            }
        } catch (IllegalArgumentException e) {
            // Catches IllegalArgumentException thrown in this try, such as from theming or the
            // callbacks; it shows the dialog only when ExceptionUtil.containsFinite accepts the
            // message and is otherwise dropped.
            if (ExceptionUtil.containsFinite(e.getMessage())) {
                MessageDialogs.showError(Launcher.getInstance().getMainFrame(), Translations.translate("customchart.infinite.error"), "", Translations.translate("button.ok"));
            }
        }
        SwingUtilities.invokeLater(() -> Launcher.getInstance().getMainFrameController().endGlassPaneLock(this.handle));
        Log.info("Exiting done");
    }

    @Override
    protected Object doInBackground() {
        return computeChart();
    }
}
