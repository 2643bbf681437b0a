/*
 * Runs one custom chart computation for the main window, showing the window as busy and letting
 * the user cancel. The computation is queued on the database server at medium priority as soon as
 * the constructor runs, whether or not execute() is called. The SwingWorker background thread only
 * waits for that task's result. done runs on the event thread: it clears the busy state and
 * removes the cancel listener. It then either passes the chart and elapsed time to the callbacks
 * or turns a failure into a warning or an error report.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.chart.CustomChart;
import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.util.ErrorReporter;
import com.ixmemex.evlador.util.ExceptionUtil;
import com.evlador.data.exception.DataException;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.TableType;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.function.Consumer;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import lombok.SneakyThrows;
import org.jfree.chart.JFreeChart;

import static com.ixmemex.evlador.translations.Messages2.getMessage;
import static java.lang.System.currentTimeMillis;

/**
 * Builds a custom chart on the database executor and hands the result and the elapsed time to the callbacks.
 */
public class CustomChartWorker extends SwingWorker implements ActionListener {

  private final FutureTask<JFreeChart> chartTask;
  /**
   * Taken at construction, so the reported duration includes the time the task spent queued on the
   * database server.
   */
  private final long startTime = currentTimeMillis();
  private final CustomChart chartDefinition;

  private final Consumer<JFreeChart> onChart;
  private final Consumer<String> onDuration;

  public CustomChartWorker(final FilterSet filter,
                           final TableType tableType,
                           final CustomChart chartDefinition,
                           final boolean showPlusMinusSigns,
                           Consumer<JFreeChart> onChart,
                           Consumer<String> onDuration) {
    Log.info("Entering CustomChartSwingWorker");
    this.onChart = onChart;
    this.onDuration = onDuration;
    this.chartDefinition = chartDefinition;
    this.chartTask = new FutureTask<>(() -> {
      return this.chartDefinition.createChart(filter, tableType, showPlusMinusSigns, tableType == TableType.TOURNAMENTS);
    });
    // Executors.callable discards the task's result as the submitted value, so the chart is read
    // back through chartTask instead.
    DatabaseServer.getInstance().submit(Executors.callable(chartTask), DatabaseTaskPriority.MEDIUM);
    // Deferred to the event thread, where Swing state is changed.
    SwingUtilities.invokeLater(() -> {
      Launcher.getInstance().getMainFrameController().addCancelListener(this);
      Launcher.getInstance().getMainFrameController().setBusy(true);
    });
  }

  /**
   * Acts as the cancel listener. Cancelling the worker interrupts the thread waiting in
   * computeChart. Cancelling the task stops it from starting, or interrupts it if it is running.
   * done then returns early through isCancelled.
   */
  public void actionPerformed(ActionEvent event) {
    SwingWorker worker = this;
    worker.cancel(true);
    chartTask.cancel(true);
  }

  @SneakyThrows
  protected JFreeChart computeChart() {
    Log.info("Entering doInBackground");
    JFreeChart chart = chartTask.get();
    Log.info("Exiting doInBackground");
    return chart;
  }

  protected void done() {
    Log.info("Entering done");
    Launcher.getInstance().getMainFrameController().setBusy(false);
    Launcher.getInstance().getMainFrameController().removeCancelListener(this);
    if (isCancelled()) {
      return;
    }
    JFreeChart chart = null;
    try {
      chart = (JFreeChart) get();
      Log.info("Got chart");

      onChart.accept(chart);

      // Milliseconds are turned into seconds with two decimals in the default locale. For example,
      // 1500 ms gives "1.50 seconds".
      double duration = (double) (currentTimeMillis() - startTime) / 1000;
      onDuration.accept(String.format("%1.2f seconds", duration));
    } catch (InterruptedException ignored) {
    } catch (ExecutionException e) {
      // Failures caused by a DataException are not reported. A non-finite value error shows a
      // warning, and any other failure goes to ErrorReporter.
      if (!ExceptionUtil.hasCauseOfType(e, DataException.class)) {
		if(ExceptionUtil.isNotFiniteException(e)) {
			DialogUtils.showWarningDialog(Launcher.getInstance().getMainFrame(),
					getMessage("customchart.infinite.error"),
					"", getMessage("button.ok"));
		}
		    else ErrorReporter.report(e);
      }
    } catch (IllegalArgumentException e){
        // An IllegalArgumentException from inside the try, such as one from the onChart callback,
        // shows the same warning when its message passes containsFinite, and is otherwise ignored.
        if(ExceptionUtil.containsFinite(e.getMessage()))
	      DialogUtils.showWarningDialog(Launcher.getInstance().getMainFrame(),
					getMessage("customchart.infinite.error"),
					"", getMessage("button.ok"));
    }
    SwingUtilities.invokeLater(() -> Launcher.getInstance().getMainFrameController().setBusy(false));
    Log.info("Exiting done");
  }

  protected Object doInBackground() {
    return computeChart();
  }

}
