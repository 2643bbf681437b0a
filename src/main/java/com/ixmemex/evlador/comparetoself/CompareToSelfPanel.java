/*
 * Builds a Swing panel that sets a player's own poker statistics for one table type beside
 * aggregated figures for winning, all and losing players. refresh first loads the aggregated
 * values into a map on the calling thread, then queues loadStatistics on the event dispatch
 * thread. loadStatistics starts an asynchronous player query. Its completion callback uses the
 * last-report preference to choose one of three panels: a release notice, an own-statistics table
 * with a submit button, or a full comparison table with coloured values and overlay bars. While a
 * table is built, every header and row is also written as comma-separated lines into a shared
 * StringBuilder, which the copy button puts on the clipboard.
 */
package com.ixmemex.evlador.comparetoself;

import static com.ixmemex.evlador.comparetoself.CompareToSelfDistribution.*;
import static com.ixmemex.evlador.comparetoself.CompareToSelfOption.*;

import com.ixmemex.evlador.chart.ChartStatistic;
import com.ixmemex.evlador.clipboard.ClipboardUtils;
import com.ixmemex.evlador.comparetoself.report.StatisticsReportScheduler;
import com.ixmemex.evlador.database.CompareToSelfDao;
import com.ixmemex.evlador.database.DatabaseChecker;
import com.ixmemex.evlador.database.PlayerQueries;
import com.ixmemex.evlador.filter.ChipTypeFilter;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.gui.DatabaseTask;
import com.ixmemex.evlador.gui.fonts.Fonts;
import com.ixmemex.evlador.hud.HUDStatistic;
import com.ixmemex.evlador.hud.StatisticCategory;
import com.ixmemex.evlador.model.ChipType;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.formatting.HandFormatter;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.statistics.HandPlayerFact;
import com.ixmemex.evlador.statistics.PlayerStatistics;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.AppSettings;
import com.ixmemex.evlador.util.NumberFormats;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.layout.FormLayout;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.TableType;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.function.Function;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import org.apache.commons.lang3.SystemUtils;

/**
 * Holds at most one summary child at a time and swaps it out on each load. Nothing is queried
 * until refresh is called.
 */
public class CompareToSelfPanel extends JPanel {

    /**
     * Fixed at construction and passed to every distribution and player query. RING_GAMES also
     * adds the winnings-per-100-hands row, which pushes the later bars down by one row.
     */
    private TableType tableType = null;

    /**
     * A run of spaces for the empty top-left header cell. createHeaderLabel checks for this exact
     * text and writes a localized word into the report instead of the blanks.
     */
    private static final String BLANK_TITLE = "          ";
    /**
     * Shared by every instance and loaded once when the class is initialized.
     */
    private static final Font labelFont = Fonts.getLabelFont();
    private static final Font titleFont = Fonts.getTitleFont();
    private final Color whiteColor = Color.WHITE;
    private final Color grayColor = new Color(0x808080);
    private final Color blackColor = Color.BLACK;

    /**
     * Green and red components used for the winners and losers columns in appendStatisticRow. The
     * 200 also matches the base green in colorByComparison.
     */
    private final int maxGreen = 200;
    private final int maxRed = 255;

    /**
     * Set by the query completion callback. Both row builders return early while it is null, so a
     * panel built before then shows only its headers.
     */
    private PlayerStatistics playerStatistics = null;

    /**
     * Each array is whatever CompareToSelfDao.getAverageAndMedian returned, indexed by
     * StatisticsType.getValue(). The whole map is replaced on every refresh, giving 3
     * distributions × 17 options = 51 keys.
     */
    private Map<String, Double[]> results = null; // keyed by "distribution_option"

    private volatile boolean dataLoaded = false;
    /**
     * The child currently added to this panel. loadStatistics removes it before adding a new one,
     * and the submit button clears it after removing it itself.
     */
    private volatile JPanel summaryPanel = null;
    /**
     * Kept from the last refresh so the submit button can rerun refresh with the same filter and
     * statistics type.
     */
    private volatile FilterSet filter = null;
    private volatile StatisticsType statisticsType = StatisticsType.AVERAGE;

    // summary, statistic report
    private volatile StringBuilder reportText = new StringBuilder();

    /**
     * Stores only the table type, so the panel stays empty until refresh is called.
     */
    public CompareToSelfPanel(TableType tableType) {
        this.tableType = tableType;
    }

    /**
     * Entry point for (re)loading. The arguments are stored first so that createStatisticsPanel
     * and the submit button read the same values.
     */
    public void refresh(FilterSet filter, StatisticsType statisticsType) {

        this.filter = filter;
        this.statisticsType = statisticsType;

        // Runs all 51 DAO lookups on the calling thread, before loadStatistics is queued. This way
        // results is already filled when the completion callback builds the rows.
        results = computeDistributions(tableType);

        // Deferred to the event dispatch thread. Any exception is only logged as a warning, and
        // the panel keeps its previous content.
        SwingUtilities.invokeLater(() -> {
            try {
                loadStatistics(tableType, filter);
            } catch (Exception ex) {
                Log.warning("Unable to get hero summary for global comparison: " + ex.getMessage());
            }
        });
    }

    /**
     * Removes the old summary, then fires an asynchronous query for the player's statistics. All
     * panel building happens in the callback once the data arrives.
     */
    private void loadStatistics(TableType tableType, FilterSet filter) {
        // Null on the first load and right after the submit button has already removed the panel.
        if (summaryPanel != null) {
            remove(summaryPanel);
        }

        // Receives the queried statistics, decides which of the three panels to show, installs it
        // and returns null to satisfy the Function signature.
        Function<PlayerStatistics, Void> onComplete = playerStatistics -> {
            this.playerStatistics = playerStatistics;

            dataLoaded = true;

            // check when statistics were last reported
            boolean reportCanBeSent = false;
            // The stored value is an integer in yyyyMMdd form, which the parse below expects.
            int statisticsReportedLastTime = Preferences.getInt(UserDefaults.STATISTICS_REPORT_LAST_TIME);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            // A value at or below this threshold is treated as no recorded report, so submitting
            // is offered.
            if (statisticsReportedLastTime > 202210_01) {
                Log.info("Statistics reported last time: " + statisticsReportedLastTime);
                Date lastDate = null;
                try {
                    // The integer is turned into a string by concatenation, then parsed with the
                    // yyyyMMdd pattern above.
                    lastDate = sdf.parse("" + statisticsReportedLastTime);
                    Calendar thirtyDaysAgo = Calendar.getInstance();
                    // Reporting is offered again only when the last report is strictly older than
                    // thirty days before the current moment.
                    thirtyDaysAgo.add(Calendar.DAY_OF_YEAR, -30);
                    if (lastDate.before(thirtyDaysAgo.getTime())) { // if date is before thirty days ago
                        reportCanBeSent = true;
                    }

                } catch (Exception ex) {
                    // An unparsable stored value is treated like a missing one, so the submit
                    // option is shown rather than hidden.
                    reportCanBeSent = true;
                    Log.error("Cannot parse date: " + statisticsReportedLastTime + ", error: " + ex.getMessage());
                }

            } else {
                reportCanBeSent = true;
                Log.info("No last statistics reporting date.");
            }

            // Decision table: a recent report plus the GC_RELEASE preference gives the comparison
            // table; a recent report without it gives the release notice; otherwise the
            // own-statistics table with the submit button is shown.
            if (!reportCanBeSent) {
                // statistics were reported recently
                if (Preferences.getBoolean(UserDefaults.GC_RELEASE)) {
                    // show the comparison with other players
                    summaryPanel = createStatisticsPanel(true);
                    // The statistics tables sit flush at the top left. Only the release notice
                    // gets 30-pixel gaps.
                    setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
                } else {
                    // display release info
                    summaryPanel = createReleaseInfoPanel();
                    setLayout(new FlowLayout(FlowLayout.LEFT, 30, 30));
                }

            } else {
                // show own statistics only and allow sending them
                summaryPanel = createStatisticsPanel(false);
                setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
            }

            // Swapping a child needs revalidate so the layout is recomputed, and repaint so the
            // removed panel's pixels are cleared.
            add(summaryPanel);
            revalidate();
            repaint();

            return null;
        };
        // The query runs at MEDIUM priority through DatabaseTask, which hands the resulting
        // PlayerStatistics to onComplete.
        FutureTask<PlayerStatistics> task = PlayerQueries.queryLastSeen(filter, tableType);
        new DatabaseTask<>(task, onComplete).execute(DatabaseTaskPriority.MEDIUM);

        try {
            Thread.sleep(500L);
        } catch (InterruptedException ex) {
        }
    }

    /**
     * A one-label notice. createHeaderLabel still appends the message and a comma to reportText,
     * which is not cleared on this path.
     */
    private JPanel createReleaseInfoPanel() {
        JPanel panel = new JPanel();

        FormLayout layout = new FormLayout(
                "pref, 5dlu",
                "pref, pref, pref");

        DefaultFormBuilder builder = new DefaultFormBuilder(layout, panel);

        builder.setDefaultDialogBorder();

        builder.append(createHeaderLabel(Messages2.getMessage("comparetoself.stats.release.info"), ""));
        builder.nextLine();

        return panel;
    }

    /**
     * Builds either the full comparison table or the own-only table and fills reportText in the
     * same order as the visible rows. It needs results and playerStatistics to be set already.
     */
    private JPanel createStatisticsPanel(boolean showComparison) {

        // Setting the length to zero discards the previous report, so repeated builds never stack
        // up text.
        this.reportText.setLength(0); // clear report text

        // The overlay panel hosts the form so the bars registered by drawBar are drawn over the
        // rows.
        RectangleOverlayPanel summaryPanel = new RectangleOverlayPanel();

        StringBuilder sbLayout = new StringBuilder();
        int columnCount = 17;

        for (int i = 0; i < columnCount; i++) {
            if (i > 0) {
                sbLayout.append(", ");
            }
            sbLayout.append("pref");
        }

        FormLayout statLayout;
        // The comparison layout has five content columns separated by 5dlu gaps: the title plus
        // four values. The own-only layout adds a right-aligned column at least 150dlu wide.
        if (showComparison) {
            statLayout = new FormLayout("pref, 5dlu, pref, 5dlu, pref, 5dlu, pref, 5dlu, pref, 5dlu", "pref");
        } else {
            statLayout = new FormLayout("pref, 5dlu, pref, 5dlu, pref, right:max(150dlu;p), pref, 5dlu, pref, 5dlu, pref, 5dlu", "pref");
        }

        final DefaultFormBuilder builder = new DefaultFormBuilder(statLayout, summaryPanel);
        // The copy button exists only when this AppSettings flag is set. It spans five columns on
        // its own line above the headers.
        if (AppSettings.SHARKSCOPE_AUTHENTICATED){
            final JButton copyToClipboardButton = new JButton(new AbstractAction(Messages2.getMessage("handreplayer.copytoclipboard")) {
                @Override
                public void actionPerformed(ActionEvent ev) {
                    ClipboardUtils.copyText(CompareToSelfPanel.this.reportText.toString());
                    Log.info("Global comparison data copied to clipboard");
                }
            });
            builder.append(copyToClipboardButton, 5);
            builder.nextLine();
        }

        // add data fields
        this.reportText.append(Messages2.getMessage("comparetoself.title") + ", ");
        this.reportText.append(this.tableType);
        this.reportText.append(", ");
        this.reportText.append(this.statisticsType);
        this.reportText.append("\n");
        // The timestamp includes both the zone name and the numeric offset, formatted in the
        // default locale.
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss zzz (ZZ)");
        this.reportText.append(sdfDate.format(new Date()));
        this.reportText.append("\n");

        this.reportText.append(HandFormatter.buildAdText());
        this.reportText.append("\n");

        this.reportText.append("\n");

        builder.setDefaultDialogBorder();

        // Each header call also appends its text plus ", " to reportText. The blank first cell is
        // reported as the localized "statistic" word.
        builder.append(createHeaderLabel(BLANK_TITLE, ""));
        builder.append(createHeaderLabel(Messages2.getMessage("comparetoself.stats.my.stats"), ""));
        builder.append(createHeaderLabel(Messages2.getMessage("comparetoself.stats.winners"), ""));
        builder.append(createHeaderLabel(Messages2.getMessage("comparetoself.stats.all"), ""));
        builder.append(createHeaderLabel(Messages2.getMessage("comparetoself.stats.losers"), ""));
        // Cuts the trailing ", " left by the last header, so the header line ends cleanly before
        // the newline. For example, "A, B, C, " becomes "A, B, C".
        this.reportText.replace(this.reportText.length() - 2,this.reportText.length(),""); // replace comma with new line
        this.reportText.append("\n");
        builder.nextLine();

        // showComparison decides whether results are read at all. The own-only path touches only
        // playerStatistics.
        if (showComparison) {
            // own statistics compared with winners, all players and losers
            addStatisticRows(builder, this.statisticsType);
        } else {
            // own statistics only, with the submit button
            addSimpleStatisticRows(builder, this.statisticsType);
        }
        builder.nextLine();

        return summaryPanel;
    }

    /**
     * Fills a fresh map for the ALL, WINNING and LOSING distributions. The field is assigned only
     * after all three have finished.
     */
    private Map<String, Double[]> computeDistributions(TableType tableType) {
        Map<String, Double[]> results = new HashMap<>();
        collectDistribution(ALL, tableType, results);
        collectDistribution(WINNING, tableType, results);
        collectDistribution(LOSING, tableType, results);
        return results;
    }

    /**
     * Queries the same 17 options for one distribution, so every distribution ends up with an
     * identical key set.
     */
    private void collectDistribution(CompareToSelfDistribution distribution, TableType tableType, Map<String, Double[]> results) {
        putDistribution(distribution, CompareToSelfOption.AGGRESSION_FACTOR, tableType, results);
        putDistribution(distribution, CompareToSelfOption.AGGRESSION_FREQUENCY, tableType, results);
        putDistribution(distribution, BLIND_STEAL_PERCENTAGE, tableType, results);
        putDistribution(distribution, CompareToSelfOption.CHECK_FOLDED_PERCENTAGE, tableType, results);
        putDistribution(distribution, CompareToSelfOption.CHECK_RAISED_PERCENTAGE, tableType, results);
        putDistribution(distribution, CompareToSelfOption.FLOPS_SEEN_PERCENTAGE, tableType, results);
        putDistribution(distribution, CompareToSelfOption.HANDS_PLAYED, tableType, results);
        putDistribution(distribution, PREFLOP_CALLED_PERCENTAGE, tableType, results);
        putDistribution(distribution, PREFLOP_RAISED_PERCENTAGE, tableType, results);
        putDistribution(distribution, CompareToSelfOption.PREFLOP_THREE_BET_PERCENTAGE, tableType, results);
        putDistribution(distribution, SQUEEZE_BET_PREFLOP, tableType, results);
        putDistribution(distribution, TAKE_PER_100_BBS, tableType, results);
        putDistribution(distribution, TAKE_PER_100_HANDS, tableType, results);
        putDistribution(distribution, VPIP, tableType, results);
        putDistribution(distribution, CompareToSelfOption.WENT_TO_SHOWDOWN, tableType, results);
        putDistribution(distribution, CompareToSelfOption.WON_AT_SHOWDOWN, tableType, results);
        putDistribution(distribution, CompareToSelfOption.WON_WITHOUT_SHOWDOWN, tableType, results);
    }

    /**
     * The key format distribution_option must match what formatResult and getResult build. The
     * DAO's array is stored as returned, with no checks.
     */
    private void putDistribution(CompareToSelfDistribution distribution, CompareToSelfOption option, TableType tableType, Map<String, Double[]> results) {

        final Double[] doubles = CompareToSelfDao.getAverageAndMedian(option, distribution, tableType);
        results.put(distribution.name() + "_" + option.name(), doubles);
    }

    /**
     * Adds one row per statistic: own value, winners, all players and losers. It colours the own
     * value and registers one bar per option, whose length shows the gap to the winners' value.
     */
    private void addStatisticRows(DefaultFormBuilder builder, StatisticsType statisticsType) {
        if (this.playerStatistics == null) {
            return;
        }

        // Clears the overlay store shared through static methods, so bars from an earlier build do
        // not remain.
        RectangleOverlayPanel.clearRectangles();

        // Chooses which element of each result array to show for the selected statistics type.
        int resultIndex = statisticsType.getValue();

        appendSectionHeader(builder, StatisticCategory.SUMMARY.toString());

        // Pixel offsets tuned to line bars up with the form rows. rectangleHeight steps one row
        // down, and verticalSpacing steps over a section separator. Off macOS on ring games, the
        // bars fall at 106, 129, 184, 207, 230, 253, 276, 331, 386 and so on. Inserting or
        // reordering rows means updating these offsets.
        int rectangleY = 106; // vertical alignment for rectangles
        int rectangleHeight = 23;
        int verticalSpacing = 55;

        // The hand count has no comparison figures, so its three value columns are empty strings.
        // appendRow still writes it to the report.
        appendRow(builder, HUDStatistic.TIMES_PLAYED.getText(), "" + this.playerStatistics.getCount(HandPlayerFact.TIMES_SEEN), "", "", "");
        // winnings per 100 hands
        Double[] tmpResults = new Double[]{};
        // Only ring games get this row. Its bar takes the starting y of 106.
        if (tableType != null && tableType == TableType.RING_GAMES) {
            // The displayed and reported value is divided by 100, and the bar below is drawn
            // from the same divided value.
            appendStatisticRow(builder, ChartStatistic.WINNINGS_PER_100_HANDS.getTitle(), formatValue(this.playerStatistics.getWinningsPer100Hands() / 100.0, false),
                    formatResult(results, WINNING, TAKE_PER_100_HANDS, resultIndex, false),
                    formatResult(results, ALL, TAKE_PER_100_HANDS, resultIndex, false),
                    formatResult(results, LOSING, TAKE_PER_100_HANDS, resultIndex, false),
                    false);

            tmpResults = new Double[]{
                    this.playerStatistics.getWinningsPer100Hands() / 100.0,
                    getResult(results, WINNING, TAKE_PER_100_HANDS, resultIndex),
                    getResult(results, ALL, TAKE_PER_100_HANDS, resultIndex),
                    getResult(results, LOSING, TAKE_PER_100_HANDS, resultIndex)
            };
            // The row was added with addToReportText false. Its report line is written here
            // instead, as four raw numbers formatted by appendValues.
            this.reportText.append(ChartStatistic.WINNINGS_PER_100_HANDS.getTitle()).append(", ");
            this.appendValues(tmpResults);

            drawBar(TAKE_PER_100_HANDS, rectangleY, this.playerStatistics.getWinningsPer100Hands() / 100.0, getResult(results, WINNING, TAKE_PER_100_HANDS, resultIndex));
        }

        // The average take uses the same pattern: a display row without report text, followed by a
        // numeric report line.
        JLabel tmpLabel = appendStatisticRow(builder, HUDStatistic.AVERAGE_TAKE_IN_BIG_BLINDS.getText(), formatValue(this.playerStatistics.getAverageTakeInBigBlinds(), false),
                formatResult(results, WINNING, TAKE_PER_100_BBS, resultIndex, false),
                formatResult(results, ALL, TAKE_PER_100_BBS, resultIndex, false),
                formatResult(results, LOSING, TAKE_PER_100_BBS, resultIndex, false),
                false);

        tmpResults = new Double[]{
                this.playerStatistics.getAverageTakeInBigBlinds(),
                getResult(results, WINNING, TAKE_PER_100_BBS, resultIndex),
                getResult(results, ALL, TAKE_PER_100_BBS, resultIndex),
                getResult(results, LOSING, TAKE_PER_100_BBS, resultIndex)
        };

        this.reportText.append(HUDStatistic.AVERAGE_TAKE_IN_BIG_BLINDS.getText()).append(", ");
        this.appendValues(tmpResults);

        // Only the player's own value label is recoloured. The winners and losers columns keep the
        // fixed green and red from appendStatisticRow.
        colorByComparison(tmpLabel, this.playerStatistics.getAverageTakeInBigBlinds(), getResult(results, WINNING, TAKE_PER_100_BBS, resultIndex), getResult(results, LOSING, TAKE_PER_100_BBS, resultIndex));

        // The average-take bar moves down one row only when the ring-game winnings bar sits above
        // it. Otherwise it takes the first position.
        if (tableType == TableType.RING_GAMES) {
            rectangleY += rectangleHeight;
        }

        drawBar(CompareToSelfOption.TAKE_PER_100_BBS, rectangleY, this.playerStatistics.getAverageTakeInBigBlinds(), getResult(results, CompareToSelfDistribution.WINNING, TAKE_PER_100_BBS, resultIndex));

        // On macOS, the preflop rows use 22-pixel steps and a 53-pixel section gap. Only the gap
        // is restored later, so rectangleHeight stays 22 for every remaining row.
        if (SystemUtils.IS_OS_MAC_OSX) {
            rectangleHeight = 22;
            verticalSpacing = 53; // need to shorten the vertical difference
        }

        appendSectionHeader(builder, StatisticCategory.PREFLOP.toString());

        tmpLabel = appendRow(builder, HUDStatistic.VOLUNTARILY_PUT_MONEY_IN_POT.getText(), formatValue(this.playerStatistics.getVpip(), true),
                formatResult(results, WINNING, CompareToSelfOption.VPIP, resultIndex, true),
                formatResult(results, ALL, CompareToSelfOption.VPIP, resultIndex, true),
                formatResult(results, LOSING, CompareToSelfOption.VPIP, resultIndex, true));
        colorByComparison(tmpLabel, this.playerStatistics.getVpip(), getResult(results, WINNING, CompareToSelfOption.VPIP, resultIndex), getResult(results, LOSING, CompareToSelfOption.VPIP, resultIndex));

        // A section separator sits between the summary rows and VPIP, so the larger spacing is
        // used here.
        rectangleY += verticalSpacing;
        drawBar(CompareToSelfOption.VPIP, rectangleY, this.playerStatistics.getVpip(), getResult(results, CompareToSelfDistribution.WINNING, CompareToSelfOption.VPIP, resultIndex));

        tmpLabel = appendRow(builder, HUDStatistic.PREFLOP_RAISED_PERCENTAGE.getText(), formatValue(this.playerStatistics.getPreflopRaisedPercentage(), true),
                formatResult(results, WINNING, CompareToSelfOption.PREFLOP_RAISED_PERCENTAGE, resultIndex, true),
                formatResult(results, ALL, CompareToSelfOption.PREFLOP_RAISED_PERCENTAGE, resultIndex, true),
                formatResult(results, LOSING, CompareToSelfOption.PREFLOP_RAISED_PERCENTAGE, resultIndex, true));
        colorByComparison(tmpLabel, this.playerStatistics.getPreflopRaisedPercentage(), getResult(results, WINNING, CompareToSelfOption.PREFLOP_RAISED_PERCENTAGE, resultIndex), getResult(results, LOSING, CompareToSelfOption.PREFLOP_RAISED_PERCENTAGE, resultIndex));

        rectangleY += rectangleHeight;
        drawBar(PREFLOP_RAISED_PERCENTAGE, rectangleY, this.playerStatistics.getPreflopRaisedPercentage(), getResult(results, WINNING, PREFLOP_RAISED_PERCENTAGE, resultIndex));

        tmpLabel = appendRow(builder, HUDStatistic.PREFLOP_CALLED_PERCENTAGE.getText(), formatValue(this.playerStatistics.getPreflopCalledPercentage(), true),
                formatResult(results, WINNING, PREFLOP_CALLED_PERCENTAGE, resultIndex, true),
                formatResult(results, ALL, PREFLOP_CALLED_PERCENTAGE, resultIndex, true),
                formatResult(results, LOSING, PREFLOP_CALLED_PERCENTAGE, resultIndex, true)
        );
        colorByComparison(tmpLabel, this.playerStatistics.getPreflopCalledPercentage(), getResult(results, WINNING, PREFLOP_CALLED_PERCENTAGE, resultIndex), getResult(results, LOSING, PREFLOP_CALLED_PERCENTAGE, resultIndex));
        rectangleY += rectangleHeight;
        drawBar(PREFLOP_CALLED_PERCENTAGE, rectangleY, this.playerStatistics.getPreflopCalledPercentage(), getResult(results, WINNING, PREFLOP_CALLED_PERCENTAGE, resultIndex));

        tmpLabel = appendRow(builder, HUDStatistic.SQUEEZE_BET_PREFLOP.getText(), formatValue(this.playerStatistics.getSqueezeBetPreflop(), true),
                formatResult(results, WINNING, SQUEEZE_BET_PREFLOP, resultIndex, true),
                formatResult(results, ALL, SQUEEZE_BET_PREFLOP, resultIndex, true),
                formatResult(results, LOSING, SQUEEZE_BET_PREFLOP, resultIndex, true));
        colorByComparison(tmpLabel, this.playerStatistics.getSqueezeBetPreflop(), getResult(results, WINNING, SQUEEZE_BET_PREFLOP, resultIndex), getResult(results, LOSING, SQUEEZE_BET_PREFLOP, resultIndex));
        rectangleY += rectangleHeight;
        drawBar(SQUEEZE_BET_PREFLOP, rectangleY, this.playerStatistics.getSqueezeBetPreflop(), getResult(results, WINNING, SQUEEZE_BET_PREFLOP, resultIndex));

        tmpLabel = appendRow(builder, HUDStatistic.THREE_BET_PERCENTAGE.getText(), formatValue(this.playerStatistics.getThreeBetPercentage(), true),
                formatResult(results, WINNING, PREFLOP_THREE_BET_PERCENTAGE, resultIndex, true),
                formatResult(results, ALL, PREFLOP_THREE_BET_PERCENTAGE, resultIndex, true),
                formatResult(results, LOSING, PREFLOP_THREE_BET_PERCENTAGE, resultIndex, true));
        colorByComparison(tmpLabel, this.playerStatistics.getThreeBetPercentage(), getResult(results, WINNING, PREFLOP_THREE_BET_PERCENTAGE, resultIndex), getResult(results, LOSING, PREFLOP_THREE_BET_PERCENTAGE, resultIndex));
        rectangleY += rectangleHeight;
        drawBar(PREFLOP_THREE_BET_PERCENTAGE, rectangleY, this.playerStatistics.getThreeBetPercentage(), getResult(results, WINNING, PREFLOP_THREE_BET_PERCENTAGE, resultIndex));

        // Puts the section gap back to 55 for the steal and postflop separators. The row step
        // stays at its macOS value.
        if (SystemUtils.IS_OS_MAC_OSX) {
            verticalSpacing = 55;
        }

        appendSectionHeader(builder, StatisticCategory.STEAL.toString());
        tmpLabel = appendRow(builder, HUDStatistic.BLIND_STEAL_PERCENTAGE.getText(), formatValue(this.playerStatistics.getBlindStealPercentage(), true),
                formatResult(results, WINNING, BLIND_STEAL_PERCENTAGE, resultIndex, true),
                formatResult(results, ALL, BLIND_STEAL_PERCENTAGE, resultIndex, true),
                formatResult(results, LOSING, BLIND_STEAL_PERCENTAGE, resultIndex, true));
        colorByComparison(tmpLabel, this.playerStatistics.getBlindStealPercentage(), getResult(results, WINNING, CompareToSelfOption.BLIND_STEAL_PERCENTAGE, resultIndex), getResult(results, LOSING, CompareToSelfOption.BLIND_STEAL_PERCENTAGE, resultIndex));
        // Blind steal is the only row in its section, so it follows a separator gap.
        rectangleY += verticalSpacing;
        drawBar(BLIND_STEAL_PERCENTAGE, rectangleY, this.playerStatistics.getBlindStealPercentage(), getResult(results, WINNING, BLIND_STEAL_PERCENTAGE, resultIndex));

        appendSectionHeader(builder, StatisticCategory.POSTFLOP.toString());
        tmpLabel = appendRow(builder, HUDStatistic.FLOPS_SEEN_PERCENTAGE.getText(), formatValue(this.playerStatistics.getFlopsSeenPercentage(), true),
                formatResult(results, WINNING, FLOPS_SEEN_PERCENTAGE, resultIndex, true),
                formatResult(results, ALL, CompareToSelfOption.FLOPS_SEEN_PERCENTAGE, resultIndex, true),
                formatResult(results, LOSING, CompareToSelfOption.FLOPS_SEEN_PERCENTAGE, resultIndex, true));
        colorByComparison(tmpLabel, this.playerStatistics.getFlopsSeenPercentage(), getResult(results, WINNING, CompareToSelfOption.FLOPS_SEEN_PERCENTAGE, resultIndex), getResult(results, LOSING, CompareToSelfOption.FLOPS_SEEN_PERCENTAGE, resultIndex));
        // The postflop section also starts after a separator, so the first bar here uses the
        // larger spacing.
        rectangleY += verticalSpacing;
        drawBar(FLOPS_SEEN_PERCENTAGE, rectangleY, this.playerStatistics.getFlopsSeenPercentage(), getResult(results, WINNING, FLOPS_SEEN_PERCENTAGE, resultIndex));

        // The aggression factor is a ratio, not a percentage. Like the take rows, it is reported
        // numerically through appendValues.
        tmpLabel = appendStatisticRow(builder, HUDStatistic.AGGRESSION_FACTOR.getText(), formatValue(this.playerStatistics.getAggressionFactor(), false),
                formatResult(results, WINNING, AGGRESSION_FACTOR, resultIndex, false),
                formatResult(results, ALL, AGGRESSION_FACTOR, resultIndex, false),
                formatResult(results, LOSING, AGGRESSION_FACTOR, resultIndex, false),
                false);

        tmpResults = new Double[]{
                this.playerStatistics.getAggressionFactor(),
                getResult(results, WINNING, AGGRESSION_FACTOR, resultIndex),
                getResult(results, ALL, AGGRESSION_FACTOR, resultIndex),
                getResult(results, LOSING, AGGRESSION_FACTOR, resultIndex)
        };
        this.reportText.append(HUDStatistic.AGGRESSION_FACTOR.getText()).append(", ");
        this.appendValues(tmpResults);

        colorByComparison(tmpLabel, this.playerStatistics.getAggressionFactor(), getResult(results, WINNING, AGGRESSION_FACTOR, resultIndex), getResult(results, LOSING, AGGRESSION_FACTOR, resultIndex));

        rectangleY += rectangleHeight;

        drawBar(AGGRESSION_FACTOR, rectangleY, this.playerStatistics.getAggressionFactor(), getResult(results, WINNING, AGGRESSION_FACTOR, resultIndex));

        tmpLabel = appendRow(builder, HUDStatistic.AGGRESSION_FREQUENCY.getText(), formatValue(this.playerStatistics.getAggressionFrequency(), true),
                formatResult(results, WINNING, CompareToSelfOption.AGGRESSION_FREQUENCY, resultIndex, true),
                formatResult(results, ALL, CompareToSelfOption.AGGRESSION_FREQUENCY, resultIndex, true),
                formatResult(results, LOSING, CompareToSelfOption.AGGRESSION_FREQUENCY, resultIndex, true));
        colorByComparison(tmpLabel, this.playerStatistics.getAggressionFrequency(), getResult(results, WINNING, CompareToSelfOption.AGGRESSION_FREQUENCY, resultIndex), getResult(results, LOSING, CompareToSelfOption.AGGRESSION_FREQUENCY, resultIndex));

        rectangleY += rectangleHeight;
        drawBar(AGGRESSION_FREQUENCY, rectangleY, this.playerStatistics.getAggressionFrequency(), getResult(results, WINNING, CompareToSelfOption.AGGRESSION_FREQUENCY, resultIndex));

        tmpLabel = appendRow(builder, HUDStatistic.CHECK_RAISED_PERCENTAGE.getText(), formatValue(this.playerStatistics.getCheckRaisedPercentage(), true),
                formatResult(results, WINNING, CompareToSelfOption.CHECK_RAISED_PERCENTAGE, resultIndex, true),
                formatResult(results, ALL, CompareToSelfOption.CHECK_RAISED_PERCENTAGE, resultIndex, true),
                formatResult(results, LOSING, CompareToSelfOption.CHECK_RAISED_PERCENTAGE, resultIndex, true));
        colorByComparison(tmpLabel, this.playerStatistics.getCheckRaisedPercentage(), getResult(results, WINNING, CompareToSelfOption.CHECK_RAISED_PERCENTAGE, resultIndex), getResult(results, LOSING, CompareToSelfOption.CHECK_RAISED_PERCENTAGE, resultIndex));
        rectangleY += rectangleHeight;
        drawBar(CHECK_RAISED_PERCENTAGE, rectangleY, this.playerStatistics.getCheckRaisedPercentage(), getResult(results, WINNING, CompareToSelfOption.CHECK_RAISED_PERCENTAGE, resultIndex));

        tmpLabel = appendRow(builder, HUDStatistic.CHECK_FOLDED_PERCENTAGE.getText(), formatValue(this.playerStatistics.getCheckFoldedPercentage(), true),
                formatResult(results, WINNING, CompareToSelfOption.CHECK_FOLDED_PERCENTAGE, resultIndex, true),
                formatResult(results, ALL, CompareToSelfOption.CHECK_FOLDED_PERCENTAGE, resultIndex, true),
                formatResult(results, LOSING, CompareToSelfOption.CHECK_FOLDED_PERCENTAGE, resultIndex, true));
        colorByComparison(tmpLabel, this.playerStatistics.getCheckFoldedPercentage(), getResult(results, WINNING, CHECK_FOLDED_PERCENTAGE, resultIndex), getResult(results, LOSING, CompareToSelfOption.CHECK_FOLDED_PERCENTAGE, resultIndex));
        rectangleY += rectangleHeight;
        drawBar(CHECK_FOLDED_PERCENTAGE, rectangleY, this.playerStatistics.getCheckFoldedPercentage(), getResult(results, WINNING, CHECK_FOLDED_PERCENTAGE, resultIndex));

        tmpLabel = appendRow(builder, HUDStatistic.WENT_TO_SHOWDOWN.getText(), formatValue(this.playerStatistics.getWentToShowdown(), true),
                formatResult(results, WINNING, CompareToSelfOption.WENT_TO_SHOWDOWN, resultIndex, true),
                formatResult(results, ALL, CompareToSelfOption.WENT_TO_SHOWDOWN, resultIndex, true),
                formatResult(results, LOSING, CompareToSelfOption.WENT_TO_SHOWDOWN, resultIndex, true));
        colorByComparison(tmpLabel, this.playerStatistics.getWentToShowdown(), getResult(results, WINNING, CompareToSelfOption.WENT_TO_SHOWDOWN, resultIndex), getResult(results, LOSING, CompareToSelfOption.WENT_TO_SHOWDOWN, resultIndex));
        rectangleY += rectangleHeight;
        drawBar(WENT_TO_SHOWDOWN, rectangleY, this.playerStatistics.getWentToShowdown(), getResult(results, WINNING, CompareToSelfOption.WENT_TO_SHOWDOWN, resultIndex));

        tmpLabel = appendRow(builder, HUDStatistic.WON_AT_SHOWDOWN.getText(), formatValue(this.playerStatistics.getWonAtShowdown(), true),
                formatResult(results, WINNING, CompareToSelfOption.WON_AT_SHOWDOWN, resultIndex, true),
                formatResult(results, ALL, CompareToSelfOption.WON_AT_SHOWDOWN, resultIndex, true),
                formatResult(results, LOSING, CompareToSelfOption.WON_AT_SHOWDOWN, resultIndex, true));
        colorByComparison(tmpLabel, this.playerStatistics.getWonAtShowdown(), getResult(results, WINNING, CompareToSelfOption.WON_AT_SHOWDOWN, resultIndex), getResult(results, LOSING, CompareToSelfOption.WON_AT_SHOWDOWN, resultIndex));
        rectangleY += rectangleHeight;
        drawBar(WON_AT_SHOWDOWN, rectangleY, this.playerStatistics.getWonAtShowdown(), getResult(results, WINNING, CompareToSelfOption.WON_AT_SHOWDOWN, resultIndex));

        tmpLabel = appendRow(builder, HUDStatistic.WON_WITHOUT_SHOWDOWN.getText(), formatValue(this.playerStatistics.getWonWithoutShowdown(), true),
                formatResult(results, WINNING, CompareToSelfOption.WON_WITHOUT_SHOWDOWN, resultIndex, true),
                formatResult(results, ALL, CompareToSelfOption.WON_WITHOUT_SHOWDOWN, resultIndex, true),
                formatResult(results, LOSING, CompareToSelfOption.WON_WITHOUT_SHOWDOWN, resultIndex, true));
        colorByComparison(tmpLabel, this.playerStatistics.getWonWithoutShowdown(), getResult(results, WINNING, CompareToSelfOption.WON_WITHOUT_SHOWDOWN, resultIndex), getResult(results, LOSING, CompareToSelfOption.WON_WITHOUT_SHOWDOWN, resultIndex));
        rectangleY += rectangleHeight;
        drawBar(WON_WITHOUT_SHOWDOWN, rectangleY, this.playerStatistics.getWonWithoutShowdown(), getResult(results, WINNING, CompareToSelfOption.WON_WITHOUT_SHOWDOWN, resultIndex));

    }

    /**
     * Colours the own value by its distance from the winners' and losers' figures. Worked example:
     * winning 30, losing 20 gives a midpoint of 25 and a neutral band of 22.5 to 27.5, painted
     * blue. A value of 29 gives green 200 + 1.83 = 201. A value of 18 gives red 255 − 6 = 249.
     */
    private void colorByComparison(JLabel tmpLabel, double value, double winning, double losing) {

        try {
            double middle = (winning + losing) / 2.0;

            Color lblColor = null;

            // value closest to winning -> green, close to losing -> red
            double diff = Math.abs(winning - losing);
            // The neutral band is a quarter of the winners-to-losers gap on each side of the
            // midpoint. When winning equals losing, the band shrinks to that single value.
            if (value >= middle - diff * 0.25 && value <= middle + diff * 0.25) {
                // close to middle -> default blue color
                lblColor = Color.BLUE;
            } else {
                double winningDiff = Math.abs(value - winning);
                double losingDiff = Math.abs(value - losing);
                // An exact tie between the two distances matches neither branch, so the label
                // keeps its previous colour.
                if (winningDiff < losingDiff) {
                    // close to winning
                    if (winningDiff < 30.0) {
                        int greenValue = Double.valueOf(200.0 + Math.min(1.83 * winningDiff, 255.0)).intValue();
                        lblColor = new Color(0, greenValue, 0);
                    }
                } else if (losingDiff < winningDiff && losingDiff < 30.0) {
                    int redValue = Double.valueOf(255.0 - 3.0 * losingDiff).intValue();
                    lblColor = new Color(redValue, 0, 0);
                }
            }
            // When no branch picks a colour, the black set by styleBoldLabel stays. A NaN input
            // fails every comparison and ends up here as well.
            if (lblColor != null) {
                tmpLabel.setForeground(lblColor);
            }

        } catch (Exception ex) {
            Log.error("Cannot set font color in global comparison: " + ex.getMessage());
        }
    }

    /**
     * Own-only table: no results are read and no bars are drawn. Every value column after the
     * first is empty, so report lines read like "title, value, , , ".
     */
    private void addSimpleStatisticRows(DefaultFormBuilder builder, StatisticsType statisticsType) {
        if (this.playerStatistics == null) {
            return;
        }

        appendSectionHeader(builder, StatisticCategory.SUMMARY.toString());

        // The hand count comes first, followed by the winnings row through appendSubmitRow. That
        // row carries the explanation and the submit button, and writes no title and value line of
        // its own to the report.
        appendRow(builder, HUDStatistic.TIMES_PLAYED.getText(), "" + this.playerStatistics.getCount(HandPlayerFact.TIMES_SEEN), "", "", "");

        // winnings per 100 hands
        appendSubmitRow(builder, ChartStatistic.WINNINGS_PER_100_HANDS.getTitle(),
                formatValue(this.playerStatistics.getWinningsPer100Hands() / 100.0, false),
                true);
        // Ring or not, the average take follows directly under the submit block.
        appendRow(builder, HUDStatistic.AVERAGE_TAKE_IN_BIG_BLINDS.getText(),
                formatValue(this.playerStatistics.getAverageTakeInBigBlinds(), false),
                "", "", "");

        appendSectionHeader(builder, StatisticCategory.PREFLOP.toString());

        // The empty-string prefix does not change the text that formatValue returns.
        appendRow(builder, HUDStatistic.VOLUNTARILY_PUT_MONEY_IN_POT.getText(), "" + formatValue(this.playerStatistics.getVpip(), true), "", "", "");

        appendRow(builder, HUDStatistic.PREFLOP_RAISED_PERCENTAGE.getText(), formatValue(this.playerStatistics.getPreflopRaisedPercentage(), true), "", "", "");
        appendRow(builder, HUDStatistic.PREFLOP_CALLED_PERCENTAGE.getText(), formatValue(this.playerStatistics.getPreflopCalledPercentage(), true), "", "", "");
        appendRow(builder, HUDStatistic.SQUEEZE_BET_PREFLOP.getText(), formatValue(this.playerStatistics.getSqueezeBetPreflop(), true), "", "", "");
        appendRow(builder, HUDStatistic.THREE_BET_PERCENTAGE.getText(), formatValue(this.playerStatistics.getThreeBetPercentage(), true), "", "", "");

        appendSectionHeader(builder, StatisticCategory.STEAL.toString());
        appendRow(builder, HUDStatistic.BLIND_STEAL_PERCENTAGE.getText(), formatValue(this.playerStatistics.getBlindStealPercentage(), true), "", "", "");

        appendSectionHeader(builder, StatisticCategory.POSTFLOP.toString());

        appendRow(builder, HUDStatistic.FLOPS_SEEN_PERCENTAGE.getText(), formatValue(this.playerStatistics.getFlopsSeenPercentage(), true), "", "", "");
        appendRow(builder, HUDStatistic.AGGRESSION_FACTOR.getText(), formatValue(this.playerStatistics.getAggressionFactor(), false), "", "", "");
        appendRow(builder, HUDStatistic.AGGRESSION_FREQUENCY.getText(), formatValue(this.playerStatistics.getAggressionFrequency(), true), "", "", "");

        appendRow(builder, HUDStatistic.CHECK_RAISED_PERCENTAGE.getText(), formatValue(this.playerStatistics.getCheckRaisedPercentage(), true), "", "", "");
        appendRow(builder, HUDStatistic.CHECK_FOLDED_PERCENTAGE.getText(), formatValue(this.playerStatistics.getCheckFoldedPercentage(), true), "", "", "");
        appendRow(builder, HUDStatistic.WENT_TO_SHOWDOWN.getText(), formatValue(this.playerStatistics.getWentToShowdown(), true), "", "", "");
        appendRow(builder, HUDStatistic.WON_AT_SHOWDOWN.getText(), formatValue(this.playerStatistics.getWonAtShowdown(), true), "", "", "");
        appendRow(builder, HUDStatistic.WON_WITHOUT_SHOWDOWN.getText(), formatValue(this.playerStatistics.getWonWithoutShowdown(), true), "", "", "");

    }

    /**
     * Builds the button that opts in to reporting, starts the report scheduler and then rebuilds
     * the whole panel through refresh.
     */
    private JComponent createSubmitButton() {
        JButton button = new JButton(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent ev) {

                // button temporarily disabled
                ((JButton) ev.getSource()).setEnabled(false);

                // This preference is written before the scheduler starts.
                Preferences.setBoolean(UserDefaults.STATISTICS_REPORTING_ALLOWED, true);

                // submit statistics
                StatisticsReportScheduler.start();

                // remove current summaryPanel and build it again
                CompareToSelfPanel.super.remove(CompareToSelfPanel.this.summaryPanel);
                // Cleared so the next loadStatistics does not try to remove a panel that is
                // already gone.
                CompareToSelfPanel.this.summaryPanel = null;

                try {
                    Thread.sleep(500L);
                } catch (InterruptedException ex) {
                }

                // The rebuild is queued rather than run inline. refresh then reruns the
                // distribution queries and the reporting-date check.
                SwingUtilities.invokeLater(() -> {
                    CompareToSelfPanel.this.refresh(CompareToSelfPanel.this.filter, CompareToSelfPanel.this.statisticsType);
                });
            }
        });
        button.setText(Messages2.getMessage("comparetoself.stats.submit.statistics"));
        button.setFont(Fonts.getLabelFont());

        return button;
    }

    /**
     * Percentages use NumberFormats.optionalPercentFormat(true), and everything else uses the
     * two-decimal format. These are the same formatters formatResult uses, so both columns look
     * alike.
     */
    private String formatValue(double value, boolean isPercentage) {
        String str = null;

        if (isPercentage) {
            str = NumberFormats.optionalPercentFormat(true).format(value);
        } else {
            str = NumberFormats.twoDecimalFormat().format(value);
        }

        return str;
    }

    /**
     * Looks up distribution_option and formats the element at resultIndex. A missing key, a short
     * array or a null element is caught, logged and shown as "---" instead of failing the row.
     */
    private String formatResult(Map<String, Double[]> results, CompareToSelfDistribution distribution, CompareToSelfOption option, int resultIndex, boolean isPercentage) {
        String str = null;
        double value = Double.NaN;

        try {
            Double[] doubleValues = results.get(distribution.name() + "_" + option.name());
            // Assigning a null element to the double unboxes it and throws, which lands in the
            // catch below.
            value = doubleValues[resultIndex];

            if (isPercentage) {
                str = NumberFormats.optionalPercentFormat(true).format(value);
            } else {
                str = NumberFormats.twoDecimalFormat().format(value);
            }
        } catch (Exception ex) {
            Log.error("Cannot get result for : " + (distribution.name() + "_" + option.name()) + ", error: " + ex.getMessage());
            // The placeholder is what goes into both the label and the report line for this cell.
            str = "---";
        }

        return str;
    }

    /**
     * Raw lookup without any fallback. A missing key or an index outside the array throws to the
     * caller, and a null element can fail where the caller unboxes it to double.
     */
    private Double getResult(Map<String, Double[]> results, CompareToSelfDistribution distribution, CompareToSelfOption option, int resultIndex) {

        Double[] doubleValues = results.get(distribution.name() + "_" + option.name());
        return doubleValues[resultIndex];
    }

    /**
     * Registers a 3-pixel-high bar for the option, anchored at RectangleOverlayPanel.X_THRESHOLD.
     * It extends right when the player is above the winners' value and left when below.
     */
    private void drawBar(CompareToSelfOption option, int y, double value, double winnersValue) {
        Rectangle r = new Rectangle();
        int x = RectangleOverlayPanel.X_THRESHOLD;

        // Truncated toward zero. For example, 22.4 − 18.9 = 3.5 becomes 3, and −3.9 becomes −3.
        int diff = difference(value, winnersValue);

        // small differences are magnified to stay visible
        if (Math.abs(diff) < 25) {
            // Differences under 25 are multiplied by 8, so 3 becomes 24 pixels and −3 becomes −24.
            diff = 8 * diff;
        }

        // For a negative difference, the bar starts left of the threshold so that its right edge
        // ends exactly on it. With −24, x becomes X_THRESHOLD − 24 and the width is 24.
        if (diff < 0) {
            x += diff;
        }

        // The width is the absolute difference, so a zero difference gives an invisible zero-width
        // bar.
        r.setBounds(x, y, Math.abs(diff), 3);

        // Stored under the option, which keeps TAKE_PER_100_HANDS and TAKE_PER_100_BBS bars apart.
        RectangleOverlayPanel.putRectangle(option, r);
    }

    /**
     * Double.intValue follows Java's narrowing cast: NaN becomes 0, and values outside the int
     * range saturate at Integer.MIN_VALUE or MAX_VALUE.
     */
    private int difference(double value0, double value1) {
        Double diff = value0 - value1;

        return diff.intValue();
    }

    /**
     * Shorthand for a row that is also written to the report as its formatted strings.
     */
    private JLabel appendRow(DefaultFormBuilder builder, String title, String firstValue, String secondValue, String thirdValue, String fourthValue) {
        return appendStatisticRow(builder, title, firstValue, secondValue, thirdValue, fourthValue, true);
    }

    /**
     * Appends five cells in a fixed order: title, own value, winners, all, losers. It then moves
     * to the next form line and optionally writes the same strings to the report.
     */
    private JLabel appendStatisticRow(DefaultFormBuilder builder, String title, String firstValue, String secondValue, String thirdValue, String fourthValue, boolean addToReportText) {
        JLabel tmpLabel;

        tmpLabel = builder.append(title);
        tmpLabel.setFont(labelFont);
        tmpLabel.setForeground(Color.BLACK);

        // Kept separately because this own-value label is what the method returns for colouring.
        JLabel valueLabel = builder.append(firstValue);
        styleBoldLabel(valueLabel);

        tmpLabel = builder.append(secondValue);
        styleBoldLabel(tmpLabel);
        // The colour has to be set after styleBoldLabel, which resets the foreground to black. The
        // same applies to the red losers column below.
        tmpLabel.setForeground(new Color(0x00, maxGreen, 0x00));

        tmpLabel = builder.append(thirdValue);
        styleBoldLabel(tmpLabel);

        tmpLabel = builder.append(fourthValue);
        styleBoldLabel(tmpLabel);
        tmpLabel.setForeground(new Color(maxRed, 0x00, 0x00));

        // Moving on here lets the next append start a new row without the caller doing it.
        builder.nextLine();

        // Callers that pass false write a numeric line with appendValues instead, keeping
        // unformatted figures in the report.
        if (addToReportText) {
            // add values to report text
            this.reportText.append(title);
            this.reportText.append(", ");
            this.reportText.append(firstValue);
            this.reportText.append(", ");
            this.reportText.append(secondValue);
            this.reportText.append(", ");
            this.reportText.append(thirdValue);
            this.reportText.append(", ");
            this.reportText.append(fourthValue);
            this.reportText.append("\n");
        }

        // Returns the own value, not the last appended label, which is why colorByComparison
        // recolours the player's figure.
        return valueLabel;
    }

    /**
     * Writes each value with two decimals in Locale.US, so the decimal point is a dot in any
     * locale. Worked example: {1.5, 2.0, 0.333, -1.0} becomes "1.50, 2.00, 0.33, -1.00". A null
     * element is printed as "null" by String.format.
     */
    private void appendValues(Double[] values) {
        for (Double value : values) {
            this.reportText.append(String.format(Locale.US, "%.2f", value)).append(", ");
        }

        // Removes the final ", " before ending the line.
        this.reportText.replace(this.reportText.length() - 2, this.reportText.length(), ""); // replace , with new line
        this.reportText.append("\n");
    }

    /**
     * Adds the title and own value. When addButton is set, it also adds a bordered explanation
     * label and, on the next line, the submit button between blank placeholder cells. Nothing is
     * written to the report here except the explanation text added by createHeaderLabel.
     */
    private void appendSubmitRow(DefaultFormBuilder builder, String title, String firstValue, boolean addButton) {
        JLabel tmpLabel;

        tmpLabel = builder.append(title);
        tmpLabel.setFont(labelFont);
        tmpLabel.setForeground(Color.BLACK);

        tmpLabel = builder.append(firstValue);
        styleBoldLabel(tmpLabel);

        if (addButton) {
            // create multi-line label that explains what will be sent
            JLabel lbl = createHeaderLabel(Messages2.getMessage("comparetoself.stats.submit.explanation"), "");
            // A black line border outside 10-pixel padding frames the explanation text.
            lbl.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.BLACK), new EmptyBorder(10, 10, 10, 10)));

            // The explanation spans three columns to the right of the value.
            builder.append(lbl, 3);
            builder.nextLine();
            // Single-space labels fill the leading cells so the button lands in the third cell of
            // its row.
            builder.append(" ");
            builder.append(" ");
            builder.append(createSubmitButton());
            builder.append(" ");
            builder.append(" ");
        }

        builder.nextLine();
    }

    /**
     * Also resets the foreground to black, so any colour must be set after this call.
     */
    private void styleBoldLabel(JLabel tmpLabel) {
        tmpLabel.setFont(labelFont.deriveFont(Font.BOLD));
        tmpLabel.setForeground(Color.BLACK);
    }

    /**
     * Uses the JGoodies factory for title-style labels, then applies the shared title font and
     * colour.
     */
    private JLabel createTitleLabel(String text, String tooltip) {
        JLabel label = DefaultComponentFactory.getInstance().createTitle(text);
        label.setFont(titleFont);
        label.setForeground(blackColor);
        label.setToolTipText(tooltip);
        return label;
    }

    /**
     * Besides building the centered label, it appends the text and ", " to reportText.
     * createStatisticsPanel relies on this to form the report header line.
     */
    private JLabel createHeaderLabel(String text, String tooltip) {
        JLabel label = createTitleLabel(text, tooltip);
        label.setForeground(blackColor);
        label.setHorizontalAlignment(JLabel.CENTER);

        // Only the exact blank title, compared ignoring case, is swapped for the localized
        // "statistic" word in the report.
        if (!BLANK_TITLE.equalsIgnoreCase(text)) {
            this.reportText.append(text);
        } else {
            this.reportText.append(Messages2.getMessage("showstatisticswindow.statistic"));
        }
        this.reportText.append(", ");

        return label;
    }

    /**
     * Adds a titled separator to the form and mirrors it as a dashed line in the report, with a
     * blank line before it.
     */
    private JComponent appendSectionHeader(DefaultFormBuilder builder, String title) {

        JComponent component = builder.appendSeparator(title);

        // The separator is a container, so its title label is found among its children and
        // restyled.
        for (Component comp : component.getComponents()) {
            if (comp instanceof JLabel) {
                comp.setFont(titleFont);
                comp.setForeground(blackColor);
            }
        }

        this.reportText.append("\n");
        this.reportText.append("----------------- ").append(title).append(" -----------------");
        this.reportText.append("\n");

        return component;
    }

    /**
     * Manual launcher. It sets two system properties, starts the database through DatabaseChecker
     * and then shows the panel in its own frame.
     */
    public static void main(String[] args) throws InterruptedException, InvocationTargetException {
        System.setProperty("appName", "sharkscopedesktop");
        System.setProperty("sharkscope", "true");
        DatabaseChecker databaseChecker = new DatabaseChecker();
        JFrame parentFrame = new JFrame();
        // The null first argument and the spare parent frame are what DatabaseChecker receives.
        databaseChecker.checkAndStartDatabase(null, parentFrame);

        // Fixed pauses give the database time to start and the asynchronous load time to finish
        // before the frame is shown.
        Thread.sleep(1500);

        CompareToSelfPanel panel = new CompareToSelfPanel(TableType.RING_GAMES);
        // A ring-game panel with a cash-chip filter and median figures.
        panel.refresh(FilterSet.create().withFilter(new ChipTypeFilter(ChipType.CASH)), StatisticsType.MEDIAN);

        Thread.sleep(1000);

        JFrame frame = new JFrame();
        frame.setMinimumSize(new Dimension(1000, 850));
        frame.setLocation(new Point(100, 100));
        // The panel is added after refresh has been called. Its content appears once the query
        // callback installs the summary.
        frame.add(panel);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setVisible(true);

    }

}
