/*
 * Builds the Swing panel that shows one player's HUD statistics at a table. buildPanel picks the
 * tournament or ring-game statistic list and a scaled font. It lays the statistics out five per
 * row, either as abbreviation/value pairs or as values alone. wrapWithPlayerName then places that
 * grid beside a small drag glyph, or beneath a header row holding the name, a hand border, a
 * classification icon, a note pencil and SharkScope icons. The icon and name labels are fields
 * reused by every build on the same renderer, so each build rewrites their state and setNameColor
 * acts on whichever panel last received nameLabel.
 */
package com.ixmemex.evlador.hud;

import com.ixmemex.evlador.model.SeatedPlayer;
import com.ixmemex.evlador.eval.IconClassifier;
import com.ixmemex.evlador.eval.IconRuleManager;
import com.ixmemex.evlador.eval.RuleIcon;
import com.ixmemex.evlador.gui.WindowUtils;
import com.ixmemex.evlador.gui.GameFilter;
import com.ixmemex.evlador.gui.MousePressTooltip;
import com.ixmemex.evlador.gui.ProportionBorder;
import com.ixmemex.evlador.gui.fonts.Fonts;
import com.ixmemex.evlador.gui.layout.BoxBuilder;
import com.ixmemex.evlador.notes.PlayerNotes;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.sharkscope.SharkScopePlayerInfo;
import com.ixmemex.evlador.sharkscope.SharkScopePlayerStatus;
import com.ixmemex.evlador.statistics.HandPlayerFact;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.ColorUtils;
import com.ixmemex.evlador.util.Images;
import com.ixmemex.evlador.util.Icons;
import com.ixmemex.evlador.util.NumberFormats;
import com.google.common.html.HtmlEscapers;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.evlador.parser.model.Hand;
import com.evlador.parser.model.Player;
import com.evlador.parser.model.TableType;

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
import javax.swing.border.Border;

import org.jetbrains.annotations.NotNull;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONObject;

public class HudRenderer {

    /**
     * Light grey used for the two SharkScope placeholder glyphs, so they stand apart from coloured
     * statistic values.
     */
    public static final Color MUTED_COLOR = new Color(200, 200, 200);
    /**
     * Drawn in the FontAwesome font as the drag-handle label of the layout without a name header.
     */
    public static final String ICON_CODEPOINT = "\uF047";
    /**
     * When true, the name header is never shown, whatever the player-name preference says.
     */
    private final boolean summaryMode;
    /**
     * Null means the HUD font preference is looked up again on every build.
     */
    private final Font font;
    /**
     * When true, an empty label takes the place of the drag glyph, so that column stays in the
     * layout but shows nothing.
     */
    private final boolean hideNames;

    /**
     * Created once per renderer with the press tooltip already installed, so later builds only
     * swap its icon and tooltip property.
     */
    private final JLabel iconLabel = createClickableLabel();
    /**
     * Shared across builds; its text, font and colour are reset every time the name header is
     * built.
     */
    private final JLabel nameLabel = new JLabel();

    @NotNull
    private JLabel createClickableLabel() {
        final JLabel iconLabel = new JLabel();
        MousePressTooltip.install(iconLabel);
        return iconLabel;
    }

    private HudRenderer(boolean summaryMode, Font font, boolean hideNames) {
        this.summaryMode = summaryMode;
        this.font = font;
        this.hideNames = hideNames;
    }

    /**
     * Normal table HUD: the font comes from preferences, and the name header and drag glyph follow
     * the preferences.
     */
    public static HudRenderer create() {
        return new HudRenderer(false, null, false);
    }

    /**
     * Fixed-font variant: summary mode keeps the name header off, and hideNames blanks the drag
     * glyph.
     */
    public static HudRenderer createWithFont(final Font font) {
        return new HudRenderer(true, font, true);
    }

    /**
     * Must be called on the event dispatch thread. scaleFactor multiplies the font size, and
     * positionIsTournament chooses which stored statistic list is shown.
     */
    public JPanel buildPanel(final PlayerHudSummary summary, float scaleFactor, final GameFilter gameFilter, boolean positionIsTournament, MouseAdapter eventAdapter, MouseDragHandler mouseDragHandler) {
        // The panel and the shared labels are Swing components, so the thread is checked before
        // any of them is touched.
        WindowUtils.checkEventDispatchThread();

        // Fails fast on a null summary before any layout work starts.
        Objects.requireNonNull(summary);

        final TableType tableType = positionIsTournament ? TableType.TOURNAMENTS : TableType.RING_GAMES;
        final List<HUDStatistic> statistics = Preferences.getInstance().getHUDStatistics(tableType);

        final boolean showLabelsInHud = Preferences.getBoolean(UserDefaults.SHOW_HUD_LABELS);

        // Scaled once here and passed on, so the grid, the name label and the placeholder glyph
        // sizes all share one size.
        final Font actualFont = scaledFont(scaleFactor);

        final boolean showProbabilities = Preferences.getBoolean(UserDefaults.HUD_SHOWS_PROBABILITIES);
        final boolean showFractions = Preferences.getBoolean(UserDefaults.HUD_SHOWS_FRACTIONS);
        if (showLabelsInHud) {
            return buildStatsPanelWithLabels(summary, statistics, actualFont, eventAdapter, gameFilter, mouseDragHandler, showProbabilities, showFractions);
        } else {
            return buildStatsPanel(summary, statistics, actualFont, eventAdapter, gameFilter, mouseDragHandler, showProbabilities, showFractions);
        }
    }

    /**
     * Takes the fixed font, or the font named in preferences, and multiplies its point size: a 12
     * pt font with scaleFactor 1.5 becomes 18 pt.
     */
    private Font scaledFont(float scaleFactor) {
        Font actualFont;
        if (font == null) {
            final String fontName = Preferences.getString(UserDefaults.HUD_FONT);
            actualFont = Fonts.getInstance().getFont(fontName);
        } else {
            actualFont = font;
        }
        // deriveFont with a float changes only the size and keeps the family and style.
        actualFont = actualFont.deriveFont(actualFont.getSize() * scaleFactor);
        return actualFont;
    }

    /**
     * Returns null when the player falls below the icon-threshold preference. The test is
     * inclusive, so a timesSeen equal to the threshold already gets a classified icon.
     */
    private RuleIcon resolveIcon(PlayerHudSummary summary, long timesSeen, GameFilter gameFilter) {
        if (timesSeen >= Preferences.getInt(UserDefaults.ICON_THRESHOLD)) {
            final IconRuleManager iconRuleManager = IconRuleManager.getInstance();
            return new IconClassifier(iconRuleManager.getRules(gameFilter)).classify(summary);
        } else {
            return null;
        }
    }

    /**
     * Each statistic takes two cells, its abbreviation followed by its value, and the grid holds
     * five statistics per row.
     */
    private JPanel buildStatsPanelWithLabels(
            final PlayerHudSummary summary,
            final List<HUDStatistic> statistics,
            final Font hudFont,
            MouseAdapter eventAdapter,
            GameFilter gameFilter,
            MouseDragHandler mouseDragHandler,
            boolean showProbabilities,
            boolean showFractions) {

        // There are 21 columns: 11 content columns on the odd indexes, separated by 10 zero-width
        // gaps. Column 1 stays empty, and each statistic uses columns col and col+2.
        String columnSpecs = "fill:pref, 0dlu, fill:pref, 0dlu, fill:pref, 0dlu, fill:pref, 0dlu, fill:pref, 0dlu, fill:pref, 0dlu, fill:pref, 0dlu, fill:pref, 0dlu, fill:pref, 0dlu, fill:pref, 0dlu, fill:pref";
        // Only the odd rows 1, 3, 5, 7 and 9 receive labels, which is room for 25 statistics.
        String rowSpecs = "pref, pref, pref, pref, pref, pref, pref, pref, pref";

        final FormLayout layout = new FormLayout(columnSpecs, rowSpecs);
        final JPanel newPanel = new JPanel(layout);
        newPanel.setOpaque(false);
        final CellConstraints cc = new CellConstraints();
        for (int i = 0; i < statistics.size(); i++) {
            final HUDStatistic statistic = statistics.get(i);
            final String description = statistic.getAbbreviation();
            // Formats the value text according to the probability and fraction display
            // preferences.
            final String text = statistic.apply(summary, false, showProbabilities, showFractions);
            final Color color = statistic.getColor(summary);
            // The first statistic in each row of five, and NONE entries, get no two-space indent;
            // the others are indented to separate them from the pair on their left.
            final JLabel descriptionLabel = new JLabel((statistic == HUDStatistic.NONE || i % 5 == 0) ? description : "  " + description);
            descriptionLabel.setFont(hudFont);
            descriptionLabel.setHorizontalAlignment(JLabel.RIGHT);
            descriptionLabel.setForeground(color);
            descriptionLabel.setOpaque(false);

            // A NONE slot keeps its cell but shows no value text.
            final String forLabel = (statistic == HUDStatistic.NONE ? "" : text);
            final JLabel statisticLabel = new JLabel(forLabel);
            // SharkScope text other than the two placeholders is styled like any other statistic.
            if (statistic.getCategory() == StatisticCategory.SHARKSCOPE) {
                // The placeholder values "XX" and "??" are shown as muted FontAwesome icons
                switch (text) {
                    case "XX":
                        // The glyph takes the size of the scaled HUD font, so it matches the text
                        // around it.
                        statisticLabel.setFont(new Font("FontAwesome", Font.PLAIN, hudFont.getSize()));
                        statisticLabel.setText("\uF023");
                        statisticLabel.setForeground(MUTED_COLOR);
                        break;
                    case "??":
                        statisticLabel.setFont(new Font("FontAwesome", Font.PLAIN, hudFont.getSize()));
                        statisticLabel.setText("\uF059");
                        statisticLabel.setForeground(MUTED_COLOR);
                        break;
                    default:
                        statisticLabel.setFont(hudFont);
                        statisticLabel.setForeground(color);
                        break;
                }
            } else {
                statisticLabel.setFont(hudFont);
                statisticLabel.setForeground(color);
            }

            // A 4 px gap between an abbreviation and its value; NONE slots get no gap.
            if (statistic != HUDStatistic.NONE) {
                statisticLabel.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 0));
            }
            statisticLabel.setHorizontalAlignment(JLabel.LEFT);
            statisticLabel.setOpaque(false);

            // Worked example: i=0 gives column 3 (value in 5), i=4 gives column 19 (value in 21),
            // and i=5 wraps to column 3.
            final int col = (i % 5 * 4) + 3;
            // i from 0 to 4 gives row 1, 5 to 9 gives row 3, 10 to 14 gives row 5, and so on.
            final int row = (1 + (i / 5)) * 2 - 1;
            newPanel.add(descriptionLabel, cc.xy(col, row));
            newPanel.add(statisticLabel, cc.xy(col + 2, row));
        }
        // The adapter is added both as a mouse listener and as a motion listener on the grid
        // panel.
        addMouseListeners(newPanel, eventAdapter);
        return wrapWithPlayerName(summary, hudFont, newPanel, gameFilter, mouseDragHandler);
    }

    private void addMouseListeners(JComponent newPanel, MouseAdapter eventAdapter) {
        newPanel.addMouseListener(eventAdapter);
        newPanel.addMouseMotionListener(eventAdapter);
    }

    /**
     * Values only, five per row, right-aligned so the numbers line up in columns.
     */
    private JPanel buildStatsPanel(
            final PlayerHudSummary summary,
            final List<HUDStatistic> statistics,
            final Font hudFont,
            MouseAdapter eventAdapter,
            GameFilter gameFilter,
            MouseDragHandler mouseDragHandler,
            boolean showProbabilities,
            boolean showFractions) {

        // There are 11 columns, with content on odd indexes 3 to 11; column 1 stays empty.
        String columnSpecs = "fill:pref, 0dlu, fill:pref, 0dlu, fill:pref, 0dlu, fill:pref, 0dlu, fill:pref, 0dlu, fill:pref";
        String rowSpecs = "pref, pref, pref, pref, pref, pref, pref, pref, pref";

        final FormLayout layout = new FormLayout(columnSpecs, rowSpecs);
        final JPanel newPanel = new JPanel(layout);
        newPanel.setOpaque(false);
        final CellConstraints cc = new CellConstraints();
        for (int i = 0; i < statistics.size(); i++) {
            final HUDStatistic statistic = statistics.get(i);
            final String text = statistic.apply(summary, false, showProbabilities, showFractions);

            final String forLabel = (statistic == HUDStatistic.NONE ? "" : text);
            final JLabel statisticLabel = new JLabel(forLabel);
            final Color color = statistic.getColor(summary);
            if (statistic.getCategory() == StatisticCategory.SHARKSCOPE) {
                switch (text) {
                    case "XX":
                        statisticLabel.setFont(new Font("FontAwesome", Font.PLAIN, hudFont.getSize()));
                        statisticLabel.setText("\uF023");
                        statisticLabel.setForeground(MUTED_COLOR);
                        break;
                    case "??":
                        statisticLabel.setFont(new Font("FontAwesome", Font.PLAIN, hudFont.getSize()));
                        statisticLabel.setText("\uF059");
                        statisticLabel.setForeground(MUTED_COLOR);
                        break;
                    default:
                        statisticLabel.setForeground(color);
                        statisticLabel.setFont(hudFont);
                        break;
                }
            } else {
                statisticLabel.setForeground(color);
                statisticLabel.setFont(hudFont);
            }

            // An 8 px left gap separates neighbouring values; the first value of each row and NONE
            // slots get none.
            if ((statistic != HUDStatistic.NONE) && (i % 5 != 0)) {
                statisticLabel.setBorder(BorderFactory.createEmptyBorder(0, 8, 0, 0));
            }
            statisticLabel.setOpaque(false);
            statisticLabel.setHorizontalAlignment(JLabel.RIGHT);

            // Worked example: i=0 gives column 3, i=4 gives column 11, and i=5 wraps back to
            // column 3.
            final int col = ((i % 5) + 2) * 2 - 1;
            final int row = (1 + (i / 5)) * 2 - 1;
            newPanel.add(statisticLabel, cc.xy(col, row));
        }
        addMouseListeners(newPanel, eventAdapter);
        return wrapWithPlayerName(summary, hudFont, newPanel, gameFilter, mouseDragHandler);
    }

    /**
     * With no name header, the grid gets a drag glyph to its left. With the name header, the name
     * line goes in row 1 and the grid in row 3.
     */
    private JPanel wrapWithPlayerName(final PlayerHudSummary summary, final Font hudFont, JPanel panel, GameFilter gameFilter, MouseDragHandler mouseDragHandler) {
        if (!shouldShowPlayerName()) {
            // The columns are the glyph, a 2 dlu gap, then the statistics grid.
            final FormLayout layout = new FormLayout("pref, 2dlu, fill:pref", "pref");
            final JPanel wrapper = new JPanel(layout);
            final CellConstraints cc = new CellConstraints();

            JLabel playerIcon;
            if (hideNames) {
                playerIcon = new JLabel("");
            } else {
                playerIcon = new JLabel(ICON_CODEPOINT);
                playerIcon.setFont(new Font("FontAwesome", Font.PLAIN, 10));
                playerIcon.setForeground(Color.WHITE);
                // Only the glyph gets the drag handler; the grid keeps the event adapter from
                // buildPanel.
                playerIcon.addMouseListener(mouseDragHandler);
                playerIcon.addMouseMotionListener(mouseDragHandler);
            }
            wrapper.add(playerIcon, cc.xy(1, 1));
            wrapper.add(panel, cc.xy(3, 1));
            wrapper.setBorder(BorderFactory.createEmptyBorder(1, 2, 1, 2));
            wrapper.setOpaque(false);
            return wrapper;
        } else {
            // Row 2 has no content and sits between the header and the grid.
            final FormLayout layout = new FormLayout("fill:pref", "pref, pref, pref");
            final JPanel wrapper = new JPanel(layout);
            final CellConstraints cc = new CellConstraints();
            final String playerName = summary.getPlayer().getName();
            String textToSet;
            if (Preferences.getBoolean(UserDefaults.HUD_SHOW_HAND_COUNT_AFTER_PLAYER_NAME)) {
                // The count is abbreviated by NumberFormats and shown in parentheses after the
                // name.
                final String handCount = NumberFormats.abbreviateCount(summary.getStatistics().getHandCount());
                textToSet = playerName + " (" + handCount + ")";
            } else {
                textToSet = playerName;
            }
            nameLabel.setText(textToSet);
            final SeatedPlayer playerRef = summary.getPlayer();
            // Bold is derived from the already scaled HUD font, so the name scales with the
            // statistics.
            nameLabel.setFont(hudFont.deriveFont(Font.BOLD));

            // Set on every build, so a colour given earlier through setNameColor does not carry
            // over to the next build.
            nameLabel.setForeground(Color.WHITE);

            final BoxBuilder builder = BoxBuilder.createHorizontal()
                    .add(nameLabel)
                    .addHorizontalGlue();
            final Border handBorder = buildHandBorder(summary);
            // Adds 2 px of empty space below the hand border, between the border and row 2.
            builder.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 0, 2, 0), handBorder));

            final RuleIcon icon;
            // The icon threshold here is tested against the SAT_IN count.
            final long timesSeen = summary.getStatistics().getFactCount(HandPlayerFact.SAT_IN);
            // Networks that do not allow player icons always leave the shared icon label cleared.
            if (HudController.isHudPlayerIconAllowed(summary.getPlayer().getPokerNetwork())) {
                icon = resolveIcon(summary, timesSeen, gameFilter);
            } else {
                icon = null;
            }
            if (icon != null) {
                final Icon iconToUse = icon.getIcon();
                iconLabel.setIcon(iconToUse);
                iconLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 1, 0));
                final String tooltipText = icon.getLocalizedName() + " - " + icon.getDescription();
                // The text is stored as a client property, which the press tooltip installed on
                // this label displays.
                iconLabel.putClientProperty("mousePressTooltip", tooltipText);
            } else {
                // The label is reused, so it must be cleared here; otherwise the icon from the
                // previous build would stay.
                iconLabel.setIcon(null);
            }

            // The icon label is added even when it has no icon.
            builder
                    .addHorizontalStrut(2)
                    .add(iconLabel);

            // The note pencil gets a new label on each build and appears only when a note exists
            // for this player.
            if (PlayerNotes.getInstance().hasNote(playerRef.getPlayer())) {
                final JLabel pencilIcon = new JLabel(Images.loadIcon("pencil.png"));
                pencilIcon.setBorder(BorderFactory.createEmptyBorder(0, 0, 1, 0));
                pencilIcon.putClientProperty("mousePressTooltip", buildPlayerTooltip(playerRef.getPlayer()));
                MousePressTooltip.install(pencilIcon);
                builder
                        .addHorizontalStrut(2)
                        .add(pencilIcon);
            }

            // The reset and status icons appear only while the SharkScope preference is enabled.
            final boolean sharkScopeEnabled = Preferences.getBoolean(UserDefaults.SHARK_SCOPE_ENABLED);
            if (sharkScopeEnabled) {
                final SharkScopePlayerInfo sharkScope = summary.getSharkScope();
                if (sharkScope.hasResetTime()) {
                    final Icon resetImage = Images.loadIcon("sharkscope_reset.png");
                    final JLabel resetLabel = new JLabel(resetImage);
                    resetLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 1, 0));
                    final DateTime resetTime = sharkScope.getResetTime();
                    // Joda's shortDate style formats the reset date for the default locale.
                    final String shortDate = DateTimeFormat.shortDate().print(resetTime);
                    resetLabel.putClientProperty("mousePressTooltip", Messages2.getMessage("sharkscope.reseticon.tooltip", shortDate));
                    MousePressTooltip.install(resetLabel);
                    builder
                            .addHorizontalStrut(2)
                            .add(resetLabel);
                }

                final SharkScopePlayerStatus status = sharkScope.getStatus();
                final Icon statusIcon = Icons.iconForName(status.getIconName());
                // A status whose icon name finds no icon adds nothing to the header.
                if (statusIcon != null) {
                    final JLabel imageLabel = new JLabel(statusIcon);
                    imageLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 1, 0));
                    imageLabel.putClientProperty("mousePressTooltip", buildSharkScopeTooltip(summary, status));
                    // The tooltip built below is HTML that sets its own 4 px body margin.
                    imageLabel.putClientProperty("mousePressTooltipNoMargin", true);
                    MousePressTooltip.install(imageLabel);
                    builder
                            .addHorizontalStrut(2)
                            .add(imageLabel);
                }
            }
            wrapper.add(builder.getBox(), cc.xy(1, 1));
            wrapper.add(panel, cc.xy(1, 3));
            wrapper.setBorder(BorderFactory.createEmptyBorder(1, 2, 1, 2));
            wrapper.setOpaque(false);
            return wrapper;
        }
    }

    @NotNull
    private static String buildSharkScopeTooltip(PlayerHudSummary summary, SharkScopePlayerStatus status) {
        final String html = "<head><style type=\"text/css\">" +
                "body{ " +
                "    margin: 4px; " +
                "    background-color: " + ColorUtils.toHexString(ColorUtils.fromJson(new JSONObject(Preferences.getString(UserDefaults.HUD_BACKGROUND_COLOR)))) + ";" +
                "    font: 13pt \"" + Fonts.getDefaultFont().getFontName() + "\"; " +
                "    color: white;;" +
                "}" +
                "td { \n" +
                "    padding: 2px;\n" +
                "}" +
                "table { \n" +
                "    border-spacing: 0px;\n" +
                "    border-collapse: separate;\n" +
                "}" +
                "</style></head>";


        String s = "<html>" + html;
        final String description = status.getDescription();
        s += "SharkScope: " + description;
        if (status == SharkScopePlayerStatus.FOUND) {
            s += "<br>&nbsp;<table>";

            s += buildStatisticRow(summary, HUDStatistic.SS_COUNT);
            s += buildStatisticRow(summary, HUDStatistic.SS_AV_PROFIT);
            s += buildStatisticRow(summary, HUDStatistic.SS_AV_STAKE);
            s += buildStatisticRow(summary, HUDStatistic.SS_AV_ROI);
            s += buildStatisticRow(summary, HUDStatistic.SS_PROFIT);
            s += buildStatisticRow(summary, HUDStatistic.SS_ABILITY);

            s += "</table>";
        }
        return s;
    }

    @NotNull
    private static String buildStatisticRow(PlayerHudSummary summary, HUDStatistic statistic) {
        final SharkScopeStatisticMapping mapping = SharkScopeStatisticMapping.forStatistic(statistic);
        final String description = statistic.getText();
        final String value = mapping.stringFor(summary.getSharkScope());
        return "<tr><td>" + description + "</td><td style='text-align: right'>" + statistic.getAbbreviation() + "</td><td style='text-align: right; color: " + ColorUtils.toHexString(statistic.getColor(summary.getStatistics(), summary.getHand(), summary.getSharkScope())) + "'>" + value + "</td></tr>";
    }

    /**
     * Summary mode overrides the player-name preference.
     */
    private boolean shouldShowPlayerName() {
        return !summaryMode && Preferences.getBoolean(UserDefaults.HUD_SHOW_PLAYER_NAMES);
    }

    /**
     * The note is HTML-escaped before newlines become <br>. Reversing the order would turn those
     * <br> tags into literal text, and markup inside the note is shown as plain characters.
     */
    private String buildPlayerTooltip(Player player) {
        final String note = PlayerNotes.getInstance().getNote(player);
        final String escaped = HtmlEscapers.htmlEscaper().escape(note);
        final String replaced = escaped.replace("\n", "<br>");
        return "<html>" + replaced;
    }

    /**
     * Ring games, and summaries with no hand, get a full white border. Tournaments get a coloured
     * border whose length follows the M ratio.
     */
    private Border buildHandBorder(PlayerHudSummary summary) {
        final Hand hand = summary.getHand();
        final boolean isTournament = hand != null && hand.isTournament();
        if (!isTournament) {
            return new ProportionBorder(1f, Color.WHITE, false);
        } else {
            final double rawMRatio = HUDStatistic.M_RATIO.getValue(summary.getStatistics(), hand, summary.getSharkScope());
            final Color mRatioColor = HUDStatistic.M_RATIO.getColor(summary);

            // The M ratio is scaled against 20 and capped at 1: an M of 10 gives 0.5, and an M of
            // 30 gives 1.0.
            final float mRatioFloatForProportion = Math.min(1.0f, (float) (rawMRatio / 20.0));
            return new ProportionBorder(mRatioFloatForProportion, mRatioColor, true);
        }
    }

    /**
     * A placeholder panel for a seat with no statistics. It shows a localized message with the
     * seat number in the scaled HUD font.
     */
    public JPanel buildNoStatsPanel(MouseAdapter eventAdapter, int seatNumber, float scaleFactor) {
        final JPanel newPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
        newPanel.setOpaque(false);

        final JLabel label = new JLabel(Messages2.getMessage("hud.nostatsforseatmessage", seatNumber));
        label.setBorder(BorderFactory.createEmptyBorder());
        label.setForeground(Color.LIGHT_GRAY);
        label.setFont(scaledFont(scaleFactor));
        newPanel.add(label);

        newPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

        // The adapter is added to both the panel and the label, so events over either one reach
        // it.
        addMouseListeners(newPanel, eventAdapter);
        addMouseListeners(label, eventAdapter);
        return newPanel;
    }

    /**
     * Only the shared name label is affected, and the next build of the name header sets it back
     * to white.
     */
    public void setNameColor(Color color) {
        this.nameLabel.setForeground(color);
    }
}
