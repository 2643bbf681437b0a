/*
 * Resets the hand database through two confirmations and an exit. The first dialog names the hand
 * import start date when that date is later than the epoch date. The second dialog adds a red
 * warning paragraph. Only after both are accepted does it set the delete-at-startup preference,
 * overwrite the statistics report time preference and end the process, leaving the deletion itself
 * to the next start.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.gui.DialogUtils;
import com.ixmemex.evlador.preferences.EpochDates;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.AppSettings;

import java.awt.event.ActionEvent;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

public class ResetDatabaseAction extends AbstractAction {

    public ResetDatabaseAction() {
        super(Messages2.getMessage("menu.file.resetdatabase"));
    }

    public void actionPerformed(ActionEvent event) {
        confirmReset();
    }

    private void confirmReset() {
        final JFrame mainFrame = Launcher.getInstance().getMainFrame();
        String mainMessage = Messages2.getMessage("resetdatabase.confirmation.mainmessage");
        // The preference must hold an ISO-8601 date string; LocalDate.parse throws
        // DateTimeParseException on anything else.
        final LocalDate importHandsFromDate = LocalDate.parse(Preferences.getString(UserDefaults.IGNORE_BEFORE_DATE));
        String subMessage;
        // Only a date later than the epoch date is mentioned, formatted in the long localized
        // style of the default locale.
        if (importHandsFromDate.isAfter(EpochDates.EPOCH_DATE)) {
            final String dateFormatted = importHandsFromDate.format(DateTimeFormatter.ofLocalizedDate(
                    FormatStyle.LONG));
            subMessage = Messages2.getMessage("resetdatabase.confirmation.submessagewithdate", dateFormatted);
        } else subMessage = Messages2.getMessage("resetdatabase.confirmation.submessage");
        boolean reset = DialogUtils.showConfirmDialog(mainFrame,
                                                      mainMessage,
                                                      subMessage,
                                                      Messages2.getMessage("resetdatabase.confirmation.resetdatabase"),
                                                      Messages2.getMessage("button.cancel"));
        if (!reset) return;

        confirmFinalReset(mainFrame);
    }

    /**
     * The final confirmation, which can also be called directly with the frame that should parent
     * its dialog.
     */
    public void confirmFinalReset(JFrame mainFrame) {
        String subMessage;
        String mainMessage = Messages2.getMessage("resetdatabase.secondconfirmation.mainmessage");
        subMessage = Messages2.getMessage("resetdatabase.secondconfirmation.submessage");
        String explicitWarning = Messages2.getMessage("resetdatabase.secondconfirmation.warning");
        // The warning is appended after a newline as an HTML paragraph styled in red.
        subMessage = subMessage + "\n" + "<p style=\"color:red;\">" + explicitWarning + "</p>";
        boolean reallyReset = DialogUtils.showConfirmDialog(mainFrame, mainMessage, subMessage,
                                                            Messages2.getMessage("resetdatabase.secondconfirmation.exitpokercopilot", AppSettings.APP_NAME),
                                                            Messages2.getMessage("button.cancel"));
        if (!reallyReset) return;
        // Nothing is deleted now; the flag is left for startup to act on, and the process exits
        // right after the preference writes.
        Preferences.setBoolean(UserDefaults.DELETE_DATABASE_AT_STARTUP, true);
        Preferences.setInt(UserDefaults.STATISTICS_REPORT_UPDATE_LAST_TIME, 20230101);

        System.exit(0);
    }
}
