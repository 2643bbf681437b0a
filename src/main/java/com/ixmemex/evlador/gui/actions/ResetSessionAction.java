/*
 * Starts a new tracked session from the time the user opened the reset prompt. resetSession asks
 * for confirmation, showing that time. On confirmation a SwingWorker calls
 * SessionTracking.startSession off the Swing event thread, and done() then posts a
 * TableOpenedEvent on the app event bus.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.database.customformulas.SessionTracking;
import com.ixmemex.evlador.event.AppEventBus;
import com.ixmemex.evlador.event.TableOpenedEvent;
import com.ixmemex.evlador.gui.MessageDialogs;
import com.ixmemex.evlador.model.SessionInfo;
import com.ixmemex.evlador.translations.Translations;

import java.awt.event.ActionEvent;
import java.util.concurrent.ExecutionException;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.SwingWorker;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class ResetSessionAction extends AbstractAction {

    public ResetSessionAction() {
        super(Translations.translate("resetsession.title"));
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        resetSession();
    }

    public static void resetSession() {
        // The time is captured before the dialog opens, so the session starts at that moment
        // rather than when the user confirms. The same value is shown in the message as a short
        // time.
        final DateTime date = new DateTime();
        final JFrame parent = Launcher.getInstance().getMainFrame();
        final boolean result = MessageDialogs.confirmQuestion(parent,
                Translations.translate("resetsession.mainmessage", DateTimeFormat.shortTime().print(date)), "",
                Translations.translate("resetsession.title"),
                Translations.translate("button.cancel")
        );
        if (result) {
            startSessionReset(date);
        }
    }

    private static void startSessionReset(final DateTime time) {
        SwingWorker<SessionInfo, Void> worker = new SwingWorker<SessionInfo, Void>() {
            @Override
            protected SessionInfo doInBackground() {
                return loadSessionModel();
            }

            protected SessionInfo loadSessionModel() {
                return SessionTracking.startSession(time);
            }

            @Override
            protected void done() {
                try {
                    // The event is posted before get(), so it goes out even if startSession
                    // failed. That failure is then rethrown on the event thread as a
                    // RuntimeException.
                    AppEventBus.getInstance().post(new TableOpenedEvent());
                    get();
                } catch (InterruptedException ignore) {
                } catch (ExecutionException e) {
                    throw new RuntimeException(e);
                }
            }
        };
        worker.execute();
    }

}
