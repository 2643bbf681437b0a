/*
 * Lets the user pick a CSV file and imports it on a background SwingWorker. chooseAudit disables
 * the choose button and starts AuditImport. The parser reports progress through publish, and
 * process shows the latest report in the label and bar on the event thread. done re-enables the
 * button, refreshes the status bar and shows the tournament count or the failure. The dialog is
 * modeless, so the rest of the program stays usable while an import runs.
 */
package com.ixmemex.evlador.gui.forms;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.loader.pokerstars.PokerStarsAuditParser;
import com.ixmemex.evlador.translations.Translations;
import com.evlador.parser.logger.Log;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Window;
import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingWorker;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * File > Add PokerStars Tournament Audit: reads a PokerStars "Playing History Audit" CSV file and
 * stores its tournaments, showing the progress of reading and storing.
 */
public class PokerStarsAuditDialog extends JDialog {

    private final JLabel messageLabel = new JLabel(Translations.translate("pokerstarsaudit.message"));
    private final JProgressBar progressBar = new JProgressBar();
    private final JButton chooseButton = new JButton(Translations.translate("pokerstarsaudit.choose"));

    public PokerStarsAuditDialog(Window owner) {
        super(owner, Translations.translate("pokerstarsaudit.title"), ModalityType.MODELESS);
        chooseButton.addActionListener(e -> chooseAudit());
        JButton closeButton = new JButton(Translations.translate("button.close"));
        closeButton.addActionListener(e -> dispose());

        PanelBuilder builder = new PanelBuilder(new FormLayout("250dlu", "p, 3dlu, p, 7dlu, p"));
        builder.setDefaultDialogBorder();
        CellConstraints cc = new CellConstraints();
        builder.add(messageLabel, cc.xy(1, 1));
        builder.add(progressBar, cc.xy(1, 3));
        builder.add(ButtonBarFactory.buildRightAlignedBar(chooseButton, closeButton), cc.xy(1, 5));
        setContentPane(builder.getPanel());
    }

    private void chooseAudit() {
        JFileChooser chooser = new JFileChooser();
        chooser.setFileFilter(new FileNameExtensionFilter("CSV", "csv"));
        // Cancelling the chooser, or closing it, leaves the dialog exactly as it was.
        if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        // The button stays disabled until done runs, so this dialog starts at most one import at a
        // time.
        chooseButton.setEnabled(false);
        new AuditImport(chooser.getSelectedFile()).execute();
    }

    private class AuditImport extends SwingWorker<Integer, PokerStarsAuditParser.ProgressNotification> {

        private final File file;

        AuditImport(File file) {
            this.file = file;
        }

        @Override
        protected Integer doInBackground() {
            // Runs off the event thread. Each notification the parser gives publish is delivered
            // later to process on the event thread, possibly together with others in one list.
            return new PokerStarsAuditParser(this::publish).importAudit(file.getAbsolutePath());
        }

        @Override
        protected void process(List<PokerStarsAuditParser.ProgressNotification> notifications) {
            // Only the latest notification counts.
            PokerStarsAuditParser.ProgressNotification latest = notifications.get(notifications.size() - 1);
            // A READING_CSV_FILE notification shows the reading message, and every other type
            // shows the saving message.
            messageLabel.setText(Translations.translate(latest.getType() == PokerStarsAuditParser.NotificationType.READING_CSV_FILE
                    ? "pokerstarsaudit.reading" : "pokerstarsaudit.saving"));
            // The long max and value are cast to int. For example, max 2500 and value 1200 draw a
            // bar just under half full.
            progressBar.setMaximum((int) latest.getMax());
            progressBar.setValue((int) latest.getValue());
        }

        @Override
        protected void done() {
            // Runs on the event thread whether the import returned, threw or was interrupted, so
            // the button always comes back.
            chooseButton.setEnabled(true);
            // The stored tournaments reach the status bar's count.
            Launcher.getInstance().getMainFrameController().getStatusBar().refresh();
            try {
                // get does not wait here, because done runs only after doInBackground has
                // finished. An exception thrown by the parser comes back wrapped in
                // ExecutionException.
                int tournaments = get();
                // -1 means the file is not a PokerStars audit.
                messageLabel.setText(tournaments < 0
                        ? Translations.translate("pokerstarsaudit.invalid", file.getName())
                        : Translations.translate("pokerstarsaudit.done", tournaments));
            } catch (InterruptedException e) {
                // Restores the interrupt flag. The label keeps whatever progress text it last
                // showed.
                Thread.currentThread().interrupt();
            } catch (ExecutionException e) {
                // Logs the underlying cause together with the full path, while the label shows
                // only the file name.
                Log.error("Cannot import PokerStars audit " + file, e.getCause());
                messageLabel.setText(Translations.translate("pokerstarsaudit.failed", file.getName()));
            }
        }
    }
}
