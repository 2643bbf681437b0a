/*
 * Builds a Swing panel that compares the player's own statistics with winning, all and losing
 * player groups for one table type, and keeps a comma-separated text copy of everything shown for
 * the clipboard. refreshStatistics fills the distributions map on the calling thread, then
 * schedules loadStatistics on the event thread, which asks TableStatsService for the player's
 * report through a DatabaseQueryRunner. The query callback picks one of three views from stored
 * preferences: the full colored comparison with difference bars, a plain list of own values with a
 * submit button, or a release notice. Every row, heading and caption writer also appends to
 * reportText, so the order of builder calls is the order of the copied report.
 */
package com.ixmemex.evlador.gui.comparetoself;

import com.ixmemex.evlador.chart.ChartStatistic;
import com.ixmemex.evlador.clipboard.ClipboardUtils;
import com.ixmemex.evlador.comparetoself.CompareToSelfDistribution;
import com.ixmemex.evlador.comparetoself.CompareToSelfOption;
import com.ixmemex.evlador.comparetoself.StatisticsType;
import com.ixmemex.evlador.comparetoself.report.StatisticsReportScheduler;
import com.ixmemex.evlador.database.DatabaseChecker;
import com.ixmemex.evlador.database.customformulas.StatisticsCalc;
import com.ixmemex.evlador.filter.ChipTypeFilter;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.gui.DatabaseQueryRunner;
import com.ixmemex.evlador.gui.fonts.FontUtils;
import com.ixmemex.evlador.ThemeManager;
import com.ixmemex.evlador.handtext.HandFormatter;
import com.ixmemex.evlador.hud.HUDStatistic;
import com.ixmemex.evlador.hud.StatisticCategory;
import com.ixmemex.evlador.model.ChipType;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.services.TableStatsService;
import com.ixmemex.evlador.statistics.HandPlayerFact;
import com.ixmemex.evlador.statistics.PlayerStatisticsReport;
import com.ixmemex.evlador.translations.Translations;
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
 * Holds one table type for its whole lifetime; each refresh replaces the single child contentPanel
 * rather than adding another one.
 */
public class GlobalComparisonPanel extends JPanel {

    /**
     * Fixed at construction; used both to query the distributions and to decide whether the
     * ring-games-only winnings row appears in the comparison view. A null value skips that row.
     */
    private TableType tableType = null;

    /**
     * Spacer text for the header cell above the statistic names; createCaptionLabel recognizes it
     * by an equalsIgnoreCase match and writes a translated column name into the report instead of
     * the spaces.
     */
    private static final String blankLabel = "          ";

    /**
     * Shared by all instances and fetched once from FontUtils when the class loads; makeBold
     * derives its bold variant from labelFont.
     */
    private static final Font labelFont = FontUtils.getNormalLabelFont();
    private static final Font titleFont = FontUtils.getTitleLabelFont();
    private final Color grayColor = new Color(128, 128, 128);
    private final Color blackColor = Color.BLACK;

    /**
     * Green component for the winners column text and the starting value from which colorLabel
     * computes green for labels near the winners' figure.
     */
    private final int greenIntensity = 200;
    private final int redIntensity = 255;

    /**
     * Set by the load callback; both row builders return without adding rows while it is still
     * null.
     */
    private PlayerStatisticsReport statistics = null;
    /**
     * Keyed as group name, underscore, option name, for example WINNING_VPIP, each value being the
     * array from StatisticsCalc.getAverageAndMedian; rows read one element of it at the statistics
     * type's index.
     */
    private Map<String, Double[]> distributions = null;
    /**
     * Turned true once a report reaches the load callback.
     */
    private volatile boolean dataLoaded = false;
    /**
     * The single child currently shown; loadStatistics removes it before a new one is built, and
     * the submit button removes and nulls it so that removal is not repeated.
     */
    private volatile JPanel contentPanel = null;
    /**
     * Saved from the last refresh so the submit button can rerun the same query with the same
     * filter and statistics type.
     */
    private volatile FilterSet filter = null;
    private volatile StatisticsType statisticsType = StatisticsType.AVERAGE;
    /**
     * Clipboard text, cleared at the start of createStatisticsPanel and rebuilt by every caption,
     * heading and recorded row; the copy button reads it when clicked, so it holds whatever the
     * latest build wrote.
     */
    private volatile StringBuilder reportText = new StringBuilder();


    /**
     * Only stores the table type; nothing is queried or shown until refreshStatistics runs.
     */
    public GlobalComparisonPanel(TableType tableType) {
        this.tableType = tableType;
    }

    /**
     * Distributions are computed on the calling thread before anything is scheduled, so the later
     * UI build always finds the map for this table type. The rebuild is queued on the event
     * thread, and any exception thrown while starting it is logged as a warning instead of
     * reaching the caller.
     */
    public void refreshStatistics(final FilterSet filter, final StatisticsType statisticsType) {
        this.filter = filter;
        this.statisticsType = statisticsType;

        distributions = computeDistributions(tableType);

        SwingUtilities.invokeLater(() -> {
            try {
                loadStatistics(tableType, filter);
            } catch (Exception e) {
                Log.warning("Unable to get hero summary for global comparison: " + e.getMessage());
            }
        });
    }

    /**
     * Runs on the event thread. It removes the old view, starts the report query at medium
     * priority and hands the result to a callback that builds and installs the new view, so the
     * new view appears when the query completes, not when this method returns.
     */
    private void loadStatistics(final TableType type, final FilterSet filter) {
        if (contentPanel != null) {
            this.remove(contentPanel);
        }

        // The returned task is not run here; DatabaseQueryRunner executes it and passes its result
        // to the callback below.
        FutureTask task = TableStatsService.getInstance().loadTableStats(filter, type);
        // Returns null because the runner takes a Function; all of its work is done through side
        // effects on this panel.
        Function<PlayerStatisticsReport, Void> callback = new Function<PlayerStatisticsReport, Void>() {
            @Override
            public Void apply(PlayerStatisticsReport statistics) {
                // Stored on the outer instance because appendStatistics and appendPlainStatistics
                // read the field rather than a parameter.
                GlobalComparisonPanel.this.statistics = statistics;
                dataLoaded = true;

                // Chooses between the reporting prompt and the comparison view from the stored
                // last report time, an integer in yyyyMMdd form.
                Boolean showDataReportingInformation = false;
                int lastReportTime = Preferences.getInt(UserDefaults.STATISTICS_REPORT_LAST_TIME);
                SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");

                // Only values above this threshold are parsed as a date; zero or anything lower
                // counts as never reported and leads to the prompt.
                if (lastReportTime > 20221001) {
                    Log.info("Statistics reported last time: " + lastReportTime);

                    Date lastReportDate = null;
                    try {
                        // The integer is turned into text so it can be parsed with the yyyyMMdd
                        // pattern, eight digits read as year, month and day in that order.
                        lastReportDate = df.parse("" + lastReportTime);

                        Calendar cal = Calendar.getInstance();
                        // The prompt returns once the last report is strictly before the moment 30
                        // days ago; a report exactly at that cut-off or newer keeps the comparison
                        // view.
                        cal.add(Calendar.DAY_OF_YEAR, -30);
                        Date thirtyDaysAgo = cal.getTime();

                        showDataReportingInformation = lastReportDate.before(thirtyDaysAgo);
                    } catch (Exception e) {
                        Log.error("Cannot parse date: " + lastReportTime + ", error: " + e.getMessage());
                        showDataReportingInformation = true;
                    }
                } else {
                    Log.info("No last statistics reporting date.");
                    showDataReportingInformation = true;
                }

                // Prompt view: plain own statistics with the submit section, laid out flush left
                // without gaps.
                if (showDataReportingInformation) {
                    contentPanel = createStatisticsPanel(false);
                    GlobalComparisonPanel.this.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
                } else {
                    // With a recent report the GC_RELEASE preference picks between the full
                    // comparison and a release notice padded by 30 pixels on both axes.
                    if (Preferences.getBoolean(UserDefaults.GC_RELEASE)) {
                        contentPanel = createStatisticsPanel(true);
                        GlobalComparisonPanel.this.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
                    } else {
                        contentPanel = createReleaseInfoPanel();
                        GlobalComparisonPanel.this.setLayout(new FlowLayout(FlowLayout.LEFT, 30, 30));
                    }
                }

                // The theme is applied before the new child is added; revalidate and repaint are
                // needed because the child changes after the panel may already be visible.
                ThemeManager.getInstance().applyTheme(GlobalComparisonPanel.this);
                GlobalComparisonPanel.this.add(contentPanel);
                GlobalComparisonPanel.this.revalidate();
                GlobalComparisonPanel.this.repaint();
                return null;
            }
        };

        DatabaseQueryRunner<PlayerStatisticsReport> runner = new DatabaseQueryRunner<>(task, callback);
        runner.execute(DatabaseTaskPriority.MEDIUM);

        try {
            // This pause runs on the event thread and blocks it for half a second after each load
            // request; an interrupt just ends the pause early.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            // ignored
        }
    }

    /**
     * Shows one translated caption inside a dialog border. The caption also writes its text and a
     * comma into reportText, as every createCaptionLabel call does.
     */
    private JPanel createReleaseInfoPanel() {
        JPanel panel = new JPanel();

        FormLayout layout = null;
        DefaultFormBuilder builder = null;

        // One content column followed by a 5dlu gap.
        layout = new FormLayout("pref, 5dlu", "pref, pref, pref");
        builder = new DefaultFormBuilder(layout, panel);

        builder.setDefaultDialogBorder();
        builder.append(createCaptionLabel(Translations.translate("comparetoself.stats.release.info"), ""));
        builder.nextLine();

        ThemeManager.getInstance().applyTheme(panel);
        return panel;
    }

    /**
     * Builds either the full comparison (gcRelease true) or the plain list with the submit
     * section, inside a CompareToSelfBoundsPanel. reportText is reset first, so each build yields
     * a fresh report: header, caption line, then one line per row in the same order as the
     * widgets.
     */
    private JPanel createStatisticsPanel(boolean gcRelease) {
        reportText.setLength(0);

        CompareToSelfBoundsPanel panel = new CompareToSelfBoundsPanel();
        FormLayout layout = null;
        DefaultFormBuilder builder = null;

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 17; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append("pref");
        }

        if (gcRelease) {
            // Comparison layout: five content columns (name, mine, winners, all, losers), each
            // followed by a 5dlu gap.
            layout = new FormLayout("pref, 5dlu, pref, 5dlu, pref, 5dlu, pref, 5dlu, pref, 5dlu", "pref");
        } else {
            // Plain layout: twelve columns, one of them right-aligned and sized to the larger of
            // 150dlu and its preferred width.
            layout = new FormLayout("pref, 5dlu, pref, 5dlu, pref, right:max(150dlu;p), pref, 5dlu, pref, 5dlu, pref, 5dlu", "pref");
        }
        // Only one row is declared; DefaultFormBuilder grows the rows as content is appended and
        // lines are ended.
        builder = new DefaultFormBuilder(layout, panel);

        // report header
        JButton copy = new JButton(new AbstractAction(Translations.translate("handreplayer.copytoclipboard")) {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Copies the text as it stands at click time, which includes everything appended
                // after this button was created.
                ClipboardUtils.copyText(reportText.toString());
                Log.info("Global comparison data copied to clipboard");
            }
        });
        // The copy button spans five columns of the first row.
        builder.append(copy, 5);
        builder.nextLine();

        // Report header line: translated title, table type and statistics type, comma separated.
        reportText.append(Translations.translate("comparetoself.title"));
        reportText.append(", ");
        reportText.append(tableType);
        reportText.append(", ");
        reportText.append(statisticsType);
        reportText.append("\n");

        // Timestamp with zone name and numeric offset, formatted in the default locale.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss zzz (ZZ)");
        reportText.append(df.format(new Date()));
        reportText.append("\n");

        // Followed by an empty line that separates the header from the caption line.
        reportText.append(HandFormatter.buildAdText());
        reportText.append("\n");
        reportText.append("\n");

        // end of report header

        builder.setDefaultDialogBorder();

        // Caption line: the blank header cell becomes the translated statistic column name in the
        // report, and each caption appends its text plus a comma and space.
        builder.append(createCaptionLabel(blankLabel, ""));
        builder.append(createCaptionLabel(Translations.translate("comparetoself.stats.my.stats"), ""));
        builder.append(createCaptionLabel(Translations.translate("comparetoself.stats.winners"), ""));
        builder.append(createCaptionLabel(Translations.translate("comparetoself.stats.all"), ""));
        builder.append(createCaptionLabel(Translations.translate("comparetoself.stats.losers"), ""));

        // Strips the comma and space left by the last caption, so "A, B, C, D, E, " becomes "A, B,
        // C, D, E" before the newline.
        reportText.replace(reportText.length() - 2, reportText.length(), "");
        reportText.append("\n");

        builder.nextLine();

        // The statistics field was set by the callback just before this call, so both branches see
        // the fresh report.
        if (gcRelease) {
            appendStatistics(builder, statisticsType);
        } else {
            appendPlainStatistics(builder, statisticsType);
        }

        builder.nextLine();

        // The theme is applied to the finished panel before the callback adds it.
        ThemeManager.getInstance().applyTheme(panel);
        return panel;
    }

    /**
     * Three groups times seventeen options gives 51 map entries, each fetched by its own
     * StatisticsCalc call on the caller's thread.
     */
    private Map<String, Double[]> computeDistributions(final TableType type) {
        Map<String, Double[]> distributions = new HashMap();
        collectDistributions(CompareToSelfDistribution.ALL, type, distributions);
        collectDistributions(CompareToSelfDistribution.WINNING, type, distributions);
        collectDistributions(CompareToSelfDistribution.LOSING, type, distributions);
        return distributions;
    }

    /**
     * This option list must include every option the row builders later read, because
     * getDistribution throws when an entry is missing.
     */
    private void collectDistributions(final CompareToSelfDistribution dist, TableType type,
            Map<String, Double[]> distributions) {
        collectDistribution(dist, CompareToSelfOption.AGGRESSION_FACTOR, type, distributions);
        collectDistribution(dist, CompareToSelfOption.AGGRESSION_FREQUENCY, type, distributions);
        collectDistribution(dist, CompareToSelfOption.BLIND_STEAL_PERCENTAGE, type, distributions);
        collectDistribution(dist, CompareToSelfOption.CHECK_FOLDED_PERCENTAGE, type, distributions);
        collectDistribution(dist, CompareToSelfOption.CHECK_RAISED_PERCENTAGE, type, distributions);
        collectDistribution(dist, CompareToSelfOption.FLOPS_SEEN_PERCENTAGE, type, distributions);
        collectDistribution(dist, CompareToSelfOption.HANDS_PLAYED, type, distributions);
        collectDistribution(dist, CompareToSelfOption.PREFLOP_CALLED_PERCENTAGE, type, distributions);
        collectDistribution(dist, CompareToSelfOption.PREFLOP_RAISED_PERCENTAGE, type, distributions);
        collectDistribution(dist, CompareToSelfOption.PREFLOP_THREE_BET_PERCENTAGE, type, distributions);
        collectDistribution(dist, CompareToSelfOption.SQUEEZE_BET_PREFLOP, type, distributions);
        collectDistribution(dist, CompareToSelfOption.TAKE_PER_100_BBS, type, distributions);
        collectDistribution(dist, CompareToSelfOption.TAKE_PER_100_HANDS, type, distributions);
        collectDistribution(dist, CompareToSelfOption.VPIP, type, distributions);
        collectDistribution(dist, CompareToSelfOption.WENT_TO_SHOWDOWN, type, distributions);
        collectDistribution(dist, CompareToSelfOption.WON_AT_SHOWDOWN, type, distributions);
        collectDistribution(dist, CompareToSelfOption.WON_WITHOUT_SHOWDOWN, type, distributions);
    }

    private void collectDistribution(final CompareToSelfDistribution dist, CompareToSelfOption option, TableType type,
            Map<String, Double[]> distributions) {
        // The key joins the group and option enum names with an underscore, matching the lookups
        // in formatDistribution and getDistribution.
        Double[] result = StatisticsCalc.getAverageAndMedian(option, dist, type);
        distributions.put(dist.name() + "_" + option.name(), result);
    }

    /**
     * Builds the full comparison. For each statistic it appends a row of own value and three group
     * values, colors the own-value label against the winners and losers figures, and registers a
     * bar for the gap to winners. Bars are placed by currentVertical, a y coordinate kept by hand
     * that must track the rows and headings added to the form.
     */
    private void appendStatistics(DefaultFormBuilder builder, final StatisticsType statisticsType) {
        if (statistics == null) {
            return;
        }

        // Bars are held statically by CompareToSelfBoundsPanel, so the previous build's bars are
        // dropped before new ones are registered.
        CompareToSelfBoundsPanel.clearRectangles();

        // y coordinate of the first bar in pixels; verticalDistance separates rows inside a
        // section and macVerticalDistance is added when a heading lies between two rows.
        int currentVertical = 106;
        int verticalDistance = 23;
        int macVerticalDistance = 55;
        // Index into each distribution array, taken from the chosen statistics type.
        int statIndex = statisticsType.getValue();

        appendHeading(builder, StatisticCategory.SUMMARY.toString());
        // Hand count only; the comparison columns stay empty, and no color or bar is applied.
        appendRow(builder,
                HUDStatistic.TIMES_PLAYED.getText(),
                "" + statistics.getCount(HandPlayerFact.TIMES_SEEN), "", "", "");

        JLabel comp = null;

        // Reused buffer for the rows recorded as numbers rather than display text.
        Double[] resultsAvgMedian = new Double[]{};

        // Winnings per 100 hands appear only for ring games; its bar sits at the starting y of 106
        // and its label is not colored.
        if (tableType != null && tableType == TableType.RING_GAMES) {
            // Passing false keeps the display strings out of the report; the numeric line is
            // written through appendValues just below.
            comp = appendRowAndRecord(builder,
                    ChartStatistic.WINNINGS_PER_100_HANDS.getTitle(),
                    formatNumber(getTakeRatio(statistics), false),
                    formatDistribution(distributions, CompareToSelfDistribution.WINNING, CompareToSelfOption.TAKE_PER_100_HANDS, statIndex, false),
                    formatDistribution(distributions, CompareToSelfDistribution.ALL, CompareToSelfOption.TAKE_PER_100_HANDS, statIndex, false),
                    formatDistribution(distributions, CompareToSelfDistribution.LOSING, CompareToSelfOption.TAKE_PER_100_HANDS, statIndex, false),
                    false);
            resultsAvgMedian = new Double[]{
                getTakeRatio(statistics),
                getDistribution(distributions, CompareToSelfDistribution.WINNING, CompareToSelfOption.TAKE_PER_100_HANDS, statIndex),
                getDistribution(distributions, CompareToSelfDistribution.ALL, CompareToSelfOption.TAKE_PER_100_HANDS, statIndex),
                getDistribution(distributions, CompareToSelfDistribution.LOSING, CompareToSelfOption.TAKE_PER_100_HANDS, statIndex)
            };

            reportText.append(ChartStatistic.WINNINGS_PER_100_HANDS.getTitle());
            reportText.append(", ");
            appendValues(resultsAvgMedian);

            // This bar uses the same ratio, divided by 100, that is shown in the row.
            drawDifferenceBar(CompareToSelfOption.TAKE_PER_100_HANDS, currentVertical,
                    getTakeRatio(statistics),
                    getDistribution(distributions, CompareToSelfDistribution.WINNING, CompareToSelfOption.TAKE_PER_100_HANDS, statIndex)
            );
        }

        // Shown for every table type and, like the winnings row, recorded as two-decimal numbers
        // instead of its display text.
        comp = appendRowAndRecord(builder,
                HUDStatistic.AVERAGE_TAKE_IN_BIG_BLINDS.getText(),
                formatNumber(statistics.getAverageTakeInBigBlinds(), false),
                formatDistribution(distributions, CompareToSelfDistribution.WINNING, CompareToSelfOption.TAKE_PER_100_BBS, statIndex, false),
                formatDistribution(distributions, CompareToSelfDistribution.ALL, CompareToSelfOption.TAKE_PER_100_BBS, statIndex, false),
                formatDistribution(distributions, CompareToSelfDistribution.LOSING, CompareToSelfOption.TAKE_PER_100_BBS, statIndex, false),
                false);

        reportText.append(HUDStatistic.AVERAGE_TAKE_IN_BIG_BLINDS.getText());
        reportText.append(", ");
        resultsAvgMedian = new Double[]{
            statistics.getAverageTakeInBigBlinds(),
            getDistribution(distributions, CompareToSelfDistribution.WINNING, CompareToSelfOption.TAKE_PER_100_BBS, statIndex),
            getDistribution(distributions, CompareToSelfDistribution.ALL, CompareToSelfOption.TAKE_PER_100_BBS, statIndex),
            getDistribution(distributions, CompareToSelfDistribution.LOSING, CompareToSelfOption.TAKE_PER_100_BBS, statIndex)
        };
        appendValues(resultsAvgMedian);

        // Unlike formatDistribution, getDistribution has no fallback, so a missing entry here
        // throws out of the whole build.
        colorLabel(comp,
                statistics.getAverageTakeInBigBlinds(),
                getDistribution(distributions, CompareToSelfDistribution.WINNING, CompareToSelfOption.TAKE_PER_100_BBS, statIndex).doubleValue(),
                getDistribution(distributions, CompareToSelfDistribution.LOSING, CompareToSelfOption.TAKE_PER_100_BBS, statIndex).doubleValue());

        // currentVertical advances only when the ring game row sits above, so this bar follows it.
        drawDifferenceBar(CompareToSelfOption.TAKE_PER_100_BBS,
                tableType == TableType.RING_GAMES ? (currentVertical += verticalDistance) : currentVertical,
                statistics.getAverageTakeInBigBlinds(),
                getDistribution(distributions, CompareToSelfDistribution.WINNING, CompareToSelfOption.TAKE_PER_100_BBS, statIndex)
        );

        // On macOS both spacings shrink from here: rows 22 pixels apart and 53 across the next
        // heading. Trace for ring games on other systems: winnings bar 106, big blinds 129, VPIP
        // 184, then 207, 230, 253 and 276 through the preflop rows.
        if (SystemUtils.IS_OS_MAC_OSX) {
            verticalDistance = 22;
            macVerticalDistance = 53;
        }

        // PREFLOP
        appendHeading(builder, StatisticCategory.PREFLOP.toString());
        // Percentage rows pass true so the own and group values share the integer percent format.
        comp = appendRow(builder,
                HUDStatistic.VOLUNTARILY_PUT_MONEY_IN_POT.getText(),
                formatNumber(statistics.getVpip(), true),
                formatDistribution(distributions, CompareToSelfDistribution.WINNING, CompareToSelfOption.VPIP, statIndex, true),
                formatDistribution(distributions, CompareToSelfDistribution.ALL, CompareToSelfOption.VPIP, statIndex, true),
                formatDistribution(distributions, CompareToSelfDistribution.LOSING, CompareToSelfOption.VPIP, statIndex, true));

        colorLabel(comp,
                statistics.getVpip(),
                getDistribution(distributions, CompareToSelfDistribution.WINNING, CompareToSelfOption.VPIP, statIndex).doubleValue(),
                getDistribution(distributions, CompareToSelfDistribution.LOSING, CompareToSelfOption.VPIP, statIndex).doubleValue());

        // VPIP is the first row after the preflop heading, so it advances by the heading spacing
        // instead of the row spacing.
        drawDifferenceBar(CompareToSelfOption.VPIP, currentVertical += macVerticalDistance,
                statistics.getVpip(),
                getDistribution(distributions, CompareToSelfDistribution.WINNING, CompareToSelfOption.VPIP, statIndex)
        );

        comp = appendRow(builder,
                HUDStatistic.PREFLOP_RAISED_PERCENTAGE.getText(),
                formatNumber(statistics.getPreflopRaisedPercentage(), true),
                formatDistribution(distributions, CompareToSelfDistribution.WINNING, CompareToSelfOption.PREFLOP_RAISED_PERCENTAGE, statIndex, true),
                formatDistribution(distributions, CompareToSelfDistribution.ALL, CompareToSelfOption.PREFLOP_RAISED_PERCENTAGE, statIndex, true),
                formatDistribution(distributions, CompareToSelfDistribution.LOSING, CompareToSelfOption.PREFLOP_RAISED_PERCENTAGE, statIndex, true)
        );

        colorLabel(comp,
                statistics.getPreflopRaisedPercentage(),
                getDistribution(distributions, CompareToSelfDistribution.WINNING, CompareToSelfOption.PREFLOP_RAISED_PERCENTAGE, statIndex).doubleValue(),
                getDistribution(distributions, CompareToSelfDistribution.LOSING, CompareToSelfOption.PREFLOP_RAISED_PERCENTAGE, statIndex).doubleValue()
        );

        drawDifferenceBar(CompareToSelfOption.PREFLOP_RAISED_PERCENTAGE, currentVertical += verticalDistance,
                statistics.getPreflopRaisedPercentage(),
                getDistribution(distributions, CompareToSelfDistribution.WINNING, CompareToSelfOption.PREFLOP_RAISED_PERCENTAGE, statIndex)
        );
        comp = appendRow(builder,
                HUDStatistic.PREFLOP_CALLED_PERCENTAGE.getText(),
                formatNumber(statistics.getPreflopCalledPercentage(), true),
                formatDistribution(distributions, CompareToSelfDistribution.WINNING, CompareToSelfOption.PREFLOP_CALLED_PERCENTAGE, statIndex, true),
                formatDistribution(distributions, CompareToSelfDistribution.ALL, CompareToSelfOption.PREFLOP_CALLED_PERCENTAGE, statIndex, true),
                formatDistribution(distributions, CompareToSelfDistribution.LOSING, CompareToSelfOption.PREFLOP_CALLED_PERCENTAGE, statIndex, true)
        );
        colorLabel(comp,
                statistics.getPreflopCalledPercentage(),
                getDistribution(distributions, CompareToSelfDistribution.WINNING, CompareToSelfOption.PREFLOP_CALLED_PERCENTAGE, statIndex).doubleValue(),
                getDistribution(distributions, CompareToSelfDistribution.LOSING, CompareToSelfOption.PREFLOP_CALLED_PERCENTAGE, statIndex).doubleValue());

        drawDifferenceBar(CompareToSelfOption.PREFLOP_CALLED_PERCENTAGE, currentVertical += verticalDistance,
                statistics.getPreflopCalledPercentage(),
                getDistribution(distributions, CompareToSelfDistribution.WINNING, CompareToSelfOption.PREFLOP_CALLED_PERCENTAGE, statIndex)
        );

        comp = appendRow(builder,
                HUDStatistic.SQUEEZE_BET_PREFLOP.getText(),
                formatNumber(statistics.getSqueezeBetPreflop(), true),
                formatDistribution(distributions, CompareToSelfDistribution.WINNING, CompareToSelfOption.SQUEEZE_BET_PREFLOP, statIndex, true),
                formatDistribution(distributions, CompareToSelfDistribution.ALL, CompareToSelfOption.SQUEEZE_BET_PREFLOP, statIndex, true),
                formatDistribution(distributions, CompareToSelfDistribution.LOSING, CompareToSelfOption.SQUEEZE_BET_PREFLOP, statIndex, true)
        );

        colorLabel(comp,
                statistics.getSqueezeBetPreflop(),
                getDistribution(distributions, CompareToSelfDistribution.WINNING, CompareToSelfOption.SQUEEZE_BET_PREFLOP, statIndex).doubleValue(),
                getDistribution(distributions, CompareToSelfDistribution.LOSING, CompareToSelfOption.SQUEEZE_BET_PREFLOP, statIndex).doubleValue()
        );

        drawDifferenceBar(CompareToSelfOption.SQUEEZE_BET_PREFLOP, currentVertical += verticalDistance,
                statistics.getSqueezeBetPreflop(),
                getDistribution(distributions, CompareToSelfDistribution.WINNING, CompareToSelfOption.SQUEEZE_BET_PREFLOP, statIndex)
        );
        comp = appendRow(builder,
                HUDStatistic.THREE_BET_PERCENTAGE.getText(),
                formatNumber(statistics.getThreeBetPercentage(), true),
                formatDistribution(distributions, CompareToSelfDistribution.WINNING, CompareToSelfOption.PREFLOP_THREE_BET_PERCENTAGE, statIndex, true),
                formatDistribution(distributions, CompareToSelfDistribution.ALL, CompareToSelfOption.PREFLOP_THREE_BET_PERCENTAGE, statIndex, true),
                formatDistribution(distributions, CompareToSelfDistribution.LOSING, CompareToSelfOption.PREFLOP_THREE_BET_PERCENTAGE, statIndex, true)
        );

        colorLabel(comp,
                statistics.getThreeBetPercentage(),
                getDistribution(distributions, CompareToSelfDistribution.WINNING, CompareToSelfOption.PREFLOP_THREE_BET_PERCENTAGE, statIndex).doubleValue(),
                getDistribution(distributions, CompareToSelfDistribution.LOSING, CompareToSelfOption.PREFLOP_THREE_BET_PERCENTAGE, statIndex).doubleValue());

        drawDifferenceBar(CompareToSelfOption.PREFLOP_THREE_BET_PERCENTAGE, currentVertical += verticalDistance,
                statistics.getThreeBetPercentage(),
                getDistribution(distributions, CompareToSelfDistribution.WINNING, CompareToSelfOption.PREFLOP_THREE_BET_PERCENTAGE, statIndex)
        );

        // The macOS heading spacing goes back to 55 for the steal and postflop headings, while the
        // row spacing stays 22.
        if (SystemUtils.IS_OS_MAC_OSX) {
            macVerticalDistance = 55;
        }

        // STEAL
        appendHeading(builder, StatisticCategory.STEAL.toString());
        comp = appendRow(builder,
                HUDStatistic.BLIND_STEAL_PERCENTAGE.getText(),
                formatNumber(statistics.getBlindStealPercentage(), true),
                formatDistribution(distributions, CompareToSelfDistribution.WINNING, CompareToSelfOption.BLIND_STEAL_PERCENTAGE, statIndex, true),
                formatDistribution(distributions, CompareToSelfDistribution.ALL, CompareToSelfOption.BLIND_STEAL_PERCENTAGE, statIndex, true),
                formatDistribution(distributions, CompareToSelfDistribution.LOSING, CompareToSelfOption.BLIND_STEAL_PERCENTAGE, statIndex, true)
        );

        colorLabel(comp,
                statistics.getBlindStealPercentage(),
                getDistribution(distributions, CompareToSelfDistribution.WINNING, CompareToSelfOption.BLIND_STEAL_PERCENTAGE, statIndex).doubleValue(),
                getDistribution(distributions, CompareToSelfDistribution.LOSING, CompareToSelfOption.BLIND_STEAL_PERCENTAGE, statIndex).doubleValue()
        );

        // First row after the steal heading, so the heading spacing is used; off macOS this bar
        // lands at 331 in the ring games trace.
        drawDifferenceBar(CompareToSelfOption.BLIND_STEAL_PERCENTAGE, currentVertical += macVerticalDistance,
                statistics.getBlindStealPercentage(),
                getDistribution(distributions, CompareToSelfDistribution.WINNING, CompareToSelfOption.BLIND_STEAL_PERCENTAGE, statIndex)
        );

        // POST-FLOP
        appendHeading(builder, StatisticCategory.POSTFLOP.toString());

        comp = appendRow(builder,
                HUDStatistic.FLOPS_SEEN_PERCENTAGE.getText(),
                formatNumber(statistics.getFlopsSeenPercentage(), true),
                formatDistribution(distributions, CompareToSelfDistribution.WINNING, CompareToSelfOption.FLOPS_SEEN_PERCENTAGE, statIndex, true),
                formatDistribution(distributions, CompareToSelfDistribution.ALL, CompareToSelfOption.FLOPS_SEEN_PERCENTAGE, statIndex, true),
                formatDistribution(distributions, CompareToSelfDistribution.LOSING, CompareToSelfOption.FLOPS_SEEN_PERCENTAGE, statIndex, true)
        );

        colorLabel(comp,
                statistics.getFlopsSeenPercentage(),
                getDistribution(distributions, CompareToSelfDistribution.WINNING, CompareToSelfOption.FLOPS_SEEN_PERCENTAGE, statIndex).doubleValue(),
                getDistribution(distributions, CompareToSelfDistribution.LOSING, CompareToSelfOption.FLOPS_SEEN_PERCENTAGE, statIndex).doubleValue()
        );

        // First row after the postflop heading, again advanced by the heading spacing.
        drawDifferenceBar(CompareToSelfOption.FLOPS_SEEN_PERCENTAGE, currentVertical += macVerticalDistance,
                statistics.getFlopsSeenPercentage(),
                getDistribution(distributions, CompareToSelfDistribution.WINNING, CompareToSelfOption.FLOPS_SEEN_PERCENTAGE, statIndex)
        );

        // A ratio rather than a percentage, so it is shown with two decimals and recorded
        // numerically like the take rows.
        comp = appendRowAndRecord(builder,
                HUDStatistic.AGGRESSION_FACTOR.getText(),
                formatNumber(statistics.getAggressionFactor(), false),
                formatDistribution(distributions, CompareToSelfDistribution.WINNING, CompareToSelfOption.AGGRESSION_FACTOR, statIndex, false),
                formatDistribution(distributions, CompareToSelfDistribution.ALL, CompareToSelfOption.AGGRESSION_FACTOR, statIndex, false),
                formatDistribution(distributions, CompareToSelfDistribution.LOSING, CompareToSelfOption.AGGRESSION_FACTOR, statIndex, false),
                false);

        reportText.append(HUDStatistic.AGGRESSION_FACTOR.getText());
        reportText.append(", ");
        resultsAvgMedian = new Double[]{
            statistics.getAggressionFactor(),
            getDistribution(distributions, CompareToSelfDistribution.WINNING, CompareToSelfOption.AGGRESSION_FACTOR, statIndex),
            getDistribution(distributions, CompareToSelfDistribution.ALL, CompareToSelfOption.AGGRESSION_FACTOR, statIndex),
            getDistribution(distributions, CompareToSelfDistribution.LOSING, CompareToSelfOption.AGGRESSION_FACTOR, statIndex)
        };
        appendValues(resultsAvgMedian);

        colorLabel(comp,
                statistics.getAggressionFactor(),
                getDistribution(distributions, CompareToSelfDistribution.WINNING, CompareToSelfOption.AGGRESSION_FACTOR, statIndex).doubleValue(),
                getDistribution(distributions, CompareToSelfDistribution.LOSING, CompareToSelfOption.AGGRESSION_FACTOR, statIndex).doubleValue());

        drawDifferenceBar(CompareToSelfOption.AGGRESSION_FACTOR, currentVertical += verticalDistance,
                statistics.getAggressionFactor(),
                getDistribution(distributions, CompareToSelfDistribution.WINNING, CompareToSelfOption.AGGRESSION_FACTOR, statIndex)
        );

        comp = appendRow(builder,
                HUDStatistic.AGGRESSION_FREQUENCY.getText(),
                formatNumber(statistics.getAggressionFrequency(), true),
                formatDistribution(distributions, CompareToSelfDistribution.WINNING, CompareToSelfOption.AGGRESSION_FREQUENCY, statIndex, true),
                formatDistribution(distributions, CompareToSelfDistribution.ALL, CompareToSelfOption.AGGRESSION_FREQUENCY, statIndex, true),
                formatDistribution(distributions, CompareToSelfDistribution.LOSING, CompareToSelfOption.AGGRESSION_FREQUENCY, statIndex, true)
        );

        colorLabel(comp,
                statistics.getAggressionFrequency(),
                getDistribution(distributions, CompareToSelfDistribution.WINNING, CompareToSelfOption.AGGRESSION_FREQUENCY, statIndex).doubleValue(),
                getDistribution(distributions, CompareToSelfDistribution.LOSING, CompareToSelfOption.AGGRESSION_FREQUENCY, statIndex).doubleValue()
        );

        drawDifferenceBar(CompareToSelfOption.AGGRESSION_FREQUENCY, currentVertical += verticalDistance,
                statistics.getAggressionFrequency(),
                getDistribution(distributions, CompareToSelfDistribution.WINNING, CompareToSelfOption.AGGRESSION_FREQUENCY, statIndex)
        );

        comp = appendRow(builder,
                HUDStatistic.CHECK_RAISED_PERCENTAGE.getText(),
                formatNumber(statistics.getCheckRaisedPercentage(), true),
                formatDistribution(distributions, CompareToSelfDistribution.WINNING, CompareToSelfOption.CHECK_RAISED_PERCENTAGE, statIndex, true),
                formatDistribution(distributions, CompareToSelfDistribution.ALL, CompareToSelfOption.CHECK_RAISED_PERCENTAGE, statIndex, true),
                formatDistribution(distributions, CompareToSelfDistribution.LOSING, CompareToSelfOption.CHECK_RAISED_PERCENTAGE, statIndex, true)
        );

        colorLabel(comp,
                statistics.getCheckRaisedPercentage(),
                getDistribution(distributions, CompareToSelfDistribution.WINNING, CompareToSelfOption.CHECK_RAISED_PERCENTAGE, statIndex).doubleValue(),
                getDistribution(distributions, CompareToSelfDistribution.LOSING, CompareToSelfOption.CHECK_RAISED_PERCENTAGE, statIndex).doubleValue()
        );

        drawDifferenceBar(CompareToSelfOption.CHECK_RAISED_PERCENTAGE, currentVertical += verticalDistance,
                statistics.getCheckRaisedPercentage(),
                getDistribution(distributions, CompareToSelfDistribution.WINNING, CompareToSelfOption.CHECK_RAISED_PERCENTAGE, statIndex)
        );

        comp = appendRow(builder,
                HUDStatistic.CHECK_FOLDED_PERCENTAGE.getText(),
                formatNumber(statistics.getCheckFoldedPercentage(), true),
                formatDistribution(distributions, CompareToSelfDistribution.WINNING, CompareToSelfOption.CHECK_FOLDED_PERCENTAGE, statIndex, true),
                formatDistribution(distributions, CompareToSelfDistribution.ALL, CompareToSelfOption.CHECK_FOLDED_PERCENTAGE, statIndex, true),
                formatDistribution(distributions, CompareToSelfDistribution.LOSING, CompareToSelfOption.CHECK_FOLDED_PERCENTAGE, statIndex, true)
        );

        colorLabel(comp,
                statistics.getCheckFoldedPercentage(),
                getDistribution(distributions, CompareToSelfDistribution.WINNING, CompareToSelfOption.CHECK_FOLDED_PERCENTAGE, statIndex).doubleValue(),
                getDistribution(distributions, CompareToSelfDistribution.LOSING, CompareToSelfOption.CHECK_FOLDED_PERCENTAGE, statIndex).doubleValue()
        );

        drawDifferenceBar(CompareToSelfOption.CHECK_FOLDED_PERCENTAGE, currentVertical += verticalDistance,
                statistics.getCheckFoldedPercentage(),
                getDistribution(distributions, CompareToSelfDistribution.WINNING, CompareToSelfOption.CHECK_FOLDED_PERCENTAGE, statIndex)
        );

        comp = appendRow(builder,
                HUDStatistic.WENT_TO_SHOWDOWN.getText(),
                formatNumber(statistics.getWentToShowdown(), true),
                formatDistribution(distributions, CompareToSelfDistribution.WINNING, CompareToSelfOption.WENT_TO_SHOWDOWN, statIndex, true),
                formatDistribution(distributions, CompareToSelfDistribution.ALL, CompareToSelfOption.WENT_TO_SHOWDOWN, statIndex, true),
                formatDistribution(distributions, CompareToSelfDistribution.LOSING, CompareToSelfOption.WENT_TO_SHOWDOWN, statIndex, true)
        );

        colorLabel(comp,
                statistics.getWentToShowdown(),
                getDistribution(distributions, CompareToSelfDistribution.WINNING, CompareToSelfOption.WENT_TO_SHOWDOWN, statIndex).doubleValue(),
                getDistribution(distributions, CompareToSelfDistribution.LOSING, CompareToSelfOption.WENT_TO_SHOWDOWN, statIndex).doubleValue()
        );

        drawDifferenceBar(CompareToSelfOption.WENT_TO_SHOWDOWN, currentVertical += verticalDistance,
                statistics.getWentToShowdown(),
                getDistribution(distributions, CompareToSelfDistribution.WINNING, CompareToSelfOption.WENT_TO_SHOWDOWN, statIndex)
        );

        comp = appendRow(builder,
                HUDStatistic.WON_AT_SHOWDOWN.getText(),
                formatNumber(statistics.getWonAtShowdown(), true),
                formatDistribution(distributions, CompareToSelfDistribution.WINNING, CompareToSelfOption.WON_AT_SHOWDOWN, statIndex, true),
                formatDistribution(distributions, CompareToSelfDistribution.ALL, CompareToSelfOption.WON_AT_SHOWDOWN, statIndex, true),
                formatDistribution(distributions, CompareToSelfDistribution.LOSING, CompareToSelfOption.WON_AT_SHOWDOWN, statIndex, true)
        );

        colorLabel(comp,
                statistics.getWonAtShowdown(),
                getDistribution(distributions, CompareToSelfDistribution.WINNING, CompareToSelfOption.WON_AT_SHOWDOWN, statIndex).doubleValue(),
                getDistribution(distributions, CompareToSelfDistribution.LOSING, CompareToSelfOption.WON_AT_SHOWDOWN, statIndex).doubleValue()
        );

        drawDifferenceBar(CompareToSelfOption.WON_AT_SHOWDOWN, currentVertical += verticalDistance,
                statistics.getWonAtShowdown(),
                getDistribution(distributions, CompareToSelfDistribution.WINNING, CompareToSelfOption.WON_AT_SHOWDOWN, statIndex)
        );

        comp = appendRow(builder,
                HUDStatistic.WON_WITHOUT_SHOWDOWN.getText(),
                formatNumber(statistics.getWonWithoutShowdown(), true),
                formatDistribution(distributions, CompareToSelfDistribution.WINNING, CompareToSelfOption.WON_WITHOUT_SHOWDOWN, statIndex, true),
                formatDistribution(distributions, CompareToSelfDistribution.ALL, CompareToSelfOption.WON_WITHOUT_SHOWDOWN, statIndex, true),
                formatDistribution(distributions, CompareToSelfDistribution.LOSING, CompareToSelfOption.WON_WITHOUT_SHOWDOWN, statIndex, true)
        );

        colorLabel(comp,
                statistics.getWonWithoutShowdown(),
                getDistribution(distributions, CompareToSelfDistribution.WINNING, CompareToSelfOption.WON_WITHOUT_SHOWDOWN, statIndex).doubleValue(),
                getDistribution(distributions, CompareToSelfDistribution.LOSING, CompareToSelfOption.WON_WITHOUT_SHOWDOWN, statIndex).doubleValue()
        );

        drawDifferenceBar(CompareToSelfOption.WON_WITHOUT_SHOWDOWN, currentVertical += verticalDistance,
                statistics.getWonWithoutShowdown(),
                getDistribution(distributions, CompareToSelfDistribution.WINNING, CompareToSelfOption.WON_WITHOUT_SHOWDOWN, statIndex)
        );
    }

    /**
     * Colors the own-value label by where myStat sits between the winners and losers values.
     * Inside the middle half of the span between them it turns blue; otherwise the nearer group
     * decides, green for winners and red for losers, and the label is left as is when the nearer
     * one is 30 or more away or both are equally far.
     */
    private void colorLabel(JLabel c, double myStat, double winners, double losers) {
        try {
            Color fc = null;

            // Example: winners 30 and losers 20 give d = 25 and l = 10, so 22.5 to 27.5 is blue;
            // myStat 28 is 2 from winners and 8 from losers and becomes green. With winners equal
            // to losers the band shrinks to that single value.
            double d = (winners + losers) / 2;
            double l = Math.abs(winners - losers);

            if ((myStat >= d - 0.25 * l) && (myStat <= d + 0.25 * l)) {
                fc = Color.BLUE;
            } else {
                double a = Math.abs(myStat - winners);
                double b = Math.abs(myStat - losers);

                if (a < b) {
                    if (a < 30) {
                        // Green starts at 200 and rises by 1.83 per unit of distance; with a under
                        // 30 it stays below 255, e.g. a = 2 gives 203 and a = 29 gives 253.
                        int gi = Double.valueOf(200 + Math.min(1.83 * a, 255)).intValue();
                        fc = new Color(0, gi, 0);
                    }
                } else if (b < a) {
                    if (b < 30) {
                        // Red falls from 255 by 3 per unit, e.g. b = 10 gives 225, and b just
                        // under 30 stays above 165, so values nearest the losers get the brightest
                        // red.
                        int ri = Double.valueOf(255 - 3 * b).intValue();
                        fc = new Color(ri, 0, 0);
                    }
                }
            }

            // With no color chosen the label keeps the black set by makeBold.
            if (fc != null) {
                c.setForeground(fc);
            }
        } catch (Exception ex) {
            // Any failure is logged and the label keeps its current color; the rest of the build
            // continues.
            Log.error("Cannot set font color in global comparison: " + ex.getMessage());
        }
    }

    /**
     * Own values only, every comparison column empty, and the winnings row replaced by
     * appendSubmitSection. Rows are recorded as displayed, so each report line here ends in three
     * empty fields.
     */
    private void appendPlainStatistics(DefaultFormBuilder builder, final StatisticsType statisticsType) {
        if (statistics == null) {
            return;
        }

        appendHeading(builder, StatisticCategory.SUMMARY.toString());

        appendRow(builder,
                HUDStatistic.TIMES_PLAYED.getText(),
                "" + statistics.getCount(HandPlayerFact.TIMES_SEEN), "", "", "");

        // Winnings per 100 hands are shown for every table type in this view, together with the
        // submit explanation and button.
        appendSubmitSection(builder,
                ChartStatistic.WINNINGS_PER_100_HANDS.getTitle(),
                formatNumber(getTakeRatio(statistics), false),
                true);

        appendRow(builder,
                HUDStatistic.AVERAGE_TAKE_IN_BIG_BLINDS.getText(),
                formatNumber(statistics.getAverageTakeInBigBlinds(), false), "", "", "");

        // PREFLOP
        appendHeading(builder, StatisticCategory.PREFLOP.toString());
        appendRow(builder,
                HUDStatistic.VOLUNTARILY_PUT_MONEY_IN_POT.getText(),
                formatNumber(statistics.getVpip(), true), "", "", "");
        appendRow(builder,
                HUDStatistic.PREFLOP_RAISED_PERCENTAGE.getText(),
                formatNumber(statistics.getPreflopRaisedPercentage(), true), "", "", "");
        appendRow(builder,
                HUDStatistic.PREFLOP_CALLED_PERCENTAGE.getText(),
                formatNumber(statistics.getPreflopCalledPercentage(), true), "", "", "");
        appendRow(builder,
                HUDStatistic.SQUEEZE_BET_PREFLOP.getText(),
                formatNumber(statistics.getSqueezeBetPreflop(), true), "", "", "");
        appendRow(builder,
                HUDStatistic.THREE_BET_PERCENTAGE.getText(),
                formatNumber(statistics.getThreeBetPercentage(), true), "", "", "");

        // STEAL
        appendHeading(builder, StatisticCategory.STEAL.toString());
        appendRow(builder,
                HUDStatistic.BLIND_STEAL_PERCENTAGE.getText(),
                formatNumber(statistics.getBlindStealPercentage(), true), "", "", "");

        // POST-FLOP
        appendHeading(builder, StatisticCategory.POSTFLOP.toString());

        appendRow(builder,
                HUDStatistic.FLOPS_SEEN_PERCENTAGE.getText(),
                formatNumber(statistics.getFlopsSeenPercentage(), true), "", "", "");

        appendRow(builder,
                HUDStatistic.AGGRESSION_FACTOR.getText(),
                formatNumber(statistics.getAggressionFactor(), false), "", "", "");

        appendRow(builder,
                HUDStatistic.AGGRESSION_FREQUENCY.getText(),
                formatNumber(statistics.getAggressionFrequency(), true), "", "", "");

        appendRow(builder,
                HUDStatistic.CHECK_RAISED_PERCENTAGE.getText(),
                formatNumber(statistics.getCheckRaisedPercentage(), true), "", "", "");

        appendRow(builder,
                HUDStatistic.CHECK_FOLDED_PERCENTAGE.getText(),
                formatNumber(statistics.getCheckFoldedPercentage(), true), "", "", "");

        appendRow(builder,
                HUDStatistic.WENT_TO_SHOWDOWN.getText(),
                formatNumber(statistics.getWentToShowdown(), true), "", "", "");

        appendRow(builder,
                HUDStatistic.WON_AT_SHOWDOWN.getText(),
                formatNumber(statistics.getWonAtShowdown(), true), "", "", "");

        appendRow(builder,
                HUDStatistic.WON_WITHOUT_SHOWDOWN.getText(),
                formatNumber(statistics.getWonWithoutShowdown(), true), "", "", "");
    }

    /**
     * The click enables statistics reporting, starts the report scheduler and rebuilds the panel
     * from the stored filter and statistics type. The click handler runs on the event thread, so
     * the queued refresh and its distribution queries run there too.
     */
    private JButton createSubmitButton() {
        AbstractAction action = new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                JButton button = (JButton) e.getSource();
                // Disabled at once so it cannot be pressed again while the panel is being
                // replaced.
                button.setEnabled(false);

                Preferences.setBoolean(UserDefaults.STATISTICS_REPORTING_ALLOWED, true);
                StatisticsReportScheduler.start();

                // The current view is removed directly and contentPanel nulled, so the next
                // loadStatistics has nothing left to remove.
                GlobalComparisonPanel.super.remove(contentPanel);
                contentPanel = null;

                try {
                    // Half-second pause on the event thread before the refresh is queued; an
                    // interrupt only shortens it.
                    Thread.sleep(500);
                } catch (InterruptedException e1) {
                    // ignored
                }

                // Queued rather than called directly so the rebuild starts after this click
                // handler returns.
                SwingUtilities.invokeLater(() -> {
                    refreshStatistics(filter, statisticsType);
                });
            }
        };

        JButton button = new JButton(action);
        // The action was created without a name, so the caption and font are set on the button
        // itself.
        button.setText(Translations.translate("comparetoself.stats.submit.statistics"));
        button.setFont(FontUtils.getNormalLabelFont());
        return button;
    }

    /**
     * Divides the raw per-100-hands figure by 100, e.g. 250 becomes 2.5; the same value feeds the
     * winnings row text, its report line and its bar.
     */
    static double getTakeRatio(final PlayerStatisticsReport statistics) {
        return statistics.getRawTakePer100Hands() / 100.0d;
    }

    /**
     * Percentages use the shared integer percent format from NumberFormats and everything else the
     * two-decimal format.
     */
    private String formatNumber(double number, boolean asPercentage) {
        if (asPercentage) {
            return NumberFormats.getIntegerPercentFormat(true).format(number);
        }
        return NumberFormats.getTwoDecimalNumberFormat().format(number);
    }

    /**
     * Looks up the group and option entry and formats the element at statIndex. A missing key, a
     * null or short array, or a null element is caught, logged and shown as "---", so one bad
     * entry does not stop the row.
     */
    private String formatDistribution(Map<String, Double[]> distributions, final CompareToSelfDistribution dist, final CompareToSelfOption option, int statIndex, boolean asPercentageIfRequested) {
        try {
            Double[] doubles = distributions.get(dist.name() + "_" + option.name());
            double d = doubles[statIndex];

            if (asPercentageIfRequested) {
                return NumberFormats.getIntegerPercentFormat(true).format(d);
            }

            return NumberFormats.getTwoDecimalNumberFormat().format(d);
        } catch (Exception e) {
            Log.error("Cannot get result for : " + dist.name() + "_" + option.name() + ", error: " + e.getMessage());
            return "---";
        }
    }

    /**
     * Same lookup without any fallback: a missing key or short array throws to the caller, and a
     * null element is returned as it is.
     */
    private Double getDistribution(Map<String, Double[]> distributions, final CompareToSelfDistribution dist, final CompareToSelfOption option, int statIndex) {
        return distributions.get(dist.name() + "_" + option.name())[statIndex];
    }

    /**
     * Registers a 3-pixel-high bar for option that starts at SPLIT_X and runs right when myStat
     * exceeds winners and left when it is below. Because the gap is truncated to an int, gaps
     * smaller than 1 in either direction give a zero-width bar.
     */
    private void drawDifferenceBar(CompareToSelfOption option, int vertical, double myStat, double winners) {
        Rectangle rect = new Rectangle();

        int barStart = CompareToSelfBoundsPanel.SPLIT_X;
        int difference = difference(myStat, winners);

        // Example: myStat 22 and winners 30 give -8, scaled to -64, so the bar spans SPLIT_X - 64
        // to SPLIT_X; a gap of 30 is not scaled and stays 30 pixels.
        if (Math.abs(difference) < 25) {
            difference *= 8; // scale up small differences
        }

        // Negative bars are shifted left by their length so they end at SPLIT_X.
        if (difference < 0) {
            barStart += difference;
        }
        rect.setBounds(barStart, vertical, Math.abs(difference), 3);
        CompareToSelfBoundsPanel.putRectangle(option, rect);
    }

    /**
     * intValue truncates toward zero, so 7.9 gives 7 and -7.9 gives -7.
     */
    private int difference(double op1, double op2) {
        return Double.valueOf(op1 - op2).intValue();
    }

    /**
     * Shorthand that always records the displayed strings into the report.
     */
    private JLabel appendRow(DefaultFormBuilder builder, final String statistic, final String myValue, final String winners, final String all, final String losers) {
        return appendRowAndRecord(builder, statistic, myValue, winners, all, losers, true);
    }

    /**
     * Appends five labels in column order and ends the form line; returns the own-value label so
     * callers can recolor it.
     */
    private JLabel appendRowAndRecord(DefaultFormBuilder builder, final String statistic, final String myValue, final String winners, final String all, final String losers, boolean recordToClipboard) {
        JLabel label = builder.append(statistic);

        label.setFont(labelFont);
        label.setForeground(Color.BLACK);

        JLabel myValueLabel = builder.append(myValue);
        // makeBold resets the color to black, so the green and red column colors must be set after
        // it.
        makeBold(myValueLabel);

        JLabel w = builder.append(winners);
        makeBold(w);
        w.setForeground(new Color(0, greenIntensity, 0));

        JLabel a = builder.append(all);
        makeBold(a);

        JLabel l = builder.append(losers);
        makeBold(l);
        l.setForeground(new Color(255, 0, 0));

        builder.nextLine();

        // Rows recorded numerically through appendValues pass false here so the same row is not
        // written twice.
        if (recordToClipboard) {
            reportText.append(statistic);
            reportText.append(", ");
            reportText.append(myValue);
            reportText.append(", ");
            reportText.append(winners);
            reportText.append(", ");
            reportText.append(all);
            reportText.append(", ");
            reportText.append(losers);
            reportText.append("\n");
        }

        return myValueLabel;
    }

    /**
     * Writes each value with two decimals in US format, so the decimal separator is always a dot,
     * then trims the trailing separator. Callers pass four values; the trim assumes at least one
     * was written, and a null element prints as "null".
     */
    private void appendValues(Double[] values) {
        for (Double d : values) {
            reportText.append(String.format(Locale.US, "%.2f", d));
            reportText.append(", ");
        }
        reportText.replace(reportText.length() - 2, reportText.length(), "");
        reportText.append("\n");
    }

    /**
     * Writes the statistic name and own value, then, when allowSubmit is true, an explanation box
     * spanning three columns and, on the next line, two spacer cells, the submit button and two
     * more spacers. The row itself is not recorded, but the explanation is, through
     * createCaptionLabel.
     */
    private void appendSubmitSection(DefaultFormBuilder builder, final String statistic, final String myValue, boolean allowSubmit) {
        JLabel label = builder.append(statistic);

        label.setFont(labelFont);
        label.setForeground(Color.BLACK);

        JLabel myValueLabel = builder.append(myValue);
        makeBold(myValueLabel);
        if (allowSubmit) {
            JLabel explanation = createCaptionLabel(Translations.translate("comparetoself.stats.submit.explanation"), "");
            explanation.setBorder(BorderFactory.createCompoundBorder(
                    BorderFactory.createLineBorder(Color.BLACK),
                    new EmptyBorder(10, 10, 10, 10)));

            builder.append(explanation, 3);
            builder.nextLine();
            builder.append(" ");
            builder.append(" ");

            JButton button = createSubmitButton();
            builder.append(button);
            builder.append(" ");
            builder.append(" ");
        }
        builder.nextLine();
    }

    /**
     * Derived from the shared label font, and always resets the color to black.
     */
    private void makeBold(JLabel comp) {
        comp.setFont(labelFont.deriveFont(Font.BOLD));
        comp.setForeground(Color.BLACK);
    }

    /**
     * JGoodies title label restyled with the title font, black text and the given tooltip.
     */
    private JLabel createTitleLabel(String title, String tooltip) {
        JLabel label = DefaultComponentFactory.getInstance().createTitle(title);
        label.setFont(titleFont);
        label.setForeground(blackColor);
        label.setToolTipText(tooltip);
        return label;
    }

    /**
     * Besides building a centered label, every call appends the title and a comma to reportText;
     * createStatisticsPanel relies on this for its caption line and trims the final comma itself.
     */
    private JLabel createCaptionLabel(String title, String tooltip) {
        JLabel label = createTitleLabel(title, tooltip);
        label.setForeground(blackColor);
        label.setHorizontalAlignment(JLabel.CENTER);

        // The spacer header is written to the report as the translated statistic column name
        // rather than as spaces.
        if (!blankLabel.equalsIgnoreCase(title)) {
            reportText.append(title);
        } else {
            reportText.append(Translations.translate("showstatisticswindow.statistic"));
        }
        reportText.append(", ");
        return label;
    }

    /**
     * appendSeparator returns a component holding the title label and the separator line; only its
     * label children get the title font and color.
     */
    private JComponent appendHeading(DefaultFormBuilder builder, final String title) {
        JComponent comp = builder.appendSeparator(title);

        Component[] components = comp.getComponents();
        for (Component c : components) {
            if (c instanceof JLabel) {
                c.setFont(titleFont);
                c.setForeground(blackColor);
            }
        }

        // The report gets an empty line and the title framed by dashes, marking the section like
        // the on-screen separator.
        reportText.append("\n");
        reportText.append("----------------- ");
        reportText.append(title);
        reportText.append(" -----------------");
        reportText.append("\n");

        return comp;
    }

    /**
     * Manual launcher: starts the database, builds a ring games panel filtered to cash chips with
     * the median statistics type, and shows it in a frame that exits the application on close.
     */
    public static void main(String[] args) throws InterruptedException, InvocationTargetException {
        // Two system properties are set before any database work starts.
        System.setProperty("appName", "sharkscopedesktop");
        System.setProperty("sharkscope", "true");

        new DatabaseChecker().checkAndStartDatabase(null, new JFrame());
        // Fixed waits give the database and the first load time before the frame appears; the
        // panel fills in whenever the query callback runs.
        Thread.sleep(1500);

        GlobalComparisonPanel panel = new GlobalComparisonPanel(TableType.RING_GAMES);
        // The panel is filled before it is added to the frame, which is why loadStatistics
        // revalidates and repaints after installing a view.
        panel.refreshStatistics(FilterSet.empty().withCriterion(new ChipTypeFilter(ChipType.CASH)), StatisticsType.MEDIAN);

        Thread.sleep(1000);


        JFrame f = new JFrame();
        // The minimum size leaves room for the full comparison table and its bars.
        f.setMinimumSize(new Dimension(1000, 850));
        f.setLocation(new Point(100, 100));
        f.add(panel);
        f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        f.setVisible(true);
    }
}
