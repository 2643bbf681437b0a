/*
 * Builds one modal editing dialog for two kinds of callers, each with its own public constructor,
 * save rule and trio of data methods. A constructor supplies the Runnable that the OK button runs
 * and the five label keys for the count spinners. setTournament, writeTo and isModified move
 * values to and from a TableSummary, and loadTournament, saveTournament and hasChanges do the same
 * for a GameRecord. In both cases the spinner at index i pairs with the i-th value passed to fill.
 * Previous and Next only hand a NavigationEvent to the listener set with setNavigationHandler.
 */
package com.ixmemex.evlador.gui.forms;

import com.ixmemex.evlador.gui.GameRecord;
import com.ixmemex.evlador.gui.NavigationEvent;
import com.ixmemex.evlador.gui.NavigationListener;
import com.ixmemex.evlador.gui.RecordEditController;
import com.ixmemex.evlador.gui.TournamentEditor;
import com.ixmemex.evlador.model.TableSummary;
import com.ixmemex.evlador.translations.Translations;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ActionEvent;
import java.util.Objects;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.WindowConstants;

/**
 * Edits the values of one tournament: a name and five counts, under its network and title.
 * Previous and Next save a change and move to the neighbouring tournament, through the
 * navigation listener; OK saves a change and closes; Cancel closes.
 */
public class TournamentEditorDialog extends JDialog {

    private final JLabel networkLabel = new JLabel();
    private final JLabel titleLabel = new JLabel();
    private final JTextField nameField = new JTextField(25);
    /**
     * Filled in the constructor. Indices 0 to 4 follow the order of countKeys and of the values
     * that fill receives.
     */
    private final JSpinner[] counts = new JSpinner[5];
    /**
     * Null until set, and until then Previous and Next do nothing.
     */
    private NavigationListener navigationListener;

    /** The editor of the newer tournament screens. */
    public TournamentEditorDialog(JFrame owner, TournamentEditor editor) {
        this(owner, () -> {
            // Saves only when validate returns true. The OK button closes the dialog either way.
            if (editor.validate()) {
                editor.save();
            }
        }, "tournamenteditor.entries", "tournamenteditor.ranking", "tournamenteditor.winnings",
                "tournamenteditor.bounties", "tournamenteditor.buyin");
    }

    /** The editor of the older tournament screens. */
    public TournamentEditorDialog(JFrame owner, RecordEditController controller) {
        this(owner, () -> {
            // Saves only when the controller reports changes.
            if (controller.hasChanges()) {
                controller.save();
            }
        }, "tournamenteditor.buyin", "tournamenteditor.entries", "tournamenteditor.ranking",
                "tournamenteditor.winnings", "tournamenteditor.bounties");
    }

    /**
     * countKeys needs at least five entries, or the loop below throws
     * ArrayIndexOutOfBoundsException.
     */
    private TournamentEditorDialog(JFrame owner, Runnable saveIfChanged, String... countKeys) {
        // The true argument makes the dialog modal, so the caller's code waits until the dialog is
        // disposed.
        super(owner, Translations.get("tournamenteditor.title"), true);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("right:pref, 4dlu, pref:grow"));
        builder.setDefaultDialogBorder();
        builder.append(Translations.get("tournamenteditor.network"), networkLabel);
        builder.append(Translations.get("tournamenteditor.tournament"), titleLabel);
        builder.append(Translations.get("tournamenteditor.name"), nameField);
        for (int i = 0; i < counts.length; i++) {
            // Each spinner takes whole numbers from 0 to Integer.MAX_VALUE in steps of 1.
            counts[i] = new JSpinner(new SpinnerNumberModel(0, 0, Integer.MAX_VALUE, 1));
            builder.append(Translations.get(countKeys[i]), counts[i]);
        }

        JButton previousButton = new JButton(new AbstractAction(Translations.get("tournamenteditor.previous")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Only notifies the listener. Any saving when moving to another tournament is up
                // to that listener.
                navigate(NavigationEvent.PREVIOUS);
            }
        });
        JButton nextButton = new JButton(new AbstractAction(Translations.get("tournamenteditor.next")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                navigate(NavigationEvent.NEXT);
            }
        });
        JButton okButton = new JButton(new AbstractAction(Translations.get("button.ok")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Runs the save rule of whichever constructor built the dialog, then closes
                // whatever that rule decided.
                saveIfChanged.run();
                dispose();
            }
        });
        JButton cancelButton = new JButton(new AbstractAction(Translations.get("button.cancel")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        builder.appendUnrelatedComponentsGapRow();
        builder.nextLine(2);
        builder.append(ButtonBarFactory.buildCenteredBar(new JButton[]{previousButton, nextButton, okButton, cancelButton}), 3);
        setContentPane(builder.getPanel());
        // Pressing Enter in a field triggers OK.
        getRootPane().setDefaultButton(okButton);
    }

    private void navigate(NavigationEvent event) {
        if (navigationListener != null) {
            navigationListener.navigationPerformed(event);
        }
    }

    public void setNavigationHandler(NavigationListener listener) {
        this.navigationListener = listener;
    }

    public void setNavigationListener(NavigationListener listener) {
        setNavigationHandler(listener);
    }

    private int count(int index) {
        // The spinners hold Integer values, both from their models and from fill's autoboxed ints,
        // so the cast holds.
        return (Integer) counts[index].getValue();
    }

    /**
     * values must have at least five entries, and values[i] goes to the spinner at index i.
     */
    private void fill(String network, String title, String name, int... values) {
        networkLabel.setText(network);
        titleLabel.setText(title);
        nameField.setText(name);
        for (int i = 0; i < counts.length; i++) {
            counts[i].setValue(values[i]);
        }
    }

    // The newer screens carry the tournament in a TableSummary: label is the name, and the counts
    // are buy-in (max players), starting chips (min players), add-ons (max stake), rebuys (count)
    // and table size (min stake).

    public void setTournament(TableSummary summary) {
        // For example, maxPlayers 9 lands in spinner 0 and minStake 2 lands in spinner 4. writeTo
        // and isModified read them back from the same indices.
        fill(String.valueOf(summary.getNetwork()), summary.getName(), summary.getLabel(),
                summary.getMaxPlayers(), summary.getMinPlayers(), summary.getMaxStake(), summary.getCount(), summary.getMinStake());
    }

    public void writeTo(TableSummary summary) {
        // Writes only the name and the five counts. Network and title are shown but never written
        // back.
        summary.setLabel(nameField.getText());
        summary.setMaxPlayers(count(0));
        summary.setMinPlayers(count(1));
        summary.setMaxStake(count(2));
        summary.setCount(count(3));
        summary.setMinStake(count(4));
    }

    public boolean isModified(TableSummary summary) {
        // A null summary counts as unchanged. Otherwise any differing name or count counts as a
        // change, and Objects.equals makes a null label differ from the field's empty text.
        return summary != null && (!Objects.equals(nameField.getText(), summary.getLabel())
                || count(0) != summary.getMaxPlayers() || count(1) != summary.getMinPlayers()
                || count(2) != summary.getMaxStake() || count(3) != summary.getCount() || count(4) != summary.getMinStake());
    }

    // The older screens carry it in a GameRecord: notes is the name, and the counts are buy-in
    // (rebuys), entries (seat number), ranking (chip count), winnings (add-ons) and bounties
    // (bustouts).

    public void loadTournament(GameRecord record) {
        // Uses the same spinner order as saveTournament and hasChanges; for example, rebuys goes
        // to spinner 0 and bustouts to spinner 4.
        fill(String.valueOf(record.getNetwork()), record.getName(), record.getNotes(),
                record.getRebuys(), record.getSeatNumber(), record.getChipCount(), record.getAddOns(), record.getBustouts());
    }

    public void saveTournament(GameRecord record) {
        // As in writeTo, the network and name labels are not written back.
        record.setNotes(nameField.getText());
        record.setRebuys(count(0));
        record.setSeatNumber(count(1));
        record.setChipCount(count(2));
        record.setAddOns(count(3));
        record.setBustouts(count(4));
    }

    public boolean hasChanges(GameRecord record) {
        // Follows the same rule as isModified: a null record counts as unchanged, and any
        // differing field counts as a change.
        return record != null && (!Objects.equals(nameField.getText(), record.getNotes())
                || count(0) != record.getRebuys() || count(1) != record.getSeatNumber()
                || count(2) != record.getChipCount() || count(3) != record.getAddOns() || count(4) != record.getBustouts());
    }
}
