/*
 * Drives the hand loading progress shown in the main window. Once started, a Swing timer calls
 * updateStatus every second. Each tick reads the loader's file queue size, lets the quiet-period
 * tracker and the first-run session splitter react to it, and turns the count into a progress
 * value, a hands-per-second rate and a time estimate. The largest queue size seen so far serves as
 * the total, so progress counts files that have left the queue since that peak. Time samples are
 * queued only while files remain and progress is nonzero.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.MainWindow;
import com.ixmemex.evlador.gui.actions.RestoreManualChangesAction;
import com.ixmemex.evlador.loader.FirstRunSessionSplitter;
import com.ixmemex.evlador.loader.InactivityTimer;
import com.ixmemex.evlador.loader.ThroughputSampler;
import com.ixmemex.evlador.services.Services;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.DurationFormats;
import com.ixmemex.evlador.util.BoundedQueue;
import com.ixmemex.evlador.web.WebScreen;
import com.ixmemex.evlador.web.WebScreenFlags;

import javax.swing.Timer;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.Period;
import org.jetbrains.annotations.NotNull;

public class HandLoaderStatus {

    /**
     * Queue of (time, progress) points, the latest 100 kept; the estimate measures the rate from
     * the oldest one kept.
     */
    private final BoundedQueue<DatedCount> samples = new BoundedQueue<>();
    private final MainWindow window;
    /**
     * This value is only ever raised through Math.max, so the progress bar's maximum never shrinks
     * while the queue drains.
     */
    private int peakFileCount = 0;
    private final InactivityTimer rateTracker;
    private final FirstRunSessionSplitter.QuietPeriodTracker progressCounter =
            new FirstRunSessionSplitter.QuietPeriodTracker();

    public HandLoaderStatus(MainWindow window, boolean licenseSolicitationEnabled) {
        this.window = window;
        this.rateTracker = new InactivityTimer(licenseSolicitationEnabled);
    }

    // Restores manual changes once the tracker reports a quiet period.
    private void refreshIfDue(int pendingFiles) {
        // detectQuietPeriod receives both the count and the current time, and the restore runs
        // only on ticks where it answers true.
        if (!rateTracker.detectQuietPeriod(pendingFiles, System.currentTimeMillis())) {
            return;
        }
        RestoreManualChangesAction.restoreIfDatabaseWasReset();
    }

    /**
     * javax.swing.Timer fires on the event dispatch thread, so updateStatus may update the window
     * directly. Each call to this method starts another timer.
     */
    public void startTimer() {
        // Poll the backlog once per second.
        new Timer(1000, e -> updateStatus()).start();
    }

    private void updateStatus() {
        // Count the files left to parse.
        int filesRemaining = Services.getInstance().getLoader().getLoader().getFileQueue().size();
        refreshIfDue(filesRemaining);
        FirstRunSessionSplitter.runIfSettled(progressCounter, filesRemaining,
                WebScreenFlags.isEnabled(WebScreen.SESSION_HISTORY));
        peakFileCount = Math.max(peakFileCount, filesRemaining);
        // For example, a peak of 200 files with 150 still queued gives progress 50.
        int progress = peakFileCount - filesRemaining;
        String message = Translations.translate("handloaderwindow.filesremaining", filesRemaining);
        long handsPerSecond = ThroughputSampler.currentRate();
        String rate = Translations.translate("handloaderwindow.handspersecond", handsPerSecond);
        String remaining;
        if (filesRemaining == 0) {
            remaining = "";
        } else {
            // A zero-progress point is never queued, so the estimate never measures from a moment
            // before any file had been parsed.
            if (progress != 0) {
                samples.add(new DatedCount(new DateTime(), progress));
            }
            long estimatedTimeRemaining = estimateRemainingMillis(filesRemaining, progress);
            remaining = formatTimeRemaining(progress, estimatedTimeRemaining);
        }
        // With exactly one file left, the window is not updated at all, so the previous text and
        // bar stay. With none left, the text is cleared and progress equals the peak.
        if (filesRemaining != 1) {
            String text;
            if (filesRemaining > 1) {
                text = message + " (" + rate + ")";
                // formatTimeRemaining returns a single space when there is no estimate, which
                // isNotBlank rejects, so no trailing comma is added.
                if (StringUtils.isNotBlank(remaining)) {
                    text += ", " + remaining;
                }
            } else {
                text = "";
            }
            window.setHandLoadingProgress(text, progress, peakFileCount);
        }
    }

    // Extrapolates the time left from the progress made since the oldest queued sample.
    private long estimateRemainingMillis(long filesRemaining, int progress) {

        // The queue is empty only while no nonzero progress has been recorded. The 0 returned then
        // is never displayed, because formatTimeRemaining checks for zero progress first.
        if (samples.isEmpty()) {
            return 0L;
        }
        // Peeking leaves the oldest kept sample queued, so the rate spans the kept samples rather
        // than only the one just added.
        DatedCount datedCount = samples.peek();
        DateTime lastRateDateTime = datedCount.getDate();
        int lastRateProgress = datedCount.getCount();
        DateTime currentDateTime = new DateTime();
        long elapsedMillis = currentDateTime.getMillis() - lastRateDateTime.getMillis();
        // Example: the oldest sample has progress 10 and was taken 20,000 ms ago, and progress is
        // now 30. That gives diffFiles 20 and 1,000 ms per file, so with 50 files left the
        // estimate is 50,000 ms. A zero difference returns Long.MAX_VALUE, which
        // formatTimeRemaining treats as unknown.
        int diffFiles = progress - lastRateProgress;
        if (diffFiles == 0) {
            return Long.MAX_VALUE;
        } else {
            return (long) ((double) filesRemaining * (elapsedMillis / diffFiles));
        }
    }

    @NotNull
    private String formatTimeRemaining(int progress, long estimatedTimeRemaining) {
        if (progress == 0 || estimatedTimeRemaining == Long.MAX_VALUE) {
            return " ";
        } else {
            // Under five seconds, a fixed translated phrase is used. Otherwise the milliseconds
            // become a Joda Period, formatted with the formatter DurationFormats picks for that
            // period.
            if (estimatedTimeRemaining < 5 * DateTimeConstants.MILLIS_PER_SECOND) {
                return Translations.translate("handloaderwindow.timeremaining.afewseconds");
            } else {
                Period period = new Period(estimatedTimeRemaining);
                return period.toString(DurationFormats.formatterFor(period));
            }
        }
    }

}
