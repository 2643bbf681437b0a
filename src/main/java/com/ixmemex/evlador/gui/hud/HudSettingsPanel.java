/*
 * Builds the Swing content for the HUD settings: a main tab of HUD switches, per-network disabling
 * and stat weighting, and a layout tab with font, background colour, opacity, per-table-type
 * layout combos and live previews. Nearly every control writes its value into Preferences from its
 * own listener and then asks HudController to update or recalculate, so this class has no separate
 * apply step. The preview holders, the font field, the shared checkboxes, the colour button, the
 * slider and the layout combos are fields. That lets reloadFromPreferences push stored values back
 * into them after a wizard preset, a rename or a restore of defaults. createLayoutTab must run
 * before anything that reloads, because it is what creates both layout combos.
 */
package com.ixmemex.evlador.gui.hud;

import com.ixmemex.evlador.gui.DialogUtils;
import com.ixmemex.evlador.gui.WindowUtils;
import com.ixmemex.evlador.gui.GameFilter;
import com.ixmemex.evlador.gui.UiComponents;
import com.ixmemex.evlador.gui.dialogs.RenameLayoutDialog;
import com.ixmemex.evlador.gui.font.FontWindowDialog;
import com.ixmemex.evlador.gui.fonts.Fonts;
import com.ixmemex.evlador.gui.layout.BoxBuilder;
import com.ixmemex.evlador.hud.HudController;
import com.ixmemex.evlador.hud.HudDisabledSites;
import com.ixmemex.evlador.hud.HudRenderer;
import com.ixmemex.evlador.hud.PlayerHudSummary;
import com.ixmemex.evlador.jna.win.WindowsVersionInfo;
import com.ixmemex.evlador.preferences.HeroStatsPreference;
import com.ixmemex.evlador.preferences.HudIconPreferencesPanel;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.PreferencesPanel;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.AppSettings;
import com.ixmemex.evlador.util.ColorUtils;
import com.ixmemex.evlador.util.Images;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.FormLayout;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.model.TableType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Dictionary;
import java.util.Hashtable;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeListener;
import javax.swing.text.NumberFormatter;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.jetbrains.annotations.NotNull;
import org.jdesktop.swingx.JXColorSelectionButton;
import org.jdesktop.swingx.JXHyperlink;
import org.jdesktop.swingx.hyperlink.AbstractHyperlinkAction;
import org.json.JSONObject;

public class HudSettingsPanel {

    /**
     * These are assigned in createNetworkPanel, not at construction. resetNetworkSelections
     * touches all of them, so it can only run after that method. This holds because the reset
     * button, created in the same method, is its only caller.
     */
    private JButton resetButton;
    private JCheckBox pokerStarsBox;
    private JCheckBox poker888Box;
    private JCheckBox iPokerBox;
    private JCheckBox winningNetworkBox;
    private JCheckBox winamaxBox;
    private JCheckBox revolutionBox;
    private JCheckBox pokerRoomBox;
    private JCheckBox partyPokerBox;

    /**
     * Delegates to a new HudIconPreferencesPanel, so each call builds and returns a separate
     * component.
     */
    @NotNull
    public JComponent createAnalysisPanel() {
        return new HudIconPreferencesPanel().createContent();
    }


    /**
     * Follows the same pattern as createAnalysisPanel and builds a new PreferencesPanel on every
     * call.
     */
    public JComponent createAdvancedPanel() {
        return new PreferencesPanel().getContent();
    }

    /**
     * Background shared by both scrollable tabs: grey 230,230,230 on macOS and 240,240,240 on
     * other systems.
     */
    private final static Color panelBackground = SystemUtils.IS_OS_MAC ? new Color(230, 230, 230) : new Color(240, 240, 240);

    /**
     * Field initializers run in textual order at construction. Both preview holders therefore
     * exist before the checkboxes below, whose click handlers call refreshPreviews to refill these
     * holders.
     */
    private final JPanel ringPreviewPanel = createPreviewHolder();
    private final JPanel tournamentPreviewPanel = createPreviewHolder();
    /**
     * Read-only display of the chosen HUD font, drawn in that font. It is written by
     * createFontPanel, by the font dialog's result and by reloadFromPreferences.
     */
    private final JTextField fontField = new JTextField("");
    /**
     * These checkboxes are fields rather than locals because reloadFromPreferences resets them
     * after a preset or restore. Three of them sit on the main tab (table stats, mucked cards,
     * community cards) and three on the layout tab (labels, player names, hand count).
     */
    private final JCheckBox showPlayerNamesBox = createPreferenceCheckBox(UserDefaults.HUD_SHOW_PLAYER_NAMES, Messages2.getMessage("preferences.hud.showplayernames"));
    private final JCheckBox showLabelsBox = createPreferenceCheckBox(UserDefaults.SHOW_HUD_LABELS, Messages2.getMessage("preferences.hud.statisticlabels"));
    private final JCheckBox showTableStatsBox = createPreferenceCheckBox(UserDefaults.SHOW_TABLE_STATS_ON_HUD, Messages2.getMessage("preferences.hud.showtablestats"));
    private final JCheckBox showMuckedCardsBox = createPreferenceCheckBox(UserDefaults.SHOW_MUCKED_CARDS_ON_HUD, Messages2.getMessage("preferences.hud.showmuckedcards"));
    private final JCheckBox showCommunityCardsBox = createPreferenceCheckBox(UserDefaults.SHOW_COMMUNITY_CARDS_ON_HUD, Messages2.getMessage("preferences.hud.showcommunitycards"));
    private final JCheckBox showHandCountBox = createHandCountCheckBox();
    /**
     * Shows the stored HUD colour with its alpha removed. Its "background" property change is what
     * saves a newly picked colour; see createBackgroundPanel.
     */
    private final JXColorSelectionButton backgroundColorButton = new JXColorSelectionButton();
    /**
     * Runs from 1 to 255, and its value is the alpha byte stored under HUD_BACKGROUND_ALPHA.
     */
    private final JSlider opacitySlider = createOpacitySlider();

    /**
     * Assigned only in createLayoutTab. reloadFromPreferences and RestoreDefaultsAction
     * dereference them, so both stay null until that tab has been built.
     */
    private JComboBox<HudConfiguration> ringGamesLayoutBox;
    private JComboBox<HudConfiguration> tournamentsLayoutBox;

    /**
     * Lays out the main tab with a five-column form: a 10dlu indent, a right-aligned label column
     * and a left-aligned component column, joined by 4dlu gaps. Most rows pair an empty append("")
     * with an append of an empty label and the control. The whole panel is returned inside a
     * scroll pane.
     */
    public JComponent buildMainPanel() {
        // The spinners and the width field are created first because the weighting checkbox and
        // the small-windows checkbox, built further down, need them to set their initial enabled
        // state.
        JFormattedTextField minWidthField = createMinWidthField();
        JLabel infoLabel = WindowUtils.applyCompactStyle(new JLabel(""));
        JSpinner weightThresholdSpinner = createWeightThresholdSpinner();
        JSpinner weightFactorSpinner = createWeightFactorSpinner();
        // The info text is computed once here. The shared listener then recomputes it whenever
        // either spinner changes, so it always reflects both current values.
        infoLabel.setText(buildWeightingInfo(weightThresholdSpinner, weightFactorSpinner));
        ChangeListener listener = e -> infoLabel.setText(buildWeightingInfo(weightThresholdSpinner, weightFactorSpinner));
        weightThresholdSpinner.addChangeListener(listener);
        weightFactorSpinner.addChangeListener(listener);
        JPanel panel = new JPanel();
        panel.setBackground(panelBackground);
        FormLayout layout = new FormLayout(
                "10dlu, 4dlu, right:pref, 4dlu, left:pref",
                "pref");
        DefaultFormBuilder builder = new DefaultFormBuilder(layout, panel);
        builder.setDefaultDialogBorder();

        // General
        builder.append("");
        final JCheckBox hudCheckBox = createEnableHudBox();
        builder.append("", hudCheckBox);

        builder.append("");
        // The leak detection switch appears when the session is authenticated or the stored
        // SHARK_SCOPE_ENABLED flag is set. The fractions switch further down requires
        // authentication alone.
        if (AppSettings.SHARKSCOPE_AUTHENTICATED || Preferences.getBoolean(UserDefaults.SHARK_SCOPE_ENABLED)) {
            builder.append("", createLeakDetectionBox());
        }

        // addSectionHeader gives the separator's title the section font.
        addSectionHeader(builder, Messages2.getMessage("preferences.hud.networkhuddisable"));
        builder.append("");
        builder.append("", createNetworkPanel());

        // Hero HUD
        builder.append("");
        addSectionHeader(builder, Messages2.getMessage("preferences.hud.herohud"));
        builder.append("");
        builder.append("", createHeroStatsBox());

        // Opponent HUD
        addSectionHeader(builder, Messages2.getMessage("preferences.hud.opponenthud"));

        // Exactly one radio starts selected: all-time when the stored flag is false, current
        // session when it is true. Grouping the two keeps exactly one selected after clicks.
        final boolean currentTableOnly = Preferences.getBoolean(UserDefaults.OPPONENTS_STATS_FOR_CURRENT_TABLE_ONLY);
        OpponentScopeListener opponentScopeListener = new OpponentScopeListener();
        JRadioButton allTime = createAllTimeRadio(opponentScopeListener, !currentTableOnly);
        JRadioButton currentSession = createCurrentSessionRadio(opponentScopeListener, currentTableOnly);
        WindowUtils.groupRadioButtons(allTime, currentSession);

        Box box = BoxBuilder.createVertical().add(allTime).add(currentSession).getBox();
        builder.append("");
        builder.append("", box);

        // Weighting
        builder.append("");
        // Built after the spinners and infoLabel exist, so it can enable or disable them to match
        // WEIGHTING_ACTIVE as soon as it is created.
        builder.append("", createWeightingCheckBox(weightThresholdSpinner, weightFactorSpinner, infoLabel));

        builder.append("");
        // append returns the label it created, and that label gets the default font. These same
        // spinners are also watched by the info-label listener above.
        builder.append(Messages2.getMessage("preferences.hud.weightingthreshold"), weightThresholdSpinner).setFont(Fonts.getDefaultFont());
        builder.append("");
        builder.append(Messages2.getMessage("preferences.hud.weightingfactor"), weightFactorSpinner).setFont(Fonts.getDefaultFont());
        builder.append("");
        builder.append("", infoLabel);

        // General
        builder.appendSeparator();
        builder.append("");
        builder.append("", createKeepOnTopBox());
        if (AppSettings.SHARKSCOPE_AUTHENTICATED) {
            builder.append("");
            builder.append("", createFractionsBox());
        }
        builder.append("");
        builder.append("", createResizePanelsBox());

        builder.append("");
        builder.append("", createIgnoreRingSizeBox());

        builder.append("");
        builder.append("", createIgnoreTournamentSizeBox());

        builder.append("");
        builder.append("", showMuckedCardsBox);

        builder.append("");
        builder.append("", showCommunityCardsBox);

        builder.append("");
        builder.append("", showTableStatsBox);

        builder.append("");
        // The checkbox and the width field share one row. The checkbox keeps the field enabled
        // only while hiding on small windows is switched on.
        Box smallWindowsBox = BoxBuilder.createHorizontal().add(createSmallWindowsBox(minWidthField)).add(minWidthField).getBox();
        builder.append("", smallWindowsBox);

        builder.append("");
        builder.append("", createNoStatsMessageBox());

        builder.append("");
        builder.append("", createProbabilitiesBox());

        builder.append("");
        builder.append("", createReplayerExclusionPanel());

        // The DWM window-detection option and its wrapped description are added only on Windows
        // with a major version of 10 or higher.
        if (SystemUtils.IS_OS_WINDOWS && WindowsVersionInfo.getWindowsVersionInfo().majorVersion() >= 10) {
            builder.append("");
            builder.append("", createDwmApiCheckBox());
            builder.append("");
            builder.append("", createExperimentalDescription());
        }

        // The empty border removes the scroll pane's default border around the form.
        JScrollPane scrollPane = new JScrollPane(panel);
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        return scrollPane;
    }

    /**
     * Builds a GridLayoutManager grid of 9 rows and 5 columns, with one checkbox per network plus
     * the reset button in rows 2 to 5 and columns 1 and 2. A selected box means the HUD is
     * disabled for that network. Each box starts from HudDisabledSites.isDisabled. Its listener
     * calls disableSite when the box is checked and enableSite when it is cleared, so the store
     * changes on the click itself.
     */
    private JPanel createNetworkPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new GridLayoutManager(9, 5, new Insets(0, 0, 0, 0), -1, -1));
        pokerStarsBox = new JCheckBox();
        pokerStarsBox.setText("PokerStars");
        pokerStarsBox.setSelected(HudDisabledSites.isDisabled(PokerNetwork.POKER_STARS));
        pokerStarsBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                boolean selected = ((JCheckBox) e.getSource()).isSelected();
                if (selected) {
                    HudDisabledSites.disableSite(PokerNetwork.POKER_STARS);
                } else {
                    HudDisabledSites.enableSite(PokerNetwork.POKER_STARS);
                }
            }
        });
        // The constraints mean row 2, column 1, a single cell, anchored west with no fill, able to
        // shrink or grow horizontally and fixed vertically.
        panel.add(pokerStarsBox, new GridConstraints(2, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, 0, null, null, null, 0, false));
        poker888Box = new JCheckBox();
        poker888Box.setText("888poker   ");
        poker888Box.setSelected(HudDisabledSites.isDisabled(PokerNetwork._888_POKER));
        poker888Box.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                boolean selected = ((JCheckBox) e.getSource()).isSelected();
                if (selected) {
                    HudDisabledSites.disableSite(PokerNetwork._888_POKER);
                } else {
                    HudDisabledSites.enableSite(PokerNetwork._888_POKER);
                }
            }
        });
        panel.add(poker888Box, new GridConstraints(2, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, 0, null, null, null, 0, false));
        iPokerBox = new JCheckBox();
        iPokerBox.setText("iPoker (Titan, Bet365, Betfair, Redstar,...)");
        iPokerBox.setSelected(HudDisabledSites.isDisabled(PokerNetwork.IPOKER));
        iPokerBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                boolean selected = ((JCheckBox) e.getSource()).isSelected();
                if (selected) {
                    HudDisabledSites.disableSite(PokerNetwork.IPOKER);
                } else {
                    HudDisabledSites.enableSite(PokerNetwork.IPOKER);
                }
            }
        });
        // The grid is filled as follows: row 2 holds PokerStars and 888poker, row 3 iPoker and
        // WPN, row 4 Winamax and Revolution, and row 5 PartyPoker and the reset button.
        panel.add(iPokerBox, new GridConstraints(3, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, 0, null, null, null, 0, false));
        winningNetworkBox = new JCheckBox();
        winningNetworkBox.setText("WPN (America's cardroom, PokerKing, Black Chip Poker,..)");
        winningNetworkBox.setSelected(HudDisabledSites.isDisabled(PokerNetwork.WINNING_NETWORK));
        winningNetworkBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                boolean selected = ((JCheckBox) e.getSource()).isSelected();
                if (selected) {
                    HudDisabledSites.disableSite(PokerNetwork.WINNING_NETWORK);
                } else {
                    HudDisabledSites.enableSite(PokerNetwork.WINNING_NETWORK);
                }
            }
        });
        panel.add(winningNetworkBox, new GridConstraints(3, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, 0, null, null, null, 0, false));
        winamaxBox = new JCheckBox();
        winamaxBox.setText("Winamax");
        winamaxBox.setSelected(HudDisabledSites.isDisabled(PokerNetwork.WINAMAX_POKER));
        winamaxBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                boolean selected = ((JCheckBox) e.getSource()).isSelected();
                if (selected) {
                    HudDisabledSites.disableSite(PokerNetwork.WINAMAX_POKER);
                } else {
                    HudDisabledSites.enableSite(PokerNetwork.WINAMAX_POKER);
                }
            }
        });
        panel.add(winamaxBox, new GridConstraints(4, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, 0, null, null, null, 0, false));
        revolutionBox = new JCheckBox();
        revolutionBox.setText("Revolution (InterTops, Juicy Stakes, BetUS,...)");
        revolutionBox.setSelected(HudDisabledSites.isDisabled(PokerNetwork.REVOLUTION));
        revolutionBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                boolean selected = ((JCheckBox) e.getSource()).isSelected();
                if (selected) {
                    HudDisabledSites.disableSite(PokerNetwork.REVOLUTION);
                } else {
                    HudDisabledSites.enableSite(PokerNetwork.REVOLUTION);
                }
            }
        });
        panel.add(revolutionBox, new GridConstraints(4, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, 0, null, null, null, 0, false));
        partyPokerBox = new JCheckBox();
        partyPokerBox.setText("PartyPoker   ");
        partyPokerBox.setSelected(HudDisabledSites.isDisabled(PokerNetwork.PARTY_POKER));
        partyPokerBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                boolean selected = ((JCheckBox) e.getSource()).isSelected();
                if (selected) {
                    HudDisabledSites.disableSite(PokerNetwork.PARTY_POKER);
                } else {
                    HudDisabledSites.enableSite(PokerNetwork.PARTY_POKER);
                }
            }
        });
        panel.add(partyPokerBox, new GridConstraints(5, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, 0, null, null, null, 0, false));
        resetButton = new JButton();
        resetButton.setText(Messages2.getMessage("button.reset"));
        // The AbstractAction serves only as an ActionListener. It is added with addActionListener
        // rather than set as the button's action, so its name and enabled state play no part.
        resetButton.addActionListener(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                resetNetworkSelections();
            }
        });
        panel.add(resetButton, new GridConstraints(5, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, 0, null, null, null, 0, false));
        return panel;
    }

    /**
     * Clears every box, then re-enables all sites in one call. setSelected on a JCheckBox does not
     * fire its ActionListeners, so the per-box listeners never run here. The enableAll call is
     * therefore what actually updates HudDisabledSites.
     */
    private void resetNetworkSelections() {
        pokerStarsBox.setSelected(false);
        poker888Box.setSelected(false);
        winningNetworkBox.setSelected(false);
        winamaxBox.setSelected(false);
        revolutionBox.setSelected(false);
        iPokerBox.setSelected(false);
        partyPokerBox.setSelected(false);

        HudDisabledSites.enableAll();
    }

    /**
     * appendSeparator(text) returns the titled separator component. Only its JLabel children get
     * the section font; the separator line is left as it was.
     */
    private void addSectionHeader(DefaultFormBuilder builder, String text) {
        for (Component component : builder.appendSeparator(text).getComponents()) {
            if (component instanceof JLabel) {
                component.setFont(Fonts.getSectionFont());
            }
        }
    }

    /**
     * Builds one radio per HeroStatsPreference constant, in declaration order, and preselects the
     * one named by HERO_STATS_PREFERENCE. Each action command is the constant's name(), which
     * HeroStatsListener turns back into the constant. The visible text is toString() padded with
     * five spaces. A stored string that matches no constant makes valueOf throw
     * IllegalArgumentException before any button exists.
     */
    private Box createHeroStatsBox() {
        final HeroStatsPreference preference = HeroStatsPreference.valueOf(Preferences.getString(UserDefaults.HERO_STATS_PREFERENCE));
        final HeroStatsListener listener = new HeroStatsListener();
        final java.util.List<JRadioButton> buttons = new ArrayList<>();
        for (HeroStatsPreference p : HeroStatsPreference.values()) {
            JRadioButton button = new JRadioButton(p.toString() + "     ", (preference == p));
            button.setActionCommand(p.name());
            button.addActionListener(listener);
            button.setFont(Fonts.getDefaultFont());
            buttons.add(button);
        }
        // Grouping makes the radios mutually exclusive, so choosing one deselects the one chosen
        // before.
        WindowUtils.groupRadioButtons(buttons.toArray(new JRadioButton[0]));

        final BoxBuilder boxBuilder = BoxBuilder.createVertical();
        for (final JRadioButton button : buttons) {
            boxBuilder.add(button);
        }

        return boxBuilder.getBox();
    }

    @NotNull
    private JComponent createExperimentalDescription() {
        JTextArea description = new JTextArea(Messages2.getMessage("preferences.hud.useexperimentalimprovedwindowdetectionmethod.description"));
        description.setLineWrap(true);
        description.setFont(Fonts.getDefaultFont());
        description.setWrapStyleWord(true);
        description.setColumns(50);
        description.setOpaque(false);
        // applyCompactStyle returns a component, and the reassignment makes the foreground call
        // act on that returned component.
        description = WindowUtils.applyCompactStyle(description);
        description.setForeground(new Color(0x404040));
        return description;
    }

    /**
     * Shared by both opponent-scope radios. The action command "current" stores true under
     * OPPONENTS_STATS_FOR_CURRENT_TABLE_ONLY, and any other command, here "alltime", stores false.
     * Either way it then forces a full recalculation and repaint of the HUD.
     */
    private static class OpponentScopeListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            boolean currentOnly = e.getActionCommand().equals("current");
            Preferences.setBoolean(UserDefaults.OPPONENTS_STATS_FOR_CURRENT_TABLE_ONLY, currentOnly);
            HudController.getInstance().forceRecalculateAndRepaint();
        }

    }

    /**
     * Turns the action command back into the enum with valueOf and stores its name(). A command
     * that is not a constant's name throws at valueOf, so no unknown value is ever stored.
     */
    private static class HeroStatsListener implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            String command = e.getActionCommand();
            HeroStatsPreference preference = HeroStatsPreference.valueOf(command);
            Preferences.setString(UserDefaults.HERO_STATS_PREFERENCE, preference.name());
            HudController.getInstance().forceRecalculateAndRepaint();
        }

    }

    /**
     * Writes HUD_USE_GET_DWM_API on each click and starts from the stored value. Unlike most
     * switches in this class, it triggers no HUD update or preview refresh.
     */
    private JCheckBox createDwmApiCheckBox() {
        JCheckBox checkBox = new JCheckBox(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Preferences.setBoolean(UserDefaults.HUD_USE_GET_DWM_API, ((JCheckBox) e.getSource()).isSelected());
            }
        });
        checkBox.setText(Messages2.getMessage("preferences.hud.useexperimentalimprovedwindowdetectionmethod"));
        checkBox.setSelected(Preferences.getBoolean(UserDefaults.HUD_USE_GET_DWM_API));
        checkBox.setFont(Fonts.getDefaultFont());
        return checkBox;
    }

    /**
     * Link whose text is the warning title. The warning body is read once, when the link is built,
     * and a click passes it to showWarningPopup.
     */
    private JXHyperlink createReplayerWarningLink() {
        final String warning = Messages2.getMessage("preferences.pokerstarsreplayerhudwarning");
        JXHyperlink link = new JXHyperlink(new AbstractHyperlinkAction<String>(Messages2.getMessage("preferences.pokerroomspecific.warning")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                showWarningPopup(e, warning);
            }
        });
        link.setFont(Fonts.getDefaultFont());
        return link;
    }

    /**
     * Places the info dialog 20 pixels below the link's top-left corner on screen, owned by the
     * link's window. getLocationOnScreen requires the link to be showing, which is the case when
     * it has just been clicked.
     */
    private void showWarningPopup(ActionEvent e, String message) {
        JXHyperlink source = (JXHyperlink) e.getSource();
        Point target = source.getLocationOnScreen();
        WindowUtils.showInfoDialog(SwingUtilities.getWindowAncestor(source), message, new Point(target.x, target.y + 20));
    }

    /**
     * Puts the checkbox and the warning link side by side. The checkbox starts from
     * SHOW_HUD_ON_POKERSTARS_REPLAYER and writes its selected state back to that same key on each
     * click.
     */
    private JComponent createReplayerExclusionPanel() {
        JCheckBox exclusionCheckBox = new JCheckBox(new AbstractAction(Messages2.getMessage("preferences.pokerroomspecific.exludeHudFromPokerStarsReplayer")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                boolean excluded = ((JCheckBox) e.getSource()).isSelected();
                Preferences.setBoolean(UserDefaults.SHOW_HUD_ON_POKERSTARS_REPLAYER, excluded);
            }
        });
        exclusionCheckBox.setSelected(Preferences.getBoolean(UserDefaults.SHOW_HUD_ON_POKERSTARS_REPLAYER));
        exclusionCheckBox.setFont(Fonts.getDefaultFont());
        return BoxBuilder.createHorizontal().add(exclusionCheckBox).add(createReplayerWarningLink()).getBox();
    }

    /**
     * Uses the generic helper, so a click stores HUD_SHOWS_PROBABILITIES, refreshes the previews
     * and updates the HUD.
     */
    private JCheckBox createProbabilitiesBox() {
        return createPreferenceCheckBox(UserDefaults.HUD_SHOWS_PROBABILITIES, Messages2.getMessage("preferences.hud.showprobabilitiesinsteadofstatistics"));
    }

    /**
     * Putting SELECTED_KEY in the constructor makes a JCheckBox built from this action start
     * checked or unchecked to match HUD_ENABLED, with no separate setSelected call. Each click
     * logs the new state, stores it and forces the HUD to recalculate and repaint.
     */
    private static class EnableHudAction extends AbstractAction {

        public EnableHudAction() {
            super(Messages2.getMessage("preferences.hud.enable"));
            putValue(SELECTED_KEY, Preferences.getBoolean(UserDefaults.HUD_ENABLED));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            boolean state = ((JCheckBox) e.getSource()).isSelected();
            Log.info(state ? "HUD enabled" : "HUD disabled");
            Preferences.setBoolean(UserDefaults.HUD_ENABLED, state);
            HudController.getInstance().forceRecalculateAndRepaint();
        }
    }

    /**
     * Follows the EnableHudAction pattern for HUD_AUTOMATIC_LEAK_DETECTOR_CALCULATIONS. After
     * storing the state, it reads the preference back to set the visibility of the static
     * leakDetectorBox, but only when that box is non-null.
     */
    private static class LeakDetectorAction extends AbstractAction {

        public LeakDetectorAction() {
            super(Messages2.getMessage("preferences.hud.automatic.leak.calculations"));
            putValue(SELECTED_KEY, Preferences.getBoolean(UserDefaults.HUD_AUTOMATIC_LEAK_DETECTOR_CALCULATIONS));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            boolean state = ((JCheckBox) e.getSource()).isSelected();
            Log.info(state ? "HUD automatic leak calculations enabled" : "HUD automatic leak calculations disabled");
            Preferences.setBoolean(UserDefaults.HUD_AUTOMATIC_LEAK_DETECTOR_CALCULATIONS, state);
            if (leakDetectorBox != null) {
                leakDetectorBox.setVisible(Preferences.getBoolean(UserDefaults.HUD_AUTOMATIC_LEAK_DETECTOR_CALCULATIONS));
            }
            HudController.getInstance().forceRecalculateAndRepaint();
        }
    }

    private JCheckBox createEnableHudBox() {
        return new JCheckBox(new EnableHudAction());
    }

    /**
     * Static so that the static LeakDetectorAction can reach it; the null check there covers the
     * case where no box has been assigned.
     */
    private static Box leakDetectorBox;

    private JCheckBox createLeakDetectionBox() {
        return new JCheckBox(new LeakDetectorAction());
    }

    /**
     * Passes the spinners' current values to the weighting message as its two arguments, threshold
     * first and factor second; for example, 500 and 0.85 fill the two placeholders in that order.
     */
    private String buildWeightingInfo(JSpinner weightThresholdSpinner, JSpinner weightFactorSpinner) {
        return Messages2.getMessage("preferences.hud.weightinginfo", weightThresholdSpinner.getValue(), weightFactorSpinner.getValue());
    }

    /**
     * Ties the weighting switch to its spinners and info label: they are enabled exactly when
     * WEIGHTING_ACTIVE is true, both at creation and after each click. A click also refreshes the
     * previews and calls HudController.update, not the forced recalculation the enable switch
     * uses.
     */
    private JCheckBox createWeightingCheckBox(final JComponent thresholdSpinner, final JComponent factorSpinner, final JLabel infoLabel) {
        JCheckBox weightingBox = new JCheckBox(new AbstractAction(Messages2.getMessage("preferences.hud.enablestatisticweighting")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                JCheckBox source = (JCheckBox) e.getSource();
                Preferences.setBoolean(UserDefaults.WEIGHTING_ACTIVE, source.isSelected());
                thresholdSpinner.setEnabled(source.isSelected());
                factorSpinner.setEnabled(source.isSelected());
                infoLabel.setEnabled(source.isSelected());
                refreshPreviews();
                HudController.getInstance().update();
            }
        });
        boolean weightingActive = Preferences.getBoolean(UserDefaults.WEIGHTING_ACTIVE);
        thresholdSpinner.setEnabled(weightingActive);
        factorSpinner.setEnabled(weightingActive);
        infoLabel.setEnabled(weightingActive);
        weightingBox.setFont(Fonts.getDefaultFont());
        weightingBox.setSelected(weightingActive);
        return weightingBox;
    }

    /**
     * Accepts whole numbers from 1 to 10000; text outside that range is not accepted as a value.
     * Only an accepted edit changes the "value" property, and that change writes
     * MINIMUM_WINDOW_WIDTH_FOR_HUD. Both bounds and the initial value are Integers, so committed
     * values are Integers too, which is what the cast in the listener expects.
     */
    private JFormattedTextField createMinWidthField() {
        NumberFormatter formatter = new NumberFormatter();
        formatter.setMinimum(1);
        formatter.setMaximum(10000);
        final JFormattedTextField minWidthField = new JFormattedTextField(formatter);
        minWidthField.setValue(Preferences.getInt(UserDefaults.MINIMUM_WINDOW_WIDTH_FOR_HUD));
        minWidthField.setPreferredSize(new Dimension(60, -1));
        minWidthField.addPropertyChangeListener("value", event -> {
            Integer value = (Integer) minWidthField.getValue();
            Preferences.setInt(UserDefaults.MINIMUM_WINDOW_WIDTH_FOR_HUD, value);
        });
        return minWidthField;
    }

    /**
     * Clamps the stored threshold into 1..10000 before building the model, because
     * SpinnerNumberModel rejects an initial value outside its bounds. A stored 0 shows as 1 and a
     * stored 25000 shows as 10000. The arrows step by 100, so 1 moves to 101, and the model
     * refuses steps past either bound. The clamped value is written back only when the spinner
     * actually changes.
     */
    private JSpinner createWeightThresholdSpinner() {
        int weightThreshold = Preferences.getInt(UserDefaults.WEIGHT_THRESHOLD);
        final int min = 1;
        if (weightThreshold < min) {
            weightThreshold = min;
        }
        final int max = 10000;
        if (weightThreshold > max) {
            weightThreshold = max;
        }
        final int step = 100;
        final SpinnerNumberModel model = new SpinnerNumberModel(weightThreshold, min, max, step);
        final JSpinner spinner = new JSpinner(model);
        // Keeps the spinner's natural height and fixes its preferred width at 100 pixels.
        spinner.setPreferredSize(new Dimension(100, spinner.getPreferredSize().height));
        spinner.addChangeListener(event -> Preferences.setInt(UserDefaults.WEIGHT_THRESHOLD, (Integer) model.getValue()));
        return spinner;
    }

    /**
     * The factor runs from 0.0 to 1.0 in steps of 0.05, so 0.85 steps up to 0.90. Every model
     * value is a Double, which the cast in the change listener relies on; each change is stored in
     * WEIGHT_FACTOR.
     */
    private JSpinner createWeightFactorSpinner() {
        double weightFactor = Preferences.getDouble(UserDefaults.WEIGHT_FACTOR);
        final SpinnerNumberModel model = new SpinnerNumberModel(weightFactor, 0.0, 1.0, 0.05);
        final JSpinner spinner = new JSpinner(model);
        spinner.setPreferredSize(new Dimension(100, spinner.getPreferredSize().height));
        spinner.addChangeListener(event -> Preferences.setDouble(UserDefaults.WEIGHT_FACTOR, (Double) model.getValue()));
        return spinner;
    }

    /**
     * Builds the layout tab in this order: optional wizard buttons, font and background rows,
     * three display switches, ring and tournament columns side by side (each with layout combo,
     * rename button, stats panel and preview), and finally the restore button. refreshPreviews
     * runs first, so both preview holders already hold a HUD when the tab first appears. This
     * method also assigns both combo fields that reloadFromPreferences needs.
     */
    public JComponent createLayoutTab() {
        refreshPreviews();

        final JPanel panel = new JPanel();
        panel.setBackground(panelBackground);
        // Two columns, right-aligned labels and a growing component column. Appends that span 3
        // cover both columns and the gap between them.
        final FormLayout layout = new FormLayout(
                "right:pref, 4dlu, left:pref:grow",
                "pref");
        final DefaultFormBuilder builder = new DefaultFormBuilder(layout, panel);
        builder.setDefaultDialogBorder();

        // The wizard row appears only when authenticated. Each button applies a fixed preset after
        // asking for confirmation.
        if (AppSettings.SHARKSCOPE_AUTHENTICATED) {
            JLabel description = new JLabel(Messages2.getMessage("preferences.hud.wizard.description"));
            description.setFont(Fonts.getDefaultFont());
            builder.append(description, 3);

            JPanel buttonBar = ButtonBarFactory.buildLeftAlignedBar(
                    createWizardButton(new HudPreset.SharkScopeDesktopPreset()),
                    createWizardButton(new HudPreset.SharkScopeHudPreset()));
            buttonBar.setOpaque(false);
            builder.append(buttonBar, 3);
            builder.appendSeparator();
        }

        builder.append(Messages2.getMessage("preferences.hud.hudfont"), createFontPanel()).setFont(Fonts.getDefaultFont());
        builder.append(Messages2.getMessage("preferences.hud.background"), createBackgroundPanel()).setFont(Fonts.getDefaultFont());
        builder.append("", showLabelsBox);
        builder.append("", showPlayerNamesBox);
        builder.append("", showHandCountBox);

        builder.appendSeparator();


        // Each stats panel is made before its combo because the combo's listener updates that
        // panel whenever another layout is chosen.
        HudStatisticsPanel ringGamesStatsPanel = createStatsLayout(TableType.RING_GAMES);
        ringGamesLayoutBox = createLayoutCombo(ringGamesStatsPanel, TableType.RING_GAMES);
        JLabel ringsLabel = new JLabel(Messages2.getMessage("preferences.hud.layoutringgames"));
        ringsLabel.setFont(Fonts.getDefaultFont());
        JLabel ringGamesPreviewLabel = new JLabel(Messages2.getMessage("preferences.hud.preview"));
        ringGamesPreviewLabel.setFont(Fonts.getDefaultFont());
        EditLayoutAction editRingsAction = new EditLayoutAction(ringGamesLayoutBox, TableType.RING_GAMES);
        Box ringPanelBox = BoxBuilder.createVertical().alignLeft().alignTop().add(ringsLabel)
                .add(BoxBuilder.createHorizontal().add(ringGamesLayoutBox).add(WindowUtils.createIconButton(editRingsAction)).addHorizontalGlue().getBox()).addVerticalGap(5)
                .add(ringGamesStatsPanel).addVerticalGap(5)
                .add(ringGamesPreviewLabel).add(ringPreviewPanel)
                .addVerticalGlue().getBox();

        HudStatisticsPanel tournamentStatsPanel = createStatsLayout(TableType.TOURNAMENTS);
        tournamentsLayoutBox = createLayoutCombo(tournamentStatsPanel, TableType.TOURNAMENTS);
        JLabel tournamentsLabel = new JLabel(Messages2.getMessage("preferences.hud.layouttournaments"));
        tournamentsLabel.setFont(Fonts.getDefaultFont());
        JLabel tournamentPreviewLabel = new JLabel(Messages2.getMessage("preferences.hud.preview"));
        tournamentPreviewLabel.setFont(Fonts.getDefaultFont());
        EditLayoutAction editTournamentsAction = new EditLayoutAction(tournamentsLayoutBox, TableType.TOURNAMENTS);
        Box tournamentPanelBox = BoxBuilder.createVertical().alignLeft().alignTop().add(tournamentsLabel)
                .add(BoxBuilder.createHorizontal().add(tournamentsLayoutBox).add(WindowUtils.createIconButton(editTournamentsAction)).addHorizontalGlue().getBox()).addVerticalGap(5)
                .add(tournamentStatsPanel).addVerticalGap(5)
                .add(tournamentPreviewLabel).add(tournamentPreviewPanel)
                .addVerticalGlue().getBox();

        // Places ring games on the left and tournaments on the right, top-aligned, 10 pixels apart
        // and spanning all three form columns.
        builder.append(BoxBuilder.createHorizontal().alignTop().add(ringPanelBox).addHorizontalGap(10).add(tournamentPanelBox).getBox(), 3);


        JButton restoreDefaultsButton = new JButton(new RestoreDefaultsAction());
        restoreDefaultsButton.setFont(Fonts.getDefaultFont());
        JPanel restoreButtonBar = ButtonBarFactory.buildRightAlignedBar(restoreDefaultsButton);
        restoreButtonBar.setOpaque(false);
        builder.append(restoreButtonBar, 3);

        JScrollPane scrollPane = new JScrollPane(panel);
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        return scrollPane;
    }

    /**
     * The button shows the preset's icon and two-line HTML built from its name and summary. A
     * click hands that preset to runWizard.
     */
    @NotNull
    private JButton createWizardButton(HudPreset preset) {
        String title = buildButtonHtml(preset.getName(), preset.getSummary());
        final JButton button = new JButton(new AbstractAction(title) {
            @Override
            public void actionPerformed(ActionEvent e) {
                runWizard(e, preset);
            }
        });
        button.setIcon(preset.getIcon());
        return button;
    }

    @NotNull
    private String buildButtonHtml(String name, String summary) {
        String css = "<head><style type=\"text/css\">body { font: 13pt \"" + Fonts.getDefaultFont().getName() + "\"; }</style></head>";
        return "<html>" + css + name + "<br><small>" + summary + "</small>";
    }

    /**
     * Asks for confirmation in a dialog owned by the button's window, and changes nothing on
     * cancel. After the preset writes its preferences, reloadFromPreferences pushes the new values
     * into the font field, checkboxes, colour, opacity, combos and previews, which would otherwise
     * keep showing the old values.
     */
    private void runWizard(ActionEvent e, HudPreset preset) {
        String message1 = Messages2.getMessage("preferences.hud.wizard.confirm", preset.getName());
        String message2 = Messages2.getMessage("preferences.hud.wizard.confirm.description");
        String ok = Messages2.getMessage("button.ok");
        String cancel = Messages2.getMessage("button.cancel");
        if (!DialogUtils.showConfirmDialog(SwingUtilities.getWindowAncestor((Component) e.getSource()), message1, message2, ok, cancel)) {
            return;
        }

        preset.applyPreferences();
        reloadFromPreferences();
    }

    /**
     * Syncs the colour button before adding the listener, so that first setBackground saves
     * nothing. A picked colour is then stored with the alpha currently in preferences, so choosing
     * a colour keeps the opacity. JSlider(1, 255) starts at 128, so syncOpacitySlider fires the
     * slider's listener once whenever the stored alpha is different, writing that alpha and colour
     * back.
     */
    private JComponent createBackgroundPanel() {
        syncBackgroundColorButton();
        backgroundColorButton.addPropertyChangeListener(event -> {
            if ("background".equals(event.getPropertyName())) {
                saveBackgroundColor(backgroundColorButton.getBackground(), Preferences.getInt(UserDefaults.HUD_BACKGROUND_ALPHA));
                refreshPreviews();
                HudController.getInstance().update();
            }
        });

        syncOpacitySlider();

        JPanel panel = new JPanel();
        panel.setOpaque(false);
        panel.add(backgroundColorButton);
        JLabel label = new JLabel(Messages2.getMessage("preferences.hud.background.opacity"));
        label.setFont(Fonts.getDefaultFont());
        label.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 0));
        panel.add(label);
        panel.add(opacitySlider);
        return panel;
    }

    /**
     * A stored alpha of 0 is shown as 1, the slider's minimum; for example, 0 becomes 1 and 180
     * stays 180.
     */
    private void syncOpacitySlider() {
        int alpha = Preferences.getInt(UserDefaults.HUD_BACKGROUND_ALPHA);
        if (alpha == 0) {
            alpha = 1;
        }
        opacitySlider.setValue(alpha);
    }

    /**
     * Only the two ends are labelled: 1 as "0%" and 255 as "100%". On each change the listener
     * stores the alpha and then re-saves the stored colour with it, so afterwards
     * HUD_BACKGROUND_COLOR carries the slider's alpha. The previews follow every step of a drag,
     * while HudController.update runs only once getValueIsAdjusting is false, which is when the
     * drag ends.
     */
    @NotNull
    private JSlider createOpacitySlider() {
        JSlider slider = new JSlider(1, 255);
        Dictionary dictionary = new Hashtable();
        JLabel label01 = new JLabel("0%");
        label01.setFont(Fonts.getSmallFont());
        dictionary.put(1, label01);
        JLabel label100 = new JLabel("100%");
        label100.setFont(Fonts.getSmallFont());
        dictionary.put(255, label100);
        slider.setLabelTable(dictionary);
        slider.setPaintLabels(true);
        slider.setPaintTicks(true);
        slider.addChangeListener(e -> {
            int alpha = slider.getValue();
            Preferences.setInt(UserDefaults.HUD_BACKGROUND_ALPHA, alpha);
            saveBackgroundColor(ColorUtils.fromJson(new JSONObject(Preferences.getString(UserDefaults.HUD_BACKGROUND_COLOR))), alpha);
            refreshPreviews();
            if (!slider.getValueIsAdjusting()) {
                HudController.getInstance().update();
            }
        });
        return slider;
    }

    /**
     * Shows the stored colour on the button with its alpha dropped, since opacity is edited on the
     * slider. On a reload, once the listener from createBackgroundPanel exists, a changed colour
     * here fires it and re-saves the same RGB with the stored alpha.
     */
    private void syncBackgroundColorButton() {
        final Color panelBackground = ColorUtils.fromJson(new JSONObject(Preferences.getString(UserDefaults.HUD_BACKGROUND_COLOR)));
        backgroundColorButton.setBackground(toOpaqueColor(panelBackground));
    }

    @NotNull
    private Color toOpaqueColor(Color panelBackground) {
        return new Color(panelBackground.getRed(), panelBackground.getGreen(), panelBackground.getBlue());
    }

    /**
     * Combines the RGB of the given colour with the given alpha, ignoring the colour's own alpha,
     * and stores the result as JSON. For example, colour (10, 20, 30, 255) with alpha 128 is saved
     * as (10, 20, 30, 128). Color's constructor requires every part to be in 0..255.
     */
    private void saveBackgroundColor(Color color, int alpha) {
        final Color reallyNewColor = new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha);
        Preferences.setString(UserDefaults.HUD_BACKGROUND_COLOR, ColorUtils.toJson(reallyNewColor).toString());
    }

    /**
     * Creates a stats panel for the table type's active preset, passes it this instance, and fills
     * it with the statistics stored for that preset.
     */
    private HudStatisticsPanel createStatsLayout(TableType tableType) {
        final HudConfiguration hudLayout = HudConfiguration.getActivePreset(tableType);
        final HudStatisticsPanel statsPanel = new HudStatisticsPanel(tableType, this, hudLayout);
        statsPanel.setStatistics(Preferences.getInstance().getHUDStatistics(tableType, hudLayout));
        return statsPanel;
    }

    /**
     * The listener is added before the combo is filled, so selections made while populating can
     * reach it. It ignores a null selection, which is what an empty model yields. A real selection
     * makes that layout active for the table type, reloads the stats panel and redraws both
     * previews.
     */
    private JComboBox<HudConfiguration> createLayoutCombo(final HudStatisticsPanel statsPanel, final TableType tableType) {
        final JComboBox<HudConfiguration> layoutBox = new JComboBox<>();
        layoutBox.setFont(Fonts.getDefaultFont());
        layoutBox.addActionListener(event -> {
            final HudConfiguration hudLayout = (HudConfiguration) layoutBox.getSelectedItem();
            if (hudLayout == null) {
                return;
            }
            applyLayoutSelection(hudLayout, tableType, statsPanel);
            refreshPreviews();
        });
        UiComponents.applyPlatformRenderer(layoutBox);
        populateLayoutCombo(tableType, layoutBox);

        return layoutBox;
    }

    /**
     * Replaces the whole model with the presets from loadPresets. A DefaultComboBoxModel built
     * from a non-empty array selects its first element, and setSelectedItem then moves to the
     * active preset. If the active preset is not among the loaded ones, the non-editable combo
     * keeps the first element selected.
     */
    private void populateLayoutCombo(TableType tableType, JComboBox<HudConfiguration> layoutBox) {
        final Collection<HudConfiguration> configurations = HudConfiguration.loadPresets(tableType);
        layoutBox.setModel(new DefaultComboBoxModel(configurations.toArray(new HudConfiguration[0])));
        HudConfiguration currentConfiguration = HudConfiguration.getActivePreset(tableType);
        layoutBox.setSelectedItem(currentConfiguration);
    }

    /**
     * Makes the preset active and hands it to the stats panel, then reloads that panel's
     * statistics from preferences for the same preset and table type.
     */
    private void applyLayoutSelection(HudConfiguration hudLayout, TableType tableType, HudStatisticsPanel statsPanel) {
        HudConfiguration.setActivePreset(tableType, hudLayout);
        statsPanel.setHudLayout(hudLayout);
        statsPanel.setStatistics(Preferences.getInstance().getHUDStatistics(tableType, hudLayout));
    }

    private JCheckBox createHandCountCheckBox() {
        return createPreferenceCheckBox(UserDefaults.HUD_SHOW_HAND_COUNT_AFTER_PLAYER_NAME, Messages2.getMessage("preferences.hud.showhandcountwithplayername"));
    }

    /**
     * Generic boolean switch: it starts from the stored value, and each click stores the new
     * state, redraws both previews and asks HudController to update. The initial setSelected does
     * not fire the action, so building the box stores nothing. Several fields call this during
     * construction, after the preview holders declared above them have been created.
     */
    private JCheckBox createPreferenceCheckBox(final UserDefaults preferenceKey, String label) {
        JCheckBox checkBox = new JCheckBox(new AbstractAction(label) {
            @Override
            public void actionPerformed(ActionEvent e) {
                JCheckBox source = (JCheckBox) e.getSource();
                Preferences.setBoolean(preferenceKey, source.isSelected());
                refreshPreviews();
                HudController.getInstance().update();
            }
        });
        checkBox.setFont(Fonts.getDefaultFont());
        checkBox.setSelected(Preferences.getBoolean(preferenceKey));
        return checkBox;
    }

    /**
     * Package-private. Rebuilds the ring preview with sample non-tournament data and the
     * tournament preview with tournament data.
     */
    void refreshPreviews() {
        updatePreview(false, ringPreviewPanel);
        updatePreview(true, tournamentPreviewPanel);
    }

    /**
     * Transparent BorderLayout holder with a 4 pixel left inset. updatePreview replaces its only
     * child.
     */
    private JPanel createPreviewHolder() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 0));
        panel.setOpaque(false);
        return panel;
    }

    /**
     * Removes the old preview and renders a new HUD panel from a sample player summary at scale
     * 1.0 for all tables, passing the two trailing arguments as null. The panel is made opaque and
     * given the stored background colour, alpha included. revalidate and repaint are needed
     * because the holder's children change while it may already be on screen.
     */
    private void updatePreview(boolean tournaments, JPanel previewPanel) {
        previewPanel.removeAll();

        JPanel previewHUD = HudRenderer.create().buildPanel(PlayerHudSummary.createSample(tournaments), 1.0F, GameFilter.ALL_TABLES, tournaments, null, null);
        previewHUD.setOpaque(true);
        previewHUD.setBackground(ColorUtils.fromJson(new JSONObject(Preferences.getString(UserDefaults.HUD_BACKGROUND_COLOR))));
        previewHUD.setAlignmentY(Component.TOP_ALIGNMENT);
        previewPanel.add(previewHUD, BorderLayout.WEST);
        previewPanel.revalidate();
        previewPanel.repaint();
    }

    private JRadioButton createCurrentSessionRadio(ActionListener listener, boolean currentTableOnly) {
        // The label is padded with five spaces, like the hero radios. Its action command "current"
        // is the value OpponentScopeListener tests for.
        JRadioButton currentSession = new JRadioButton(Messages2.getMessage("preferences.hud.currentsessionandtabletournamentstatistics") + "     ", currentTableOnly);
        currentSession.setFont(Fonts.getDefaultFont());
        currentSession.setActionCommand("current");
        currentSession.addActionListener(listener);
        return currentSession;
    }

    private JRadioButton createAllTimeRadio(ActionListener listener, boolean selected) {
        // OpponentScopeListener never tests for "alltime"; any command other than "current" is
        // stored as all-time.
        JRadioButton allTime = new JRadioButton(Messages2.getMessage("preferences.hud.alltimestatistics") + "     ", selected);
        allTime.setFont(Fonts.getDefaultFont());
        allTime.setActionCommand("alltime");
        allTime.addActionListener(listener);
        return allTime;
    }

    /**
     * Shows the stored layouts again once something outside this panel, such as removing a custom
     * formula, has saved them.
     */
    public void save() {
        reloadFromPreferences();
    }

    /**
     * Pushes stored values back into every widget this class keeps as a field: the font field, the
     * six display checkboxes, the colour button, the opacity slider and both layout combos, then
     * redraws the previews. setSelected on the checkboxes does not fire their actions, so they
     * write nothing back. Both combo fields are dereferenced, so createLayoutTab must have run
     * first.
     */
    private void reloadFromPreferences() {
        Font font = Fonts.getFontCodec().decode(Preferences.getString(UserDefaults.HUD_FONT));
        String fontName = Fonts.getDisplayName(font);
        fontField.setText(fontName);
        fontField.setFont(font);

        showLabelsBox.setSelected(Preferences.getBoolean(UserDefaults.SHOW_HUD_LABELS));
        showPlayerNamesBox.setSelected(Preferences.getBoolean(UserDefaults.HUD_SHOW_PLAYER_NAMES));
        showTableStatsBox.setSelected(Preferences.getBoolean(UserDefaults.SHOW_TABLE_STATS_ON_HUD));
        showMuckedCardsBox.setSelected(Preferences.getBoolean(UserDefaults.SHOW_MUCKED_CARDS_ON_HUD));
        showCommunityCardsBox.setSelected(Preferences.getBoolean(UserDefaults.SHOW_COMMUNITY_CARDS_ON_HUD));
        showHandCountBox.setSelected(Preferences.getBoolean(UserDefaults.HUD_SHOW_HAND_COUNT_AFTER_PLAYER_NAME));

        syncBackgroundColorButton();
        syncOpacitySlider();

        // Repopulating picks up renamed layouts and restored names. The following setSelectedItem
        // calls select each table type's active preset again.
        populateLayoutCombo(TableType.RING_GAMES, ringGamesLayoutBox);
        populateLayoutCombo(TableType.TOURNAMENTS, tournamentsLayoutBox);
        ringGamesLayoutBox.setSelectedItem(HudConfiguration.getActivePreset(TableType.RING_GAMES));
        tournamentsLayoutBox.setSelectedItem(HudConfiguration.getActivePreset(TableType.TOURNAMENTS));

        refreshPreviews();
    }

    /**
     * The field shows the font's display name, drawn in that same font, and cannot be edited;
     * changes go only through the select button. The font is decoded from HUD_FONT, the same
     * preference the dialog and reload use.
     */
    private JComponent createFontPanel() {
        final Font font = Fonts.getFontCodec().decode(Preferences.getString(UserDefaults.HUD_FONT));
        String fontName = Fonts.getDisplayName(font);
        fontField.setText(fontName);
        fontField.setFont(font);
        fontField.setPreferredSize(new Dimension(250, fontField.getHeight()));
        fontField.setBorder(BorderFactory.createBevelBorder(1));
        fontField.setHorizontalAlignment(SwingConstants.CENTER);
        fontField.setEditable(false);

        JButton button = new JButton(new AbstractAction(Messages2.getMessage("preferences.hud.font.select")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Re-reads the preference at click time, so the dialog starts from the saved font
                // even if a preset or restore changed it after the panel was built.
                Font currentFont = Fonts.getFontCodec().decode(Preferences.getString(UserDefaults.HUD_FONT));
                Window window = SwingUtilities.getWindowAncestor((Component) e.getSource());
                FontWindowDialog dialog = new FontWindowDialog(window, currentFont, false);
                dialog.setResizable(false);
                dialog.pack();
                dialog.setLocationRelativeTo(null);
                dialog.setVisible(true);

                // The result is read after setVisible returns. A cancel stores nothing, and the
                // dialog is disposed in either case.
                if (!dialog.isCancelled()) {
                    Font selectedFont = dialog.getSelectedFont();
                    Preferences.setString(UserDefaults.HUD_FONT, Fonts.getFontCodec().encode(selectedFont));
                    fontField.setText(Fonts.getDisplayName(selectedFont));
                    fontField.setFont(selectedFont);
                    // Packs the owning window because the field's text and font, and so its size,
                    // may have changed.
                    window.pack();
                    refreshPreviews();
                    HudController.getInstance().update();
                }
                dialog.dispose();
            }
        });
        button.setFont(Fonts.getDefaultFont());
        return BoxBuilder.createHorizontal().add(fontField).add(button).getBox();
    }

    private JCheckBox createKeepOnTopBox() {
        return createPreferenceCheckBox(UserDefaults.KEEP_HUD_ON_TOP_WHEN_OBSCRURED, Messages2.getMessage("preferences.hud.keephudontopwhenobscured"));
    }

    private JCheckBox createResizePanelsBox() {
        return createPreferenceCheckBox(UserDefaults.RESIZE_HUD_PANELS, Messages2.getMessage("preferences.hud.resizehudpanels"));
    }

    private JCheckBox createFractionsBox() {
        return createPreferenceCheckBox(UserDefaults.HUD_SHOWS_FRACTIONS, Messages2.getMessage("preferences.hud.show.as.fractions"));
    }

    private JCheckBox createIgnoreRingSizeBox() {
        return createPreferenceCheckBox(UserDefaults.HUD_IGNORE_TABLE_SIZE_RING_GAME_QUERIES, Messages2.getMessage("preferences.hud.ignoretablesize.ringgames"));
    }

    private JCheckBox createIgnoreTournamentSizeBox() {
        return createPreferenceCheckBox(UserDefaults.HUD_IGNORE_TABLE_SIZE_TOURNAMENT_QUERIES, Messages2.getMessage("preferences.hud.ignoretablesize.tournaments"));
    }

    private JCheckBox createNoStatsMessageBox() {
        return createPreferenceCheckBox(UserDefaults.SHOW_NO_STATS_FOR_SEAT_MESSAGE, Messages2.getMessage("preferences.hud.shownostatsmessage"));
    }

    /**
     * Keeps the min width field enabled only while HIDE_HUD_ON_SMALL_WINDOWS is on, both at
     * creation and after each click. Clicks also update the HUD, but they do not redraw the
     * previews.
     */
    private JCheckBox createSmallWindowsBox(final JFormattedTextField minWidthField) {
        JCheckBox smallWindowsBox = new JCheckBox(new AbstractAction(Messages2.getMessage("preferences.hud.hidehudonsmallwindows")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                JCheckBox source = (JCheckBox) e.getSource();
                Preferences.setBoolean(UserDefaults.HIDE_HUD_ON_SMALL_WINDOWS, source.isSelected());
                minWidthField.setEnabled(source.isSelected());
                HudController.getInstance().update();
            }
        });
        smallWindowsBox.setFont(Fonts.getDefaultFont());
        smallWindowsBox.setSelected(Preferences.getBoolean(UserDefaults.HIDE_HUD_ON_SMALL_WINDOWS));
        minWidthField.setEnabled(Preferences.getBoolean(UserDefaults.HIDE_HUD_ON_SMALL_WINDOWS));
        return smallWindowsBox;
    }

    /**
     * Renames the layout selected in its combo through a dialog. A null or blank result changes
     * nothing. Otherwise the name is trimmed and cut to 35 characters: "  Main Grid  " becomes
     * "Main Grid", and a 40-character name keeps its first 35. The name is put into the raw
     * preference store under HudConfiguration.preferenceKey for this table type and layout, and
     * reloadFromPreferences then repopulates the combos.
     */
    private class EditLayoutAction extends AbstractAction {

        private final JComboBox<HudConfiguration> layoutBox;
        private final TableType tableType;

        public EditLayoutAction(JComboBox<HudConfiguration> layoutBox, TableType tableType) {
            this.layoutBox = layoutBox;
            putValue(SMALL_ICON, Images.EDIT_ICON);
            this.tableType = tableType;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            final HudConfiguration selectedItem = (HudConfiguration) layoutBox.getSelectedItem();
            if (selectedItem == null) {
                return;
            }
            String oldName = selectedItem.toString();
            RenameLayoutDialog dialog = new RenameLayoutDialog();
            dialog.setLayoutName(oldName);
            dialog.pack();
            dialog.setLocationRelativeTo((Component) e.getSource());
            dialog.setVisible(true);
            String newName = dialog.getLayoutName();
            if (newName == null) {
                return;
            }
            if (StringUtils.isBlank(newName)) {
                return;
            }
            newName = StringUtils.trim(newName);
            newName = StringUtils.left(newName, 35);
            String preferenceKey = HudConfiguration.preferenceKey(tableType, selectedItem);
            Preferences.getInstance().getPreferences().put(preferenceKey, newName);

            reloadFromPreferences();
        }
    }

    /**
     * After confirmation, writes the defaults for font, labels, player names, hand count,
     * background colour and alpha. It then resets every preset's ring and tournament entries, and
     * selects the first entry in each combo. Selecting index 0 goes through each combo's action
     * listener, which applies the first layout for that table type; reloadFromPreferences then
     * refreshes every widget.
     */
    private class RestoreDefaultsAction extends AbstractAction {

        public RestoreDefaultsAction() {
            super(Messages2.getMessage("preferences.hud.restoredefaults"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            String message1 = Messages2.getMessage("preferences.hud.layouts.restoredefaults");
            String message2 = "";
            String ok = Messages2.getMessage("button.restore");
            String cancel = Messages2.getMessage("button.cancel");
            if (!DialogUtils.showConfirmDialog(SwingUtilities.getWindowAncestor((Component) e.getSource()), message1, message2, ok, cancel)) {
                return;
            }

            // Each getDefaultValue result is cast to the type its setter takes, so every key's
            // default must be of that type or the cast throws ClassCastException.
            Preferences.setString(UserDefaults.HUD_FONT, (String) UserDefaults.HUD_FONT.getDefaultValue());
            Preferences.setBoolean(UserDefaults.SHOW_HUD_LABELS, (Boolean) UserDefaults.SHOW_HUD_LABELS.getDefaultValue());
            Preferences.setBoolean(UserDefaults.HUD_SHOW_PLAYER_NAMES, (Boolean) UserDefaults.HUD_SHOW_PLAYER_NAMES.getDefaultValue());
            Preferences.setBoolean(UserDefaults.HUD_SHOW_HAND_COUNT_AFTER_PLAYER_NAME, (Boolean) UserDefaults.HUD_SHOW_HAND_COUNT_AFTER_PLAYER_NAME.getDefaultValue());

            Preferences.setString(UserDefaults.HUD_BACKGROUND_COLOR, (String) UserDefaults.HUD_BACKGROUND_COLOR.getDefaultValue());
            Preferences.setInt(UserDefaults.HUD_BACKGROUND_ALPHA, (Integer) UserDefaults.HUD_BACKGROUND_ALPHA.getDefaultValue());

            // now handle the layouts
            Collection<HudConfiguration> layouts = HudConfiguration.getAllPresets();
            // Removing these keys drops any name given with EditLayoutAction, which stores names
            // under the same keys. Each preset's statistics for both table types are then reset to
            // the preset's own list.
            for (HudConfiguration layout : layouts) {
                String iRingGamePreferenceKey = HudConfiguration.preferenceKey(TableType.RING_GAMES, layout);
                Preferences.getInstance().getPreferences().remove(iRingGamePreferenceKey);

                String iPreferenceKey = HudConfiguration.preferenceKey(TableType.TOURNAMENTS, layout);
                Preferences.getInstance().getPreferences().remove(iPreferenceKey);

                Preferences.getInstance().setHUDStatistics(TableType.RING_GAMES, layout, layout.getStatistics());
                Preferences.getInstance().setHUDStatistics(TableType.TOURNAMENTS, layout, layout.getStatistics());
            }

            ringGamesLayoutBox.setSelectedIndex(0);
            tournamentsLayoutBox.setSelectedIndex(0);

            reloadFromPreferences();
        }
    }
}
