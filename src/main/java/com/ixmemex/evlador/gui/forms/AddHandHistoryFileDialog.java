/*
 * Lets the user pick hand history files, passes each recognised one to the loader, and reports one
 * line per file. chooseFiles runs the file chooser and appends addFile's result for every picked
 * file to the result area. addFile does the per-file work and is static, taking the loader as a
 * parameter, so it uses no dialog state. The dialog is modeless, so the main window stays usable
 * and several batches can be picked in turn, with their lines adding up in the result area.
 */
package com.ixmemex.evlador.gui.forms;

import com.ixmemex.evlador.loader.FileLoader;
import com.ixmemex.evlador.services.Services;
import com.ixmemex.evlador.translations.Translations;
import com.evlador.parser.filedetector.NetworkAndCharsetDetector;
import com.evlador.parser.logger.Log;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Window;
import java.io.File;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * File > Add Hand History Files: the picked files of a recognised poker network are handed to the
 * loader, which imports them again even if they were seen before; files of no known network are
 * listed as skipped.
 */
public class AddHandHistoryFileDialog extends JDialog {

    private final JTextArea resultArea = new JTextArea(8, 50);

    public AddHandHistoryFileDialog(Window owner) {
        super(owner, Translations.translate("addhandhistoryfiles.title"), ModalityType.MODELESS);
        JButton chooseButton = new JButton(Translations.translate("addhandhistoryfiles.choose"));
        chooseButton.addActionListener(e -> chooseFiles());
        JButton closeButton = new JButton(Translations.translate("button.close"));
        // Disposing drops the result area, so the listed results are gone once the dialog closes.
        closeButton.addActionListener(e -> dispose());
        resultArea.setEditable(false);

        PanelBuilder builder = new PanelBuilder(new FormLayout("250dlu", "p, 3dlu, fill:80dlu, 7dlu, p"));
        builder.setDefaultDialogBorder();
        CellConstraints cc = new CellConstraints();
        builder.add(new JLabel(Translations.translate("addhandhistoryfiles.message")), cc.xy(1, 1));
        builder.add(new JScrollPane(resultArea), cc.xy(1, 3));
        builder.add(ButtonBarFactory.buildRightAlignedBar(chooseButton, closeButton), cc.xy(1, 5));
        setContentPane(builder.getPanel());
    }

    private void chooseFiles() {
        JFileChooser chooser = new JFileChooser();
        chooser.setMultiSelectionEnabled(true);
        // If the chooser is cancelled or closed, nothing is loaded or appended.
        if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        // The loader is fetched once per approved batch, not when the dialog is built.
        FileLoader loader = Services.getInstance().getLoader().getLoader();
        for (File file : chooser.getSelectedFiles()) {
            // Files are handled in the chooser's order. Each gets exactly one line: added,
            // unreadable or unrecognised.
            resultArea.append(addFile(file, loader) + "\n");
        }
    }

    /**
     * Hands the file to the loader when its poker network is recognised, and returns the line
     * shown for it.
     */
    static String addFile(File file, FileLoader loader) {
        NetworkAndCharsetDetector detected;
        // A read failure during detection is logged and turned into an "unreadable" line instead
        // of being thrown, so one bad file doesn't stop the rest of the batch.
        try {
            detected = NetworkAndCharsetDetector.detect(file);
        } catch (IOException e) {
            Log.warning("Cannot read hand history file " + file + ": " + e.getMessage());
            return Translations.translate("addhandhistoryfiles.unreadable", file.getName());
        }
        // A null result means no known poker network was recognised, and such a file never reaches
        // the loader.
        if (detected == null) {
            Log.warning("Hand history file of no known poker network skipped: " + file);
            return Translations.translate("addhandhistoryfiles.unrecognised", file.getName());
        }
        Log.info("Adding hand history file " + file + " of " + detected.getDetectedPokerNetwork().getText());
        // The "added" line means only that the file was handed to importFile. This method doesn't
        // check the import's own outcome.
        loader.importFile(file);
        return Translations.translate("addhandhistoryfiles.added", file.getName(), detected.getDetectedPokerNetwork().getText());
    }
}
