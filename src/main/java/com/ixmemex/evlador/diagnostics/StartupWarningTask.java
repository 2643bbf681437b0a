/*
 * Observer that turns every DiagnosticTask notification into a DiagnosticsChangedEvent on the
 * app-wide bus. It ignores which notifier and task sent it, so subscribers must ask the
 * diagnostics for the current state themselves.
 */
package com.ixmemex.evlador.diagnostics;

import com.ixmemex.evlador.event.AppEventBus;
import com.ixmemex.evlador.event.DiagnosticsChangedEvent;
import com.ixmemex.evlador.util.ChangeNotifier;
import com.ixmemex.evlador.util.ChangeObserver;

/**
 * Added at start-up, so that the main window shows the first failed check as its warning: after
 * each check it announces on the event bus that the diagnostics changed.
 */
public class StartupWarningTask implements ChangeObserver<DiagnosticTask> {

    @Override
    public void update(ChangeNotifier<DiagnosticTask> notifier, DiagnosticTask task) {
        AppEventBus.getInstance().post(new DiagnosticsChangedEvent());
    }
}
