/*
 * Starts a new session at the current time after a confirmation. The time is captured once and
 * shown in short form in the confirmation message. The same instant is passed to a worker that
 * asks the session factory to create the session off the event thread. When the worker ends, a
 * table-moved event is posted on the event bus, and a failure in creating the session is rethrown
 * as a RuntimeException on the event thread.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.database.SessionFactory;
import com.ixmemex.evlador.event.AppEventBus;
import com.ixmemex.evlador.event.TableMovedEvent;
import com.ixmemex.evlador.gui.DialogUtils;
import com.ixmemex.evlador.model.SessionInfo;
import com.ixmemex.evlador.translations.Messages2;

import java.awt.event.ActionEvent;
import java.util.concurrent.ExecutionException;

import javax.swing.AbstractAction;
import javax.swing.SwingWorker;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class ResetSessionAction extends AbstractAction {

    public ResetSessionAction() {
        super(Messages2.getMessage("resetsession.title"));
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        confirmSessionReset();
    }

    private void confirmSessionReset() {
        // The time is captured before the dialog, so the session starts at the time shown to the
        // user, not at the moment they click.
        DateTime now = new DateTime();
        boolean confirmed = DialogUtils.showConfirmDialog(Launcher.getInstance().getMainFrame(),
                                                          Messages2.getMessage("resetsession.mainmessage",
                                                                               DateTimeFormat.shortTime().print(now)),
                                                          "",
                                                          Messages2.getMessage("resetsession.title"),
                                                          Messages2.getMessage("button.cancel"));
        if (confirmed) resetSession(now);
    }

    private void resetSession(final DateTime now) {
        SwingWorker<SessionInfo, Void> worker = new SwingWorker<SessionInfo, Void>() {

            // Runs on the worker thread. The returned SessionInfo becomes the worker result, but
            // done() only uses it to detect a failure.
            protected SessionInfo createSessionInBackground() {
                return SessionFactory.createSessionAt(now);
            }

            @Override
            protected void done() {
                try {
                    // The event is posted before get(), so listeners are notified even when
                    // creating the session failed.
                    AppEventBus.getInstance().post(new TableMovedEvent());
                    get();
                } catch (InterruptedException ignored) {
                } catch (ExecutionException e) {
                    // The wrapped failure is thrown from done() on the event thread, where it goes
                    // to that thread's uncaught-exception handling.
                    throw new RuntimeException(e);
                }
            }

            @Override
            protected SessionInfo doInBackground() {
                return createSessionInBackground();
            }
        };
        worker.execute();
    }
}
