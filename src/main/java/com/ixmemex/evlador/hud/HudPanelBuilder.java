/*
 * Builds the Swing panels for one player's HUD. Each panel is a grid of statistic values, with or
 * without abbreviations, under a header that can hold the player name, rule icon, note and
 * SharkScope icons, and it is outlined in the player's colour. buildPanel reads the display
 * preferences, scales the font and picks one of three layouts: the CompactHudPanel delegate when
 * the HUD colours are dark and the builder is not standalone, otherwise a wide labelled grid or a
 * compact unlabelled grid. It then applies the border. Every header this builder makes reuses its
 * single name label and icon label. Building must happen on the event dispatch thread, which
 * buildPanel checks before anything else.
 */
package com.ixmemex.evlador.hud;

import com.ixmemex.evlador.colors.ColorMark;
import com.ixmemex.evlador.eval.IconRuleStore;
import com.ixmemex.evlador.eval.RuleEvaluator;
import com.ixmemex.evlador.eval.RuleIcon;
import com.ixmemex.evlador.gui.ProportionBorder;
import com.ixmemex.evlador.gui.MousePressTooltipManager;
import com.ixmemex.evlador.gui.hud.ColorScheme;
import com.ixmemex.evlador.gui.fonts.FontUtils;
import com.ixmemex.evlador.gui.toolbar.BoxBuilder;
import com.ixmemex.evlador.model.SeatedPlayer;
import com.ixmemex.evlador.model.TableGroupFilter;
import com.ixmemex.evlador.notes.ColourLabels;
import com.ixmemex.evlador.notes.PlayerNotes;
import com.ixmemex.evlador.notes.PlayerTiers;
import com.ixmemex.evlador.preferences.ColorRuleStore;
import com.ixmemex.evlador.preferences.HeroStatsPreference;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.sharkscope.SharkScopePlayerInfo;
import com.ixmemex.evlador.sharkscope.SharkScopePlayerStatus;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.Icons;
import com.ixmemex.evlador.util.NightViewColors;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.evlador.parser.model.Hand;
import com.evlador.parser.model.Player;
import com.evlador.parser.model.TableType;
import org.annotation.marker.UiComponentMarker;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.util.List;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONObject;

import static com.ixmemex.evlador.gui.WindowUtils.checkEventDispatchThread;
import static com.ixmemex.evlador.gui.fonts.FontUtils.getFontManager;
import static com.ixmemex.evlador.hud.HUDStatistic.M_RATIO;
import static com.ixmemex.evlador.hud.HUDStatistic.NONE;
import static com.ixmemex.evlador.hud.HUDStatistic.SS_ABILITY;
import static com.ixmemex.evlador.hud.HUDStatistic.SS_AV_PROFIT;
import static com.ixmemex.evlador.hud.HUDStatistic.SS_AV_ROI;
import static com.ixmemex.evlador.hud.HUDStatistic.SS_AV_STAKE;
import static com.ixmemex.evlador.hud.HUDStatistic.SS_COUNT;
import static com.ixmemex.evlador.hud.HUDStatistic.SS_PROFIT;
import static com.ixmemex.evlador.hud.HudController.isHudPlayerIconAllowed;
import static com.ixmemex.evlador.hud.StatisticCategory.CUSTOM_FORMULAS;
import static com.ixmemex.evlador.hud.StatisticCategory.SHARKSCOPE;
import static com.ixmemex.evlador.preferences.HeroStatsPreference.CURRENT_SESSION;
import static com.ixmemex.evlador.preferences.HeroStatsPreference.CURRENT_TABLE;
import static com.ixmemex.evlador.preferences.Preferences.getBoolean;
import static com.ixmemex.evlador.preferences.Preferences.getString;
import static com.ixmemex.evlador.preferences.UserDefaults.HERO_STATS_PREFERENCE;
import static com.ixmemex.evlador.preferences.UserDefaults.HUD_BACKGROUND_COLOR;
import static com.ixmemex.evlador.preferences.UserDefaults.HUD_FONT;
import static com.ixmemex.evlador.preferences.UserDefaults.HUD_SHOWS_FRACTIONS;
import static com.ixmemex.evlador.preferences.UserDefaults.HUD_SHOWS_PROBABILITIES;
import static com.ixmemex.evlador.preferences.UserDefaults.HUD_SHOW_HAND_COUNT_AFTER_PLAYER_NAME;
import static com.ixmemex.evlador.preferences.UserDefaults.HUD_SHOW_PLAYER_NAMES;
import static com.ixmemex.evlador.preferences.UserDefaults.ICON_THRESHOLD;
import static com.ixmemex.evlador.preferences.UserDefaults.OPPONENTS_STATS_FOR_CURRENT_TABLE_ONLY;
import static com.ixmemex.evlador.preferences.UserDefaults.SHARK_SCOPE_ENABLED;
import static com.ixmemex.evlador.preferences.UserDefaults.SHOW_HUD_LABELS;
import static com.ixmemex.evlador.statistics.HandPlayerFact.SAT_IN;
import static com.ixmemex.evlador.util.NightViewColors.toHexString;
import static com.ixmemex.evlador.util.NumberFormats.abbreviateNumber;
import static com.google.common.html.HtmlEscapers.htmlEscaper;
import static javax.swing.BorderFactory.createEmptyBorder;
import static javax.swing.BorderFactory.createLineBorder;

public class HudPanelBuilder {

    /**
     * Foreground for the two SharkScope placeholder glyphs, so they stand apart from coloured
     * statistic values.
     */
    public static final Color LIGHT_GREY = new Color(200,200,200);
    /**
     * Drawn in the FontAwesome font beside the stats when player names are hidden; the label that
     * shows it gets the drag handler.
     */
    public static final String MOUSE_ICON_GLYPH = "\uf047";

    /**
     * True only for builders made by create(Font). Such a builder never uses the compact delegate
     * and never shows player names.
     */
    private final boolean standalone;
    private final Font font;
    /**
     * Set together with standalone by create(Font). In the nameless layout it swaps the drag glyph
     * for an empty label, and it tells the compact delegate to leave out icons.
     */
    private final boolean iconless;
    /**
     * Created once with the press tooltip manager already installed, so wrapWithPlayerHeader only
     * needs to set the icon and the tooltip property on each build. Swing lets a component have
     * one parent, so this label lives in the most recently built header.
     */
    private final JLabel iconLabel = createStyledLabel();
    /**
     * Shared like iconLabel. Each header rewrites its text and font, and setNameColor changes this
     * same instance.
     */
    private final JLabel nameLabel = new JLabel();

    /**
     * Thickness in pixels of the player colour border, and of the empty inset reserved for a
     * perimeter panel.
     */
    static final int BORDER_WIDTH = 3;
    /**
     * Statistics are laid out row by row, five per row. Index i goes to row i / 5 and slot i % 5.
     */
    static final int STATS_PER_ROW = 5;
    /**
     * Client property key that holds the HTML shown when the component is pressed.
     */
    static final String TOOLTIP_PROPERTY = "mousePressTooltip";
    /**
     * Created lazily by getCompactPanel and reused for every later build from this builder.
     */
    private CompactHudPanel compactHud;

    private HudPanelBuilder(boolean standalone, Font font, boolean iconless) {
        this.standalone = standalone;
        this.font = font;
        this.iconless = iconless;
    }

    /**
     * Label with the press tooltip manager already installed; used to initialise iconLabel.
     */
    @UiComponentMarker
    private JLabel createStyledLabel() {
        final JLabel label = new JLabel();
        MousePressTooltipManager.install(label);
        return label;
    }

    /**
     * Table HUD builder: not standalone, takes the font from the HUD_FONT preference, and shows
     * icons.
     */
    public static HudPanelBuilder create() {
        return new HudPanelBuilder(false, null, false);
    }

    /**
     * Standalone builder that uses the given font as its base, hides icons and player names, and
     * never uses the compact delegate.
     */
    public static HudPanelBuilder create(Font font) {
        return new HudPanelBuilder(true, font, true);
    }

    /**
     * Stats come from the ring game or tournament list chosen by fromTournament. fontRatio scales
     * the base font for every label. The mouse adapter goes on the stats grid, and the drag
     * handler goes on the drag glyph. The summary must not be null.
     */
    public JPanel buildPanel(final PlayerHudSummary summary, final float fontRatio, TableGroupFilter tableGroupFilter, boolean fromTournament, MouseAdapter mouseAdapter, MouseDragHandler dragHandler) {
        checkEventDispatchThread();
        Objects.requireNonNull(summary);

        final boolean live = summary.getLive();
        final HeroStatsPreference heroStatsPreference = HeroStatsPreference.valueOf(Preferences.getString(HERO_STATS_PREFERENCE));
        final boolean userWishesCurrentTableOnlyStatsForCash = Preferences.getBoolean(OPPONENTS_STATS_FOR_CURRENT_TABLE_ONLY);

        // For a live summary this is true when hero stats are set to CURRENT_TABLE, or set to
        // CURRENT_SESSION at a cash table. For a summary that is not live, it follows the
        // opponents-current-table-only preference.
        final boolean includeCurrentTableCash;
        if (live) {
            includeCurrentTableCash = heroStatsPreference == CURRENT_TABLE || (!fromTournament && heroStatsPreference == CURRENT_SESSION);
        } else {
            includeCurrentTableCash = userWishesCurrentTableOnlyStatsForCash;
        }
        // True only for a live tournament summary while hero stats are set to CURRENT_SESSION.
        final boolean includeCurrentTournamentSeat = fromTournament && live && heroStatsPreference == CURRENT_SESSION;
        final TableType tableType = (!fromTournament ? TableType.RING_GAMES : TableType.TOURNAMENTS);
        List<HUDStatistic> hudStatistics = Preferences.getInstance().getHUDStatistics(tableType);
        boolean showLabels = Preferences.getBoolean(SHOW_HUD_LABELS);
        Font derivedFont = scaledFont(fontRatio);
        boolean hudShowsProbabilities = Preferences.getBoolean(HUD_SHOWS_PROBABILITIES);
        boolean hudShowsFractions = Preferences.getBoolean(HUD_SHOWS_FRACTIONS);

        JPanel panel;
        // The dark-theme delegate gets the label and name flags itself and chooses its own
        // arrangement. Otherwise SHOW_HUD_LABELS picks between the wide grid with abbreviations
        // and the compact grid of values only.
        if (usesCompactLayout()) {
            panel = getCompactPanel().buildStatsPanel(summary, hudStatistics, derivedFont, mouseAdapter, tableGroupFilter, dragHandler, hudShowsProbabilities, hudShowsFractions, showLabels, showsPlayerName(), !iconless);
        } else {
            if (showLabels) {
                panel = buildWideStatsPanel(summary, hudStatistics, derivedFont, mouseAdapter, tableGroupFilter, dragHandler, hudShowsProbabilities, hudShowsFractions, includeCurrentTableCash, includeCurrentTournamentSeat);
            } else {
                panel = buildCompactStatsPanel(summary, hudStatistics, derivedFont, mouseAdapter, tableGroupFilter, dragHandler, hudShowsProbabilities, hudShowsFractions, includeCurrentTableCash, includeCurrentTournamentSeat);
            }
        }
        // Computed after the panel is built, because applyBorder wraps whatever border the chosen
        // layout already set.
        final Color playerColor = getPlayerColor(PlayerNotes.getInstance(), summary.getPlayer().getPlayer(),  summary.getSharkScoreReport(), live);
        applyBorder(panel, playerColor);
        return panel;
    }

    /**
     * Maps the label slot that the notes assign to this player to its colour. The caller treats
     * null as no note colour.
     */
    static Color getNoteColor(PlayerNotes playerNotes, Player player) {
        return ColourLabels.colourForSlot(playerNotes.labelFor(player));
    }

    /**
     * A note colour always wins. Without one, a summary that is not live is coloured by its
     * SharkScope tier, and a live summary gets null, which leaves the panel without a colour
     * border.
     */
    static Color getPlayerColor(PlayerNotes playerNotes, Player player, SharkScopePlayerInfo sharkScopeReport, boolean live) {
        Color noteColor = getNoteColor(playerNotes, player);
        if (noteColor != null) {
            return noteColor;
        }
        if (!live) {
            return PlayerTiers.classifyStats(sharkScopeReport).colour();
        }
        return null;
    }


    /** Draws the player's colour border around the HUD */
    private static void applyBorder(JPanel panel, Color playerColor) {
        // Null means the player has no colour, so the panel keeps its layout border unchanged.
        if (playerColor == null) {
            return;
        }
        // A perimeter panel paints the coloured edge itself. It only needs an empty inset of the
        // same width so its content does not draw over that edge.
        if (panel instanceof CompactHudPanel.PerimeterPanel) {
            final CompactHudPanel.PerimeterPanel perimeterComponent = (CompactHudPanel.PerimeterPanel) panel;
        	perimeterComponent.setPerimeter(playerColor, BORDER_WIDTH);
        	// The new border goes on the outside of the compound and the existing border stays on
        	// the inside, so the padding set by the layout is kept.
        	panel.setBorder(BorderFactory.createCompoundBorder(createEmptyBorder(BORDER_WIDTH, BORDER_WIDTH, BORDER_WIDTH, BORDER_WIDTH), panel.getBorder()));
        } else {
        	// Any other panel gets a real line border of BORDER_WIDTH around its existing border.
        	panel.setBorder(BorderFactory.createCompoundBorder(createLineBorder(playerColor, BORDER_WIDTH), panel.getBorder()));
            }
        }

    /*
     * Returns the HUD font scaled by the given ratio
     */
    private Font scaledFont(final float fontRatio) {
        // A builder made by create() has no font and decodes the HUD_FONT preference on every
        // call, so a changed preference takes effect on the next build.
        final Font fontToUse = ((font == null) ? getFontManager().decodeFont(getString(HUD_FONT)) : font);
        // The size is multiplied as a float, so a 12 point font with ratio 1.5 becomes 18.0.
        return fontToUse.deriveFont(fontToUse.getSize() * fontRatio);
    }
    
    static void setTooltip(JComponent component, String html, boolean noMargin) {
        // The HTML is stored under TOOLTIP_PROPERTY before the manager is installed on the
        // component.
        component.putClientProperty(TOOLTIP_PROPERTY, html);
        if (noMargin) {
            // The flag is only ever added, never cleared, so once set on a component it stays set.
            component.putClientProperty("mousePressTooltipNoMargin", true);
        }
        MousePressTooltipManager.install(component);
    }

    /**
     * Finds the color rules for a specific stat (list of {@link ColorMark}s), or null if there are none
     */
    static List<ColorMark> findPreferenceStats(HUDStatistic statistic) {
        // Schemes are searched in stored order and the first one matching the statistic wins, so
        // later duplicates are ignored.
        final List<ColorScheme> userColorRules = ColorRuleStore.getColorSchemes();
        for (ColorScheme rule : userColorRules) {
            if (rule.getStatistic().equals(statistic)) {
                return rule.getEntries();
            }
        }
        return null;
    }

    /**
     * Requires both the dark HUD colours and a non-standalone builder.
     */
    private boolean usesCompactLayout() {
        return HudColors.isDark() && !standalone;
    }

    /**
     * The delegate gets this builder and the two shared labels, so both layouts update the same
     * name and icon components.
     */
    private CompactHudPanel getCompactPanel() {
        if (compactHud == null) {
            compactHud = new CompactHudPanel(this, nameLabel, iconLabel);
        }
        return compactHud;
    }

    /**
     * Returns null when the player has fewer hands than the ICON_THRESHOLD preference, without
     * evaluating rules. Otherwise a fresh evaluator runs the icon rules for the table group
     * against the summary, and its result, possibly null, is returned.
     */
    RuleIcon getPlayerIcon(PlayerHudSummary playerHudSummary, long handsPlayed, TableGroupFilter tableGroup) {
        RuleIcon playerIcon = null;
        if (handsPlayed >= Preferences.getInt(ICON_THRESHOLD)) {
            final IconRuleStore iconRuleStore = IconRuleStore.getInstance();
            final RuleEvaluator iconRuleEvaluator = new RuleEvaluator(iconRuleStore.getRules(tableGroup));
            playerIcon = iconRuleEvaluator.evaluate(playerHudSummary);
        }
        return playerIcon;
    }

    private JPanel buildWideStatsPanel(PlayerHudSummary playerHudSummary, List<HUDStatistic> statisticsToUse, Font derivedFont, MouseAdapter mouseAdapter, TableGroupFilter tableGroup, MouseDragHandler dragHandler, boolean hudShowsProbabilities, boolean hudShowsFractions, boolean includeCurrentTableCash, boolean includeCurrentTournamentSeat) {
        // There are 21 columns: content columns at odd positions with zero-width gaps between
        // them. Each statistic takes an abbreviation column and a value column, so column 1 stays
        // empty. The nine rows give content rows 1, 3, 5, 7 and 9.
        final FormLayout formLayout = new FormLayout("fill:pref, 0dlu, fill:pref, 0dlu, fill:pref, 0dlu, fill:pref, 0dlu, fill:pref, 0dlu, fill:pref, 0dlu, fill:pref, 0dlu, fill:pref, 0dlu, fill:pref, 0dlu, fill:pref, 0dlu, fill:pref", "pref, pref, pref, pref, pref, pref, pref, pref, pref");
        final JPanel statsPanel = new JPanel(formLayout);
        statsPanel.setOpaque(false);

        final CellConstraints cc = new CellConstraints();

        final int statCount = statisticsToUse.size();
        for (int i = 0; i < statCount; i++) {
            final HUDStatistic statistic = statisticsToUse.get(i);
            String statAbbreviation = statistic.getAbbreviation();

            String statToUse;
            // Custom formulas are formatted by the summary from their abbreviation. All other
            // statistics compute their own text.
            if (statistic.getCategory() == CUSTOM_FORMULAS) {
                statToUse = playerHudSummary.formatStat(statAbbreviation);
            } else {
                // here is where we find the value for the stat
                statToUse = statistic.apply(playerHudSummary, false, hudShowsProbabilities, hudShowsFractions);
            }

            // One colour serves both the abbreviation and the value, unless the value turns into a
            // SharkScope placeholder glyph.
            Color colorToUse = statistic.getColor(playerHudSummary);
            // Two leading spaces separate a statistic from the one before it in the same row. The
            // first in each row (i = 0, 5, 10 …) and NONE get no spaces.
            String prefix = (statistic == NONE || (i % STATS_PER_ROW == 0)) ? "" : "  ";
            JLabel abbreviation = new JLabel(prefix + statAbbreviation);
            abbreviation.setFont(derivedFont);
            abbreviation.setHorizontalAlignment(SwingConstants.RIGHT);
            abbreviation.setForeground(colorToUse);
            abbreviation.setOpaque(false);

            // NONE keeps its cell but shows an empty value, so the grid positions after it do not
            // shift.
            String stat = statistic == NONE ? "" : statToUse;
            JLabel value = new JLabel(stat);
            if (statistic.getCategory() == SHARKSCOPE) {
                // SharkScope statistics report "XX" or "??" in place of a value. Each becomes a
                // FontAwesome glyph of the same size in LIGHT_GREY, and any other text is shown
                // normally.
                switch (statToUse) {
                    case "XX":
                        value.setFont(new Font("FontAwesome", Font.PLAIN, derivedFont.getSize()));
                        value.setText("\uf023");
                        value.setForeground(LIGHT_GREY);
                        break;
                    case "??":
                        value.setFont(new Font("FontAwesome", Font.PLAIN, derivedFont.getSize()));
                        value.setText("\uf059");
                        value.setForeground(LIGHT_GREY);
                        break;
                    default:
                        value.setFont(derivedFont);
                        value.setForeground(colorToUse);
                        break;
                }
            } else {
                value.setFont(derivedFont);
                value.setForeground(colorToUse);
            }
            // A 4 pixel left inset separates each value from its abbreviation. NONE has no value,
            // so it gets no inset.
            if (statistic != NONE) {
                value.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 0));
            }
            value.setHorizontalAlignment(SwingConstants.LEFT);
            value.setOpaque(false);

            // Example for i = 7: slot 7 % 5 = 2, so the abbreviation goes to column 2 * 4 + 3 = 11
            // and the value to column 13.
            final int col = (i % STATS_PER_ROW) * 4 + 3;
            // Example for i = 7: 7 / 5 = 1, so row (1 + 1) * 2 - 1 = 3. With nine declared rows,
            // indexes 0 to 24 fit.
            final int row = ((i / STATS_PER_ROW) + 1) * 2 - 1;
            statsPanel.add(abbreviation, cc.xy(col + 0, row));
            statsPanel.add(value, cc.xy(col + 2, row));
        }

        // The adapter sits on the grid only. The header built next gets the drag handler on its
        // glyph, not this adapter.
        addMouseHandlers(statsPanel, mouseAdapter);

        return wrapWithPlayerHeader(playerHudSummary, derivedFont, statsPanel, tableGroup, dragHandler);
    }

    private void addMouseHandlers(JComponent statsPanel, MouseAdapter mouseAdapter) {
        statsPanel.addMouseListener(mouseAdapter);
        statsPanel.addMouseMotionListener(mouseAdapter);
    }

    private JPanel buildCompactStatsPanel(PlayerHudSummary playerHudSummary, List<HUDStatistic> statisticsToUse, Font derivedFont, MouseAdapter mouseAdapter, TableGroupFilter tableGroup, MouseDragHandler dragHandler, boolean hudShowsProbabilities, boolean hudShowsFractions, boolean includeCurrentTableCash, boolean includeCurrentTournamentSeat) {
        // There are 11 columns, one per value. The formula below starts at column 3, so column 1
        // stays empty, and values fill columns 3, 5, 7, 9 and 11.
        final FormLayout formLayout = new FormLayout("fill:pref, 0dlu, fill:pref, 0dlu, fill:pref, 0dlu, fill:pref, 0dlu, fill:pref, 0dlu, fill:pref", "pref, pref, pref, pref, pref, pref, pref, pref, pref");
        final JPanel statsPanel = new JPanel(formLayout);
        statsPanel.setOpaque(false);

        final CellConstraints cc = new CellConstraints();

        final int statCount = statisticsToUse.size();
        for (int i = 0; i < statCount; i++) {
            final HUDStatistic statistic = statisticsToUse.get(i);
            String statAbbreviation = statistic.getAbbreviation();
            String statToUse;
            if (statistic.getCategory() == CUSTOM_FORMULAS) {
                statToUse = playerHudSummary.formatStat(statAbbreviation);
            } else {
                // here is where we find the value for the stat
                statToUse = statistic.apply(playerHudSummary, false, hudShowsProbabilities, hudShowsFractions);
            }

            // The value text, colour and placeholder handling follow the wide grid, but no
            // abbreviation label is added.
            String stat = statistic == NONE ? "" : statToUse;
            JLabel value = new JLabel(stat);
            Color statColor = statistic.getColor(playerHudSummary);
            if (statistic.getCategory() == SHARKSCOPE) {
                switch (statToUse) {
                    case "XX":
                        value.setFont(new Font("FontAwesome", Font.PLAIN, derivedFont.getSize()));
                        value.setText("\uf023");
                        value.setForeground(LIGHT_GREY);
                        break;
                    case "??":
                        value.setFont(new Font("FontAwesome", Font.PLAIN, derivedFont.getSize()));
                        value.setText("\uf059");
                        value.setForeground(LIGHT_GREY);
                        break;
                    default:
                        value.setForeground(statColor);
                        value.setFont(derivedFont);
                        break;
                }
            } else {
                value.setForeground(statColor);
                value.setFont(derivedFont);
            }


            // Pad every stat except NONE and the first one in each row
            final boolean paddingNecessary = statistic != NONE && (i % STATS_PER_ROW != 0);
            if (paddingNecessary) {
                // The padding is 8 pixels, wider than in the wide grid, because there is no
                // abbreviation between values.
                value.setBorder(BorderFactory.createEmptyBorder(0, 8, 0, 0));
            }
            value.setOpaque(false);
            value.setHorizontalAlignment(SwingConstants.RIGHT);

            // Example for i = 7: slot 2 gives column (2 + 2) * 2 - 1 = 7. For i = 0 it gives
            // column 3.
            final int col = ((i % STATS_PER_ROW) + 2) * 2 - 1;
            final int row = ((i / STATS_PER_ROW) + 1) * 2 - 1;
            statsPanel.add(value, cc.xy(col, row));
        }

        addMouseHandlers(statsPanel, mouseAdapter);

        return wrapWithPlayerHeader(playerHudSummary, derivedFont, statsPanel, tableGroup, dragHandler);
    }

    /**
     * Puts the stats grid under a header row, or beside a drag glyph when names are hidden, and
     * returns the new outer panel.
     */
    private JPanel wrapWithPlayerHeader(final PlayerHudSummary playerHudSummary, Font derivedFont, JPanel statsPanel, TableGroupFilter tableGroup, MouseDragHandler dragHandler) {
        // Standalone builders always take this branch, because showsPlayerName is false for them.
        if (!showsPlayerName()) {
            FormLayout layout = new FormLayout("pref, 2dlu, fill:pref", "pref");
            JPanel iconWrapper = new JPanel(layout);
            final CellConstraints cc = new CellConstraints();
            JLabel mouseLabel;
            // An iconless builder still adds an empty label, so the stats stay in column 3 of the
            // two-column layout.
            if (iconless) {
                mouseLabel = new JLabel("");
            } else {
                mouseLabel = new JLabel(MOUSE_ICON_GLYPH);
                mouseLabel.setFont(new Font("FontAwesome", Font.PLAIN, 10));
                mouseLabel.setForeground(Color.WHITE);
                // Dragging from the glyph goes to the drag handler, which keeps it apart from the
                // adapter on the stats grid.
                mouseLabel.addMouseListener(dragHandler);
                mouseLabel.addMouseMotionListener(dragHandler);
            }
            iconWrapper.add(mouseLabel, cc.xy(1, 1));
            iconWrapper.add(statsPanel, cc.xy(3, 1));
            iconWrapper.setBorder(createEmptyBorder(1, 2, 1, 2));
            iconWrapper.setOpaque(false);
            return iconWrapper;
        } else {
            // The header goes in row 1 and the stats in row 3. The empty preferred-size row 2
            // between them adds no height.
            FormLayout layout = new FormLayout("fill:pref", "pref, pref, pref");
            JPanel wrapperPanel = new JPanel(layout);
            final CellConstraints cc = new CellConstraints();
            String playerName = playerHudSummary.getPlayer().getName();
            final String html;
            // For example, a name followed by an abbreviated hand count in parentheses. The count
            // is formatted by abbreviateNumber from the statistics hand count.
            if (getBoolean(HUD_SHOW_HAND_COUNT_AFTER_PLAYER_NAME)) {
                String handCount = abbreviateNumber(playerHudSummary.getStatistics().getHandCount());
                html = playerName + " (" + handCount + ')';
            } else {
                html = playerName;
            }
            // The shared name label is rewritten here, so any colour set earlier through
            // setNameColor is reset to white just below.
            nameLabel.setText(html);
            final SeatedPlayer seatedPlayer = playerHudSummary.getPlayer();
            nameLabel.setFont(derivedFont.deriveFont(Font.BOLD));
            nameLabel.setForeground(Color.WHITE);

            final BoxBuilder boxBuilder = BoxBuilder.create().add(nameLabel).addGlue();
            // The outer empty border leaves 2 pixels below the header. The inner border draws the
            // full white line or the tournament M-ratio bar from createRatioBorder.
            Border compoundBorder = BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 0, 2, 0), createRatioBorder(playerHudSummary));
            boxBuilder.setBorder(compoundBorder);

            // The icon threshold counts hands in which the player sat in, not the summary's total
            // hand count.
            final long handsPlayed = playerHudSummary.getStatistics().countFact(SAT_IN);
            RuleIcon playerIcon = null;
            // The player's network decides whether rule icons are allowed at all. When they are
            // not, playerIcon stays null and the icon is cleared.
            if (isHudPlayerIconAllowed(playerHudSummary.getPlayer().getPokerNetwork())) {
                 playerIcon = getPlayerIcon(playerHudSummary, handsPlayed, tableGroup);
            }
            if (playerIcon != null) {
                final Icon icon = Icons.iconForName(playerIcon.getIconName());
                iconLabel.setIcon(icon);
                iconLabel.setBorder(createEmptyBorder(0, 0, 1, 0));
                String tooltipText = playerIcon.getLocalizedName() + " - " + playerIcon.getDescription();
                // iconLabel already has the manager installed from construction, so setting the
                // property is enough.
                iconLabel.putClientProperty(TOOLTIP_PROPERTY, tooltipText);
            } else {
                // The label still goes into the header with no icon. Its tooltip property is left
                // as it was.
                iconLabel.setIcon(null);
            }

            boxBuilder.addGap(2).add(iconLabel);

            // The pencil label appears only when the player has a related note. Its tooltip is the
            // escaped combined note.
            boolean hasNote = PlayerNotes.getInstance().hasRelatedNote(seatedPlayer.getPlayer());
            if (hasNote) {
                final Icon pencilIcon = Icons.loadIcon("pencil.png");
                final JLabel label = new JLabel(pencilIcon);
                label.setBorder(createEmptyBorder(0, 0, 1, 0));
                label.putClientProperty(TOOLTIP_PROPERTY, getNoteTooltip(seatedPlayer.getPlayer()));
                MousePressTooltipManager.install(label);
                boxBuilder.addGap(2).add(label);
            }

            final boolean sharkScopeEnabled = Preferences.getBoolean(SHARK_SCOPE_ENABLED);
            if (sharkScopeEnabled) {
                final SharkScopePlayerInfo sharkScopePlayerInfo = playerHudSummary.getSharkScoreReport();
                // The reset icon shows only when a reset is known. Its tooltip gives the reset
                // time as a locale short date inside the translated message.
                if (sharkScopePlayerInfo.isResetKnown()) {
                    final Icon resetIcon = Icons.loadIcon("sharkscope_reset.png");
                    JLabel label = new JLabel(resetIcon);
                    label.setBorder(BorderFactory.createEmptyBorder(0, 0, 1, 0));
                    DateTime resetTime = sharkScopePlayerInfo.getResetTime();
                    String tooltipText = DateTimeFormat.shortDate().print(resetTime);
                    label.putClientProperty(TOOLTIP_PROPERTY, Translations.translate("sharkscope.reseticon.tooltip", tooltipText));
                    MousePressTooltipManager.install(label);
                    boxBuilder.addGap(2).add(label);
                }
                // The status icon is added only when Icons resolves the status icon name. A null
                // result adds nothing.
                final SharkScopePlayerStatus lastStatus = sharkScopePlayerInfo.getStatus();
                Icon sharkscopeIcon = Icons.iconForName(lastStatus.getIconName());
                if (sharkscopeIcon != null) {
                    final JLabel label = new JLabel(sharkscopeIcon);
                    label.setBorder(BorderFactory.createEmptyBorder(0, 0, 1, 0));
                    String tooltip = buildSharkScopeTooltip(playerHudSummary, lastStatus);
                    label.putClientProperty(TOOLTIP_PROPERTY, tooltip);
                    // The SharkScope tooltip sets its own body margin in its CSS, so the manager's
                    // margin is turned off here.
                    label.putClientProperty("mousePressTooltipNoMargin", true);
                    MousePressTooltipManager.install(label);
                    boxBuilder.addGap(2).add(label);
                }
            }

            // The header box goes in row 1 and the stats grid in row 3. A 1 pixel top and bottom
            // inset and a 2 pixel side inset go around both.
            wrapperPanel.add(boxBuilder.build(), cc.xy(1, 1));
            wrapperPanel.add(statsPanel, cc.xy(1, 3));
            wrapperPanel.setBorder(createEmptyBorder(1, 2, 1, 2));
            wrapperPanel.setOpaque(false);
            return wrapperPanel;
        }
    }

    @UiComponentMarker
    static String buildSharkScopeTooltip(PlayerHudSummary playerHudSummary, SharkScopePlayerStatus lastStatus) {
        // The body background comes from the HUD_BACKGROUND_COLOR preference, read as JSON and
        // turned into hex, so the tooltip matches the HUD background. The body font is the normal
        // label font at 13 points.
        String tooltip = "<head><style type=\"text/css\">"
                + "body{ "
                + "    margin: 4px; "
                + "    background-color: " + NightViewColors.toHexString(NightViewColors.colorFromJson(new JSONObject(Preferences.getString(HUD_BACKGROUND_COLOR)))) + ";"
                + "    font: 13pt \"" + FontUtils.getNormalLabelFont().getFontName() + "\"; "
                + "    color: white;"
                + ";}td { \n" +
                "    padding: 2px;\n" +
                "}table { \n" +
                "    border-spacing: 0px;\n" +
                "    border-collapse: separate;\n" +
                "}"
                + "</style></head>";
        // The <html> prefix is added after the style head is built, so the whole string starts
        // with <html> as Swing requires for HTML rendering.
        tooltip = "<html>" + tooltip;
        tooltip += "SharkScope: " + lastStatus.getDescription();
        // Only a FOUND status adds the six statistic rows, in this fixed order. Any other status
        // shows just its description line.
        if (lastStatus == SharkScopePlayerStatus.FOUND) {
            tooltip += "<br>&nbsp;";
            tooltip += "<table>";
            tooltip += buildStatisticRow(playerHudSummary, SS_COUNT);
            tooltip += buildStatisticRow(playerHudSummary, SS_AV_PROFIT);
            tooltip += buildStatisticRow(playerHudSummary, SS_AV_STAKE);
            tooltip += buildStatisticRow(playerHudSummary, SS_AV_ROI);
            tooltip += buildStatisticRow(playerHudSummary, SS_PROFIT);
            tooltip += buildStatisticRow(playerHudSummary, SS_ABILITY);
            tooltip += "</table>";
        }
        return tooltip;
    }

    @UiComponentMarker
    private static String buildStatisticRow(PlayerHudSummary playerHudSummary, final HUDStatistic statistic) {
        // The mapping reads the value text from the player's SharkScope report. The HUD statistic
        // supplies the row label, the abbreviation and the colour.
        final SharkScopeStatMapping sharkScopeStat = SharkScopeStatMapping.forStatistic(statistic);
        String text = statistic.getText();
        String value = sharkScopeStat.getText(playerHudSummary.getSharkScoreReport());
        String AbbrPLaceholder = statistic.getAbbreviation();
        final Color valueColor = statistic.getColor(playerHudSummary.getStatistics(), playerHudSummary.getHand(), playerHudSummary.getSharkScoreReport());
        // There are three cells: the statistic text, its right-aligned abbreviation, and the value
        // in its statistic colour given as a hex CSS colour.
        return "<tr>"
                + "<td>" + text + "</td>"
                + "<td style='text-align: right'>" + AbbrPLaceholder + "</td>"
                + "<td style='text-align: right; color: " + toHexString(valueColor) + "'>" + value + "</td>"
                + "</tr>";
    }

    /**
     * Names show only for non-standalone builders with HUD_SHOW_PLAYER_NAMES set.
     */
    private boolean showsPlayerName() {
        return !standalone && getBoolean(HUD_SHOW_PLAYER_NAMES);
    }

    String getNoteTooltip(Player player) {
        String shortNote = PlayerNotes.getInstance().getCombinedNote(player);
        // The note is escaped before newlines become <br>, so the inserted tags stay markup while
        // any markup inside the note text is shown literally.
        return "<html>" + htmlEscaper().escape(shortNote).replace("\n", "<br>");
    }

    /**
     * Gives the header's bottom border. Cash hands, and summaries with no hand, get a full white
     * line. Tournament hands get a bar filled in proportion to the M ratio and coloured by it.
     */
    private Border createRatioBorder(PlayerHudSummary playerHudSummary) {
        final Hand hand = playerHudSummary.getHand();
        final boolean tournament = hand != null && hand.isTournament();
        if (!tournament) {
            return new ProportionBorder(1f, Color.WHITE, false);
        }
        final double value = M_RATIO.getValue(playerHudSummary.getStatistics(), hand, playerHudSummary.getSharkScoreReport());
        final Color borderColor = M_RATIO.getColor(playerHudSummary);
        // An M ratio of 20 or more fills the bar. For example, M = 10 gives 10 / 20 = 0.5, and M =
        // 30 gives 1.
        float progress = Math.min(1f, (float) (value / 20d));
        return new ProportionBorder(progress, borderColor, true);
    }

    /**
     * Placeholder shown for a seat without statistics. It uses the same layout choice and scaled
     * font as buildPanel.
     */
    public JPanel buildNoStatsPanel(final MouseAdapter mouseAdapter, int seatNumber, final float fontRatio) {
        if (usesCompactLayout()) {
            return getCompactPanel().buildNoStatsPanel(mouseAdapter, seatNumber, scaledFont(fontRatio));
        } else {
            JPanel waitPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
            waitPanel.setOpaque(false);
            final JLabel label = new JLabel(Translations.translate("hud.nostatsforseatmessage", seatNumber));
            label.setBorder(BorderFactory.createEmptyBorder());
            label.setForeground(Color.LIGHT_GRAY);
            label.setFont(scaledFont(fontRatio));
            waitPanel.add(label);
            waitPanel.setBorder(createEmptyBorder(2, 2, 2, 2));
            addMouseHandlers(waitPanel, mouseAdapter);
            // The adapter goes on both the panel and its label, so mouse events over the message
            // and over its margins both reach it.
            addMouseHandlers(label, mouseAdapter);
            return waitPanel;
        }
    }

    /**
     * Recolours the shared name label, which belongs to the header built most recently by this
     * builder or its compact delegate.
     */
    public void setNameColor(Color color) {
        nameLabel.setForeground(color);
    }
}
