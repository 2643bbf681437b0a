/*
 * Marks a parsed hand in the analysis store with the supplied flag, off the caller's thread.
 * accept wraps two steps in a task: it calls markHand, then posts a TableClosedEvent on the app
 * event bus if the auto-refresh preference is set. The task goes to the database task service at
 * medium priority.
 */
package com.ixmemex.evlador.hud;

import com.ixmemex.evlador.database.customformulas.AnalysisRepository;
import com.ixmemex.evlador.event.AppEventBus;
import com.ixmemex.evlador.event.TableClosedEvent;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.services.DatabaseTaskService;
import com.evlador.parser.summary.HandSummary;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.function.BiConsumer;

public class HandSummaryUpdater implements BiConsumer<HandSummary, Boolean> {
    @Override
    public void accept(HandSummary handSummary, Boolean result) {
        final long handNumber = handSummary.getHand().getHandNumber();
        Callable<?> callable = Executors.callable(() -> {
            AnalysisRepository.markHand(handSummary.getPokerNetwork(), handNumber, result);
            boolean b = Preferences.getBoolean(UserDefaults.AUTO_REFRESH);
            if (b) {
                // Posted only after markHand returns, so listeners that refresh see the new mark.
                final TableClosedEvent event = new TableClosedEvent();
                AppEventBus.getInstance().post(event);
            }
        });
        DatabaseTaskService instance = DatabaseTaskService.getInstance();
        final DatabaseTaskPriority priority = DatabaseTaskPriority.MEDIUM;
        instance.submitCallable(callable, priority);
    }
}
