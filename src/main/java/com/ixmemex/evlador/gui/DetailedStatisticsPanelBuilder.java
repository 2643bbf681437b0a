/*
 * Builds a Swing panel of a player's HUD statistics on a 31-column JGoodies form grid and,
 * alongside every cell it adds, writes a comma-separated plain-text copy of the same content into
 * the text buffer used by the copy button. Callers set colours, flags, recent hands, SharkScope
 * data, the current hand and the table type through setters before building, because every append
 * helper reads those fields. buildPanel then runs the sections in a fixed order. Each section adds
 * a heading, header cells and statistic rows, and uses blank cells to keep every row aligned with
 * the column titles above it.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.clipboard.ClipboardUtils;
import com.ixmemex.evlador.customformulas.CustomFormula;
import com.ixmemex.evlador.customformulas.CustomFormulaResult;
import com.ixmemex.evlador.gui.fonts.FontUtils;
import com.ixmemex.evlador.gui.sharkscopeui.ProfitChartFactory;
import com.ixmemex.evlador.gui.toolbar.BoxBuilder;
import com.ixmemex.evlador.handtext.HandFormatter;
import com.ixmemex.evlador.hud.HUDScale;
import com.ixmemex.evlador.hud.HUDStatistic;
import com.ixmemex.evlador.hud.SharkScopeStatMapping;
import com.ixmemex.evlador.hud.StatisticCategory;
import com.ixmemex.evlador.hud.popup.ChartType;
import com.ixmemex.evlador.model.SeatedPlayer;
import com.ixmemex.evlador.preferences.FontStyleType;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.sharkscope.SharkScopePlayerInfo;
import com.ixmemex.evlador.sharkscope.SharkScopePlayerStatus;
import com.ixmemex.evlador.statistics.GroupStatistics;
import com.ixmemex.evlador.statistics.HandPlayerFact;
import com.ixmemex.evlador.statistics.MajorVersionGate;
import com.ixmemex.evlador.statistics.OpponentRead;
import com.ixmemex.evlador.statistics.PlayerStatistics;
import com.ixmemex.evlador.statistics.PlayerStatisticsReport;
import com.ixmemex.evlador.statistics.PositionGroupLabels;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.AppConstants;
import com.ixmemex.evlador.util.NumberFormats;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.layout.FormLayout;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.Card;
import com.evlador.parser.model.Cards;
import com.evlador.parser.model.Hand;
import com.evlador.parser.model.Player;
import com.evlador.parser.model.Street;
import com.evlador.parser.model.Suit;
import com.evlador.parser.model.TableType;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.UnaryOperator;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.apache.commons.lang3.StringUtils;
import org.jfree.chart.ChartPanel;
import org.jetbrains.annotations.NotNull;

/**
 * Some instance state outlasts a build: text only grows, customFormulaCache only gains entries,
 * and villainView is set by buildVillainPanel and never cleared. A second panel built with the
 * same builder therefore appends to the first panel's copy text and reuses its formula
 * definitions.
 */
public class DetailedStatisticsPanelBuilder {

    /**
     * Applied by statisticColor to every computed value colour; the identity default leaves
     * colours unchanged.
     */
    private UnaryOperator<Color> colorMapper;
    /**
     * Fixed at construction. Besides choosing the starting colours, it decides the copy button's
     * styling, even after setBackgroundColor or setForegroundColor have changed the panel colours.
     */
    private boolean darkTheme = false;
    /**
     * The static fonts are loaded once when the class initialises and are shared by every builder
     * instance.
     */
    private static final Font labelFont = FontUtils.getNormalLabelFont();
    private static final Font headingFont = FontUtils.getTitleLabelFont();
    /**
     * Plain-text copy of the panel. Every helper that adds cells also appends the matching fields
     * here, so grid and copy text stay in step only if both are changed together.
     */
    private StringBuilder text;
    private boolean villainView; // set when building the villain panel
    /**
     * compact and showSubtotals are passed unchanged to HUDStatistic.apply for every value cell;
     * both start as Java's default false.
     */
    private boolean compact;
    private boolean showSubtotals;
    private boolean hasTotals;
    private Color backgroundColor;
    private Color mutedColor;         // for counts & ratios (e.g. N/M)
    private Color foregroundColor;
    /**
     * Off until enableColorValues. When on, value cells take statisticColor instead of the plain
     * foreground colour.
     */
    private boolean colorValues;
    private boolean showCustomFormulas;
    /**
     * Null until setSharkScopePlayer. It is passed to statistic colour and value lookups, and the
     * SharkScope section and its charts dereference it directly.
     */
    private SharkScopePlayerInfo sharkScopePlayer;
    /**
     * Set only by setRecentHands, so the recently-seen row appears only after that call, even for
     * an empty list.
     */
    private boolean hasRecentHands;
    private List<Cards> recentHands;
    /**
     * Null by default, which makes both summaries skip the M-ratio and big-blinds-remaining rows;
     * it is also passed to statistic colour and value lookups.
     */
    private Hand currentHand;
    /**
     * Formula definitions keyed by name. buildPanel fills it and appendCustomFormulas reads it to
     * pair each formula result with its description.
     */
    private Map<String, CustomFormula> customFormulaCache;
    /**
     * When set, appendStatisticWithTooltip cuts statistic descriptions to 45 characters, in both
     * the panel and the copy text.
     */
    private boolean abbreviateLabels;
    /**
     * Null until setTableType. While it is null, blendedTooltip returns at once and leaves the
     * value label untouched.
     */
    private TableType tableType;

    /**
     * Sets defaults for every optional feature: no colour mapping, a mid-grey muted colour,
     * uncoloured values, no recent-hands row, no current hand and no abbreviation.
     */
    public DetailedStatisticsPanelBuilder(boolean darkTheme) {
        colorMapper = UnaryOperator.identity();
        text = new StringBuilder();
        mutedColor = new Color(128, 128, 128);
        colorValues = false;
        showCustomFormulas = false;
        hasRecentHands = false;
        recentHands = Collections.emptyList();
        currentHand = null;
        abbreviateLabels = false;
        villainView = false;
        hasTotals = false;
        customFormulaCache = new ConcurrentHashMap<>();
        this.darkTheme = darkTheme;
        // The theme only picks the starting colours; setBackgroundColor and setForegroundColor can
        // replace them before a build.
        if (darkTheme) {
            backgroundColor = AppConstants.DARK_BACKGROUND;
            foregroundColor = AppConstants.DARK_FOREGROUND;
        } else {
            backgroundColor = Color.WHITE;
            foregroundColor = Color.BLACK;
        }
    }

    public void setCompact(boolean compact) {
        this.compact = compact;
    }

    public void setShowSubtotals(boolean showSubtotals) {
        this.showSubtotals = showSubtotals;
    }

    /**
     * One-way switch: labels stay abbreviated for all later builds with this instance.
     */
    public void enableAbbreviation() {
        abbreviateLabels = true;
    }

    /**
     * Replaces the theme background both for the panel and for the blank card placeholder's text
     * colour, so the placeholder stays invisible against it.
     */
    public void setBackgroundColor(Color backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /**
     * Used for count cells, recent-hand tags and the dimmed values of small samples.
     */
    public void setMutedColor(Color mutedColor) {
        this.mutedColor = mutedColor;
    }

    public void setForegroundColor(Color foregroundColor) {
        this.foregroundColor = foregroundColor;
    }

    /**
     * Needed for the blended-value tooltips; without it, blendedTooltip returns early for every
     * statistic.
     */
    public void setTableType(TableType tableType) {
        this.tableType = tableType;
    }

    // Fades the value label when the sample is below the colour threshold and returns a tooltip
    // explaining the blended value or the too-small sample, or null when unaffected.
    private String blendedTooltip(HUDStatistic statistic, PlayerStatistics stats, JLabel valueLabel) {
        // Blending only applies to percentage statistics with both a numerator and a denominator,
        // and needs the table type to be set first. Otherwise the label is left untouched.
        if (tableType == null || statistic.getNumerator() == null || statistic.getDenominator() == null
                || statistic.getScale() != HUDScale.PERCENTAGE) {
            return null;
        }
        // The denominator count serves as the sample size for the threshold check and as the size
        // shown in either tooltip message.
        long denominator = stats.getCount(statistic.getDenominator());
        // The threshold is fetched from Preferences on each call rather than being held by the
        // builder.
        int minHands = Preferences.getInt(UserDefaults.COLOR_THRESHOLD);
        boolean enough = OpponentRead.hasEnoughSample(denominator, minHands);
        // A sample below the user's colour threshold is dimmed to the muted colour. This overrides
        // any value colour set earlier.
        if (!enough) {
            valueLabel.setForeground(mutedColor);
        }
        Double blended = OpponentRead.blendedStatistic(statistic, stats.getCount(statistic.getNumerator()),
                denominator, tableType);
        // A blended value takes priority over the small-sample message. The tooltip then shows the
        // blended number rounded to a whole, the displayed text and the sample size.
        if (blended != null) {
            return Translations.get("opponent.blended", Math.round(blended), valueLabel.getText(),
                    NumberFormats.abbreviateNumber(denominator));
        }
        // Returns null when the sample is large enough and there is no blended value, so the
        // caller leaves any existing tooltip alone.
        return enough ? null : Translations.get("opponent.toofew", NumberFormats.abbreviateNumber(denominator));
    }

    /**
     * Must be set before building, since statisticColor applies it to each value colour at build
     * time.
     */
    public void setColorMapper(UnaryOperator<Color> colorMapper) {
        this.colorMapper = colorMapper;
    }

    /**
     * Despite its name, this flag gates the SharkScope section in buildPanel. The custom formula
     * section has its own edition and preference checks.
     */
    public void setShowCustomFormulas(boolean showCustomFormulas) {
        this.showCustomFormulas = showCustomFormulas;
    }

    // Enables the recently-seen hands row; an empty list still shows the row with a blank placeholder.
    public void setRecentHands(List<Cards> recentHands) {
        // The list must not be null, because buildRecentHandsComponent calls isEmpty and get on
        // it.
        this.hasRecentHands = true;
        this.recentHands = recentHands;
    }

    /**
     * Starts empty, so hands shown without a call to setHandLabels get no tags.
     */
    private List<String> handLabels = Collections.emptyList();

    // Per-cell labels, in the same order as the recent hands.
    public void setHandLabels(List<String> handLabels) {
        // Null is normalised to an empty list so the index check in buildRecentHandsComponent
        // never meets null.
        this.handLabels = handLabels == null ? Collections.emptyList() : handLabels;
    }

    /**
     * Returns everything appended since construction, across every build with this instance, not
     * only the latest panel.
     */
    public String getText() {
        return text.toString();
    }

    /**
     * Marks the builder as the villain view before building. The flag is never reset, so the copy
     * button stays hidden and the disabled-villain notice can appear on later builds with this
     * instance.
     */
    public JPanel buildVillainPanel(PlayerStatistics heroPlayerStatistics, PlayerStatistics villainPlayerStatistics, boolean includeSubject, List<CustomFormula> customFormulas) {
        // Delegates to buildPanel, which reads villainView to hide the copy button and to show the
        // disabled notice when no villain statistics are given.
        villainView = true;
        return buildPanel(heroPlayerStatistics, villainPlayerStatistics, includeSubject, customFormulas);
    }

    // includeSubject adds a heading row naming the statistics' subject.
    @NotNull
    public JPanel buildPanel(PlayerStatistics heroPlayerStatistics, PlayerStatistics villainPlayerStatistics, boolean includeSubject, List<CustomFormula> customFormulas) {
        // Every cell is added to this panel through the form builder below, and this same panel is
        // returned on every path.
        JPanel heroPanel = new JPanel();
        // The copy text is cumulative across builds on the same instance, because text is never
        // cleared.
        text.append(Translations.get("sourcelist.detailedstatistics"));
        // Only reports carry a seated subject, so other statistics and null leave the title line
        // without a name. For example, a null argument writes the title, an empty line, the
        // timestamp and the HandFormatter text before "No data".
        if (heroPlayerStatistics instanceof PlayerStatisticsReport) {
            text.append(": ");
            SeatedPlayer seatedPlayer = ((PlayerStatisticsReport) heroPlayerStatistics).getSubject();
            Player player = seatedPlayer.getPlayer();
            // The "dummy player" subject is shown in the copy text as the hero label instead of
            // its name and network.
            if (!"dummy player".equals(player.getName())) {
                text.append(player.getName());
                text.append(" (");
                // The network is written through getText, giving a header line of the form "title:
                // name (network)".
                text.append(player.getPokerNetwork().getText());
                text.append(")");
            } else {
                text.append(Translations.get("filter.hero"));
            }
        }
        text.append("\n");
        // The game-type line is written only for non-null statistics, but the newline after it is
        // written in every case.
        if (heroPlayerStatistics != null) {
            if (heroPlayerStatistics.isTournament()) {
                text.append(Translations.get("filter.tabletype.tournaments"));
            } else {
                text.append(Translations.get("filter.tabletype.ringgames"));
            }
        }
        text.append("\n");
        // The timestamp is taken at build time in the JVM default time zone, including the zone
        // name and offset.
        text.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss zzz (ZZ)").format(new Date()));
        text.append("\n");
        text.append(HandFormatter.buildAdText());
        text.append("\n");
        // Thirty-one columns: a label column and then pairs of right-aligned value columns. The
        // wider 8dlu gaps split the position groups. The spans used below (3, 7, 10, 27, 31)
        // assume this grid.
        FormLayout layout = new FormLayout(
                "pref, 4dlu, right:pref, 4dlu, right:pref, 4dlu, right:pref, 4dlu, right:pref, 4dlu, right:pref, 8dlu, right:pref, 4dlu, right:pref, 8dlu, right:pref, 4dlu, right:pref, 8dlu, right:pref, 4dlu, right:pref, 8dlu, right:pref, 4dlu, right:pref, 8dlu, right:pref, 4dlu, pref",
                "top:pref");
        // The builder adds cells left to right into heroPanel by moving a cursor through the grid.
        // An append with a span covers that many columns and nextLine starts a new row, so each
        // section depends on where the previous one left the cursor.
        DefaultFormBuilder builder = new DefaultFormBuilder(layout, heroPanel);
        builder.setDefaultDialogBorder();
        heroPanel.setBackground(backgroundColor);

        // With no hero statistics, the panel shows only the header text and "No data". No sections
        // are built, and no villain section is built either.
        if (heroPlayerStatistics == null) {
            String noDataMessage = "No data";
            JLabel label = new JLabel(noDataMessage);
            label.setForeground(foregroundColor);
            // Spans five columns, covering the description, abbreviation and value columns
            // together with their gaps.
            builder.append(label, 5);
            text.append(noDataMessage);
            text.append("\n");
            return heroPanel;
        }

        if (includeSubject) {
            // Uses getSubject from the base type, so includeSubject works for any statistics, not
            // only reports. The subject is written to the copy text as its own line.
            String subject = heroPlayerStatistics.getSubject().toString();
            JLabel label = new JLabel(subject);
            label.setFont(headingFont);
            builder.append(label, 10);
            builder.nextLine();
            text.append(subject);
            text.append("\n");
        }

        if (!villainView) {
            // AbstractAction gives the button its translated text. The anonymous action keeps a
            // reference to this builder's text buffer.
            JButton copyToClipboardButton = new JButton(new AbstractAction(Translations.get("handreplayer.copytoclipboard")) {
                @Override
                public void actionPerformed(ActionEvent ae) {
                    // Copies the text accumulated at click time, which includes anything appended
                    // by later builds on this builder.
                    ClipboardUtils.copyText(text.toString());
                    Log.info("Detailed statistics copied to clipboard");
                }
            });
            if (darkTheme) {
                copyToClipboardButton.setBackground(AppConstants.DARK_BACKGROUND);
                copyToClipboardButton.setForeground(AppConstants.DARK_FOREGROUND);
            }
            builder.append(copyToClipboardButton, 5);
            builder.nextLine();
        }

        // Headings are tagged under SECTION_HEADING_KEY with a fixed id so they can be looked up
        // by that key in the finished panel.
        String summaryTitle = StatisticCategory.SUMMARY.toString();
        JComponent summaryHeading = appendSectionHeading(builder, summaryTitle);
        // The ids used here are summary, sharkscope, leakdetectors, preflop, steal, postflop and
        // villainherohud. The custom formula heading gets none, and a villain section repeats the
        // preflop, steal and postflop ids.
        summaryHeading.putClientProperty(SECTION_HEADING_KEY, "summary");

        builder.nextLine();
        appendTextHeader(summaryTitle);
        // Tournaments show hands seen and hands sat in, while ring games show hands seen only.
        // Both then add the average take row and, when a current hand is set, the M-ratio and
        // big-blinds-remaining rows.
        if (heroPlayerStatistics.isTournament()) {
            appendTournamentSummary(heroPlayerStatistics, builder);
        } else {
            appendRingGamesSummary(heroPlayerStatistics, builder);
        }

        if (hasRecentHands) {
            appendRecentlySeen(builder);
        }

        // Section order here fixes the order in both the panel and the copy text. The preflop,
        // steal and postflop helpers each finish with nextLine, so the next section starts on a
        // new row.
        appendPreflopSection(heroPlayerStatistics, builder);

        appendStealSection(heroPlayerStatistics, builder);

        appendPostflopSection(heroPlayerStatistics, builder);

        // The SharkScope section dereferences sharkScopePlayer, so setSharkScopePlayer must be
        // called before building whenever custom formulas are enabled.
        if (showCustomFormulas) {
            appendSharkScopeSection(heroPlayerStatistics, builder);
        }

        // Only reports and group statistics lead to leak detectors and custom formulas; any other
        // statistics type skips straight to the villain part.
        if (heroPlayerStatistics instanceof PlayerStatisticsReport || heroPlayerStatistics instanceof GroupStatistics) {
            final PlayerStatisticsReport playerStatisticsReport;
            if (heroPlayerStatistics instanceof PlayerStatisticsReport) {
                playerStatisticsReport = (PlayerStatisticsReport) heroPlayerStatistics;
            } else {
                final GroupStatistics groupStatistics = (GroupStatistics) heroPlayerStatistics;
                // Group statistics are wrapped in a report so the formula path below can treat
                // both kinds the same way.
                playerStatisticsReport = new PlayerStatisticsReport(groupStatistics.getSubject().getSeatedPlayer(), groupStatistics.getTime(), groupStatistics.isTournament(), groupStatistics.getStats());
                playerStatisticsReport.setCustomFormulas(groupStatistics.getCustomFormulas());
            }

            // Leak detectors are shown only for a real, single player
            if (!playerStatisticsReport.getSubject().getName().equals("dummy player") && !(heroPlayerStatistics instanceof GroupStatistics)) {
                appendLeakDetectors(playerStatisticsReport, builder);
            }

            // Either flag opens the formula section. For example, a build that is neither limited
            // nor trial shows formulas even when the unlock constant and the SharkScope preference
            // are both off.
            boolean customFormulaEnabled = AppConstants.CUSTOM_FORMULAS_UNLOCKED || Preferences.getBoolean(UserDefaults.SHARK_SCOPE_ENABLED);
            boolean unrestrictedEdition = !AppConstants.LIMITED_EDITION && !AppConstants.TRIAL_EDITION;

            // Custom formulas are shown only when available and the report has formula values
            if ((customFormulaEnabled || unrestrictedEdition) && playerStatisticsReport.getCustomFormulas() != null && !playerStatisticsReport.getCustomFormulas().isEmpty()) {
                // Formula definitions are cached by name, and the first one registered for a name
                // wins. The customFormulas list must not be null when this branch runs.
                for (CustomFormula customFormula : customFormulas) {
                    customFormulaCache.putIfAbsent(customFormula.getName(), customFormula);
                }
                appendCustomFormulas(playerStatisticsReport, builder);
            }
        }

        // A villain section follows when villain stats are supplied. When the builder is in
        // villain view without them, a disabled notice is shown instead.
        if (villainPlayerStatistics != null) {
            appendVillainSection(villainPlayerStatistics, builder);
        } else if (villainView) {
            appendVillainDisabled(builder);
        }

        return heroPanel;
    }

    /**
     * The copy text gets the label and ", ", then the bracketed list from
     * buildRecentHandsComponent ending in a newline, then this extra newline, so an empty line
     * follows the row.
     */
    private void appendRecentlySeen(DefaultFormBuilder builder) {
        JLabel label = new JLabel(Translations.get("hud.recentlyseen"));
        label.setFont(labelFont);
        label.setForeground(foregroundColor);
        builder.append(label, 3);
        text.append(label.getText()).append(", ");
        builder.append(buildRecentHandsComponent(recentHands), 27);
        builder.nextLine();
        text.append("\n");
    }

    /**
     * Builds a horizontal strip with one vertical card stack per hand. Each stack is preceded by a
     * gap of 4 and an optional smaller tag, and the matching bracketed list is written to text.
     */
    private JComponent buildRecentHandsComponent(List<Cards> recentHands) {
        BoxBuilder boxBuilder = BoxBuilder.create()
                .vertical(false);  // horizontal
        // An empty list still gets an invisible one-character placeholder so the row keeps the
        // height of a card row. Its foreground is the panel background, so it reads as blank.
        if (recentHands.isEmpty()) {
            boxBuilder.add(buildEmptyCardsComponent());
        }

        // Hands with four hole cards are capped at seven shown entries; any other card count shows
        // the whole list. The first hand alone decides the cap.
        boolean longList = !recentHands.isEmpty() && recentHands.get(0).getCards().length == 4;

        text.append("[");
        for (int i = 0; i < recentHands.size(); i++) {
            // For example, ten four-card hands show indices 0 to 6 and drop the last three, while
            // ten two-card hands all show.
            if (longList && i == 7) {
                break;
            }
            final Cards cards = recentHands.get(i);
            // buildCardsComponent writes this hand's cards to text before the tag below is
            // written. In the copy text each tag therefore follows its cards, and the next hand's
            // cards follow directly with no separator, while on screen the tag sits in front of
            // the cards.
            final JComponent cardsComponent = buildCardsComponent(cards);
            boxBuilder.addGap(4);
            // Labels pair with hands by index; a missing or empty label just omits the tag, so the
            // labels list may be shorter than the hands list.
            final String label = i < handLabels.size() ? handLabels.get(i) : "";
            if (!label.isEmpty()) {
                final JLabel tag = new JLabel(label);
                tag.setForeground(mutedColor);
                // Tags use 85% of the label's default font size.
                tag.setFont(tag.getFont().deriveFont(tag.getFont().getSize2D() * 0.85f));
                boxBuilder.add(tag);
                boxBuilder.addGap(2);
                text.append(label).append(" ");
            }
            boxBuilder.add(cardsComponent);
        }
        text.append("]").append("\n");
        return boxBuilder.build();
    }

    /**
     * Stacks one label per card, top to bottom, on a white background with a 2-pixel white border.
     * It appends the cards to text separated by single spaces, with the ends trimmed.
     */
    private JComponent buildCardsComponent(Cards cards) {
        BoxBuilder handPanel = BoxBuilder.create()
                .vertical(true)  // vertical
                .background(Color.WHITE)
                .border(BorderFactory.createMatteBorder(2, 2, 2, 2, Color.WHITE));
        StringBuilder handPanelText = new StringBuilder();
        for (Card card : cards.getCards()) {
            @SuppressWarnings("ConstantConditions") final Suit suit = card.suit();
            // The render colour string goes through Color.decode, which throws
            // NumberFormatException for a string that is not a number in a form Java accepts.
            final String color = suit.getRenderColor(false);
            final JLabel label = new JLabel(card.rank() + suit.getSymbol());
            label.setFont(FontUtils.getFontManager().getFont(FontStyleType.FONT_CARD_SUIT));
            label.setForeground(Color.decode(color));
            handPanel.add(label);
            handPanelText.append(label.getText()).append(" ");
        }
        text.append(handPanelText.toString().trim());
        return handPanel.build();
    }

    /**
     * Uses the card font so that the blank row has the height of a card row.
     */
    private JComponent buildEmptyCardsComponent() {
        BoxBuilder handPanel = BoxBuilder.create()
                .vertical(false)  // horizontal
                .border(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        final JLabel cardLabel = new JLabel(" ");
        cardLabel.setFont(FontUtils.getFontManager().getFont(FontStyleType.FONT_CARD_SUIT));
        cardLabel.setForeground(backgroundColor);
        handPanel.add(cardLabel);
        return handPanel.build();
    }

    /**
     * Writes six SharkScope statistic rows. Each row is preceded by a newline here and ends with
     * one inside appendStatisticRow, so the rows are separated by empty lines in the copy text.
     * The chart rows that follow add nothing to the copy text.
     */
    private void appendSharkScopeSection(PlayerStatistics heroPlayerStatistics, DefaultFormBuilder builder) {
        JComponent sharkScopeHeading = appendSectionHeading(builder, StatisticCategory.SHARKSCOPE.toString());
        sharkScopeHeading.putClientProperty(SECTION_HEADING_KEY, "sharkscope");
        builder.nextLine();

        appendTextHeader(StatisticCategory.SHARKSCOPE.toString());

        // An empty centred title fills seven columns so the SharkScope rows start on a fresh line.
        // It also appends ", " to the copy text.
        builder.append(createCenteredTitleLabel("", ""), 7);
        builder.nextLine();
        {
            text.append("\n");
            appendStatisticRow(heroPlayerStatistics, builder, HUDStatistic.SS_COUNT);
        }
        builder.nextLine();
        {
            text.append("\n");
            appendStatisticRow(heroPlayerStatistics, builder, HUDStatistic.SS_AV_PROFIT);
        }

        builder.nextLine();
        {
            text.append("\n");
            appendStatisticRow(heroPlayerStatistics, builder, HUDStatistic.SS_AV_STAKE);
        }

        builder.nextLine();
        {
            text.append("\n");
            appendStatisticRow(heroPlayerStatistics, builder, HUDStatistic.SS_AV_ROI);
        }
        builder.nextLine();
        {
            text.append("\n");
            appendStatisticRow(heroPlayerStatistics, builder, HUDStatistic.SS_PROFIT);
        }
        builder.nextLine();
        {
            text.append("\n");
            appendStatisticRow(heroPlayerStatistics, builder, HUDStatistic.SS_ABILITY);
        }
        builder.nextLine();
        text.append("\n");

        // The form row shows the bar chart and the total-profit row shows the sparkline. Both
        // helpers dereference sharkScopePlayer and its statistics.
        appendLabeledRow(builder, Translations.get("sharkscope.chart.form"), createSharkScopeChart());
        appendLabeledRow(builder, Translations.get("playersummary.totalprofit"), createSharkScopeTable());
    }

    /**
     * Only the section heading reaches the copy text; the leak panel's content does not.
     */
    private void appendLeakDetectors(final PlayerStatisticsReport heroPlayerStatistics, final DefaultFormBuilder builder) {
        Integer seat = heroPlayerStatistics.getSubject().getSeat();

        JComponent leakDetectorsHeading = appendSectionHeading(builder, StatisticCategory.LEAK_DETECTORS.toString());
        leakDetectorsHeading.putClientProperty(SECTION_HEADING_KEY, "leakdetectors");
        builder.nextLine();

        appendTextHeader(StatisticCategory.LEAK_DETECTORS.toString());

        // The panel is created from the subject's seat, game type and name, with the second
        // argument fixed to false. It is made opaque so it paints its own background.
        PlayerLeaksInfoPanel component = new PlayerLeaksInfoPanelFactory().create(seat, false, heroPlayerStatistics.isTournament(),
                heroPlayerStatistics.getSubject().getName());
        component.setOpaque(true);
        // The leak panel spans all 31 grid columns.
        builder.append(component, 31);
    }

    /**
     * Adds one row per formula result, in result order: description, formula name, then the weight
     * in bold. The copy-text fields here are joined by "," without the space used by the statistic
     * rows.
     */
    private void appendCustomFormulas(final PlayerStatisticsReport heroPlayerStatistics, DefaultFormBuilder builder) {
        String caption = StatisticCategory.CUSTOM_FORMULAS.toString();

        appendSectionHeading(builder, caption);
        appendTextHeader(caption);
        heroPlayerStatistics.getCustomFormulas();
        // A DecimalFormat built from a pattern uses the default locale's symbols, so the decimal
        // separator can be a comma. It rounds half to even and drops trailing zeros: 2.0 shows as
        // "2" and 5.25 as "5.2".
        DecimalFormat df1 = new DecimalFormat("#.##");
        DecimalFormat df2 = new DecimalFormat("#.#");

        // Iterates the report's results, not the cache, so a cached definition that has no result
        // shows nothing.
        for (CustomFormulaResult customFormulaResult : heroPlayerStatistics.getCustomFormulas()) {
            // A result with no cached definition is logged and skipped, so that formula's row is
            // absent.
            CustomFormula customFormula = customFormulaCache.get(customFormulaResult.getName());
            if (customFormula == null) {
                Log.error("Custom formula not found for name: " + customFormulaResult.getName());
                continue;
            }
            String description = customFormula.getDescription();
            String formulaName = customFormula.getName();
            double value = customFormulaResult.getWeight();
            JLabel descriptionLabel = builder.append(description);
            descriptionLabel.setFont(labelFont);
            descriptionLabel.setForeground(foregroundColor);
            text.append(descriptionLabel.getText()).append(",");
            JLabel abbreviationLabel = builder.append(formulaName);
            abbreviationLabel.setFont(labelFont);
            abbreviationLabel.setForeground(foregroundColor);
            text.append(abbreviationLabel.getText()).append(",");

            String label;
            // Values near the unit range keep two decimals, mid-range values keep one, and the
            // rest are rounded. For example, 0.456 shows as "0.46", 3.14 as "3.1" and 12.7 as
            // "13". The edge of the first band is 1.01, so 1.005 still uses two decimals.
            if (value > -1.01 && value < 1.01) {
                label = df1.format(value);
            } else if (value > -10.0 && value < 10.0) {
                label = df2.format(value);
            } else {
                // Math.round rounds halves upward, so 12.5 gives 13 and -12.5 gives -12.
                label = "" + Math.round(value);
            }
            JLabel valueLabel = builder.append(label);
            valueLabel.setFont(labelFont.deriveFont(Font.BOLD));
            valueLabel.setForeground(foregroundColor);
            text.append(label);
            builder.nextLine();
            text.append("\n");
        }

    }

    /**
     * Repeats the preflop, steal and postflop sections for the villain's statistics under one
     * heading. The summary, SharkScope, leak and formula sections appear only for the hero.
     */
    private void appendVillainSection(PlayerStatistics villainPlayerStatistics, DefaultFormBuilder builder) {
        // A blank seven-column title acts as a spacer row above the villain heading. It also
        // appends " , " to the copy text.
        builder.append(createTitleLabel(" ", null), 7);
        builder.nextLine();

        String heading = Translations.get("playersummary.villain.hud");
        JComponent villainHeading = appendSectionHeading(builder, heading);
        appendTextHeader(heading);
        villainHeading.putClientProperty(SECTION_HEADING_KEY, "villainherohud");
        appendPreflopSection(villainPlayerStatistics, builder);
        appendStealSection(villainPlayerStatistics, builder);
        appendPostflopSection(villainPlayerStatistics, builder);
    }

    /**
     * Uses the same heading and id as appendVillainSection, so the villainherohud heading is
     * present whether or not villain data exists.
     */
    private void appendVillainDisabled(DefaultFormBuilder builder) {
        String heading = Translations.get("playersummary.villain.hud");
        JComponent villainHeading = appendSectionHeading(builder, heading);
        appendTextHeader(heading);
        villainHeading.putClientProperty(SECTION_HEADING_KEY, "villainherohud");
        // The notice is appended after the heading with no nextLine call in between.
        builder.append(villainHudDisabled(), 15);
        builder.nextLine();
        builder.nextLine();
    }

    /**
     * Adds a label row for a component that is not text. The label text doubles as its tooltip,
     * and nothing is written to the copy text.
     */
    private void appendLabeledRow(DefaultFormBuilder builder, String label, JComponent component) {
        JLabel titleLabel = builder.append(label);
        titleLabel.setFont(labelFont);
        titleLabel.setForeground(foregroundColor);
        titleLabel.setToolTipText(label);
        // Skips the gap column so the component starts in the first value column.
        builder.nextColumn(2);
        builder.append(component, 10);
        builder.nextLine();
    }

    private JComponent sharkScopeNotOptedIn() {
        return createLabel(Translations.get("sharkscope.playerstatus.notoptedin"));
    }

    private JComponent sharkScopeNotAvailable() {
        return createLabel(Translations.get("sharkscope.playerstatus.notavailable"));
    }

    /**
     * Uses a title label, so unlike the SharkScope notices it writes its text followed by ", " to
     * the copy text.
     */
    private JComponent villainHudDisabled() {
        return createTitleLabel(Translations.get("playersummary.villain.hud.disabled"), "");
    }

    private JComponent createLabel(String label) {
        JLabel labelComponent = new JLabel(label);
        // White text is used whatever the theme.
        labelComponent.setForeground(Color.WHITE);
        labelComponent.setFont(labelFont);
        return labelComponent;
    }

    /**
     * Needs sharkScopePlayer and its statistics to be non-null.
     */
    private JComponent createSharkScopeTable() {
        SharkScopePlayerStatus status = sharkScopePlayer.getStatus();
        // Without SharkScope data, a FOUND status means the player exists but has not opted in.
        // Any other status reads as not available.
        if (!sharkScopePlayer.getStatistics().isOptedIn()) {
            return status == SharkScopePlayerStatus.FOUND ? sharkScopeNotOptedIn() : sharkScopeNotAvailable();
        }
        // Sized 200 by 100 and painted on the dark foreground colour whatever the theme.
        JComponent chartPanel = ChartPanels.createChartPanel(ProfitChartFactory.createSparkline(sharkScopePlayer, ChartType.DEFAULT));
        chartPanel.setOpaque(true);
        chartPanel.setBackground(AppConstants.DARK_FOREGROUND);
        chartPanel.setPreferredSize(new Dimension(200, 100));
        return chartPanel;
    }

    /**
     * Uses the same opt-in check as createSharkScopeTable; the bar chart is sized 80 by 40.
     */
    private JComponent createSharkScopeChart() {
        SharkScopePlayerStatus status = sharkScopePlayer.getStatus();
        if (!sharkScopePlayer.getStatistics().isOptedIn()) {
            return status == SharkScopePlayerStatus.FOUND ? sharkScopeNotOptedIn() : sharkScopeNotAvailable();
        }
        ChartPanel chartPanel = ChartPanels.createChartPanel(ProfitChartFactory.createBarChart(sharkScopePlayer, ChartType.DEFAULT));
        chartPanel.setOpaque(true);
        chartPanel.setBackground(AppConstants.DARK_FOREGROUND);
        chartPanel.setPreferredSize(new Dimension(80, 40));
        return chartPanel;
    }

    /**
     * Adds four cells (description, abbreviation, value and count) and writes them to the copy
     * text joined by ",", ending with a newline.
     */
    private void appendStatisticRow(PlayerStatistics playerStatistics, DefaultFormBuilder builder, HUDStatistic statistic) {
        // The mapping for the statistic supplies the displayed value text. It is looked up before
        // any cell is added.
        SharkScopeStatMapping sharkScopeStat = SharkScopeStatMapping.forStatistic(statistic);

        JLabel descriptionLabel = builder.append(statistic.getText());
        descriptionLabel.setFont(labelFont);
        descriptionLabel.setToolTipText(statistic.getText());
        descriptionLabel.setForeground(foregroundColor);
        text.append(descriptionLabel.getText()).append(",");

        JLabel abbreviationLabel = builder.append(statistic.getAbbreviation());
        abbreviationLabel.setFont(labelFont);
        abbreviationLabel.setForeground(foregroundColor);
        text.append(abbreviationLabel.getText()).append(",");

        // The shown value comes from the SharkScope mapping for sharkScopePlayer, not from
        // playerStatistics. The counts below still come from playerStatistics.
        String percentage = sharkScopeStat.getText(this.sharkScopePlayer);
        JLabel percentageLabel = builder.append(percentage);
        percentageLabel.setFont(labelFont.deriveFont(Font.BOLD));
        if (colorValues) {
            percentageLabel.setForeground(statisticColor(statistic, playerStatistics));
        } else {
            percentageLabel.setForeground(foregroundColor);
        }
        text.append(percentage).append(",");
        HandPlayerFact num = statistic.getNumerator();
        HandPlayerFact denom = statistic.getDenominator();
        // Both counts are fetched even when num or denom is null; they are only turned into text
        // when a numerator exists.
        int numeratorInt = playerStatistics.getCount(num);
        int denominatorInt = playerStatistics.getCount(denom);

        // Statistics without a numerator show a single space instead of "n/m". For example, 12 and
        // 40 give "12/40".
        String subtotal = (num == null) ? " " : NumberFormats.abbreviateNumber(numeratorInt) + "/" + NumberFormats.abbreviateNumber(denominatorInt);
        JLabel subTotalLabel = builder.append(subtotal);
        subTotalLabel.setForeground(mutedColor);
        subTotalLabel.setFont(labelFont);
        text.append(subtotal).append("\n");
    }

    /**
     * The colour comes from the statistic, given the player's stats, the current hand and
     * SharkScope data, and then passes through colorMapper.
     */
    private Color statisticColor(HUDStatistic statistic, PlayerStatistics playerStatistics) {
        return colorMapper.apply(statistic.getColor(playerStatistics, currentHand, sharkScopePlayer));
    }

    /**
     * Builds two tables: a position-group table with EP to BB columns, then an
     * in-position/out-of-position table. Each has its own header row in both the panel and the
     * copy text.
     */
    private void appendPreflopSection(PlayerStatistics playerStatistics, DefaultFormBuilder builder) {
        JComponent preflopHeading = appendSectionHeading(builder, StatisticCategory.PREFLOP.toString());
        preflopHeading.putClientProperty(SECTION_HEADING_KEY, "preflop");

        builder.nextLine();

        appendTextHeader(StatisticCategory.PREFLOP.toString());

        appendStatisticHeaders();
        // This seven-column title covers the description, abbreviation, value and count columns of
        // the rows below. In the copy text it writes ", ", which joins the four fixed headers to
        // the position titles, giving "…hands-played header, EP (label), …, BB (label)" once the
        // final separator is removed.
        builder.append(createTitleLabel("", ""), 7);
        // Each column title spans three grid columns, covering one value column and one count
        // column with the gap between them. The six position titles line up with the six
        // per-position cells in each row below.
        builder.append(createCenteredTitleLabel("EP", PositionGroupLabels.EARLY_POSITION_LABEL), 3);
        builder.append(createCenteredTitleLabel("MP", PositionGroupLabels.MIDDLE_POSITION_LABEL), 3);
        builder.append(createCenteredTitleLabel("CO", PositionGroupLabels.CUTOFF_LABEL), 3);
        builder.append(createCenteredTitleLabel("BTN", PositionGroupLabels.BUTTON_LABEL), 3);
        builder.append(createCenteredTitleLabel("SB", PositionGroupLabels.SMALL_BLIND_LABEL), 3);
        builder.append(createCenteredTitleLabel("BB", PositionGroupLabels.BIG_BLIND_LABEL), 3);
        builder.nextLine();
        // Drops the ", " left after the last column title so the copy-text header line ends
        // without a separator.
        removeTrailingSeparator();

        text.append("\n");
        // Each row starts with the overall statistic in four cells, then adds a value cell and a
        // count cell per position. The copy text gets "description, abbreviation, value%, n/m",
        // followed by ", value (count)" for each position.
        appendStatisticWithTooltip(playerStatistics, builder, HUDStatistic.VOLUNTARILY_PUT_MONEY_IN_POT, Translations.get("dashboard.vpip.description"));
        appendStatistic(playerStatistics, builder, HUDStatistic.VOLUNTARILY_PUT_MONEY_IN_POT_EP);
        appendStatistic(playerStatistics, builder, HUDStatistic.VOLUNTARILY_PUT_MONEY_IN_POT_MP);
        appendStatistic(playerStatistics, builder, HUDStatistic.VOLUNTARILY_PUT_MONEY_IN_POT_CO);
        appendStatistic(playerStatistics, builder, HUDStatistic.VOLUNTARILY_PUT_MONEY_IN_POT_BTN);
        appendStatistic(playerStatistics, builder, HUDStatistic.VOLUNTARILY_PUT_MONEY_IN_POT_SB);
        appendStatistic(playerStatistics, builder, HUDStatistic.VOLUNTARILY_PUT_MONEY_IN_POT_BB);
        builder.nextLine();

        text.append("\n");
        appendStatisticWithTooltip(playerStatistics, builder, HUDStatistic.PREFLOP_RAISED_PERCENTAGE, Translations.get("dashboard.preflopraise.description"));
        appendStatistic(playerStatistics, builder, HUDStatistic.PREFLOP_RAISED_PERCENTAGE_EP);
        appendStatistic(playerStatistics, builder, HUDStatistic.PREFLOP_RAISED_PERCENTAGE_MP);
        appendStatistic(playerStatistics, builder, HUDStatistic.PREFLOP_RAISED_PERCENTAGE_CO);
        appendStatistic(playerStatistics, builder, HUDStatistic.PREFLOP_RAISED_PERCENTAGE_BTN);
        appendStatistic(playerStatistics, builder, HUDStatistic.PREFLOP_RAISED_PERCENTAGE_SB);
        appendStatistic(playerStatistics, builder, HUDStatistic.PREFLOP_RAISED_PERCENTAGE_BB);
        builder.nextLine();

        text.append("\n");
        // Rows without per-position values end after their four cells, leaving the position
        // columns empty.
        appendStatisticWithTooltip(playerStatistics, builder, HUDStatistic.FLOPS_SEEN_PERCENTAGE, Translations.get("dashboard.flopsseen.description"));
        builder.nextLine();

        text.append("\n");
        appendStatisticWithTooltip(playerStatistics, builder, HUDStatistic.PREFLOP_CALLED_PERCENTAGE, Translations.get("dashboard.calledpreflopraise.description"));
        builder.nextLine();

        text.append("\n");
        appendStatisticWithTooltip(playerStatistics, builder, HUDStatistic.UNOPENED_PREFLOP_RAISED_PERCENTAGE, Translations.get("dashboard.unopenedpreflopraise.description"));
        appendStatistic(playerStatistics, builder, HUDStatistic.UNOPENED_PREFLOP_RAISED_PERCENTAGE_EP);
        appendStatistic(playerStatistics, builder, HUDStatistic.UNOPENED_PREFLOP_RAISED_PERCENTAGE_MP);
        appendStatistic(playerStatistics, builder, HUDStatistic.UNOPENED_PREFLOP_RAISED_PERCENTAGE_CO);
        appendStatistic(playerStatistics, builder, HUDStatistic.UNOPENED_PREFLOP_RAISED_PERCENTAGE_BTN);
        appendStatistic(playerStatistics, builder, HUDStatistic.UNOPENED_PREFLOP_RAISED_PERCENTAGE_SB);
        appendStatistic(playerStatistics, builder, HUDStatistic.UNOPENED_PREFLOP_RAISED_PERCENTAGE_BB);

        builder.nextLine();
        text.append("\n");
        appendStatisticWithTooltip(playerStatistics, builder, HUDStatistic.THREE_BET_PERCENTAGE, Translations.get("dashboard.threebetpreflop.description"));
        appendStatistic(playerStatistics, builder, HUDStatistic.THREE_BET_PERCENTAGE_EP);
        appendStatistic(playerStatistics, builder, HUDStatistic.THREE_BET_PERCENTAGE_MP);
        appendStatistic(playerStatistics, builder, HUDStatistic.THREE_BET_PERCENTAGE_CO);
        appendStatistic(playerStatistics, builder, HUDStatistic.THREE_BET_PERCENTAGE_BTN);
        appendStatistic(playerStatistics, builder, HUDStatistic.THREE_BET_PERCENTAGE_SB);
        appendStatistic(playerStatistics, builder, HUDStatistic.THREE_BET_PERCENTAGE_BB);

        builder.nextLine();
        text.append("\n");
        appendStatisticWithTooltip(playerStatistics, builder, HUDStatistic.FOUR_BET_PERCENTAGE, Translations.get("dashboard.fourbetpreflop.description"));
        appendStatistic(playerStatistics, builder, HUDStatistic.FOUR_BET_PERCENTAGE_EP);
        appendStatistic(playerStatistics, builder, HUDStatistic.FOUR_BET_PERCENTAGE_MP);
        appendStatistic(playerStatistics, builder, HUDStatistic.FOUR_BET_PERCENTAGE_CO);
        appendStatistic(playerStatistics, builder, HUDStatistic.FOUR_BET_PERCENTAGE_BTN);
        appendStatistic(playerStatistics, builder, HUDStatistic.FOUR_BET_PERCENTAGE_SB);
        appendStatistic(playerStatistics, builder, HUDStatistic.FOUR_BET_PERCENTAGE_BB);

        builder.nextLine();
        text.append("\n");
        // A blank cell forms a spacer row between the position-group table and the
        // in-position/out-of-position table.
        builder.append(" ");

        builder.nextLine();
        text.append("\n");
        appendStatisticHeaders();
        // A one-space title writes " , " to the copy text, so this header line reads
        // "…hands-played header , IP (…), OOP (…)" after the trailing separator is removed.
        builder.append(createTitleLabel(" ", null), 7);
        builder.append(createCenteredTitleLabel("IP", Translations.get("position.inposition")), 3);
        builder.append(createCenteredTitleLabel("OOP", Translations.get("position.outofposition")), 3);
        builder.nextLine();
        removeTrailingSeparator();

        text.append("\n");
        appendStatisticWithTooltip(playerStatistics, builder, HUDStatistic.CALLED_THREE_BET, Translations.get("dashboard.calledthreebetpreflop.description"));
        appendStatistic(playerStatistics, builder, HUDStatistic.CALLED_THREE_BET_IN_POSITION);
        appendStatistic(playerStatistics, builder, HUDStatistic.CALLED_THREE_BET_OUT_OF_POSITION);
        builder.nextLine();

        text.append("\n");
        appendStatisticWithTooltip(playerStatistics, builder, HUDStatistic.FOLDED_TO_THREE_BET, Translations.get("dashboard.foldedtothreebetpreflop.description"));
        appendStatistic(playerStatistics, builder, HUDStatistic.FOLDED_TO_THREE_BET_IN_POSITION);
        appendStatistic(playerStatistics, builder, HUDStatistic.FOLDED_TO_THREE_BET_OUT_OF_POSITION);
        builder.nextLine();

        text.append("\n");
        appendStatisticWithTooltip(playerStatistics, builder, HUDStatistic.LIMPED, Translations.get("dashboard.limped.description"));
        builder.nextLine();

        text.append("\n");
        appendStatisticWithTooltip(playerStatistics, builder, HUDStatistic.LIMP_FOLDED, Translations.get("dashboard.limpfolded.description"));
        builder.nextLine();

        text.append("\n");
        appendStatisticWithTooltip(playerStatistics, builder, HUDStatistic.FOLDED_TO_FOUR_BET, Translations.get("dashboard.foldedtofourbetpreflop.description"));
        appendStatistic(playerStatistics, builder, HUDStatistic.FOLDED_TO_FOUR_BET_IN_POSITION);
        appendStatistic(playerStatistics, builder, HUDStatistic.FOLDED_TO_FOUR_BET_OUT_OF_POSITION);
        builder.nextLine();

        text.append("\n");
        appendStatisticWithTooltip(playerStatistics, builder, HUDStatistic.SQUEEZE_BET_PREFLOP, Translations.get("dashboard.squeezebetpreflop.description"));
        appendStatistic(playerStatistics, builder, HUDStatistic.SQUEEZE_BET_IN_POSITION);
        appendStatistic(playerStatistics, builder, HUDStatistic.SQUEEZE_BET_OUT_OF_POSITION);
        builder.nextLine();

        text.append("\n");
        appendStatisticWithTooltip(playerStatistics, builder, HUDStatistic.FOLDED_TO_SQUEEZE_BET_WHEN_RAISER, Translations.get("dashboard.foldedtosqueezebetwhenraiser.description"));
        builder.nextLine();

        text.append("\n");
        appendStatisticWithTooltip(playerStatistics, builder, HUDStatistic.FOLDED_TO_SQUEEZE_BET_WHEN_CALLER, Translations.get("dashboard.foldedtosqueezebetwhencaller.description"));
        builder.nextLine();

        text.append("\n");
    }

    /**
     * appendSeparator returns a container holding the heading label and the separator line, and
     * only its JLabel children get the heading font and colour. The container is returned so
     * callers can tag it.
     */
    private JComponent appendSectionHeading(DefaultFormBuilder builder, String heading) {
        JComponent separator = builder.appendSeparator(heading);
        for (Component component : separator.getComponents()) {
            if (component instanceof JLabel) {
                component.setFont(headingFont);
                component.setForeground(foregroundColor);
            }
        }
        return separator;
    }

    /**
     * For example, a heading X becomes a line break, then "----------------- X -----------------",
     * then another line break.
     */
    private void appendTextHeader(String heading) {
        text.append("\n");
        text.append("----------------- ");
        text.append(heading);
        text.append(" -----------------");
        text.append("\n");
    }

    /**
     * The column titles are the three streets, a blank cell, then IP and OOP. Rows with only
     * street values stop after the river, and rows with only the overall value stop after four
     * cells.
     */
    private void appendPostflopSection(PlayerStatistics playerStatistics, DefaultFormBuilder builder) {
        JComponent postflopHeading = appendSectionHeading(builder, StatisticCategory.POSTFLOP.toString());
        postflopHeading.putClientProperty(SECTION_HEADING_KEY, "postflop");

        builder.nextLine();

        appendTextHeader(StatisticCategory.POSTFLOP.toString());

        appendStatisticHeaders();
        builder.append(createCenteredTitleLabel("", ""), 7);
        builder.append(createCenteredTitleLabel(Street.FLOP.toString(), null), 3);
        builder.append(createCenteredTitleLabel(Street.TURN.toString(), null), 3);
        builder.append(createCenteredTitleLabel(Street.RIVER.toString(), null), 3);
        // An extra blank cell sits between the street columns and the IP/OOP columns. Rows with
        // IP/OOP values append one blank cell in the same place so the values stay aligned.
        builder.append(" ");
        builder.append(createCenteredTitleLabel("IP", Translations.get("position.inposition")), 3);
        builder.append(createCenteredTitleLabel("OOP", Translations.get("position.outofposition")), 3);
        builder.nextLine();
        removeTrailingSeparator();

        text.append("\n");
        appendStatisticWithTooltip(playerStatistics, builder, HUDStatistic.AGGRESSION_FREQUENCY, Translations.get("dashboard.postflopaggressionfrequency.description"));
        appendStatistic(playerStatistics, builder, HUDStatistic.AGGRESSION_FREQUENCY_FLOP);
        appendStatistic(playerStatistics, builder, HUDStatistic.AGGRESSION_FREQUENCY_TURN);
        appendStatistic(playerStatistics, builder, HUDStatistic.AGGRESSION_FREQUENCY_RIVER);
        builder.nextLine();

        text.append("\n");
        appendStatisticWithTooltip(playerStatistics, builder, HUDStatistic.AGGRESSION_FACTOR, Translations.get("dashboard.postflopaggressionfactor.description"));
        builder.nextLine();

        text.append("\n");
        appendStatisticWithTooltip(playerStatistics, builder, HUDStatistic.CHECK_RAISED_PERCENTAGE, Translations.get("dashboard.checkraised.description"));
        appendStatistic(playerStatistics, builder, HUDStatistic.CHECK_RAISED_FLOP_PERCENTAGE);
        appendStatistic(playerStatistics, builder, HUDStatistic.CHECK_RAISED_TURN_PERCENTAGE);
        appendStatistic(playerStatistics, builder, HUDStatistic.CHECK_RAISED_RIVER_PERCENTAGE);
        builder.nextLine();

        text.append("\n");
        appendStatisticWithTooltip(playerStatistics, builder, HUDStatistic.CHECK_FOLDED_PERCENTAGE, Translations.get("dashboard.checkfolded.description"));
        appendStatistic(playerStatistics, builder, HUDStatistic.CHECK_FOLDED_FLOP_PERCENTAGE);
        appendStatistic(playerStatistics, builder, HUDStatistic.CHECK_FOLDED_TURN_PERCENTAGE);
        appendStatistic(playerStatistics, builder, HUDStatistic.CHECK_FOLDED_RIVER_PERCENTAGE);
        builder.nextLine();

        text.append("\n");
        appendStatisticWithTooltip(playerStatistics, builder, HUDStatistic.FOLDED_TO_CHECK_RAISED_PERCENTAGE, Translations.get("dashboard.foldedtocheckraised.description"));
        builder.nextLine();

        text.append("\n");
        appendStatisticWithTooltip(playerStatistics, builder, HUDStatistic.CONTINUATION_BET, Translations.get("dashboard.continuationbet.description"));
        appendStatistic(playerStatistics, builder, HUDStatistic.CONTINUATION_BET_FLOP);
        appendStatistic(playerStatistics, builder, HUDStatistic.CONTINUATION_BET_TURN);
        appendStatistic(playerStatistics, builder, HUDStatistic.CONTINUATION_BET_RIVER);
        builder.append(" ");
        appendStatistic(playerStatistics, builder, HUDStatistic.CONTINUATION_BET_IN_POSITION);
        appendStatistic(playerStatistics, builder, HUDStatistic.CONTINUATION_BET_OUT_OF_POSITION);
        builder.nextLine();

        text.append("\n");
        appendStatisticWithTooltip(playerStatistics, builder, HUDStatistic.FOLDED_TO_CONTINUATION_BET, Translations.get("dashboard.foldedtocontinuationbet.description"));
        appendStatistic(playerStatistics, builder, HUDStatistic.FOLDED_TO_CONTINUATION_BET_ON_FLOP);
        appendStatistic(playerStatistics, builder, HUDStatistic.FOLDED_TO_CONTINUATION_BET_ON_TURN);
        appendStatistic(playerStatistics, builder, HUDStatistic.FOLDED_TO_CONTINUATION_BET_ON_RIVER);
        builder.append(" ");
        appendStatistic(playerStatistics, builder, HUDStatistic.FOLDED_TO_CONTINUATION_BET_IN_POSITION);
        appendStatistic(playerStatistics, builder, HUDStatistic.FOLDED_TO_CONTINUATION_BET_OUT_OF_POSITION);
        builder.nextLine();

        text.append("\n");
        appendStatisticWithTooltip(playerStatistics, builder, HUDStatistic.RAISED_CONTINUATION_BET, Translations.get("dashboard.raisedcontinuationbet.description"));
        builder.nextLine();

        text.append("\n");
        appendStatisticWithTooltip(playerStatistics, builder, HUDStatistic.FOLDED_TO_CONTINUATION_BET_RAISE, Translations.get("dashboard.foldedtocontinuationbetraise.description"));
        builder.nextLine();

        text.append("\n");
        appendStatisticWithTooltip(playerStatistics, builder, HUDStatistic.CBET_ON_3BET_POT, Translations.get("dashboard.continuationbetonthreebetpot.description"));
        builder.nextLine();

        text.append("\n");
        appendStatisticWithTooltip(playerStatistics, builder, HUDStatistic.FOLDED_TO_CBET_ON_3BET_POT, Translations.get("dashboard.foldedtocontinuationbetonthreebetpot.description"));
        builder.nextLine();

        text.append("\n");
        appendStatisticWithTooltip(playerStatistics, builder, HUDStatistic.DONK_BET, Translations.get("dashboard.donkbet.description"));
        appendStatistic(playerStatistics, builder, HUDStatistic.DONK_BET_FLOP);
        appendStatistic(playerStatistics, builder, HUDStatistic.DONK_BET_TURN);
        appendStatistic(playerStatistics, builder, HUDStatistic.DONK_BET_RIVER);
        builder.append(" ");
        appendStatistic(playerStatistics, builder, HUDStatistic.DONK_BET_IN_POSITION);
        appendStatistic(playerStatistics, builder, HUDStatistic.DONK_BET_OUT_OF_POSITION);
        builder.nextLine();

        text.append("\n");
        appendStatisticWithTooltip(playerStatistics, builder, HUDStatistic.FOLDED_TO_DONK_BET, Translations.get("dashboard.foldedtodonkbet.description"));
        // Seven blank cells stand in for the three street cells plus the separator, so the IP/OOP
        // values fall under their headings. The copy text gets three empty fields to match.
        builder.append(" ");
        builder.append(" ");
        builder.append(" ");
        builder.append(" ");
        builder.append(" ");
        builder.append(" ");
        builder.append(" ");
        text.append(", ");
        text.append(", ");
        text.append(", ");
        appendStatistic(playerStatistics, builder, HUDStatistic.FOLDED_TO_DONK_BET_IN_POSITION);
        appendStatistic(playerStatistics, builder, HUDStatistic.FOLDED_TO_DONK_BET_OUT_OF_POSITION);
        builder.nextLine();


        text.append("\n");
        appendStatisticWithTooltip(playerStatistics, builder, HUDStatistic.CALLED_DONK_BET, Translations.get("dashboard.calleddonkbet.description"));
        builder.nextLine();

        text.append("\n");
        appendStatisticWithTooltip(playerStatistics, builder, HUDStatistic.WENT_TO_SHOWDOWN, Translations.get("dashboard.wenttoshowdown.description"));
        builder.nextLine();

        text.append("\n");
        appendStatisticWithTooltip(playerStatistics, builder, HUDStatistic.WON_AT_SHOWDOWN, Translations.get("dashboard.wonatshowdown.description"));
        builder.nextLine();

        text.append("\n");
        appendStatisticWithTooltip(playerStatistics, builder, HUDStatistic.WON_WITHOUT_SHOWDOWN, Translations.get("dashboard.wonwithoutshowdown.description"));
        builder.nextLine();

        text.append("\n");
        appendStatisticWithTooltip(playerStatistics, builder, HUDStatistic.WON_WHEN_SAW_FLOP, Translations.get("dashboard.wonwhensawflop.description"));
        builder.nextLine();

        text.append("\n");
    }

    /**
     * The first row shows hands seen under the TIMES_PLAYED abbreviation. Its copy-text fields are
     * joined by "," without spaces, unlike the triples.
     */
    private void appendRingGamesSummary(PlayerStatistics playerStatistics, DefaultFormBuilder builder) {
        JLabel handsPlayedLabel = builder.append(Translations.get("dashboard.handsplayed.title"));
        handsPlayedLabel.setToolTipText(Translations.get("dashboard.handsplayed.description"));
        handsPlayedLabel.setFont(labelFont);
        handsPlayedLabel.setForeground(foregroundColor);
        text.append(handsPlayedLabel.getText());
        JLabel timesPlayedAbbreviation = builder.append(HUDStatistic.TIMES_PLAYED.getAbbreviation());
        timesPlayedAbbreviation.setFont(labelFont);
        timesPlayedAbbreviation.setForeground(foregroundColor);
        text.append(",");
        text.append(timesPlayedAbbreviation.getText());
        int timesSeenInt = playerStatistics.getCount(HandPlayerFact.TIMES_SEEN);
        String numberOfHandsPlayed = NumberFormats.abbreviateNumber(timesSeenInt);
        JLabel numberOfHandsPlayedLabel = builder.append(numberOfHandsPlayed);
        numberOfHandsPlayedLabel.setForeground(foregroundColor);
        numberOfHandsPlayedLabel.setFont(labelFont.deriveFont(Font.BOLD));
        // The blank fills the count column so that the row matches the four-cell statistic rows.
        builder.append(" ");
        builder.nextLine();
        text.append(",");
        text.append(numberOfHandsPlayed);
        text.append("\n");

        // Written straight after the hands-played line. Its copy-text row needs no leading newline
        // because that line already ended with one.
        appendStatisticWithTooltip(playerStatistics, builder, HUDStatistic.AVERAGE_TAKE_IN_BIG_BLINDS, Translations.get("dashboard.bigblindswon100hands.description"));
        builder.nextLine();

        // Drops the last three characters of the copy text, which the average-take row leaves as
        // ", " plus a trailing character, so the summary line ends cleanly before the newline. Any
        // change to the separators appended by appendStatisticWithTooltip shifts what this cut
        // removes.
        text.replace(text.length() - 3, text.length(), "");
        text.append("\n");

        // Both extra rows need the current hand to compute their values.
        if (currentHand != null) {
            appendMRatio(playerStatistics, builder);
            appendBigBlindsRemaining(playerStatistics, builder);
        }
    }

    /**
     * Both count rows go through appendStatisticTriple. The first has a single-space abbreviation,
     * and the second shows hands sat in (SAT_IN) under the TIMES_PLAYED abbreviation.
     */
    private void appendTournamentSummary(PlayerStatistics playerStatistics, DefaultFormBuilder builder) {
        appendStatisticTriple(builder, Translations.get("dashboard.handsplayed.title"), Translations.get("dashboard.handsplayedincludingsittingout.description"), " ", NumberFormats.abbreviateNumber(playerStatistics.getCount(HandPlayerFact.TIMES_SEEN)));
        appendStatisticTriple(builder, Translations.get("dashboard.handssatin.title"), Translations.get("dashboard.handsplayedexcludingsittingout.description"), HUDStatistic.TIMES_PLAYED.getAbbreviation(), NumberFormats.abbreviateNumber(playerStatistics.getCount(HandPlayerFact.SAT_IN)));

        appendStatisticWithTooltip(playerStatistics, builder, HUDStatistic.AVERAGE_TAKE_IN_BIG_BLINDS, Translations.get("dashboard.bigblindswon100hands.description"));

        builder.nextLine();
        // This cut is two characters, one fewer than in the ring-game summary, and is taken from
        // whatever the average-take row wrote last.
        removeTrailingSeparator();
        text.append("\n");

        if (currentHand != null) {
            appendMRatio(playerStatistics, builder);
            appendBigBlindsRemaining(playerStatistics, builder);
        }
    }

    /**
     * The value is computed from the statistics and the current hand and shown as an integer by
     * the dash format. The description and tooltip share one translation.
     */
    private void appendBigBlindsRemaining(PlayerStatistics playerStatistics, DefaultFormBuilder builder) {
        double bbRemaining = HUDStatistic.BB_REMAINING.getValue(playerStatistics, currentHand, sharkScopePlayer);
        appendStatisticTriple(builder,
                Translations.get("hud.statistics.bigblindsremaining"),
                Translations.get("hud.statistics.bigblindsremaining"),
                HUDStatistic.BB_REMAINING.getAbbreviation(),
                NumberFormats.getIntegerDashFormat().format(bbRemaining));
    }

    /**
     * Same shape as appendBigBlindsRemaining, with the value shown to one decimal place.
     */
    private void appendMRatio(PlayerStatistics playerStatistics, DefaultFormBuilder builder) {
        double mRatio = HUDStatistic.M_RATIO.getValue(playerStatistics, currentHand, sharkScopePlayer);
        appendStatisticTriple(builder,
                Translations.get("hud.statistics.mratio"),
                Translations.get("hud.statistics.mratio"),
                HUDStatistic.M_RATIO.getAbbreviation(),
                NumberFormats.getNumberFormat(1).format(mRatio));
    }

    /**
     * Adds four cells (description, abbreviation, value, and a blank in the count column), then
     * writes "description, abbreviation, value" and a newline to the copy text. Only the
     * description cell gets the tooltip.
     */
    private void appendStatisticTriple(DefaultFormBuilder builder, String description, String tooltip, String abbreviation, String value) {
        JLabel descriptionLabel = builder.append(description);
        descriptionLabel.setFont(labelFont);
        descriptionLabel.setToolTipText(tooltip);
        descriptionLabel.setForeground(foregroundColor);
        JLabel sharkScopeStatAbbreviation = builder.append(abbreviation);
        sharkScopeStatAbbreviation.setForeground(foregroundColor);
        sharkScopeStatAbbreviation.setFont(labelFont);
        JLabel doubleValue = builder.append(value);
        doubleValue.setFont(labelFont.deriveFont(Font.BOLD));
        doubleValue.setForeground(foregroundColor);
        builder.append(" ");
        builder.nextLine();
        text.append(description);
        text.append(", ");
        text.append(abbreviation);
        text.append(", ");
        text.append(value);
        text.append("\n");
    }

    /**
     * The position columns here are BTN, SB and BB; each row fills only the positions it has
     * statistics for.
     */
    private void appendStealSection(PlayerStatistics playerStatistics, DefaultFormBuilder builder) {
        JComponent stealHeading = appendSectionHeading(builder, StatisticCategory.STEAL.toString());
        stealHeading.putClientProperty(SECTION_HEADING_KEY, "steal");
        builder.nextLine();

        appendTextHeader(StatisticCategory.STEAL.toString());

        appendStatisticHeaders();
        builder.append(createCenteredTitleLabel("", ""), 7);
        builder.append(createCenteredTitleLabel("BTN", PositionGroupLabels.BUTTON_LABEL), 3);
        builder.append(createCenteredTitleLabel("SB", PositionGroupLabels.SMALL_BLIND_LABEL), 3);
        builder.append(createCenteredTitleLabel("BB", PositionGroupLabels.BIG_BLIND_LABEL), 3);
        builder.nextLine();
        removeTrailingSeparator();

        text.append("\n");
        // The steal-attempt row has BTN and SB values and leaves BB empty.
        appendStatisticWithTooltip(playerStatistics, builder, HUDStatistic.BLIND_STEAL_PERCENTAGE, Translations.get("dashboard.blindstealingattempts.description"));
        appendStatistic(playerStatistics, builder, HUDStatistic.BLIND_STEAL_BTN_PERCENTAGE);
        appendStatistic(playerStatistics, builder, HUDStatistic.BLIND_STEAL_SB_PERCENTAGE);
        builder.nextLine();

        text.append("\n");
        appendStatisticWithTooltip(playerStatistics, builder, HUDStatistic.FOLDED_TO_STEAL_PERCENTAGE, Translations.get("dashboard.foldedtoblindstealattempt.description"));
        // Two blank cells skip the BTN column, which this statistic has no value for. The copy
        // text gets one empty field for it.
        builder.append(" ");
        builder.append(" ");
        text.append(", ");
        appendStatistic(playerStatistics, builder, HUDStatistic.FOLDED_SMALL_BLIND_TO_STEAL_PERCENTAGE);
        appendStatistic(playerStatistics, builder, HUDStatistic.FOLDED_BIG_BLIND_TO_STEAL_PERCENTAGE);
        builder.nextLine();

        text.append("\n");
        appendStatisticWithTooltip(playerStatistics, builder, HUDStatistic.CALLED_STEAL_ATTEMPT_PERCENTAGE, Translations.get("dashboard.calledstealattempt.description"));
        // Same BTN skip as the row above: two blank cells in the panel and one empty field in the
        // copy text.
        builder.append(" ");
        builder.append(" ");
        text.append(", ");
        appendStatistic(playerStatistics, builder, HUDStatistic.CALLED_STEAL_ATTEMPT_SB_PERCENTAGE);
        appendStatistic(playerStatistics, builder, HUDStatistic.CALLED_STEAL_ATTEMPT_BB_PERCENTAGE);
        builder.nextLine();

        text.append("\n");
        appendStatisticWithTooltip(playerStatistics, builder, HUDStatistic.RESTEAL_ATTEMPT_PERCENTAGE, Translations.get("dashboard.raisedstealattempt.description"));
        builder.append(" ");
        builder.append(" ");
        text.append(", ");
        appendStatistic(playerStatistics, builder, HUDStatistic.RESTEAL_ATTEMPT_SB_PERCENTAGE);
        appendStatistic(playerStatistics, builder, HUDStatistic.RESTEAL_ATTEMPT_BB_PERCENTAGE);
        builder.nextLine();

        text.append("\n");
        // Like the first row, this fills BTN and SB and leaves BB empty.
        appendStatisticWithTooltip(playerStatistics, builder, HUDStatistic.FOLDED_TO_RESTEAL_ATTEMPT_PERCENTAGE, Translations.get("dashboard.foldedtorestealattempt.description"));
        appendStatistic(playerStatistics, builder, HUDStatistic.FOLDED_TO_RESTEAL_ATTEMPT_BTN_PERCENTAGE);
        appendStatistic(playerStatistics, builder, HUDStatistic.FOLDED_TO_RESTEAL_ATTEMPT_SB_PERCENTAGE);
        builder.nextLine();

        text.append("\n");
    }

    /**
     * Adds the four-cell statistic row: description, abbreviation, bold value and muted count. The
     * copy text gets "description, abbreviation, value, count" with no leading or trailing
     * separator, so callers add the newline and any position fields themselves.
     */
    private void appendStatisticWithTooltip(PlayerStatistics playerStatistics, DefaultFormBuilder builder, HUDStatistic statistic, String tooltip) {
        // Statistics not supported by MajorVersionGate add nothing to either the panel or the copy
        // text, so their row or cell is absent and the columns after them shift left.
        if (!MajorVersionGate.isSupported(statistic)) {
            return;
        }
        String statisticText = statistic.getText();
        if (abbreviateLabels) {
            // StringUtils.abbreviate keeps texts of up to 45 characters unchanged. Longer texts
            // become their first 42 characters followed by "...".
            statisticText = StringUtils.abbreviate(statisticText, 45);
        }
        JLabel descriptionLabel = builder.append(statisticText);
        descriptionLabel.setFont(labelFont);
        descriptionLabel.setToolTipText(tooltip);
        descriptionLabel.setForeground(foregroundColor);
        text.append(statisticText);

        JLabel abbrLabel = builder.append((statistic.getAbbreviation()));
        abbrLabel.setFont(labelFont);
        abbrLabel.setForeground(foregroundColor);
        text.append(", ").append(statistic.getAbbreviation());

        // The panel calls apply with true as the second argument, while the copy text below calls
        // it with false, so the two strings can differ.
        JLabel percentageLabel = builder.append(statistic.apply(playerStatistics, true, compact, showSubtotals));
        percentageLabel.setFont(labelFont.deriveFont(Font.BOLD));
        if (colorValues) {
            percentageLabel.setForeground(statisticColor(statistic, playerStatistics));
        } else {
            percentageLabel.setForeground(foregroundColor);
        }
        String blendedTip = blendedTooltip(statistic, playerStatistics, percentageLabel);
        if (blendedTip != null) {
            percentageLabel.setToolTipText(blendedTip);
        }
        text.append(", ");

        // These two statistics carry their own numeric value instead of a percentage, so the copy
        // text gets the raw value with two decimals and no "%" suffix. Every other statistic gets
        // the unformatted value plus "%".
        if (statistic == HUDStatistic.AVERAGE_TAKE_IN_BIG_BLINDS || statistic == HUDStatistic.AGGRESSION_FACTOR) {
            String value = "N/A";
            if (statistic == HUDStatistic.AVERAGE_TAKE_IN_BIG_BLINDS) {
                // format to 2 decimal places, always decimal dot (not comma)
                value = String.format(Locale.US, "%.2f", playerStatistics.getAverageTakePer100BB());
            } else if (statistic == HUDStatistic.AGGRESSION_FACTOR) {
                // format to 2 decimal places, always decimal dot (not comma)
                value = String.format(Locale.US, "%.2f", playerStatistics.getAggressionFactor());
            } else {
                Log.error("Unknown statistic for value formatting: " + statistic);
            }
            text.append(value);
        } else {
            String percentage = statistic.apply(playerStatistics, false, compact, showSubtotals);
            text.append(percentage);
            text.append("%");
        }

        HandPlayerFact num = statistic.getNumerator();
        HandPlayerFact denom = statistic.getDenominator();
        int numerator = playerStatistics.getCount(num);
        int denominator = playerStatistics.getCount(denom);

        String subtotal = (num == null) ? " " : NumberFormats.abbreviateNumber(numerator) + "/" + NumberFormats.abbreviateNumber(denominator);
        JLabel sharkScopeStatAbbreviation = builder.append(subtotal);
        sharkScopeStatAbbreviation.setForeground(mutedColor);
        sharkScopeStatAbbreviation.setFont(labelFont);
        // The count field is written for every statistic, so the text ends with ", " and the
        // count, which is a lone space for statistics without a numerator.
        text.append(", ");
        text.append(subtotal);
    }

    /**
     * Adds the two cells of one per-position value: the value in the regular, not bold, font, and
     * the denominator count in parentheses. The copy text gets ", value (count)", continuing the
     * row that appendStatisticWithTooltip started.
     */
    void appendStatistic(PlayerStatistics playerStatistics, DefaultFormBuilder builder, HUDStatistic statistic) {
        if (!MajorVersionGate.isSupported(statistic)) {
            return;
        }
        // The label's own text is reused for the copy text below, so panel and copy show the same
        // string here.
        JLabel percentageLabel = builder.append(statistic.apply(playerStatistics, true, compact, showSubtotals));
        percentageLabel.setFont(labelFont);
        percentageLabel.setForeground(foregroundColor);
        if (colorValues) {
            percentageLabel.setForeground(statisticColor(statistic, playerStatistics));
        } else {
            percentageLabel.setForeground(foregroundColor);
        }
        text.append(", ");
        text.append(percentageLabel.getText());
        // The parenthesised count is the denominator sample size only; for a statistic whose
        // denominator is null the count comes from getCount(null), so the label shows whatever
        // that returns.
        String subtotal = "(" + NumberFormats.abbreviateNumber(playerStatistics.getCount(statistic.getDenominator())) + ")";
        JLabel sharkScopeStatAbbreviation = builder.append(subtotal);
        sharkScopeStatAbbreviation.setForeground(mutedColor);
        sharkScopeStatAbbreviation.setFont(labelFont);
        text.append(" ");
        text.append(subtotal);
    }

    /**
     * Every call writes to the copy text: the label text, then " (tooltip)" for a tooltip that is
     * not blank, then ", ". For example, "EP" with tooltip T writes "EP (T), ".
     */
    private JLabel createTitleLabel(String label, String tooltip) {
        JLabel titleLabel = DefaultComponentFactory.getInstance().createTitle(label);
        titleLabel.setFont(headingFont);
        titleLabel.setForeground(foregroundColor);
        titleLabel.setToolTipText(tooltip);
        text.append(titleLabel.getText());
        // The tooltip is only added to the copy text when it is not blank, so a null or empty
        // tooltip leaves just the label.
        if (StringUtils.isNotBlank(tooltip)) {
            text.append(" ").append("(").append(tooltip).append(")");
        }
        text.append(", ");
        return titleLabel;
    }

    /**
     * Goes through createTitleLabel, so it writes the same copy text; it only adds centring.
     */
    private JLabel createCenteredTitleLabel(String label, String tooltip) {
        JLabel titleLabel = createTitleLabel(label, tooltip);
        titleLabel.setForeground(foregroundColor);
        titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
        return titleLabel;
    }

    /**
     * One-way switch; colouring cannot be turned off again on this instance.
     */
    public void enableColorValues() {
        this.colorValues = true;
    }

    /**
     * Must be non-null, with non-null statistics, before any build that shows the SharkScope
     * section.
     */
    public void setSharkScopePlayer(SharkScopePlayerInfo sharkScopePlayer) {
        this.sharkScopePlayer = sharkScopePlayer;
    }

    /**
     * A non-null hand adds the M-ratio and big-blinds-remaining rows to the summary and is passed
     * to colour and value lookups.
     */
    public void setCurrentHand(Hand hand) {
        this.currentHand = hand;
    }

    /**
     * Writes the four column headers separated by ", ", with no separator after the last; the
     * title label that follows supplies it.
     */
    private void appendStatisticHeaders() {
        text.append(Translations.get("showstatisticswindow.statistic")).append(", ");
        text.append(Translations.get("showstatisticswindow.abbreviation")).append(", ");
        text.append(Translations.get("comparetoself.chart.option.title")).append(", ");
        text.append(Translations.get("dashboard.handsplayed.title"));
    }

    /**
     * Client-property key under which section headings store their section id.
     */
    public static final String SECTION_HEADING_KEY = "pcpSectionHeading";

    private void removeTrailingSeparator() {
        // Removes the final two characters of the copy text, which are the ", " appended after the
        // last header by createTitleLabel. Calling it when the text does not end in that separator
        // cuts real content, and on text shorter than two characters the replace call throws.
        text.replace(text.length() - 2, text.length(), "");
    }
}
