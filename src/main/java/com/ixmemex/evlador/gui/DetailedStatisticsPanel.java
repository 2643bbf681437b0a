/*
 * Builds a Swing form panel of one player's statistics with a JGoodies FormLayout and, step by
 * step, writes the same content as comma-separated plain text into a buffer that getPlainText and
 * an optional copy button return. Callers configure colours, flags, recent cards, the current hand
 * and SharkScope data through the setters, then call buildPanel or createPanel. The setters must
 * come first, because every append helper reads these fields while rows are built. buildPanel lays
 * out a summary, optional recently seen cards, preflop, steal and postflop sections, an optional
 * SharkScope section and a leak-detector panel. Each helper adds cells left to right and ends each
 * row with builder.nextLine() plus a matching "\n" in the text, so grid rows and text lines stay
 * in step.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.clipboard.ClipboardUtils;
import com.ixmemex.evlador.model.SeatedPlayer;
import com.ixmemex.evlador.formatting.HandFormatter;
import com.ixmemex.evlador.gui.layout.BoxBuilder;
import com.ixmemex.evlador.gui.fonts.Fonts;
import com.ixmemex.evlador.hud.HUDStatistic;
import com.ixmemex.evlador.hud.SharkScopeStatisticMapping;
import com.ixmemex.evlador.hud.StatisticCategory;
import com.ixmemex.evlador.hud.popup.HudColors;
import com.ixmemex.evlador.preferences.FontStyleType;
import com.ixmemex.evlador.sharkscope.ProfitCharts;
import com.ixmemex.evlador.sharkscope.SharkScopePlayerInfo;
import com.ixmemex.evlador.sharkscope.SharkScopePlayerStatus;
import com.ixmemex.evlador.statistics.HandPlayerFact;
import com.ixmemex.evlador.statistics.PlayerStatisticsReport;
import com.ixmemex.evlador.statistics.PositionGroupings;
import com.ixmemex.evlador.statistics.PlayerStatistics;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.AppSettings;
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

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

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
 * Not a Swing component itself: each buildPanel call returns a fresh JPanel, while the
 * configuration fields keep their values across calls on the same instance.
 */
public class DetailedStatisticsPanel {

    /**
     * Fetched once when the class loads and shared by all instances; bold value labels use
     * deriveFont, which returns a new font and leaves this one unchanged.
     */
    private static final Font labelFont = Fonts.getLabelFont();
    /**
     * Used for section headings, column headers and the record type line at the top of the panel.
     */
    private static final Font headingFont = Fonts.getHeadingFont();
    /**
     * Client property key under which each section heading component stores its section id:
     * "summary", "preflop", "steal", "postflop", "sharkscope" or "leakdetectors".
     */
    public static final String SECTION_HEADING_KEY = "pcpSectionHeading";

    /**
     * Passed, together with useOpponentStats, to every statistic.apply call, so both flags change
     * the displayed values but not the raw counts read through getCount.
     */
    private boolean includeSittingOut;
    private boolean useOpponentStats;
    /**
     * Applied to the panel and used as the text colour of the empty-cards placeholder, which makes
     * that placeholder invisible against the panel.
     */
    private Color backgroundColor = Color.WHITE;
    /**
     * Colour of the secondary count labels, both the "numerator/denominator" cells and the
     * bracketed denominators of positional pairs.
     */
    private Color secondaryColor = new Color(Color.GRAY.getRGB());
    private Color foregroundColor = Color.BLACK;
    /**
     * Set only through enableColorizing; when true, value cells take the colour returned by
     * HUDStatistic.getColor instead of foregroundColor.
     */
    private boolean colorizeValues = false;
    /**
     * When true, buildPanel adds the SharkScope section, which reads sharkScopeData; without
     * setSharkScopeData the chart cells fail with a NullPointerException on the null field.
     */
    private boolean showSharkScope = false;
    private SharkScopePlayerInfo sharkScopeData;
    /**
     * Set only by setRecentCards. This flag, not the list contents, decides whether the recently
     * seen row appears, so an empty list still yields the row with a blank placeholder.
     */
    private boolean hasRecentCards = false;
    private List<Cards> recentCards = Collections.emptyList();
    /**
     * Null by default. When set, the summary adds M-ratio and big-blinds-remaining rows, and the
     * hand is handed to HUDStatistic value and colour lookups.
     */
    private Hand hand = null;
    /**
     * Set by enableAbbreviation; shortens statistic titles in the main rows to at most 45
     * characters.
     */
    private boolean abbreviateText = false;
    /**
     * This buffer is never cleared. Each call to buildPanel or createPanel appends to it, so
     * getPlainText and the copy button return everything built by this instance so far.
     */
    private StringBuilder text = new StringBuilder();
    /**
     * Set by createPanel and never reset, so after one createPanel call, later buildPanel calls on
     * this instance also omit the copy button.
     */
    private boolean inline = false;
    private boolean initialized = false;

    public void setIncludeSittingOut(boolean includeSittingOut) {
        this.includeSittingOut = includeSittingOut;
    }

    public void setUseOpponentStats(boolean useOpponentStats) {
        this.useOpponentStats = useOpponentStats;
    }

    public void enableAbbreviation() {
        this.abbreviateText = true;
    }

    public void setBackgroundColor(Color backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setSecondaryColor(Color secondaryColor) {
        this.secondaryColor = secondaryColor;
    }

    public void setForegroundColor(Color color) {
        foregroundColor = color;
    }

    public void setShowSharkScope(boolean showSharkScope) {
        this.showSharkScope = showSharkScope;
    }

    /**
     * Any list, even an empty one, turns the recently seen row on; a null list would fail in
     * createCardGroups at isEmpty.
     */
    public void setRecentCards(List<Cards> recentCards) {
        this.hasRecentCards = true;
        this.recentCards = recentCards;
    }

    public String getPlainText() {
        return text.toString();
    }

    /**
     * Builds the same panel as buildPanel but first marks this instance inline, which suppresses
     * the copy-to-clipboard button.
     */
    public JPanel createPanel(PlayerStatistics statisticsRecord, boolean showHeading) {
        inline = true;
        return buildPanel(statisticsRecord, showHeading);
    }

    /**
     * Builds a new panel for the given record and appends its text form to the shared buffer. A
     * null record yields only the text header lines and a "No data" cell. Otherwise the sections
     * appear in a fixed order: type heading, copy button, summary, recently seen, preflop, steal,
     * postflop, SharkScope, leak detectors. Each helper assumes the builder's cursor is at the
     * start of a fresh row.
     */
    public
    @NotNull
    JPanel buildPanel(PlayerStatistics statisticsRecord, boolean showHeading) {
        JPanel panel = new JPanel();
        // Text header: the localized title, then for a report ": name (network)" or the hero
        // label, then the tournament or ring-game label, a timestamp and the HandFormatter line,
        // each on its own line.
        text.append(Messages2.getMessage("sourcelist.detailedstatistics"));
        if (statisticsRecord instanceof PlayerStatisticsReport) {
            text.append(": ");
            SeatedPlayer playerRef = ((PlayerStatisticsReport) statisticsRecord).getSubject();
            Player player = playerRef.getPlayer();
            // The subject name "dummy player" is shown as the localized hero label instead of a
            // name and network; the same name later skips the leak detectors section.
            if ("dummy player".equals(player.getName())) {
                text.append(Messages2.getMessage("filter.hero"));
            } else {
                text.append(player.getName());
                text.append(" (").append(player.getPokerNetwork().getText()).append(")");
            }
        }
        text.append("\n");
        // For a null record, no ": name" part was written (instanceof is false for null) and this
        // line stays empty, so the text starts with the title followed by a blank line.
        if (statisticsRecord != null) {
            // isWon() true selects the tournament label here and the tournament summary below;
            // false selects ring games and the cash summary.
            if (statisticsRecord.isWon()) {
                text.append(Messages2.getMessage("filter.tabletype.tournaments"));
            } else {
                text.append(Messages2.getMessage("filter.tabletype.ringgames"));
            }
        }
        text.append("\n");
        // Build time in the default locale and time zone, followed by the zone name and its
        // numeric offset in parentheses.
        text.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss zzz (ZZ)").format(new Date()));
        text.append("\n");
        text.append(HandFormatter.buildAdText()).append("\n");
        // Defines 31 columns. Column 1 (pref) holds statistic names; columns 3, 5 and 7 hold
        // abbreviation, value and count. Six right-aligned pairs follow (9/11, 13/15, 17/19,
        // 21/23, 25/27, 29/31), each for a positional value and its bracketed denominator. 4dlu
        // gaps sit inside groups and 8dlu gaps between pairs. Header cells span 7 columns for the
        // first group and 3 for each pair, matching these positions.
        FormLayout layout = new FormLayout(
                "pref, 4dlu, right:pref, 4dlu, right:pref, 4dlu, right:pref, 4dlu," +
                        " right:pref, 4dlu, right:pref, 8dlu, " +
                        "right:pref, 4dlu, right:pref, 8dlu, " +
                        "right:pref, 4dlu, right:pref, 8dlu, " +
                        "right:pref, 4dlu, right:pref, 8dlu, " +
                        "right:pref, 4dlu, right:pref, 8dlu, " +
                        "right:pref, 4dlu, pref",
                "top:pref");
        // The builder writes into the panel created above and adds rows as cells are appended, so
        // the layout declares only one initial row.
        DefaultFormBuilder builder = new DefaultFormBuilder(layout, panel);
        builder.setDefaultDialogBorder();
        panel.setBackground(backgroundColor);
        // With no record, only this cell is added: no sections are built and the panel has no copy
        // button.
        if (statisticsRecord == null) {
            String noData = "No data";
            JLabel noDataLabel = new JLabel(noData);
            noDataLabel.setForeground(foregroundColor);
            builder.append(noDataLabel, 5);
            text.append(noData).append("\n");
        } else {
            // The record type heading spans 10 columns, wider than the first 7-column group, and
            // its text gets a line of its own.
            if (showHeading) {
                String str = statisticsRecord.getType().toString();
                JLabel typeLabel = new JLabel(str);
                typeLabel.setFont(headingFont);
                builder.append(typeLabel, 10);
                builder.nextLine();
                text.append(str).append("\n");
            }

            // The copy button appears only when the panel is not inline and
            // AppSettings.SHARKSCOPE_AUTHENTICATED is set.
            if (!inline && AppSettings.SHARKSCOPE_AUTHENTICATED) {
                builder.append(new JButton(new AbstractAction(Messages2.getMessage("handreplayer.copytoclipboard")) {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // Reads the buffer at click time, after buildPanel has finished, so the
                        // clipboard receives every section appended below as well as anything
                        // earlier panels from this instance wrote.
                        ClipboardUtils.copyText(text.toString());
                        Log.info("Detailed statistics copied to clipboard");
                    }
                }), 5);
                builder.nextLine();
            }

            // The heading component is tagged with its section id under SECTION_HEADING_KEY;
            // appendDivider then writes the matching dashed title line to the text.
            String categoryText = StatisticCategory.SUMMARY.toString();
            appendHeading(builder, categoryText).putClientProperty(SECTION_HEADING_KEY, "summary");
            builder.nextLine();
            appendDivider(categoryText);

            if (statisticsRecord.isWon()) {
                appendTournamentHandsSummary(statisticsRecord, builder);
            } else {
                appendCashHandsSummary(statisticsRecord, builder);
            }
            if (hasRecentCards) {
                appendRecentlySeen(builder);
            }
            appendPreflopSection(statisticsRecord, builder);
            appendStealSection(statisticsRecord, builder);
            appendPostflopSection(statisticsRecord, builder);
            if (showSharkScope) {
                appendSharkScopeSection(statisticsRecord, builder);
            }
            // Leak detectors need a PlayerStatisticsReport for the seat and name, so plain
            // PlayerStatistics records end after the postflop or SharkScope section.
            if (statisticsRecord instanceof PlayerStatisticsReport) {
                PlayerStatisticsReport statistics = (PlayerStatisticsReport) statisticsRecord;
                if (!statistics.getSubject().getName().equals("dummy player")) {
                    appendLeakDetectorsSection(statistics, builder);
                }
            }
        }
        return panel;
    }

    /**
     * Row of a label spanning 3 columns and card groups spanning 27. The text is "label, [groups]"
     * followed by a blank line, because createCardGroups already ends with a newline.
     */
    private void appendRecentlySeen(DefaultFormBuilder builder) {
        JLabel recentlySeenLabel = new JLabel(Messages2.getMessage("hud.recentlyseen"));
        recentlySeenLabel.setFont(labelFont);
        recentlySeenLabel.setForeground(foregroundColor);
        builder.append(recentlySeenLabel, 3);
        text.append(recentlySeenLabel.getText()).append(", ");

        JComponent cardsComponent = createCardGroups(recentCards);
        builder.append(cardsComponent, 27);
        builder.nextLine();
        text.append("\n");
    }

    /**
     * Lays out the card groups side by side with 4-pixel struts and writes them to the text
     * between square brackets. An empty list gets one invisible placeholder so the row keeps the
     * height of a card label, and its text is just "[]".
     */
    private JComponent createCardGroups(List<Cards> cardGroups) {
        BoxBuilder cardGroupsBox = BoxBuilder.createHorizontal().setOpaque(false);
        boolean omitThird;
        if (cardGroups.isEmpty()) {
            JComponent cardGroup = createEmptyCardsComponent();
            cardGroupsBox.add(cardGroup);
            omitThird = false;
        } else {
            // Only the first group's size is checked: when it has four cards, the loop below keeps
            // at most groups 0 to 6.
            omitThird = cardGroups.get(0).getCards().length == 4;
        }
        text.append("[");
        for (int i = 0, cardGroupsSize = cardGroups.size(); i < cardGroupsSize; i++) {
            // groups of four cards are capped at seven entries
            if (omitThird && i == 7) {
                break;
            }
            Cards cards = cardGroups.get(i);
            JComponent cardGroup = createCardsComponent(cards);
            // The strut goes before each group, so the first group is also indented by 4 pixels.
            cardGroupsBox.addHorizontalStrut(4);
            cardGroupsBox.add(cardGroup);
        }
        // Group texts are written back to back with no separator between groups; two groups give
        // "[" + first + second + "]".
        text.append("]").append("\n");
        return cardGroupsBox.getBox();
    }

    /**
     * Each card becomes its own label, rank followed by suit symbol, on an opaque white box with a
     * 2-pixel white border. The text gets the card labels joined by single spaces, with no
     * trailing space because of trim.
     */
    private JComponent createCardsComponent(Cards cards) {
        BoxBuilder cardsBox = BoxBuilder.createHorizontal().setOpaque(true).setBackground(Color.WHITE)
                .setBorder(BorderFactory.createMatteBorder(2, 2, 2, 2, Color.WHITE));
        StringBuilder str = new StringBuilder();
        for (Card card : cards.getCards()) {
            Suit suit = card.suit();
            // getRenderColor must return a string that Color.decode accepts, such as a #RRGGBB
            // value; otherwise Color.decode throws NumberFormatException.
            String color = suit.getRenderColor(false);
            JLabel fixedCenteredLabel = new JLabel(String.valueOf(card.rank()) + suit.getSymbol());
            fixedCenteredLabel.setFont(Fonts.getInstance().getFont(FontStyleType.FONT_CARD_SUIT));
            fixedCenteredLabel.setForeground(Color.decode(color));
            cardsBox.add(fixedCenteredLabel);
            str.append(fixedCenteredLabel.getText()).append(" ");
        }
        text.append(str.toString().trim());
        return cardsBox.getBox();
    }

    /**
     * A single blank label in the card font gives an empty row the same height as a real card
     * group; its text colour matches the panel background.
     */
    private JComponent createEmptyCardsComponent() {
        BoxBuilder cardsBox = BoxBuilder.createHorizontal().setOpaque(false).setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        JLabel fixedCenteredLabel = new JLabel(" ");
        fixedCenteredLabel.setFont(Fonts.getInstance().getFont(FontStyleType.FONT_CARD_SUIT));
        fixedCenteredLabel.setForeground(backgroundColor);
        cardsBox.add(fixedCenteredLabel);
        return cardsBox.getBox();
    }

    /**
     * SharkScope rows take their values from SharkScopeStatisticMapping over sharkScopeData and
     * their counts from the record. The form and total-profit charts are added as labelled rows
     * that write nothing to the text.
     */
    private void appendSharkScopeSection(PlayerStatistics statistics, DefaultFormBuilder builder) {
        appendHeading(builder, StatisticCategory.SHARKSCOPE.toString()).putClientProperty(SECTION_HEADING_KEY, "sharkscope");
        builder.nextLine();
        appendDivider(StatisticCategory.SHARKSCOPE.toString());
        // An empty header cell spanning the first 7 columns writes only ", " to the text, followed
        // by the newline below.
        builder.append(createCenteredHeaderLabel("", ""), 7);
        builder.nextLine();
        text.append("\n");
        // appendStatisticRow ends its text with a newline, so each extra "\n" here leaves a blank
        // line between SharkScope rows in the copied text.
        appendStatisticRow(statistics, builder, HUDStatistic.SS_COUNT);
        builder.nextLine();
        text.append("\n");
        appendStatisticRow(statistics, builder, HUDStatistic.SS_AV_PROFIT);
        builder.nextLine();
        text.append("\n");
        appendStatisticRow(statistics, builder, HUDStatistic.SS_AV_STAKE);
        builder.nextLine();
        text.append("\n");
        appendStatisticRow(statistics, builder, HUDStatistic.SS_AV_ROI);
        builder.nextLine();
        text.append("\n");
        appendStatisticRow(statistics, builder, HUDStatistic.SS_PROFIT);
        builder.nextLine();
        text.append("\n");
        appendStatisticRow(statistics, builder, HUDStatistic.SS_ABILITY);
        builder.nextLine();
        text.append("\n");
        appendLabeledRow(builder, Messages2.getMessage("sharkscope.chart.form"), createChartComponent());
        appendLabeledRow(builder, Messages2.getMessage("playersummary.totalprofit"), createTotalProfitComponent());
    }

    /**
     * Embeds a PlayerLeaksInfoPanel built from the subject's seat and name and the record's isWon
     * flag. It spans all 31 columns, is the last row of the panel and adds nothing to the text.
     */
    private void appendLeakDetectorsSection(PlayerStatisticsReport statistics, DefaultFormBuilder builder) {
        Integer seat = statistics.getSubject().getSeat();
        appendHeading(builder, StatisticCategory.LEAK_DETECTORS.toString()).putClientProperty(SECTION_HEADING_KEY, "leakdetectors");
        builder.nextLine();
        appendDivider(StatisticCategory.LEAK_DETECTORS.toString());
        PlayerLeaksInfoPanel panel = new PlayerLeaksInfoPanelFactory().create(seat, Boolean.FALSE, statistics.isWon(), statistics.getSubject().getName());
        panel.setOpaque(true);
        builder.append(panel, 31);
    }

    /**
     * The label goes into column 1, then nextColumn(2) moves past one more cell before the
     * component, which spans 10 columns. Unlike the statistic helpers, this method closes the row
     * itself and writes no text.
     */
    private void appendLabeledRow(DefaultFormBuilder builder, String label, JComponent component) {
        JLabel templateLabel = builder.append(label);
        templateLabel.setFont(labelFont);
        templateLabel.setForeground(foregroundColor);
        templateLabel.setToolTipText(label);
        builder.nextColumn(2);
        builder.append(component, 10);
        builder.nextLine();
    }

    private JComponent createNotOptedInLabel() {
        return createLabel(Messages2.getMessage("sharkscope.playerstatus.notoptedin"));
    }

    private JComponent createNotAvailableLabel() {
        return createLabel(Messages2.getMessage("sharkscope.playerstatus.notavailable"));
    }

    /**
     * Status labels are drawn in white regardless of foregroundColor.
     */
    private JComponent createLabel(String caption) {
        JLabel summaryLabel = new JLabel(caption);
        summaryLabel.setForeground(Color.WHITE);
        summaryLabel.setFont(labelFont);
        return summaryLabel;
    }

    /**
     * Players who are not opted in get the not-opted-in label when the status is FOUND and the
     * not-available label for any other status. Opted-in players get a 200x100 sparkline chart on
     * a yellow background, whatever their status.
     */
    private JComponent createTotalProfitComponent() {
        SharkScopePlayerStatus status = sharkScopeData.getStatus();
        if (!sharkScopeData.getStatistics().isOptedIn()) {
            return status == SharkScopePlayerStatus.FOUND ? createNotOptedInLabel() : createNotAvailableLabel();
        }
        JComponent chartComponent = ChartPanels.createChartPanel(ProfitCharts.createSparklineChart(sharkScopeData, HudColors.DARK_GRAY));
        chartComponent.setOpaque(true);
        chartComponent.setBackground(Color.YELLOW);
        chartComponent.setPreferredSize(new Dimension(200, 100));
        return chartComponent;
    }

    /**
     * Form chart built from the styled profit chart and sized 80x40; its opt-in and status
     * handling matches createTotalProfitComponent.
     */
    private JComponent createChartComponent() {
        SharkScopePlayerStatus status = sharkScopeData.getStatus();
        if (!sharkScopeData.getStatistics().isOptedIn()) {
            return status == SharkScopePlayerStatus.FOUND ? createNotOptedInLabel() : createNotAvailableLabel();
        }
        ChartPanel chartPanel = ChartPanels.createChartPanel(ProfitCharts.createStyledChart(sharkScopeData, HudColors.DARK_GRAY));
        chartPanel.setOpaque(true);
        chartPanel.setBackground(Color.YELLOW);
        chartPanel.setPreferredSize(new Dimension(80, 40));
        return chartPanel;
    }

    /**
     * Writes one SharkScope statistic row: title, abbreviation, a bold value from the SharkScope
     * mapping, then numerator/denominator counts from the record. Unlike the main rows, its text
     * uses commas without spaces and ends with its own newline.
     */
    private void appendStatisticRow(PlayerStatistics statistics, DefaultFormBuilder builder, HUDStatistic statistic) {
        SharkScopeStatisticMapping mapping = SharkScopeStatisticMapping.forStatistic(statistic);
        JLabel titleLabel = builder.append(statistic.getText());
        titleLabel.setFont(labelFont);
        titleLabel.setToolTipText(statistic.getText());
        titleLabel.setForeground(foregroundColor);
        text.append(titleLabel.getText()).append(",");

        JLabel abbreviationLabel = builder.append(statistic.getAbbreviation());
        abbreviationLabel.setFont(labelFont);
        abbreviationLabel.setForeground(foregroundColor);
        text.append(abbreviationLabel.getText()).append(",");

        String value = mapping.stringFor(sharkScopeData);
        JLabel valueLabel = builder.append(value);
        valueLabel.setFont(labelFont.deriveFont(Font.BOLD));
        if (colorizeValues) {
            valueLabel.setForeground(getStatisticColor(statistic, statistics));
        } else {
            valueLabel.setForeground(foregroundColor);
        }
        text.append(value).append(",");

        HandPlayerFact numerator = statistic.getNumerator();
        HandPlayerFact denominator = statistic.getDenominator();
        int numeratorCount = statistics.getCount(numerator);
        int denominatorCount = statistics.getCount(denominator);
        // A statistic without a numerator fact shows a single space instead of counts; otherwise
        // the counts show as "numerator/denominator" after NumberFormats.abbreviateCount.
        String str = numerator == null ? " " : NumberFormats.abbreviateCount((long) numeratorCount) + "/" + NumberFormats.abbreviateCount((long) denominatorCount);
        JLabel countLabel = builder.append(str);
        countLabel.setForeground(secondaryColor);
        countLabel.setFont(labelFont);
        text.append(str).append("\n");
    }

    /**
     * The colour depends on the record, the current hand (which may be null) and the SharkScope
     * data.
     */
    private Color getStatisticColor(HUDStatistic statistic, PlayerStatistics dataSet) {
        return statistic.getColor(dataSet, hand, sharkScopeData);
    }

    /**
     * Builds two sub-tables. The first has one column pair per seat group from EP to BB; the
     * second has IP and OOP pairs. Rows whose statistic has no positional breakdown leave the pair
     * columns empty.
     */
    private void appendPreflopSection(PlayerStatistics statistics, DefaultFormBuilder builder) {
        appendHeading(builder, StatisticCategory.PREFLOP.toString()).putClientProperty(SECTION_HEADING_KEY, "preflop");
        builder.nextLine();
        appendDivider(StatisticCategory.PREFLOP.toString());
        // Text header row: the four column titles, then the empty caption's ", " separator, then
        // each position caption with its description in parentheses. removeTrailingSeparator then
        // strips the final ", ".
        appendColumnHeaders();
        // A blank header spanning columns 1 to 7 sits above name, abbreviation, value and count;
        // each following header spans one 3-column pair.
        builder.append(createHeaderLabel("", ""), 7);
        builder.append(createCenteredHeaderLabel("EP", PositionGroupings.earlyPosition), 3);
        builder.append(createCenteredHeaderLabel("MP", PositionGroupings.middlePosition), 3);
        builder.append(createCenteredHeaderLabel("CO", PositionGroupings.cutoff), 3);
        builder.append(createCenteredHeaderLabel("BTN", PositionGroupings.button), 3);
        builder.append(createCenteredHeaderLabel("SB", PositionGroupings.smallBlind), 3);
        builder.append(createCenteredHeaderLabel("BB", PositionGroupings.bigBlind), 3);
        builder.nextLine();
        removeTrailingSeparator();
        text.append("\n");

        // The main row fills columns 1 to 7; each positional call then fills the next pair with a
        // value and "(denominator)", in the same EP-to-BB order as the headers.
        appendStatisticRowWithDescription(statistics, builder, HUDStatistic.VOLUNTARILY_PUT_MONEY_IN_POT, Messages2.getMessage("dashboard.vpip.description"));
        appendStatisticWithDenominator(statistics, builder, HUDStatistic.VOLUNTARILY_PUT_MONEY_IN_POT_EP);
        appendStatisticWithDenominator(statistics, builder, HUDStatistic.VOLUNTARILY_PUT_MONEY_IN_POT_MP);
        appendStatisticWithDenominator(statistics, builder, HUDStatistic.VOLUNTARILY_PUT_MONEY_IN_POT_CO);
        appendStatisticWithDenominator(statistics, builder, HUDStatistic.VOLUNTARILY_PUT_MONEY_IN_POT_BTN);
        appendStatisticWithDenominator(statistics, builder, HUDStatistic.VOLUNTARILY_PUT_MONEY_IN_POT_SB);
        appendStatisticWithDenominator(statistics, builder, HUDStatistic.VOLUNTARILY_PUT_MONEY_IN_POT_BB);
        builder.nextLine();
        text.append("\n");

        appendStatisticRowWithDescription(statistics, builder, HUDStatistic.PREFLOP_RAISED_PERCENTAGE, Messages2.getMessage("dashboard.preflopraise.description"));
        appendStatisticWithDenominator(statistics, builder, HUDStatistic.PREFLOP_RAISED_PERCENTAGE_EP);
        appendStatisticWithDenominator(statistics, builder, HUDStatistic.PREFLOP_RAISED_PERCENTAGE_MP);
        appendStatisticWithDenominator(statistics, builder, HUDStatistic.PREFLOP_RAISED_PERCENTAGE_CO);
        appendStatisticWithDenominator(statistics, builder, HUDStatistic.PREFLOP_RAISED_PERCENTAGE_BTN);
        appendStatisticWithDenominator(statistics, builder, HUDStatistic.PREFLOP_RAISED_PERCENTAGE_SB);
        appendStatisticWithDenominator(statistics, builder, HUDStatistic.PREFLOP_RAISED_PERCENTAGE_BB);
        builder.nextLine();
        text.append("\n");

        appendStatisticRowWithDescription(statistics, builder, HUDStatistic.FLOPS_SEEN_PERCENTAGE, Messages2.getMessage("dashboard.flopsseen.description"));
        builder.nextLine();
        text.append("\n");

        appendStatisticRowWithDescription(statistics, builder, HUDStatistic.PREFLOP_CALLED_PERCENTAGE, Messages2.getMessage("dashboard.calledpreflopraise.description"));
        builder.nextLine();
        text.append("\n");

        appendStatisticRowWithDescription(statistics, builder, HUDStatistic.UNOPENED_PREFLOP_RAISED_PERCENTAGE, Messages2.getMessage("dashboard.unopenedpreflopraise.description"));
        appendStatisticWithDenominator(statistics, builder, HUDStatistic.UNOPENED_PREFLOP_RAISED_PERCENTAGE_EP);
        appendStatisticWithDenominator(statistics, builder, HUDStatistic.UNOPENED_PREFLOP_RAISED_PERCENTAGE_MP);
        appendStatisticWithDenominator(statistics, builder, HUDStatistic.UNOPENED_PREFLOP_RAISED_PERCENTAGE_CO);
        appendStatisticWithDenominator(statistics, builder, HUDStatistic.UNOPENED_PREFLOP_RAISED_PERCENTAGE_BTN);
        appendStatisticWithDenominator(statistics, builder, HUDStatistic.UNOPENED_PREFLOP_RAISED_PERCENTAGE_SB);
        appendStatisticWithDenominator(statistics, builder, HUDStatistic.UNOPENED_PREFLOP_RAISED_PERCENTAGE_BB);
        builder.nextLine();
        text.append("\n");

        appendStatisticRowWithDescription(statistics, builder, HUDStatistic.THREE_BET_PERCENTAGE, Messages2.getMessage("dashboard.threebetpreflop.description"));
        appendStatisticWithDenominator(statistics, builder, HUDStatistic.THREE_BET_PERCENTAGE_EP);
        appendStatisticWithDenominator(statistics, builder, HUDStatistic.THREE_BET_PERCENTAGE_MP);
        appendStatisticWithDenominator(statistics, builder, HUDStatistic.THREE_BET_PERCENTAGE_CO);
        appendStatisticWithDenominator(statistics, builder, HUDStatistic.THREE_BET_PERCENTAGE_BTN);
        appendStatisticWithDenominator(statistics, builder, HUDStatistic.THREE_BET_PERCENTAGE_SB);
        appendStatisticWithDenominator(statistics, builder, HUDStatistic.THREE_BET_PERCENTAGE_BB);
        builder.nextLine();
        text.append("\n");

        appendStatisticRowWithDescription(statistics, builder, HUDStatistic.FOUR_BET_PERCENTAGE, Messages2.getMessage("dashboard.fourbetpreflop.description"));
        appendStatisticWithDenominator(statistics, builder, HUDStatistic.FOUR_BET_PERCENTAGE_EP);
        appendStatisticWithDenominator(statistics, builder, HUDStatistic.FOUR_BET_PERCENTAGE_MP);
        appendStatisticWithDenominator(statistics, builder, HUDStatistic.FOUR_BET_PERCENTAGE_CO);
        appendStatisticWithDenominator(statistics, builder, HUDStatistic.FOUR_BET_PERCENTAGE_BTN);
        appendStatisticWithDenominator(statistics, builder, HUDStatistic.FOUR_BET_PERCENTAGE_SB);
        appendStatisticWithDenominator(statistics, builder, HUDStatistic.FOUR_BET_PERCENTAGE_BB);
        builder.nextLine();
        text.append("\n");

        // A blank label row separates the two sub-tables; the text gets an empty line.
        builder.append(" ");
        builder.nextLine();
        text.append("\n");


        // Second header row: a single-space caption with no description writes a space and ", " to
        // the text, and the IP and OOP headers cover the first two pairs.
        appendColumnHeaders();
        builder.append(createHeaderLabel(" ", null), 7);
        builder.append(createCenteredHeaderLabel("IP", Messages2.getMessage("position.inposition")), 3);
        builder.append(createCenteredHeaderLabel("OOP", Messages2.getMessage("position.outofposition")), 3);
        builder.nextLine();
        removeTrailingSeparator();
        text.append("\n");

        appendStatisticRowWithDescription(statistics, builder, HUDStatistic.CALLED_THREE_BET, Messages2.getMessage("dashboard.calledthreebetpreflop.description"));
        appendStatisticWithDenominator(statistics, builder, HUDStatistic.CALLED_THREE_BET_IN_POSITION);
        appendStatisticWithDenominator(statistics, builder, HUDStatistic.CALLED_THREE_BET_OUT_OF_POSITION);
        builder.nextLine();
        text.append("\n");

        appendStatisticRowWithDescription(statistics, builder, HUDStatistic.FOLDED_TO_THREE_BET, Messages2.getMessage("dashboard.foldedtothreebetpreflop.description"));
        appendStatisticWithDenominator(statistics, builder, HUDStatistic.FOLDED_TO_THREE_BET_IN_POSITION);
        appendStatisticWithDenominator(statistics, builder, HUDStatistic.FOLDED_TO_THREE_BET_OUT_OF_POSITION);
        builder.nextLine();
        text.append("\n");

        appendStatisticRowWithDescription(statistics, builder, HUDStatistic.LIMPED, Messages2.getMessage("dashboard.limped.description"));
        builder.nextLine();
        text.append("\n");

        appendStatisticRowWithDescription(statistics, builder, HUDStatistic.LIMP_FOLDED, Messages2.getMessage("dashboard.limpfolded.description"));
        builder.nextLine();
        text.append("\n");

        appendStatisticRowWithDescription(statistics, builder, HUDStatistic.FOLDED_TO_FOUR_BET, Messages2.getMessage("dashboard.foldedtofourbetpreflop.description"));
        appendStatisticWithDenominator(statistics, builder, HUDStatistic.FOLDED_TO_FOUR_BET_IN_POSITION);
        appendStatisticWithDenominator(statistics, builder, HUDStatistic.FOLDED_TO_FOUR_BET_OUT_OF_POSITION);
        builder.nextLine();
        text.append("\n");

        appendStatisticRowWithDescription(statistics, builder, HUDStatistic.SQUEEZE_BET_PREFLOP, Messages2.getMessage("dashboard.squeezebetpreflop.description"));
        appendStatisticWithDenominator(statistics, builder, HUDStatistic.SQUEEZE_BET_IN_POSITION);
        appendStatisticWithDenominator(statistics, builder, HUDStatistic.SQUEEZE_BET_OUT_OF_POSITION);
        builder.nextLine();
        text.append("\n");

        appendStatisticRowWithDescription(statistics, builder, HUDStatistic.FOLDED_TO_SQUEEZE_BET_WHEN_RAISER, Messages2.getMessage("dashboard.foldedtosqueezebetwhenraiser.description"));
        builder.nextLine();
        text.append("\n");

        appendStatisticRowWithDescription(statistics, builder, HUDStatistic.FOLDED_TO_SQUEEZE_BET_WHEN_CALLER, Messages2.getMessage("dashboard.foldedtosqueezebetwhencaller.description"));
        builder.nextLine();
        text.append("\n");
    }

    /**
     * Adds a titled separator through the builder and restyles only its JLabel children with the
     * heading font and foreground; other children keep their look. The returned component lets
     * callers tag the section.
     */
    private JComponent appendHeading(DefaultFormBuilder builder, String text) {
        JComponent comp = builder.appendSeparator(text);
        for (Component component : comp.getComponents()) {
            if (component instanceof JLabel) {
                JLabel label = (JLabel) component;
                label.setFont(headingFont);
                label.setForeground(foregroundColor);
            }
        }
        return comp;
    }

    /**
     * Text-only counterpart of a heading: a blank line, then the title between runs of dashes.
     */
    private void appendDivider(String str) {
        text.append("\n");
        text.append("----------------- ").append(str).append(" -----------------").append("\n");
    }

    /**
     * Columns: flop, turn and river pairs, one blank cell, then IP and OOP pairs. Rows that have
     * both breakdowns add the same blank cell between them, which keeps IP and OOP under their
     * headers.
     */
    private void appendPostflopSection(PlayerStatistics statistics, DefaultFormBuilder builder) {
        appendHeading(builder, StatisticCategory.POSTFLOP.toString()).putClientProperty(SECTION_HEADING_KEY, "postflop");
        builder.nextLine();
        appendDivider(StatisticCategory.POSTFLOP.toString());
        appendColumnHeaders();
        builder.append(createCenteredHeaderLabel("", ""), 7);
        builder.append(createCenteredHeaderLabel(Street.FLOP.toString(), null), 3);
        builder.append(createCenteredHeaderLabel(Street.TURN.toString(), null), 3);
        builder.append(createCenteredHeaderLabel(Street.RIVER.toString(), null), 3);
        // This blank cell writes no text field, so in the copied text the IP header follows the
        // river header directly.
        builder.append(" ");
        builder.append(createCenteredHeaderLabel("IP", Messages2.getMessage("position.inposition")), 3);
        builder.append(createCenteredHeaderLabel("OOP", Messages2.getMessage("position.outofposition")), 3);
        builder.nextLine();
        removeTrailingSeparator();
        text.append("\n");

        appendStatisticRowWithDescription(statistics, builder, HUDStatistic.AGGRESSION_FREQUENCY, Messages2.getMessage("dashboard.postflopaggressionfrequency.description"));
        appendStatisticWithDenominator(statistics, builder, HUDStatistic.AGGRESSION_FREQUENCY_FLOP);
        appendStatisticWithDenominator(statistics, builder, HUDStatistic.AGGRESSION_FREQUENCY_TURN);
        appendStatisticWithDenominator(statistics, builder, HUDStatistic.AGGRESSION_FREQUENCY_RIVER);
        builder.nextLine();
        text.append("\n");

        appendStatisticRowWithDescription(statistics, builder, HUDStatistic.AGGRESSION_FACTOR, Messages2.getMessage("dashboard.postflopaggressionfactor.description"));
        builder.nextLine();
        text.append("\n");

        appendStatisticRowWithDescription(statistics, builder, HUDStatistic.CHECK_RAISED_PERCENTAGE, Messages2.getMessage("dashboard.checkraised.description"));
        appendStatisticWithDenominator(statistics, builder, HUDStatistic.CHECK_RAISED_FLOP_PERCENTAGE);
        appendStatisticWithDenominator(statistics, builder, HUDStatistic.CHECK_RAISED_TURN_PERCENTAGE);
        appendStatisticWithDenominator(statistics, builder, HUDStatistic.CHECK_RAISED_RIVER_PERCENTAGE);
        builder.nextLine();
        text.append("\n");

        appendStatisticRowWithDescription(statistics, builder, HUDStatistic.CHECK_FOLDED_PERCENTAGE, Messages2.getMessage("dashboard.checkfolded.description"));
        appendStatisticWithDenominator(statistics, builder, HUDStatistic.CHECK_FOLDED_FLOP_PERCENTAGE);
        appendStatisticWithDenominator(statistics, builder, HUDStatistic.CHECK_FOLDED_TURN_PERCENTAGE);
        appendStatisticWithDenominator(statistics, builder, HUDStatistic.CHECK_FOLDED_RIVER_PERCENTAGE);
        builder.nextLine();
        text.append("\n");

        appendStatisticRowWithDescription(statistics, builder, HUDStatistic.FOLDED_TO_CHECK_RAISED_PERCENTAGE, Messages2.getMessage("dashboard.foldedtocheckraised.description"));
        builder.nextLine();
        text.append("\n");

        appendStatisticRowWithDescription(statistics, builder, HUDStatistic.CONTINUATION_BET, Messages2.getMessage("dashboard.continuationbet.description"));
        appendStatisticWithDenominator(statistics, builder, HUDStatistic.CONTINUATION_BET_FLOP);
        appendStatisticWithDenominator(statistics, builder, HUDStatistic.CONTINUATION_BET_TURN);
        appendStatisticWithDenominator(statistics, builder, HUDStatistic.CONTINUATION_BET_RIVER);
        builder.append(" ");
        appendStatisticWithDenominator(statistics, builder, HUDStatistic.CONTINUATION_BET_IN_POSITION);
        appendStatisticWithDenominator(statistics, builder, HUDStatistic.CONTINUATION_BET_OUT_OF_POSITION);
        builder.nextLine();
        text.append("\n");

        appendStatisticRowWithDescription(statistics, builder, HUDStatistic.FOLDED_TO_CONTINUATION_BET, Messages2.getMessage("dashboard.foldedtocontinuationbet.description"));
        appendStatisticWithDenominator(statistics, builder, HUDStatistic.FOLDED_TO_CONTINUATION_BET_ON_FLOP);
        appendStatisticWithDenominator(statistics, builder, HUDStatistic.FOLDED_TO_CONTINUATION_BET_ON_TURN);
        appendStatisticWithDenominator(statistics, builder, HUDStatistic.FOLDED_TO_CONTINUATION_BET_ON_RIVER);
        builder.append(" ");
        appendStatisticWithDenominator(statistics, builder, HUDStatistic.FOLDED_TO_CONTINUATION_BET_IN_POSITION);
        appendStatisticWithDenominator(statistics, builder, HUDStatistic.FOLDED_TO_CONTINUATION_BET_OUT_OF_POSITION);
        builder.nextLine();
        text.append("\n");

        appendStatisticRowWithDescription(statistics, builder, HUDStatistic.RAISED_CONTINUATION_BET, Messages2.getMessage("dashboard.raisedcontinuationbet.description"));
        builder.nextLine();
        text.append("\n");

        appendStatisticRowWithDescription(statistics, builder, HUDStatistic.FOLDED_TO_CONTINUATION_BET_RAISE, Messages2.getMessage("dashboard.foldedtocontinuationbetraise.description"));
        builder.nextLine();
        text.append("\n");

        appendStatisticRowWithDescription(statistics, builder, HUDStatistic.CBET_ON_3BET_POT, Messages2.getMessage("dashboard.continuationbetonthreebetpot.description"));
        builder.nextLine();
        text.append("\n");

        appendStatisticRowWithDescription(statistics, builder, HUDStatistic.FOLDED_TO_CBET_ON_3BET_POT, Messages2.getMessage("dashboard.foldedtocontinuationbetonthreebetpot.description"));
        builder.nextLine();
        text.append("\n");

        appendStatisticRowWithDescription(statistics, builder, HUDStatistic.DONK_BET, Messages2.getMessage("dashboard.donkbet.description"));
        appendStatisticWithDenominator(statistics, builder, HUDStatistic.DONK_BET_FLOP);
        appendStatisticWithDenominator(statistics, builder, HUDStatistic.DONK_BET_TURN);
        appendStatisticWithDenominator(statistics, builder, HUDStatistic.DONK_BET_RIVER);
        builder.append(" ");
        appendStatisticWithDenominator(statistics, builder, HUDStatistic.DONK_BET_IN_POSITION);
        appendStatisticWithDenominator(statistics, builder, HUDStatistic.DONK_BET_OUT_OF_POSITION);
        builder.nextLine();
        text.append("\n");

        appendStatisticRowWithDescription(statistics, builder, HUDStatistic.FOLDED_TO_DONK_BET, Messages2.getMessage("dashboard.foldedtodonkbet.description"));
        // No street breakdown here: six blanks fill the flop, turn and river value and count
        // cells, and the seventh is the spacer also used in the header, so IP and OOP land under
        // their headers.
        builder.append(" ");
        builder.append(" ");
        builder.append(" ");
        builder.append(" ");
        builder.append(" ");
        builder.append(" ");
        builder.append(" ");
        // One empty field per skipped street keeps the IP and OOP values in the same text field
        // positions as in the other rows.
        text.append(", ");
        text.append(", ");
        text.append(", ");
        appendStatisticWithDenominator(statistics, builder, HUDStatistic.FOLDED_TO_DONK_BET_IN_POSITION);
        appendStatisticWithDenominator(statistics, builder, HUDStatistic.FOLDED_TO_DONK_BET_OUT_OF_POSITION);
        builder.nextLine();
        text.append("\n");

        appendStatisticRowWithDescription(statistics, builder, HUDStatistic.CALLED_DONK_BET, Messages2.getMessage("dashboard.calleddonkbet.description"));
        builder.nextLine();
        text.append("\n");

        appendStatisticRowWithDescription(statistics, builder, HUDStatistic.WENT_TO_SHOWDOWN, Messages2.getMessage("dashboard.wenttoshowdown.description"));
        builder.nextLine();
        text.append("\n");

        appendStatisticRowWithDescription(statistics, builder, HUDStatistic.WON_AT_SHOWDOWN, Messages2.getMessage("dashboard.wonatshowdown.description"));
        builder.nextLine();
        text.append("\n");

        appendStatisticRowWithDescription(statistics, builder, HUDStatistic.WON_WITHOUT_SHOWDOWN, Messages2.getMessage("dashboard.wonwithoutshowdown.description"));
        builder.nextLine();
        text.append("\n");

        appendStatisticRowWithDescription(statistics, builder, HUDStatistic.WON_WHEN_SAW_FLOP, Messages2.getMessage("dashboard.wonwhensawflop.description"));
        builder.nextLine();
        text.append("\n");
    }

    /**
     * Cash summary: a hands-played row counted from TIMES_SEEN, then the average take row, then
     * the hand-based rows when a hand is set.
     */
    private void appendCashHandsSummary(PlayerStatistics statistics, DefaultFormBuilder builder) {
        JLabel timesSeenLabel = builder.append(Messages2.getMessage("dashboard.handsplayed.title"));
        timesSeenLabel.setToolTipText(Messages2.getMessage("dashboard.handsplayed.description"));
        timesSeenLabel.setFont(labelFont);
        timesSeenLabel.setForeground(foregroundColor);
        text.append(timesSeenLabel.getText());
        JLabel abbreviationLabel = builder.append(HUDStatistic.TIMES_PLAYED.getAbbreviation());
        abbreviationLabel.setFont(labelFont);
        abbreviationLabel.setForeground(foregroundColor);
        // These fields use commas without spaces, unlike the rows built by the shared helpers.
        text.append(",").append(abbreviationLabel.getText());
        int timesSeen = statistics.getCount(HandPlayerFact.TIMES_SEEN);
        String timesSeenText = NumberFormats.abbreviateCount((long) timesSeen);
        JLabel timesSeenValue = builder.append(timesSeenText);
        timesSeenValue.setForeground(foregroundColor);
        timesSeenValue.setFont(labelFont.deriveFont(Font.BOLD));
        builder.append(" ");
        builder.nextLine();
        text.append(",").append(timesSeenText).append("\n");

        appendStatisticRowWithDescription(statistics, builder, HUDStatistic.AVERAGE_TAKE_IN_BIG_BLINDS, Messages2.getMessage("dashboard.bigblindswon100hands.description"));
        builder.nextLine();
        // Drops the last three characters of the average take row's text. When that statistic has
        // no numerator fact, the row ends with ", " and the single-space count, which is exactly
        // three characters.
        text.replace(text.length() - 3, text.length(), "");
        text.append("\n");

        // M-ratio and big-blinds-remaining need the current hand, so these rows are omitted unless
        // setHand was called.
        if (hand != null) {
            appendMRatio(statistics, builder);
            appendBigBlindsRemaining(statistics, builder);
        }
    }

    /**
     * Tournament summary: hands seen, then hands sat in (counted from SAT_IN but shown with the
     * TIMES_PLAYED abbreviation), then average take, then the hand-based rows.
     */
    private void appendTournamentHandsSummary(PlayerStatistics statistics, DefaultFormBuilder builder) {
        appendSummaryRow(builder, Messages2.getMessage("dashboard.handsplayed.title"), Messages2.getMessage("dashboard.handsplayedincludingsittingout.description"),
                " ", NumberFormats.abbreviateCount((long) statistics.getCount(HandPlayerFact.TIMES_SEEN)));

        appendSummaryRow(builder, Messages2.getMessage("dashboard.handssatin.title"), Messages2.getMessage("dashboard.handsplayedexcludingsittingout.description"),
                HUDStatistic.TIMES_PLAYED.getAbbreviation(), NumberFormats.abbreviateCount((long) statistics.getCount(HandPlayerFact.SAT_IN)));

        appendStatisticRowWithDescription(statistics, builder, HUDStatistic.AVERAGE_TAKE_IN_BIG_BLINDS, Messages2.getMessage("dashboard.bigblindswon100hands.description"));
        builder.nextLine();
        // Removes the last two characters of the average take row's text before its newline.
        removeTrailingSeparator();
        text.append("\n");

        if (hand != null) {
            appendMRatio(statistics, builder);
            appendBigBlindsRemaining(statistics, builder);
        }
    }

    /**
     * The value comes from HUDStatistic.BB_REMAINING for the current hand and is formatted by
     * NumberFormats.dashIntegerFormat; the label text also serves as the tooltip.
     */
    private void appendBigBlindsRemaining(PlayerStatistics dataSet, DefaultFormBuilder builder) {
        double bbRemaining = HUDStatistic.BB_REMAINING.getValue(dataSet, hand, sharkScopeData);
        appendSummaryRow(builder, Messages2.getMessage("hud.statistics.bigblindsremaining"), Messages2.getMessage("hud.statistics.bigblindsremaining"),
                HUDStatistic.BB_REMAINING.getAbbreviation(), NumberFormats.dashIntegerFormat().format(bbRemaining));
    }

    /**
     * Formats the current hand's M_RATIO value with NumberFormats.fixedDecimalFormat(1); the title
     * and the tooltip use the same message.
     */
    private void appendMRatio(PlayerStatistics dataSet, DefaultFormBuilder builder) {
        double value = HUDStatistic.M_RATIO.getValue(dataSet, hand, sharkScopeData);
        appendSummaryRow(builder, Messages2.getMessage("hud.statistics.mratio"), Messages2.getMessage("hud.statistics.mratio"),
                HUDStatistic.M_RATIO.getAbbreviation(), NumberFormats.fixedDecimalFormat(1).format(value));
    }

    /**
     * Four-cell row: a name with tooltip, the abbreviation, a bold value and a blank count cell.
     * It closes the row itself and writes "name, abbreviation, value" plus a newline.
     */
    private void appendSummaryRow(DefaultFormBuilder builder, String textText, String description, String abbreviation, String value) {
        JLabel textLabel = builder.append(textText);
        textLabel.setFont(labelFont);
        textLabel.setToolTipText(description);
        textLabel.setForeground(foregroundColor);

        JLabel abbreviationLabel = builder.append(abbreviation);
        abbreviationLabel.setForeground(foregroundColor);
        abbreviationLabel.setFont(labelFont);

        JLabel valueLabel = builder.append(value);
        valueLabel.setFont(labelFont.deriveFont(Font.BOLD));
        valueLabel.setForeground(foregroundColor);
        builder.append(" ");
        builder.nextLine();

        text.append(textText);
        text.append(", ");
        text.append(abbreviation);
        text.append(", ");
        text.append(value);
        text.append("\n");
    }

    /**
     * Columns are BTN, SB and BB pairs. Rows without a BTN entry add two blank cells for that pair
     * and one empty text field, so their SB and BB values stay aligned.
     */
    private void appendStealSection(PlayerStatistics statistics, DefaultFormBuilder builder) {
        appendHeading(builder, StatisticCategory.STEAL.toString()).putClientProperty(SECTION_HEADING_KEY, "steal");
        builder.nextLine();
        appendDivider(StatisticCategory.STEAL.toString());
        appendColumnHeaders();
        builder.append(createCenteredHeaderLabel("", ""), 7);
        builder.append(createCenteredHeaderLabel("BTN", PositionGroupings.button), 3);
        builder.append(createCenteredHeaderLabel("SB", PositionGroupings.smallBlind), 3);
        builder.append(createCenteredHeaderLabel("BB", PositionGroupings.bigBlind), 3);
        builder.nextLine();
        removeTrailingSeparator();
        text.append("\n");

        appendStatisticRowWithDescription(statistics, builder, HUDStatistic.BLIND_STEAL_PERCENTAGE, Messages2.getMessage("dashboard.blindstealingattempts.description"));
        appendStatisticWithDenominator(statistics, builder, HUDStatistic.BLIND_STEAL_BTN_PERCENTAGE);
        appendStatisticWithDenominator(statistics, builder, HUDStatistic.BLIND_STEAL_SB_PERCENTAGE);
        builder.nextLine();
        text.append("\n");

        appendStatisticRowWithDescription(statistics, builder, HUDStatistic.FOLDED_TO_STEAL_PERCENTAGE, Messages2.getMessage("dashboard.foldedtoblindstealattempt.description"));
        builder.append(" ");
        builder.append(" ");
        text.append(", ");
        appendStatisticWithDenominator(statistics, builder, HUDStatistic.FOLDED_SMALL_BLIND_TO_STEAL_PERCENTAGE);
        appendStatisticWithDenominator(statistics, builder, HUDStatistic.FOLDED_BIG_BLIND_TO_STEAL_PERCENTAGE);
        builder.nextLine();
        text.append("\n");

        appendStatisticRowWithDescription(statistics, builder, HUDStatistic.CALLED_STEAL_ATTEMPT_PERCENTAGE, Messages2.getMessage("dashboard.calledstealattempt.description"));
        builder.append(" ");
        builder.append(" ");
        text.append(", ");
        appendStatisticWithDenominator(statistics, builder, HUDStatistic.CALLED_STEAL_ATTEMPT_SB_PERCENTAGE);
        appendStatisticWithDenominator(statistics, builder, HUDStatistic.CALLED_STEAL_ATTEMPT_BB_PERCENTAGE);
        builder.nextLine();
        text.append("\n");

        appendStatisticRowWithDescription(statistics, builder, HUDStatistic.RESTEAL_ATTEMPT_PERCENTAGE, Messages2.getMessage("dashboard.raisedstealattempt.description"));
        builder.append(" ");
        builder.append(" ");
        text.append(", ");
        appendStatisticWithDenominator(statistics, builder, HUDStatistic.RESTEAL_ATTEMPT_SB_PERCENTAGE);
        appendStatisticWithDenominator(statistics, builder, HUDStatistic.RESTEAL_ATTEMPT_BB_PERCENTAGE);
        builder.nextLine();
        text.append("\n");

        appendStatisticRowWithDescription(statistics, builder, HUDStatistic.FOLDED_TO_RESTEAL_ATTEMPT_PERCENTAGE, Messages2.getMessage("dashboard.foldedtorestealattempt.description"));
        appendStatisticWithDenominator(statistics, builder, HUDStatistic.FOLDED_TO_RESTEAL_ATTEMPT_BTN_PERCENTAGE);
        appendStatisticWithDenominator(statistics, builder, HUDStatistic.FOLDED_TO_RESTEAL_ATTEMPT_SB_PERCENTAGE);
        builder.nextLine();
        text.append("\n");
    }

    /**
     * Writes the first four cells of a statistics row (title, abbreviation, bold value, counts)
     * without closing the row, so callers can add positional pairs before nextLine. The text gets
     * "title, abbr, value, counts" with no newline.
     */
    private void appendStatisticRowWithDescription(PlayerStatistics statistics, DefaultFormBuilder builder, HUDStatistic statistic, String description) {
        // StringUtils.abbreviate shortens longer titles to 45 characters ending in "...", so a
        // 60-character title keeps its first 42 characters; the tooltip still holds the full
        // description.
        String titleText = abbreviateText ? StringUtils.abbreviate(statistic.getText(), 45) : statistic.getText();
        JLabel titleLabel = builder.append(titleText);
        titleLabel.setFont(labelFont);
        titleLabel.setToolTipText(description);
        titleLabel.setForeground(foregroundColor);
        text.append(titleText);
        JLabel abbreviationLabel = builder.append(statistic.getAbbreviation());
        abbreviationLabel.setFont(labelFont);
        abbreviationLabel.setForeground(foregroundColor);
        text.append(", ");
        text.append(statistic.getAbbreviation());

        // apply with true gives the display form shown in the panel; the text below uses the false
        // form.
        JLabel statisticLabel = builder.append(statistic.apply(statistics, true, includeSittingOut, useOpponentStats));
        statisticLabel.setFont(labelFont.deriveFont(Font.BOLD));
        if (colorizeValues) {
            statisticLabel.setForeground(getStatisticColor(statistic, statistics));
        } else {
            statisticLabel.setForeground(foregroundColor);
        }
        text.append(", ");

        String value;
        // These two statistics are written as plain numbers with two decimals in US format, so
        // 3.14159 becomes "3.14" with a dot whatever the default locale. All others get apply's
        // false form followed by "%".
        if (statistic == HUDStatistic.AVERAGE_TAKE_IN_BIG_BLINDS || statistic == HUDStatistic.AGGRESSION_FACTOR) {
            value = "N/A";
            if (statistic == HUDStatistic.AVERAGE_TAKE_IN_BIG_BLINDS) {
                value = String.format(Locale.US, "%.2f", statistics.getPerHandAverage());
            } else if (statistic == HUDStatistic.AGGRESSION_FACTOR) {
                value = String.format(Locale.US, "%.2f", statistics.getAggressionFactor());
            } else {
                Log.error("Unknown statistic for value formatting: " + statistic);
            }
            text.append(value);
        } else {
            value = statistic.apply(statistics, false, includeSittingOut, useOpponentStats);
            text.append(value);
            text.append("%");
        }

        // Same count cell as in appendStatisticRow: a single space without a numerator fact, else
        // "numerator/denominator".
        HandPlayerFact numeratorFact = statistic.getNumerator();
        HandPlayerFact denominatorFact = statistic.getDenominator();
        int numeratorValue = statistics.getCount(numeratorFact);
        int denominatorValue = statistics.getCount(denominatorFact);
        String str = numeratorFact == null ? " " : NumberFormats.abbreviateCount((long) numeratorValue) + "/" + NumberFormats.abbreviateCount((long) denominatorValue);
        JLabel additionalLabel = builder.append(str);
        additionalLabel.setForeground(secondaryColor);
        additionalLabel.setFont(labelFont);
        text.append(", ");
        text.append(str);
    }

    /**
     * Fills one column pair after a main row: the display value, coloured like main values when
     * colorizing is on, and the denominator count in brackets in the secondary colour. The text
     * gets ", value (count)". The method does not change rows, so the caller decides where the
     * pair lands.
     */
    void appendStatisticWithDenominator(PlayerStatistics statistics, DefaultFormBuilder builder, HUDStatistic statistic) {
        JLabel statisticLabel = builder.append(statistic.apply(statistics, true, includeSittingOut, useOpponentStats));
        statisticLabel.setFont(labelFont);
        statisticLabel.setForeground(foregroundColor);
        if (colorizeValues) {
            statisticLabel.setForeground(getStatisticColor(statistic, statistics));
        } else {
            statisticLabel.setForeground(foregroundColor);
        }
        text.append(", ");
        text.append(statisticLabel.getText());
        HandPlayerFact denominatorFact = statistic.getDenominator();
        int denominatorValue = statistics.getCount(denominatorFact);
        JLabel countLabel = builder.append("(" + NumberFormats.abbreviateCount((long) denominatorValue) + ")");
        countLabel.setForeground(secondaryColor);
        countLabel.setFont(labelFont);
        text.append(" ");
        text.append(countLabel.getText());
    }

    /**
     * Creates a heading-font title label and writes its caption to the text, adding the
     * description in parentheses only when it is non-blank, and always a trailing ", ". That
     * trailing separator is why header rows end with removeTrailingSeparator.
     */
    private JLabel createHeaderLabel(String caption, String description) {
        JLabel title = DefaultComponentFactory.getInstance().createTitle(caption);
        title.setFont(headingFont);
        title.setForeground(foregroundColor);
        title.setToolTipText(description);
        text.append(title.getText());
        if (StringUtils.isNotBlank(description)) {
            text.append(" (").append(description).append(")");
        }
        text.append(", ");
        return title;
    }

    private JLabel createCenteredHeaderLabel(String caption, String description) {
        JLabel centeredHeaderLabel = createHeaderLabel(caption, description);
        centeredHeaderLabel.setForeground(foregroundColor);
        centeredHeaderLabel.setHorizontalAlignment(SwingConstants.CENTER);
        return centeredHeaderLabel;
    }

    public void enableColorizing() {
        this.colorizeValues = true;
    }

    /**
     * Must be set before building whenever showSharkScope is on; it is also passed to statistic
     * colour and value lookups.
     */
    public void setSharkScopeData(SharkScopePlayerInfo sharkScopeData) {
        this.sharkScopeData = sharkScopeData;
    }

    public void setHand(Hand hand) {
        this.hand = hand;
    }

    /**
     * Writes only to the text. The last title has no separator because the first header label that
     * follows supplies the ", ".
     */
    private void appendColumnHeaders() {
        text.append(Messages2.getMessage("showstatisticswindow.statistic")).append(", ");
        text.append(Messages2.getMessage("showstatisticswindow.abbreviation")).append(", ");
        text.append(Messages2.getMessage("comparetoself.chart.option.title")).append(", ");
        text.append(Messages2.getMessage("dashboard.handsplayed.title"));
    }

    /**
     * Deletes the last two characters, which at each call site are the ", " left by the last
     * createHeaderLabel call or by the row just written.
     */
    private void removeTrailingSeparator() {
        text.replace(text.length() - 2, text.length(), "");
    }
}
