/*
 * Diagnostic that judges whether the local clock is within one minute of the time reported by
 * TimeSync and renders the result as an HTML table. runCheck sets the shared passed flag and the
 * task status, and getDetailsHtml reads that flag, so its status row reflects the most recent
 * runCheck. When TimeSync has no offset, the check passes and the details explain that the time
 * can't be determined instead of showing both clocks.
 */
package com.ixmemex.evlador.diagnostics;

import com.ixmemex.evlador.timesync.TimeSync;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.AppSettings;

import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.SystemUtils;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class TimeCheckDiagnostic extends DiagnosticTask {

    /**
     * Renders a time such as 14:05:09 followed by the full zone name and the numeric zone offset
     * in parentheses; the sub-message and both time rows in the details use it.
     */
    private static final DateTimeFormatter TIME_FORMAT = DateTimeFormat.forPattern("HH:mm:ss zzzz (ZZ)");

    /**
     * Starts false, so before runCheck has run, the synced branch of getDetailsHtml shows the
     * incorrect status.
     */
    private final AtomicBoolean passed = new AtomicBoolean();

    @Override
    public boolean runCheck() {
        // if the clock offset can't be determined the check is treated as passed
        if (!TimeSync.isSynced()) {
            passed.set(true);
        } else {
            // The offset is in milliseconds and may be negative, so the absolute value is taken.
            // For example, -75000 gives 75000, which is not under 60000, so the check fails.
            long concurrency = Math.abs(TimeSync.getOffset());
            passed.set(concurrency < 60000);
        }

        setStatus(passed.get() ? DiagnosticStatus.PASSED : DiagnosticStatus.FAILED);
        return passed.get();
    }

    @Override
    public String getName() {
        return "TimeCheckTask";
    }

    @Override
    public String getDescription() {
        return Messages2.getMessage("diagnostics.timecheck.description");
    }

    @Override
    public String getSubMessage() {
        // Shows the unadjusted local clock, not the corrected time.
        return new DateTime(System.currentTimeMillis()).toString(TIME_FORMAT);
    }

    @Override
    public String getDetailsHtml() {
        if (!TimeSync.isSynced()) {
            String enableLookup = Messages2.getMessage("diagnostics.datecheck.cantbedetermined");
            return "<table>" +
                    tableRow(Messages2.getMessage("diagnostics.status"), "<b>" + enableLookup + "</b>") +
                    tableRow("", "") +
                    tableRow("", Messages2.getMessage("diagnostics.datecheck.advice1")) +
                    tableRow("", "") +
                    tableRow("", Messages2.getMessage("diagnostics.datecheck.cantbedetermined.explanation")) +
                    "</table>";
        } else {
            DateTime systemTime = new DateTime(System.currentTimeMillis());
            // The offset is added to the local clock to get the reference time. For example, a
            // local time of 12:00:00 with an offset of 90000 shows 12:01:30.
            DateTime accurateTime = systemTime.plus(TimeSync.getOffset());

            String correct = Messages2.getMessage("diagnostics.correct");
            String incorrect = Messages2.getMessage("diagnostics.incorrect");

            return "<table>" +
                    tableRow(Messages2.getMessage("diagnostics.status"), "<b>" + (passed.get() ? correct : incorrect) + "</b>") +
                    tableRow("", "") +
                    tableRow(Messages2.getMessage("diagnostics.datecheck.computerdate"), systemTime.toString(TIME_FORMAT)) +
                    tableRow(Messages2.getMessage("diagnostics.datecheck.actualdate"), accurateTime.toString(TIME_FORMAT)) +
                    tableRow("", "") +
                    tableRow("", Messages2.getMessage("diagnostics.datecheck.advice1")) +
                    tableRow("", "") +
                    tableRow("", Messages2.getMessage("diagnostics.datecheck.advice2")) +
                    tableRow("", "") +
                    tableRow("", Messages2.getMessage("diagnostics.datecheck.restartneeded", AppSettings.APP_NAME)) +
                    tableRow("", "") +
                    (SystemUtils.IS_OS_MAC ? tableRow("", "<a href='file:/System/Library/PreferencePanes/DateAndTime.prefPane'>" + Messages2.getMessage("diagnostics.datecheck.opendatetimepreferences") + "</a>") : tableRow("", "<a href='file:control timedate.cpl'>" + Messages2.getMessage("diagnostics.datecheck.opendatetimepreferences") + "</a>")) +
                    "</table>";
        }
    }

    @Override
    public String getFailureMessage() {
        return "Computer time might not be correct";
    }
}
