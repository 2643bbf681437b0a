/*
 * Checks the database for chip types every ten seconds until one check succeeds, then posts a
 * ChipTypeDetectedEvent on the application event bus. The scheduler thread only queues the work.
 * The two detectors run as a low-priority database task, and a volatile flag carries their result
 * back to the scheduler thread.
 */
package com.ixmemex.evlador.services;

import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.database.dao.ChipTypeDao;
import com.ixmemex.evlador.database.tournament.FinishesQuery;
import com.ixmemex.evlador.event.ChipTypeDetectedEvent;
import com.ixmemex.evlador.event.AppEventBus;
import com.ixmemex.evlador.util.ThreadFactories;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Service that periodically runs chip type detection on the database until it succeeds.
 */
public class ChipTypeDetectionService {

    public void start() {
        ChipTypeDetectorTask command = new ChipTypeDetectorTask();
        ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(ThreadFactories.named("Chip type detector"));
        // The first check runs at once, and each later one runs ten seconds after the previous run
        // ends. Because run only queues a task, that wait counts from queueing, not from the end
        // of detection.
        executor.scheduleWithFixedDelay(command, 0, 10, TimeUnit.SECONDS);
    }

    private static class ChipTypeDetectorTask implements Runnable {
        /**
         * Written on the database thread and read on the scheduler thread. Once it is true, later
         * runs return without queueing anything.
         */
        private volatile boolean detected = false;

        @Override
        public void run() {
            if (detected) {
                return;
            }

            Runnable task = () -> {
                // Both detectors are called every time, because each result is stored before the
                // OR. For example, false then true still sets detected.
                boolean result1 = ChipTypeDao.detectChipTypes();
                boolean result2 = FinishesQuery.detectChipTypes();
                detected = result1 || result2;
                if (detected) {
                    AppEventBus.getInstance().post(new ChipTypeDetectedEvent());
                }
            };
            DatabaseServer.getInstance().submitRunnable(task, DatabaseTaskPriority.LOW);
        }
    }
}
