/*
 * Lets the user pick hands to export in one of two groups of radio buttons, each group with its
 * own export button. The choice is reduced to two flags and passed through the private Exports
 * interface, which setExportCallback or setExporter fills with an adapter for one of two
 * controller types. One of these setters must be called before an export button is pressed. The
 * count setters can be called at any time and only relabel the options.
 */
package com.ixmemex.evlador.gui.forms;

import com.ixmemex.evlador.translations.Translations;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JRadioButton;
import javax.swing.WindowConstants;

/**
 * File > Export: the user picks which hands to export, as hand history files or as a CSV table.
 * The hand counts arrive from the controller after the dialog shows. Export closes the dialog
 * and hands the choice to the controller, which asks where to save.
 */
public class ExportDialog extends JDialog {

    /** What the two controllers of the dialog do with the user's choice. */
    private interface Exports {
        /**
         * The flags are the selection states of the first two hand history options. When both are
         * false, the third option, all hands, is the one selected.
         */
        void handHistory(boolean ringGames, boolean tournaments);

        /**
         * filtered is true when a "filtered" CSV option is picked, and tournaments is true when a
         * tournament option is picked. Together the two flags tell apart all four CSV options.
         */
        void csv(boolean filtered, boolean tournaments);
    }

    private final JRadioButton ringFiltered = new JRadioButton();
    private final JRadioButton tournamentFiltered = new JRadioButton();
    private final JRadioButton allHands = new JRadioButton();
    private final JRadioButton csvRingFiltered = new JRadioButton();
    private final JRadioButton csvRingAll = new JRadioButton();
    private final JRadioButton csvTournamentFiltered = new JRadioButton();
    private final JRadioButton csvTournamentAll = new JRadioButton();
    private Exports exports;

    public ExportDialog(JFrame owner) {
        super(owner, Translations.get("export.title"), true);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // A null count shows the bare label. The numbers appear only when the count setters run
        // later.
        setCount(ringFiltered, "export.ringgames.filtered", null);
        setCount(tournamentFiltered, "export.tournaments.filtered", null);
        setCount(allHands, "export.allhands", null);
        setCount(csvRingFiltered, "export.ringgames.filtered", null);
        setCount(csvRingAll, "export.ringgames.all", null);
        setCount(csvTournamentFiltered, "export.tournaments.filtered", null);
        setCount(csvTournamentAll, "export.tournaments.all", null);
        // Each group is its own ButtonGroup, so the hand history choice and the CSV choice are
        // independent. Each group starts with its first option selected.
        group(ringFiltered, tournamentFiltered, allHands);
        group(csvRingFiltered, csvRingAll, csvTournamentFiltered, csvTournamentAll);

        JButton handHistoryButton = new JButton(new AbstractAction(Translations.get("export.handhistory.export")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Disposing first takes the dialog off screen before the controller goes on, for
                // example to ask where to save.
                dispose();
                exports.handHistory(ringFiltered.isSelected(), tournamentFiltered.isSelected());
            }
        });
        JButton csvButton = new JButton(new AbstractAction(Translations.get("export.csv.export")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                dispose();
                // Traced through both expressions: ring all gives (false, false), ring filtered
                // gives (true, false), tournament filtered gives (true, true) and tournament all
                // gives (false, true).
                exports.csv(csvRingFiltered.isSelected() || csvTournamentFiltered.isSelected(),
                        csvTournamentFiltered.isSelected() || csvTournamentAll.isSelected());
            }
        });
        JButton closeButton = new JButton(new AbstractAction(Translations.get("button.close")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });

        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref:grow"));
        builder.setDefaultDialogBorder();
        builder.appendSeparator(Translations.get("export.handhistory"));
        builder.append(ringFiltered);
        builder.append(tournamentFiltered);
        builder.append(allHands);
        builder.append(ButtonBarFactory.buildRightAlignedBar(handHistoryButton));
        builder.appendSeparator(Translations.get("export.csv"));
        builder.append(csvRingFiltered);
        builder.append(csvRingAll);
        builder.append(csvTournamentFiltered);
        builder.append(csvTournamentAll);
        builder.append(ButtonBarFactory.buildRightAlignedBar(csvButton));
        builder.appendUnrelatedComponentsGapRow();
        builder.nextLine(2);
        builder.append(ButtonBarFactory.buildCloseBar(closeButton));
        setContentPane(builder.getPanel());
    }

    private static void group(JRadioButton... buttons) {
        ButtonGroup group = new ButtonGroup();
        for (JRadioButton button : buttons) {
            group.add(button);
        }
        // Selecting the first button guarantees that one option in the group is always selected,
        // so the flags never describe an empty choice.
        buttons[0].setSelected(true);
    }

    /** The option's text with its hand count once known; a count below 0 failed and shows none. */
    private static void setCount(JRadioButton option, String key, Integer count) {
        String text = Translations.get(key);
        // For example, a count of 120 shows the label followed by " (120)", while null or -1 shows
        // the label alone.
        option.setText(count == null || count < 0 ? text : text + " (" + count + ")");
    }

    /** The controller of the newer screens. */
    public void setExportCallback(com.ixmemex.evlador.gui.exportdialogs.ExportController controller) {
        exports = new Exports() {
            @Override
            public void handHistory(boolean ringGames, boolean tournaments) {
                controller.exportHandHistory(ringGames, tournaments);
            }

            @Override
            public void csv(boolean filtered, boolean tournaments) {
                // Filtered ring games, filtered tournaments (given as "all tournaments") or all
                // tournaments (given as "filtered tournaments"); no flag exports all ring games.
                controller.exportCsv(filtered && !tournaments, filtered && tournaments, !filtered && tournaments);
            }
        };
    }

    /** The controller of the older screens. */
    public void setExporter(com.ixmemex.evlador.export.ExportController controller) {
        // Adapter for the older controller. Its csv passes filtered and tournaments straight
        // through, with the middle argument always false.
        exports = new Exports() {
            @Override
            public void handHistory(boolean ringGames, boolean tournaments) {
                controller.exportToFolder(ringGames, tournaments);
            }

            @Override
            public void csv(boolean filtered, boolean tournaments) {
                controller.exportToFile(filtered, false, tournaments);
            }
        };
    }

    /**
     * Both groups have a filtered ring games option, so one count updates both labels.
     * setTournamentFilteredCounts does the same for tournaments.
     */
    public void setRingFilteredCounts(int count) {
        setCount(ringFiltered, "export.ringgames.filtered", count);
        setCount(csvRingFiltered, "export.ringgames.filtered", count);
    }

    public void setTournamentFilteredCounts(int count) {
        setCount(tournamentFiltered, "export.tournaments.filtered", count);
        setCount(csvTournamentFiltered, "export.tournaments.filtered", count);
    }

    public void setHandHistoryCount(int count) {
        setCount(allHands, "export.allhands", count);
    }

    public void setRingTabularCount(int count) {
        setCount(csvRingAll, "export.ringgames.all", count);
    }

    public void setTournamentTabularCount(int count) {
        setCount(csvTournamentAll, "export.tournaments.all", count);
    }

    /**
     * This and the two setters after it are aliases that forward to the setters above.
     */
    public void setRingFilterCounts(int count) {
        setRingFilteredCounts(count);
    }

    public void setTournamentFilterCounts(int count) {
        setTournamentFilteredCounts(count);
    }

    public void setAllHandsCount(int count) {
        setHandHistoryCount(count);
    }
}
