/*
 * Runs a two-step confirmation for resetting the database and then exits the application. The
 * first dialog's text depends on the saved ignore-before date and on counts of AI analyses and
 * custom statistics. Confirming the second dialog backs up the custom statistics, records that the
 * database is to be deleted at the next startup, overwrites the statistics report preference and
 * calls System.exit. Cancelling either dialog leaves everything unchanged.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.customformulas.CustomFormulaBackup;
import com.ixmemex.evlador.customformulas.CustomFormulaService;
import com.ixmemex.evlador.database.customformulas.RecordCounts;
import com.ixmemex.evlador.gui.MessageDialogs;
import com.ixmemex.evlador.preferences.DatabaseDates;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.AppConstants;

import java.awt.event.ActionEvent;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

public class ResetDatabaseAction extends AbstractAction {

    public ResetDatabaseAction() {
        super(Translations.translate("menu.file.resetdatabase"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        reset();
    }

    public void reset() {
        final JFrame parent = Launcher.getInstance().getMainFrame();
        confirmReset(parent);
    }

    public void confirmReset(final JFrame parent) {

        String mainMessage = Translations.translate("resetdatabase.confirmation.mainmessage");

        String subMessage;
        // The preference must hold an ISO-8601 local date string, or LocalDate.parse throws
        // DateTimeParseException. The date is named in the message, in the locale's long format,
        // only when it is after DatabaseDates.earliestDate.
        LocalDate selectedDate = LocalDate.parse(Preferences.getString(UserDefaults.IGNORE_BEFORE_DATE));
        if (selectedDate.isAfter(DatabaseDates.earliestDate)) {
            String s = selectedDate.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.LONG));
            subMessage = Translations.translate("resetdatabase.confirmation.submessagewithdate", s);
        } else {
            subMessage = Translations.translate("resetdatabase.confirmation.submessage");
        }

        // A failed lookup returns -1, and buildResetWarnings drops it because only positive counts
        // produce a line. Each warning is appended after two HTML line breaks.
        int aiAnalysisCount = countAiAnalyses();
        int customStatisticCount = countCustomStatistics();
        for (String warning : buildResetWarnings(aiAnalysisCount, customStatisticCount)) {
            subMessage += "<br><br>" + warning;
        }

        boolean choice = MessageDialogs.confirmQuestion(parent, mainMessage, subMessage,
                Translations.translate("resetdatabase.confirmation.resetdatabase"),
                Translations.translate("button.cancel")
        );
        if (choice) {
            confirmWipeAndExit(parent);
        }

    }

    /**
     * Builds the extra lines shown on the reset-database confirmation dialog:
     * the AI analyses that are lost and the custom statistics that are kept,
     * each only when its count is positive.
     */
    static List<String> buildResetWarnings(int aiAnalysisCount, int customStatisticCount) {
        // For example, counts 3 and 0 give one line, the lost-analyses text with 3. Counts -1 and
        // 5 give only the kept-statistics line with 5.
        List<String> warnings = new ArrayList<>();
        if (aiAnalysisCount > 0) {
            warnings.add(Translations.translate("resetdatabase.loses.aianalyses", aiAnalysisCount));
        }
        if (customStatisticCount > 0) {
            warnings.add(Translations.translate("resetdatabase.keeps.customstatistics", customStatisticCount));
        }
        return warnings;
    }

    private static int countAiAnalyses() {
        try {
            return RecordCounts.countSharkScopeAnalyses();
        } catch (Exception e) {
            return -1; // unknown; no extra line is shown
        }
    }

    private static int countCustomStatistics() {
        try {
            return CustomFormulaService.getInstance().getFormulas().size();
        } catch (Exception e) {
            return -1; // unknown; no extra line is shown
        }
    }

    @SuppressWarnings({"CallToSystemExit"})
    private void confirmWipeAndExit(final JFrame parent) {

        String mainMessage = Translations.translate("resetdatabase.secondconfirmation.mainmessage");
        String subMessage = Translations.translate("resetdatabase.secondconfirmation.submessage");
        String warning = "<p style=\"color:red;\">" + Translations.translate("resetdatabase.secondconfirmation.warning") + "</p>";
        String initiate = Translations.translate("resetdatabase.secondconfirmation.exitpokercopilot", AppConstants.appName);

        // The second dialog joins its texts with a newline and shows the warning as a red HTML
        // paragraph. The steps below run only when this dialog is confirmed.
        if (MessageDialogs.confirmQuestion(parent, mainMessage, subMessage + "\n" + warning,
                initiate,
                Translations.translate("button.cancel"))) {
            // Back the custom statistics up before the reset.
            CustomFormulaBackup.saveBeforeReset();
            // Only remember the request; the database is deleted at the next startup.
            Preferences.setBoolean(UserDefaults.DELETE_DATABASE_AT_STARTUP, true);
            // Reset the date of the last statistics report update.
            Preferences.setInt(UserDefaults.STATISTICS_REPORT_UPDATE_LAST_TIME, 20230101);
            // The process ends right after the backup and both preference writes return, so no
            // later code in this action runs.
            System.exit(0);
        }

    }

}
