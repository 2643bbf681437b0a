/*
 * Builds the per-player colour-label menu and the two modal dialogs it can open. The menu reads
 * the player's current label from PlayerNotes to preselect one radio item, and clicking an item
 * writes its slot back, or null for the none item. Ten slots are offered, each named and coloured
 * through ColourLabels. The rename dialog edits those ten names and saves them with
 * ColourLabels.saveNames. When a tier is given, it appears as a disabled status line, and a help
 * item opens the tier explainer.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.gui.WindowHelper;
import com.ixmemex.evlador.notes.ColourLabels;
import com.ixmemex.evlador.notes.PlayerNotes;
import com.ixmemex.evlador.notes.PlayerTier;
import com.ixmemex.evlador.notes.PlayerTiers;
import com.ixmemex.evlador.preferences.ColorIcon;
import com.ixmemex.evlador.translations.Translations;
import com.evlador.parser.model.Player;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTextField;

public final class PlayerColourLabelMenu {

    private PlayerColourLabelMenu() {
    }

    /**
     * Builds the player colour-label menu without an automatic tier hint.
     * Callers that know the player's tier can use
     * {@link #createColourLabelMenu(Player, PlayerTier)}.
     */
    public static JMenu createColourLabelMenu(final Player player) {
        return createColourLabelMenu(player, PlayerTier.NONE);
    }

    /**
     * Passing null or PlayerTier.NONE as the tier leaves out the automatic tier line; the help and
     * rename items are added in every case.
     */
    public static JMenu createColourLabelMenu(final Player player,
                                              final PlayerTier tier) {
        final JMenu menu = new JMenu(Translations.translate("colourlabel.menu"));
        // A null label means the player has no label, which selects the none item; otherwise the
        // item whose slot equals the stored value is selected, so a stored 3 selects the fourth
        // coloured item.
        final Integer current = PlayerNotes.getInstance().getLabel(player);

        // The button group makes the items mutually exclusive, so only one label shows as chosen.
        final ButtonGroup group = new ButtonGroup();

        final JRadioButtonMenuItem none = new JRadioButtonMenuItem(
                Translations.translate("colourlabel.none"), current == null);
        // The cast types the null as an Integer, so the Integer form of setLabel is called.
        none.addActionListener(e -> PlayerNotes.getInstance().setLabel(player, (Integer) null));
        group.add(none);
        menu.add(none);

        for (int i = 0; i < 10; i++) {
            // slot is a final copy of the loop index, so each listener captures its own slot
            // value.
            final int slot = i;
            final JRadioButtonMenuItem item = new JRadioButtonMenuItem(
                    ColourLabels.slotName(slot),
                    new ColorIcon(ColourLabels.colourForSlot(Integer.valueOf(slot))),
                    current != null && current == slot);
            item.addActionListener(e -> PlayerNotes.getInstance().setLabel(player, Integer.valueOf(slot)));
            group.add(item);
            menu.add(item);
        }

        menu.addSeparator();
        if (tier != null && tier != PlayerTier.NONE) {
            final JMenuItem status = new JMenuItem(
                    Translations.translate("playertier.menu.automatic", tier.displayName()),
                    new ColorIcon(tier.colour()));
            // Disabled, so the tier line only informs and cannot be clicked.
            status.setEnabled(false);
            menu.add(status);
        }
        final JMenuItem tierHelp = new JMenuItem(Translations.translate("playertier.menu.about"));
        tierHelp.addActionListener(e -> showTierHelp());
        menu.add(tierHelp);

        final JMenuItem rename = new JMenuItem(Translations.translate("colourlabel.rename"));
        rename.addActionListener(e -> renameColourLabels());
        menu.add(rename);

        return menu;
    }

    /** Shows the player-tier explainer as a small modal. */
    static void showTierHelp() {
        final JLabel body = new JLabel(
                "<html><body style=\"width: 420px\">" + PlayerTiers.helpText()
                        + "</body></html>");
        final JOptionPane pane = new JOptionPane(body, JOptionPane.INFORMATION_MESSAGE);
        final JDialog dialog = pane.createDialog(null,
                Translations.translate("playertier.help.title"));
        dialog.setAlwaysOnTop(true);
        WindowHelper.setWindowIcons(dialog);
        // setVisible blocks until the modal dialog closes, and the dialog is disposed after that.
        dialog.setVisible(true);
        dialog.dispose();
    }

    /**
     * Each of the ten rows pairs a colour swatch with a text field holding the slot's current
     * name; fields keeps them in slot order, so index i maps back to slot i.
     */
    static void renameColourLabels() {
        final JPanel panel = new JPanel(new GridLayout(10, 1, 0, 4));
        final List<JTextField> fields = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            final JTextField field = new JTextField(ColourLabels.slotName(i), 20);
            final JLabel swatch = new JLabel(new ColorIcon(ColourLabels.colourForSlot(Integer.valueOf(i))));
            swatch.setLabelFor(field);
            final JPanel row = new JPanel(new BorderLayout(8, 0));
            row.add(swatch, BorderLayout.WEST);
            row.add(field, BorderLayout.CENTER);
            panel.add(row);
            fields.add(field);
        }

        final JOptionPane pane = new JOptionPane(panel, JOptionPane.PLAIN_MESSAGE,
                JOptionPane.OK_CANCEL_OPTION);
        final JDialog dialog = pane.createDialog(null, Translations.translate("colourlabel.rename.title"));
        dialog.setAlwaysOnTop(true);
        WindowHelper.setWindowIcons(dialog);
        dialog.setVisible(true);
        dialog.dispose();

        // getValue holds the pressed option as an Integer; any other value, including the one left
        // when the window is closed, leaves the names untouched, so only an explicit OK saves.
        final Object result = pane.getValue();
        if (!Integer.valueOf(JOptionPane.OK_OPTION).equals(result)) {
            return;
        }

        final List<String> names = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            // The text is trimmed before comparison, so surrounding spaces alone do not count as a
            // rename.
            final String entered = fields.get(i).getText().trim();
            // An unchanged default name is stored as empty.
            names.add(entered.equals(ColourLabels.defaultSlotName(i)) ? "" : entered);
        }
        // All ten entries are saved together in slot order, blanks included.
        ColourLabels.saveNames(names);
    }
}
