/*
 * Diagnostic that compares the computer's calendar day with the day given by the TimeSync offset.
 * check stores its verdict in checkPassed and sets the status. getDetailsHtml reads that stored
 * verdict but recomputes the dates, so the status row reflects the last check. When no time sync
 * has happened, the check passes and the details say the date cannot be determined.
 */
package com.ixmemex.evlador.diagnostics;

import com.ixmemex.evlador.timesync.TimeSync;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.AppConstants;

import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.SystemUtils;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class DateCheckTask
        extends DiagnosticTask
{
    /**
     * Starts false, so details rendered before any check run show the "incorrect" text.
     */
    private final AtomicBoolean checkPassed = new AtomicBoolean();

    @Override
    public boolean check()
    {
        if (!TimeSync.isSynced())
        {
            checkPassed.set(true); // default to 'pass' - could not confirm that it failed
        }
        else
        {
            DateTime nowDate = new DateTime(System.currentTimeMillis());
            // Subtracting the offset gives the server time, and only the calendar days are
            // compared, both in the default time zone. Local 00:30 with a one-hour offset gives
            // server 23:30 the day before, so the days differ and the check fails. A larger offset
            // within the same day still passes.
            DateTime serverDate = nowDate.minus(TimeSync.getOffset());

            checkPassed.set(nowDate.withTimeAtStartOfDay().equals(serverDate.withTimeAtStartOfDay()));
        }

        setStatus(checkPassed.get() ? DiagnosticStatus.PASSED : DiagnosticStatus.FAILED);
        return checkPassed.get();
    }

    @Override
    public String getName()
    {
        return "DateCheckTask";
    }

    @Override
    public String getDescription()
    {
        return Translations.translate("diagnostics.datecheck.description");
    }

    @Override
    public String getStatusText()
    {
        // Shows only the local date in the full-date format, whether or not the check passed.
        return new DateTime(System.currentTimeMillis()).toString(DateTimeFormat.fullDate());
    }

    @Override
    public String getDetailsHtml()
    {
        if (!TimeSync.isSynced())
        {
            String statusStr = Translations.translate("diagnostics.datecheck.cantbedetermined");
            return "<table>" +
                    tableRow(Translations.translate("diagnostics.status"), "<b>" + statusStr + "</b>") +
                    tableRow("", "") +
                    tableRow("", Translations.translate("diagnostics.datecheck.advice1")) +
                    tableRow("", "") +
                    tableRow("", Translations.translate("diagnostics.datecheck.cantbedetermined.explanation")) +
                    "</table>";

        }
        else
        {
            DateTime nowDate = new DateTime(System.currentTimeMillis());
            // Computed again at render time, so across midnight these dates can differ from the
            // ones check compared.
            DateTime serverDate = nowDate.minus(TimeSync.getOffset());

            String correctStr = Translations.translate("diagnostics.correct");
            String incorrectStr = Translations.translate("diagnostics.incorrect");
            // The last row links to the macOS date preference pane on a Mac, and to the Windows
            // date and time control panel item on any other system.
            return "<table>" +
                    tableRow(Translations.translate("diagnostics.status"), "<b>" + (checkPassed.get() ? correctStr : incorrectStr) + "</b>") +
                    tableRow("", "") +
                    tableRow(Translations.translate("diagnostics.datecheck.computerdate"), nowDate.toString(DateTimeFormat.fullDate())) +
                    tableRow(Translations.translate("diagnostics.datecheck.actualdate"), serverDate.toString(DateTimeFormat.fullDate())) +
                    tableRow("", "") +
                    tableRow("", Translations.translate("diagnostics.datecheck.advice1")) +
                    tableRow("", "") +
                    tableRow("", Translations.translate("diagnostics.datecheck.advice2")) +
                    tableRow("", "") +
                    tableRow("", Translations.translate("diagnostics.datecheck.restartneeded", AppConstants.APP_NAME)) +
                    tableRow("", "") +
                    (SystemUtils.IS_OS_MAC ?
                            tableRow("", "<a href='file:/System/Library/PreferencePanes/DateAndTime.prefPane'>" + Translations.translate("diagnostics.datecheck.opendatetimepreferences") + "</a>")
                            : tableRow("", "<a href='file:control timedate.cpl'>" + Translations.translate("diagnostics.datecheck.opendatetimepreferences") + "</a>")
                    ) +
                    "</table>";
        }
    }

    @Override
    public String getSummary()
    {
        // Fixed and untranslated, unlike the other texts.
        return "Computer date might not be correct";
    }
}
