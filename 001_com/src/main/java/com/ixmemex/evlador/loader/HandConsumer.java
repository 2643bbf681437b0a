package com.ixmemex.evlador.loader;

import com.ixmemex.evlador.event.AppEventBus;
import com.ixmemex.evlador.event.HandParsedEvent;
import com.ixmemex.evlador.event.TournamentParsedEvent;
import com.ixmemex.evlador.loadtask.LoadTask;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.Hand;
import com.evlador.parser.model.TournamentSummary;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.function.Consumer;

/**
 * Thread that takes load tasks off the parsed queue and runs each with this consumer as callback
 * target.
 */
public class HandConsumer extends Thread {

    private final BlockingQueue<LoadTask> queue;
    /**
     * Plain ArrayList, so listeners should be added before the thread starts to avoid concurrent
     * modification during notification.
     */
    private final List<Consumer<IntFlagPair>> listeners = new ArrayList<>();

    public HandConsumer(BlockingQueue<LoadTask> queue) {
        super("Hand Consumer");
        this.queue = queue;
    }

    @Override
    public void run() {
        // Loops until interrupted; an exception other than InterruptedException from a task ends
        // the thread.
        while (true) {
            try {
                final LoadTask task = this.queue.take();
                task.load(this);
            } catch (InterruptedException e) {
                //noinspection DuplicateStringLiteralInspection
                Log.info("HandConsumer interrupted - exiting");
                break;
            }
        }
    }

    public void onTournamentSummary(int sid, TournamentSummary summary) {
        AppEventBus.getInstance().post(new TournamentParsedEvent(summary));
        // Tournament summaries notify with flag true; hands use false.
        notifyListeners(new IntFlagPair(sid, true));
    }

    private void notifyListeners(IntFlagPair flagPair) {
        for (final Consumer<IntFlagPair> listener : listeners) {
            listener.accept(flagPair);
        }
    }

    public void addListener(Consumer<IntFlagPair> listener) {
        listeners.add(listener);
    }

    public void onHand(Integer sid, Hand hand, File file) {
        AppEventBus.getInstance().post(new HandParsedEvent(hand, file));
        // A hand without an id still posts an event, but listeners are notified only when an id is
        // present.
        if (sid != null) {
            notifyListeners(new IntFlagPair(sid, false));
        }
    }

}
