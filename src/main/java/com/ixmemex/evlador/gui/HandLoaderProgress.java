/*
 * Once started, polls the loader's file queue every second and reports files left, hands per
 * second and an estimated time left to the main window. The largest queue length seen so far
 * serves as the total, so the processed count is that peak minus the current size. Each refresh
 * with progress records a timestamped processed count in samples. The estimate compares the
 * current count with the sample at the head of that queue.
 */
package com.ixmemex.evlador.gui;

import static com.ixmemex.evlador.translations.Messages2.getMessage;

import com.ixmemex.evlador.MainWindow;
import com.ixmemex.evlador.loader.TransferRateMeter;
import com.ixmemex.evlador.services.Services;
import com.ixmemex.evlador.util.BoundedQueue;
import com.ixmemex.evlador.util.DurationFormats;

import javax.swing.Timer;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.joda.time.DateTime;
import org.joda.time.Period;

public class HandLoaderProgress {

    private final BoundedQueue<DateCount> samples = new BoundedQueue<>();
    private final MainWindow owner;
    /**
     * Peak queue size seen so far. It never decreases, so a queue that grows raises the total
     * instead of making the processed count negative.
     */
    private int maxFilesRemaining = 0;

    public HandLoaderProgress(MainWindow owner) {
        this.owner = owner;
    }

    public void start() {
        // javax.swing.Timer fires on the event dispatch thread, so refresh can update the window
        // directly.
        Timer progressTimer = new Timer(1000, e -> refresh());
        progressTimer.start();
    }

    private void refresh() {
        int numFilesRemaining = Services.getInstance().getLoader().getLoader().getFileQueue().size();
        maxFilesRemaining = Math.max(maxFilesRemaining, numFilesRemaining);
        int numFilesProcessed = maxFilesRemaining - numFilesRemaining;

        String fileText = getMessage("handloaderwindow.filesremaining", numFilesRemaining);
        long handsPerSecond = TransferRateMeter.sampleRate();
        String handsText = getMessage("handloaderwindow.handspersecond", handsPerSecond);
        String timeText;
        // An empty queue clears the time text and records no sample.
        if (numFilesRemaining == 0) {
            timeText = "";
        } else {
            // Counts of zero are never sampled, so every stored sample has at least one file done.
            if (numFilesProcessed != 0) {
                samples.add(new DateCount(new DateTime(), numFilesProcessed));
            }
            long estimatedTimeRemaining = estimateTimeRemaining(numFilesRemaining, numFilesProcessed);
            timeText = formatTimeRemaining(numFilesProcessed, estimatedTimeRemaining);
        }

        // With exactly one file left the window is not updated at all. With zero files an empty
        // message is sent, but the counts are still passed so the progress bar can reach its end.
        if (numFilesRemaining != 1) {
            String msg;
            if (numFilesRemaining > 1) {
                msg = fileText + " (" + handsText + ")";
                if (StringUtils.isNotBlank(timeText)) {
                    msg += ", " + timeText;
                }
            } else {
                msg = "";
            }
            owner.setHandLoadingProgress(msg, numFilesProcessed, maxFilesRemaining);
        }
    }

    /**
     * Extrapolates linearly from the head sample: elapsed millis divided by files done since that
     * sample (long division, so the fraction is dropped), times files remaining. For example, head
     * sample 10, now 30, 40000 ms elapsed: 40000/20 = 2000 ms per file, and 50 remaining gives
     * 100000 ms. If nothing changed since the head sample, Long.MAX_VALUE is returned as an
     * unknown marker.
     */
    private long estimateTimeRemaining(long numFilesRemaining, int numFilesProcessed) {
        if (samples.isEmpty()) {
            // assume no time remaining if we don't have enough data to compute one
            return 0;
        }
        DateCount dateCount = samples.peek();
        DateTime time = dateCount.getDate();
        int count = dateCount.getCount();
        DateTime currentTime = new DateTime();
        long elapsedTime = currentTime.getMillis() - time.getMillis();
        int progressShift = numFilesProcessed - count;
        if (progressShift == 0) {
            return Long.MAX_VALUE;
        }
        double estimatedTimeRemaining = (double) numFilesRemaining * (elapsedTime / progressShift);
        return (long) estimatedTimeRemaining;
    }

    @NotNull
    private String formatTimeRemaining(int numFilesProcessed, long estimatedTimeRemaining) {
        String timeText;
        // Unknown progress yields a single space, which refresh treats as blank and leaves out of
        // the message. Under five seconds a fixed phrase is used, and longer spans are formatted
        // as a Joda Period.
        if (numFilesProcessed == 0 || estimatedTimeRemaining == Long.MAX_VALUE) {
            timeText = " ";
        } else {
            if (estimatedTimeRemaining < 5_000) {
                timeText = getMessage("handloaderwindow.timeremaining.afewseconds");
            } else {
                Period period = new Period(estimatedTimeRemaining);
                timeText = period.toString(DurationFormats.formatterFor(period));
            }
        }
        return timeText;
    }

}
