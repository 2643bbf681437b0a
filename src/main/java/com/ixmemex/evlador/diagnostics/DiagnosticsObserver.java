/*
 * Turns any diagnostic change into the main window's problem hint. On the Swing thread it asks the
 * shared runner for failed tasks and shows the first one's message with the how-to-fix action, or
 * clears the hint when none failed. The task passed in is not consulted; the hint always reflects
 * all failures.
 */
package com.ixmemex.evlador.diagnostics;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.gui.ProblemHintPanel;
import com.ixmemex.evlador.services.NamedAction;
import com.ixmemex.evlador.services.Services;
import com.ixmemex.evlador.util.ChangeNotifier;
import com.ixmemex.evlador.util.ChangeObserver;

import java.util.List;

import javax.swing.SwingUtilities;

public class DiagnosticsObserver implements ChangeObserver<DiagnosticTask> {

    @Override
    public void update(ChangeNotifier<DiagnosticTask> observable, DiagnosticTask o) {
        onDiagnosticChanged(observable, o);
    }

    public void onDiagnosticChanged(ChangeNotifier<DiagnosticTask> obs, DiagnosticTask task) {
        final DiagnosticsRunner runner = Services.getInstance().getDiagnostics();
        // The runner is looked up on the notifying thread but queried on the Swing thread, where
        // the main frame is updated.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                List<DiagnosticTask> failed = runner.getFailedTasks();
                NamedAction alert = buildAlert(failed);
                Launcher.getInstance().getMainFrameController().setProblemInfo(alert);
            }
        });
    }

    private NamedAction buildAlert(List<DiagnosticTask> failedTasks) {
        NamedAction alert;
        if (failedTasks.size() == 0) {
            alert = NamedAction.EMPTY;
        } else {
            // The first failure in runner order wins. If both the date and disk-space checks
            // failed, the date check's summary is shown, since it is added first.
            DiagnosticTask firstFailed = failedTasks.get(0);
            alert = new NamedAction(firstFailed.getMessage(), ProblemHintPanel.howToFixAction);
        }

        return alert;
    }
}
