/*
 * Checks that the computer's calendar date matches the date implied by the synced time offset. Its
 * short result is today's date, and its details are an HTML table of both dates, advice and a link
 * to the system date settings. Without a time sync the check passes, since there is nothing to
 * compare, and the details say the date cannot be determined.
 */
package com.ixmemex.evlador.diagnostics;

import com.ixmemex.evlador.timesync.TimeSync;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.AppSettings;

import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.SystemUtils;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class DateCheckTask extends DiagnosticTask {
  /**
   * Written on the check thread and read when details are drawn. It is false until the first
   * check, so details drawn before then say incorrect.
   */
  private final AtomicBoolean passed = new AtomicBoolean();

  @Override
  public boolean runCheck() {
    if (!TimeSync.isSynced()) {
      passed.set(true);
    } else {
      final DateTime now = new DateTime(System.currentTimeMillis());
      // The offset is how far the local clock runs ahead, so subtracting it gives the synced time.
      final DateTime realNow = now.minus(TimeSync.getOffset());
      final DateTime midnightNow = now.withTimeAtStartOfDay();
      final DateTime midnightRealNow = realNow.withTimeAtStartOfDay();

      // Only the calendar day in the local time zone counts. Local 00:10 with a 20-minute lead
      // gives 23:50 the day before and fails, while local 12:00 with the same lead passes.
      passed.set(midnightNow.equals(midnightRealNow));
    }
    // Here the status is always PASSED or FAILED, never UNSURE.
    setStatus(passed.get() ? DiagnosticStatus.PASSED : DiagnosticStatus.FAILED);
    return passed.get();
  }

  @Override
  public String getName2() {
    // Fixed id that getId returns through the name chain.
    return "DateCheckTask";
  }

  @Override
  public String getDescription() {
    return Messages2.getMessage("diagnostics.datecheck.description");
  }

  @Override
  public String getDisplayDate() {
    // Reaches getDetail through its chain as today's local date in the long format.
    return new DateTime(System.currentTimeMillis()).toString(DateTimeFormat.fullDate());
  }

  @Override
  public String getDetailsHtml() {
    if (!TimeSync.isSynced()) {
      String msg = Messages2.getMessage("diagnostics.datecheck.cantbedetermined");

      return TABLE_OPEN +
              formatRow(Messages2.getMessage("diagnostics.status"), "<b>" + msg + "</b>") +
              formatRow("", "") +
              formatRow("", Messages2.getMessage("diagnostics.datecheck.advice1")) +
              formatRow("", "") +
              formatRow("", Messages2.getMessage("diagnostics.datecheck.cantbedetermined.explanation")) +
              TABLE_CLOSE;
    }

    // The dates are worked out again when details are drawn, so they can differ from those the
    // last check used.
    final DateTime now = new DateTime(System.currentTimeMillis());
    final DateTime realNow = now.minus(TimeSync.getOffset());

    String timeStatus;
    if (passed.get()) {
      timeStatus = Messages2.getMessage("diagnostics.correct");
    } else {
      timeStatus = Messages2.getMessage("diagnostics.incorrect");
    }
    return TABLE_OPEN +
            formatRow(Messages2.getMessage("diagnostics.status"), "<b>" + timeStatus + "</b>") +
            formatRow("", "") +
            formatRow(Messages2.getMessage("diagnostics.datecheck.computerdate"), now.toString(DateTimeFormat.fullDate())) +
            formatRow(Messages2.getMessage("diagnostics.datecheck.actualdate"), realNow.toString(DateTimeFormat.fullDate())) +
            formatRow("", "") +
            formatRow("", Messages2.getMessage("diagnostics.datecheck.advice1")) +
            formatRow("", "") +
            formatRow("", Messages2.getMessage("diagnostics.datecheck.advice2")) +
            formatRow("", "") +
            formatRow("", Messages2.getMessage("diagnostics.datecheck.restartneeded", AppSettings.APP_NAME)) +
            formatRow("", "") +
            (SystemUtils.IS_OS_MAC ?
                    formatRow("", "<a href='file:/System/Library/PreferencePanes/DateAndTime.prefPane'>" + Messages2.getMessage("diagnostics.datecheck.opendatetimepreferences") + "</a>") :
                    formatRow("", "<a href='file:control timedate.cpl'>" + Messages2.getMessage("diagnostics.datecheck.opendatetimepreferences") + "</a>")) +
            TABLE_CLOSE;
  }

  @Override
  public String getSummary() {
    // getMessage returns this fixed, untranslated text, so it becomes the main window's hint when
    // this is the first failed check.
    return "Computer date might not be correct";
  }
}
