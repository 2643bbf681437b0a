/*
 * runCheck takes the later of two stored preference times as the start of a 30-day window. Once
 * more than 30 days have passed it shows the optimise prompt, then records PASSED or FAILED.
 * setSkipCheck turns the prompt off for the whole process, since the flag is static.
 */
package com.ixmemex.evlador.diagnostics;

import com.ixmemex.evlador.gui.OptimizeDatabaseReminder;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.translations.Translations;

import java.util.concurrent.TimeUnit;

/**
 * Reminds the user to optimise the database once a month: when neither an optimisation nor a
 * reminder happened in the last 30 days, the check fails and asks whether to optimise now. The
 * check is skipped while the database is to be deleted or switched at this start.
 */
public class OptimizeDatabaseCheckTask extends DiagnosticTask {

    static final long INTERVAL_MILLIS = TimeUnit.DAYS.toMillis(30);

    /**
     * volatile, so a flag set on one thread is seen by a check running on another.
     */
    private static volatile boolean skipCheck;

    public static void setSkipCheck(boolean skip) {
        skipCheck = skip;
    }

    @Override
    public boolean runCheck() {
        // Taking the later time means a reminder restarts the 30-day count just as an optimisation
        // does.
        final long last = Math.max(Preferences.getLong(UserDefaults.OPTIMIZED_DATABASE_LAST_TIME),
                Preferences.getLong(UserDefaults.OPTIMIZE_DATABASE_CHECK_TIME));
        // last == 0 is never due, so the first run never prompts. The comparison is strict:
        // exactly 30 days passes, while 31 days fails, prompts and returns false.
        final boolean due = !skipCheck && last != 0 && System.currentTimeMillis() - last > INTERVAL_MILLIS;
        if (due) {
            OptimizeDatabaseReminder.showOptimizeDatabasePrompt();
        }
        if (last == 0) {
            // The first run starts the month.
            Preferences.setLong(UserDefaults.OPTIMIZE_DATABASE_CHECK_TIME, System.currentTimeMillis());
        }
        // runCheck stores neither time after prompting, so the check stays due until other code
        // stores a newer time.
        setStatus(due ? DiagnosticStatus.FAILED : DiagnosticStatus.PASSED);
        return !due;
    }

    @Override
    public String getDescription() {
        return Translations.translate("optimizedatabase.confirmation.optimizedatabase");
    }
}
