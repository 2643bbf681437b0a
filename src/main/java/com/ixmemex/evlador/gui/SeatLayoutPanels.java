/*
 * Builds the preferences pane where the user chooses a preferred seat for each poker network and
 * table size. For Winamax, a combo box stores the chosen enum name as a string preference. For the
 * other networks, each table size gets a button that opens a modal dialog, where radio buttons are
 * laid over a table image at fixed pixel points. Choosing a radio button stores that seat right
 * away and forces a HUD recalculation. The Clear button stores PreferredSeat.SEAT_NEGATIVE_TWO,
 * which SeatAction treats as "no seat chosen" when deciding whether its button shows a check mark.
 * The PartyPoker section is built only on Windows.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.gui.components.ImagePanel;
import com.ixmemex.evlador.gui.components.ComboCellRenderer;
import com.ixmemex.evlador.gui.fonts.Fonts;
import com.ixmemex.evlador.hud.HudController;
import com.ixmemex.evlador.loader.winamaxpoker.WinamaxPreferredSeat;
import com.ixmemex.evlador.model.PreferredSeat;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.ColorUtils;
import com.ixmemex.evlador.util.Images;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.model.TableSize;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;

import org.apache.commons.lang3.SystemUtils;
import org.jetbrains.annotations.NotNull;

public class SeatLayoutPanels {

    /**
     * Each layout array holds the top-left pixel positions of the seat buttons inside the 463x266
     * dialog; index i stands for seat i + 1. Here index 1 at (193, 220) is seat 2.
     */
    private static final Point[] TWO_SEAT_LAYOUT = {
            new Point(193, 25),
            new Point(193, 220),
    };

    private static final Point[] THREE_SEAT_LAYOUT = {
            new Point(367, 61),
            new Point(193, 201),
            new Point(43, 61),
    };

    /**
     * The points run clockwise on screen: top center, upper right, right, bottom, left, upper
     * left.
     */
    private static final Point[] SIX_SEAT_LAYOUT = {
            new Point(193, 32),
            new Point(367, 61),
            new Point(382, 132),
            new Point(193, 201),
            new Point(29, 132),
            new Point(43, 61),
    };

    /**
     * These follow the same clockwise order as the six-seat layout, with two extra lower seats at
     * (326, 185) and (91, 185).
     */
    private static final Point[] EIGHT_SEAT_LAYOUT = {
            new Point(193, 32),
            new Point(367, 61),
            new Point(382, 132),
            new Point(326, 185),
            new Point(193, 201),
            new Point(91, 185),
            new Point(29, 132),
            new Point(43, 61),
    };

    /**
     * Here the single top seat is split into two at (136, 32) and (276, 32), then the order
     * continues clockwise as in the eight-seat layout.
     */
    private static final Point[] NINE_SEAT_LAYOUT = {
            new Point(136, 32),
            new Point(276, 32),
            new Point(367, 61),
            new Point(382, 132),
            new Point(326, 185),
            new Point(193, 201),
            new Point(91, 185),
            new Point(29, 132),
            new Point(43, 61),
    };

    /**
     * The "wide" and PartyPoker layouts below use the left (x 11) and right (x 375) edges and top
     * and bottom rows at y 15 and y 230.
     */
    private static final Point[] WIDE_TWO_SEAT_LAYOUT = {
            new Point(11, 122),
            new Point(375, 122)
    };

    private static final Point[] THREE_SEAT_TOP_LAYOUT = {
            new Point(150,15),
            new Point(250,15),
            new Point(193, 230),
    };

    private static final Point[] FOUR_SEAT_LAYOUT = {
            new Point(150,15),
            new Point(250,15),
            new Point(250,230),
            new Point(150,230),
    };

    private static final Point[] FIVE_SEAT_LAYOUT = {
            new Point(375, 122),
            new Point(193,230),
            new Point(11, 122),
            new Point(150,15),
            new Point(250,15),
    };

    private static final Point[] SIX_SEAT_WIDE_LAYOUT = {
            new Point(375, 122),
            new Point(250,230),
            new Point(150,230),
            new Point(11, 122),
            new Point(150,15),
            new Point(250,15),
    };

    private static final Point[] SEVEN_SEAT_LAYOUT = {
            new Point(250,15),
            new Point(350,35),
            new Point(375, 122),
            new Point(193,230),
            new Point(11, 122),
            new Point(50,35),
            new Point(150,15),
    };

    private static final Point[] EIGHT_SEAT_WIDE_LAYOUT = {
            new Point(50,35),
            new Point(150,15),
            new Point(250,15),
            new Point(350,35),

            new Point(350,210),
            new Point(250,230),
            new Point(150,230),
            new Point(50,210),
    };

    private static final Point[] NINE_SEAT_WIDE_LAYOUT = {
            new Point(250,15),
            new Point(350,35),
            new Point(375, 122),
            new Point(297,210),
            new Point(193,230),
            new Point(88,210),
            new Point(11, 122),
            new Point(50,35),
            new Point(150,15),
    };

    /**
     * The ten-seat order starts at the upper right (350, 35) and goes clockwise, ending at the top
     * seat (250, 15).
     */
    private static final Point[] TEN_SEAT_LAYOUT = {

            new Point(350,35),
            new Point(375, 122),
            new Point(350,210),
            new Point(250,230),

            new Point(150,230),
            new Point(50,210),
            new Point(11, 122),
            new Point(50,35),

            new Point(150,15),
            new Point(250,15),
    };

    public JComponent createSeatLayoutPane() {
        JPanel panel = new JPanel();
        panel.setBackground(ColorUtils.PANEL_BACKGROUND);
        panel.setOpaque(true);

        // Seven columns: a right-aligned label, a gap, two button columns each followed by a gap,
        // and a growing filler column.
        FormLayout layout = new FormLayout(
                "right:pref, 4dlu, fill:pref, 4dlu, fill:pref, 4dlu, left:pref:grow",
                "pref");
        DefaultFormBuilder builder = new DefaultFormBuilder(layout, panel);

        builder.setDefaultDialogBorder();

        appendNetworkHeader(builder, "Winamax Poker");
        // The label fills the first column and the combo box fills the first button column.
        builder.append(createSeatLabel(), createSeatComboBox());
        builder.nextLine();

        appendNetworkHeader(builder, "Winning Poker Network");
        builder.append(createSeatLabel(), createNetworkButton(PokerNetwork.WINNING_NETWORK, TableSize.HEADS_UP, SeatLayoutPanels.TWO_SEAT_LAYOUT));
        builder.nextLine();
        // The empty string fills the label column, so these buttons line up under the ones in the
        // row above.
        builder.append("", createNetworkButton(PokerNetwork.WINNING_NETWORK, TableSize.THREE_PLAYERS, SeatLayoutPanels.THREE_SEAT_LAYOUT), createNetworkButton(PokerNetwork.WINNING_NETWORK, TableSize.SIX_PLAYERS, SeatLayoutPanels.SIX_SEAT_LAYOUT));
        builder.nextLine();
        builder.append("", createNetworkButton(PokerNetwork.WINNING_NETWORK, TableSize.EIGHT_PLAYERS, SeatLayoutPanels.EIGHT_SEAT_LAYOUT), createNetworkButton(PokerNetwork.WINNING_NETWORK, TableSize.NINE_PLAYERS, SeatLayoutPanels.NINE_SEAT_LAYOUT));
        builder.nextLine();

        // The PartyPoker buttons are added only when running on Windows.
        if (SystemUtils.IS_OS_WINDOWS) {
            appendNetworkHeader(builder, "PartyPoker Network");
            builder.append(createSeatLabel(), createNetworkButton(PokerNetwork.PARTY_POKER, TableSize.TEN_PLAYERS, SeatLayoutPanels.TEN_SEAT_LAYOUT), createNetworkButton(PokerNetwork.PARTY_POKER, TableSize.NINE_PLAYERS, SeatLayoutPanels.NINE_SEAT_WIDE_LAYOUT));
            builder.nextLine();
            builder.append("", createNetworkButton(PokerNetwork.PARTY_POKER, TableSize.EIGHT_PLAYERS, SeatLayoutPanels.EIGHT_SEAT_WIDE_LAYOUT), createNetworkButton(PokerNetwork.PARTY_POKER, TableSize.SEVEN_PLAYERS, SeatLayoutPanels.SEVEN_SEAT_LAYOUT));
            builder.nextLine();
            builder.append("", createNetworkButton(PokerNetwork.PARTY_POKER, TableSize.SIX_PLAYERS, SeatLayoutPanels.SIX_SEAT_WIDE_LAYOUT), createNetworkButton(PokerNetwork.PARTY_POKER, TableSize.FIVE_PLAYERS, SeatLayoutPanels.FIVE_SEAT_LAYOUT));
            builder.nextLine();
            builder.append("", createNetworkButton(PokerNetwork.PARTY_POKER, TableSize.FOUR_PLAYERS, SeatLayoutPanels.FOUR_SEAT_LAYOUT), createNetworkButton(PokerNetwork.PARTY_POKER, TableSize.THREE_PLAYERS, SeatLayoutPanels.THREE_SEAT_TOP_LAYOUT));
            builder.nextLine();
            // An empty label fills the second button slot because this last PartyPoker row has
            // only one table size.
            builder.append("", createNetworkButton(PokerNetwork.PARTY_POKER, TableSize.HEADS_UP, SeatLayoutPanels.WIDE_TWO_SEAT_LAYOUT), new JLabel(""));
            builder.nextLine();
        }

        builder.nextLine();
        JScrollPane scrollPane = new JScrollPane(panel);
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        scrollPane.getVerticalScrollBar().setUnitIncrement(10);
        // A fixed preferred height of 400 means a longer form scrolls instead of growing the
        // window.
        scrollPane.setPreferredSize(new Dimension(-1, 400));
        return scrollPane;
    }

    private @NotNull JLabel createSeatLabel() {
        // The leading spaces indent the label under its network header.
        JLabel label = new JLabel("    " + Messages2.getMessage("preferences.pokerroomspecific.preferredseat"));
        label.setFont(Fonts.getRegularFont());
        return label;
    }

    /**
     * Opens a modal, non-resizable dialog over a table image with one radio button per point in
     * seatLayouts. The dialog is placed so that its bottom-left corner sits at the mouse pointer.
     */
    private static void showSeatDialog(ActionEvent e, final TableSize tableSize, final PokerNetwork network, final Point[] seatLayouts) {
        Image image = Images.loadToolkitImage("merge_table_preferences_background");

        // The event source must be a JComponent inside a window; that window becomes the dialog's
        // owner.
        Window window = SwingUtilities.windowForComponent((JComponent) e.getSource());

        final JDialog dialog = new JDialog(window, tableSize.getText());
        // Because the dialog is modal, setVisible(true) at the end blocks until it is closed, so
        // the caller sees the stored seat afterwards.
        dialog.setModal(true);
        dialog.setUndecorated(false);
        dialog.setResizable(false);
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        final JPanel contentPanel = new ImagePanel(image, ImagePanel.Type.PLAIN);
        contentPanel.setSize(463, 266);
        contentPanel.setPreferredSize(new Dimension(463, 266));
        contentPanel.setMinimumSize(new Dimension(463, 266));
        contentPanel.setMaximumSize(new Dimension(463, 266));

        contentPanel.setBorder(BorderFactory.createLineBorder(Color.DARK_GRAY));

        // A seat button starts selected only when its PreferredSeat equals this stored value.
        PreferredSeat currentPreferredSeat = Preferences.getInstance().getNetworkPreferredSeat(network, tableSize);

        ButtonGroup buttonGroup = new ButtonGroup();
        // seatNum is zero-based but PreferredSeat numbering starts at 1; for example, the third
        // point becomes PreferredSeat.of(3).
        for (int seatNum = 0; seatNum < seatLayouts.length; seatNum++) {
            Point seatPoint = seatLayouts[seatNum];
            PreferredSeat preferredSeat = PreferredSeat.of(seatNum + 1);
            JToggleButton button = createSeatRadioButton(network, tableSize, preferredSeat, currentPreferredSeat.equals(preferredSeat));
            button.setBackground(Color.decode("#36454f"));
            button.setOpaque(true);
            button.setBorderPainted(false);
            button.setForeground(Color.WHITE);
            button.setFont(button.getFont().deriveFont(10.0f));
            // Each button is placed at its layout point with its own preferred size, relative to
            // the content panel.
            button.setBounds(new Rectangle(seatPoint, button.getPreferredSize()));
            contentPanel.add(button);
            // The ButtonGroup ensures that at most one seat is selected at a time.
            buttonGroup.add(button);
        }

        JButton clearButton = new JButton(new AbstractAction(Messages2.getMessage("preferences.pokerroomspecific.clear")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Deselects every radio button and stores SEAT_NEGATIVE_TWO, the value
                // SeatAction.isSeatSelected treats as "no seat", then refreshes the HUD.
                buttonGroup.clearSelection();
                Preferences.getInstance().setNetworkPreferredSeat(network, tableSize, PreferredSeat.SEAT_NEGATIVE_TWO);
                HudController.getInstance().forceRecalculateAndRepaint();
            }
        });
        // A look-and-feel hint that asks for the smallest control size; it is set before the
        // preferred size is read.
        clearButton.putClientProperty("JComponent.sizeVariant", "mini");
        Dimension size = clearButton.getPreferredSize();
        // Pins the button to the bottom-right corner: a 60x20 button lands at (403, 246).
        clearButton.setBounds(new Rectangle(463-size.width, 266-size.height, size.width, size.height));
        contentPanel.add(clearButton);

        dialog.setContentPane(contentPanel);
        WindowUtils.installCloseKeys(dialog);

        // pack first so the dialog's height is known when placing it above the pointer
        dialog.pack();

        // Example: with the pointer at (500, 600) and a packed height of 300, the dialog is placed
        // at (500, 300), just above the pointer.
        final Point location = MouseInfo.getPointerInfo().getLocation();
        final Point newLocation = new Point(location.x, location.y - dialog.getHeight());

        dialog.setLocation(newLocation);
        dialog.setVisible(true);
    }

    private static JToggleButton createSeatRadioButton(final PokerNetwork network, final TableSize tableSize, final PreferredSeat preferredSeat, boolean isSelected) {
        JToggleButton button = new JRadioButton(Messages2.getMessage("preferences.pokerroomspecific.sithere"), isSelected);
        button.setFocusPainted(false);
        // The choice is saved as soon as the button is clicked and the HUD is recalculated; there
        // is no confirm step.
        button.addActionListener(e -> {
            Preferences.getInstance().setNetworkPreferredSeat(network, tableSize, preferredSeat);
            HudController.getInstance().forceRecalculateAndRepaint();
        });
        return button;
    }

    private JComponent createNetworkButton(final PokerNetwork network, final TableSize tableSize, final Point[] seatLayouts) {
        // SeatAction supplies both the button label, which includes the check mark state, and the
        // click handler that opens the seat dialog.
        JButton button = new JButton(new SeatAction(tableSize, network, seatLayouts));
        button.setFont(Fonts.getRegularFont());
        return button;
    }

    private JComboBox<WinamaxPreferredSeat> createSeatComboBox() {
        final JComboBox<WinamaxPreferredSeat> comboBox = new JComboBox<>(WinamaxPreferredSeat.values());
        // The stored string must be the name of a WinamaxPreferredSeat constant, because valueOf
        // throws IllegalArgumentException for any other text.
        comboBox.setSelectedItem(WinamaxPreferredSeat.valueOf(Preferences.getString(UserDefaults.WINAMAX_PREFERRED_SEAT)));
        if (SystemUtils.IS_OS_WINDOWS) {
            comboBox.setRenderer(new ComboCellRenderer());
        }
        // This wraps whichever renderer is in place at this point, so on Windows the descriptions
        // are drawn by ComboCellRenderer.
        comboBox.setRenderer(new SeatNameRenderer(comboBox.getRenderer()));
        comboBox.setFont(Fonts.getRegularFont());
        // Stores name(), the same form that valueOf reads back when the pane is built again.
        comboBox.addActionListener(e -> {
            WinamaxPreferredSeat selectedItem = (WinamaxPreferredSeat) comboBox.getSelectedItem();
            if (selectedItem != null) {
                Preferences.setString(UserDefaults.WINAMAX_PREFERRED_SEAT, selectedItem.name());
            }
        });

        return comboBox;
    }

    /**
     * Passes each seat's description to the wrapped renderer in place of the enum value, so the
     * list shows readable text. The cast requires every list value to be a WinamaxPreferredSeat.
     */
    private static class SeatNameRenderer extends DefaultListCellRenderer {

        private final ListCellRenderer delegate;

        public SeatNameRenderer(ListCellRenderer delegate) {
            this.delegate = delegate;
        }

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            return delegate.getListCellRendererComponent(list, ((WinamaxPreferredSeat) value).getDescription(), index, isSelected, cellHasFocus);
        }
    }

    /**
     * Button action that opens the seat dialog for one network and table size. Its label shows a
     * green check mark whenever a seat is stored for that combination.
     */
    private static class SeatAction extends AbstractAction {

        private final TableSize size;
        private final PokerNetwork network;
        private final Point[] seatPoints;

        public SeatAction(TableSize size, PokerNetwork network, Point[] seatPoints) {
            // The constructor starts with an unchecked label because fields are not yet set before
            // super, then updateName recomputes the label from the stored preference.
            super(buildSeatLabel(size, false));
            this.size = size;
            this.network = network;
            this.seatPoints = seatPoints;
            updateName();
        }

        private static @NotNull String buildSeatLabel(TableSize size, boolean seatSelected) {
            // An unchecked label ends with a non-breaking space instead of the check mark, so the
            // text is not left bare.
            return "<html>" + size.getText() + (seatSelected ? " <font color=green>✓</font>" : " &nbsp;");
        }

        private boolean isSeatSelected() {
            // Any stored seat other than SEAT_NEGATIVE_TWO counts as chosen.
            return Preferences.getInstance().getNetworkPreferredSeat(network, size) != PreferredSeat.SEAT_NEGATIVE_TWO;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // showSeatDialog blocks until the modal dialog closes, so the updateName call that
            // follows reflects any seat picked or cleared in it.
            showSeatDialog(e, size, network, seatPoints);
            updateName();
        }

        private void updateName() {
            putValue(Action.NAME, buildSeatLabel(size, isSeatSelected()));
        }
    }

    /**
     * Adds a titled separator row and switches its JLabel children to the heading font, leaving
     * the separator line itself unchanged.
     */
    private JComponent appendNetworkHeader(DefaultFormBuilder builder, String title) {
        JComponent result = builder.appendSeparator(title);
        for (Component component : result.getComponents()) {
            if (component instanceof JLabel) {
                component.setFont(Fonts.getHeadingFont());
            }
        }
        return result;
    }
}
