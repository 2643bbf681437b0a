/*
 * Builds Swing panels of JFreeChart dials, one for each statistic named in the dial preference,
 * and fills them with a player's rounded rates in the background. createPanel reads the list
 * through getDialParams, and buildPanel draws one chart per entry, registering each ChartPanel and
 * its value label in static maps keyed by panel type and upper-cased statistic name.
 * loadStatistics then runs a low-priority database query, and its callback sends each value
 * through updateDial, which edits the matching dataset and label on the Swing event thread. A
 * panel of a type must be built before loadStatistics does anything for that type, and building
 * another panel of the same type replaces the maps, so updates reach only the newest one.
 */
package com.ixmemex.evlador.gui.dials;

import com.ixmemex.evlador.colors.ColorMark;
import com.ixmemex.evlador.database.DatabaseChecker;
import com.ixmemex.evlador.database.PlayerQueries;
import com.ixmemex.evlador.database.StatsRecord;
import com.ixmemex.evlador.database.tournament.TournamentQueries;
import com.ixmemex.evlador.filter.ChipTypeFilter;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.gui.fonts.Fonts;
import com.ixmemex.evlador.gui.DatabaseTask;
import com.ixmemex.evlador.gui.hud.StatisticSet;
import com.ixmemex.evlador.model.ChipType;
import com.ixmemex.evlador.preferences.ColorRuleSettings;
import com.ixmemex.evlador.preferences.FontStyleType;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.statistics.HandPlayerFact;
import com.ixmemex.evlador.statistics.PlayerStatistics;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.NumberFormats;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.TableType;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.GridLayout;
import java.awt.Point;
import java.lang.reflect.InvocationTargetException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.FutureTask;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.commons.lang3.StringUtils;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.dial.ArcDialFrame;
import org.jfree.chart.plot.dial.DialBackground;
import org.jfree.chart.plot.dial.DialCap;
import org.jfree.chart.plot.dial.DialPlot;
import org.jfree.chart.plot.dial.DialPointer;
import org.jfree.chart.plot.dial.DialTextAnnotation;
import org.jfree.chart.plot.dial.StandardDialFrame;
import org.jfree.chart.plot.dial.StandardDialRange;
import org.jfree.chart.plot.dial.StandardDialScale;
import org.jfree.chart.ui.GradientPaintTransformType;
import org.jfree.chart.ui.StandardGradientPaintTransformer;
import org.jfree.data.general.DefaultValueDataset;
import org.jetbrains.annotations.NotNull;

public class DialPanel extends JPanel {
    /**
     * Read once, when the class loads; convert turns unknown or missing text into SEMI_CIRCLE. It
     * is public and mutable, and it is read again by buildPanel and updateDial, so a change
     * affects only panels built and updates made after it.
     */
    public static DialScaleType scaleType =
            DialScaleType.convert(Preferences.getString(UserDefaults.DIAL_SCALE_TYPE));
    /**
     * For each panel type, maps the upper-cased statistic name to its chart. Written while a panel
     * is built and read by updateDial on the event thread; the inner maps are plain HashMaps.
     */
    private static final Map<DialPanelTypes, Map<String, ChartPanel>> chartPanels = new ConcurrentHashMap<>();
    /**
     * Value-label annotations with the same keys as chartPanels; updateDial rewrites their text
     * and angle in place instead of adding new layers.
     */
    private static final Map<DialPanelTypes, Map<String, DialTextAnnotation>> annotations = new ConcurrentHashMap<>();

    private PlayerStatistics statistics;
    private final DialPanelTypes panelType;


    /**
     * Puts fresh, empty maps for the type, dropping the dials of any earlier panel of that type,
     * so later updates go to this panel only.
     */
    private DialPanel(DialPanelTypes panelType) {
        chartPanels.put(panelType, new HashMap<String, ChartPanel>());
        annotations.put(panelType, new HashMap<>());
        this.panelType = panelType;
    }

    /**
     * Shows only a label and registers no maps, so loadStatistics returns at once for this type
     * unless a full panel of the same type was built.
     */
    private DialPanel(final DialPanelTypes panelType, final String labelText) {
        final JLabel label = new JLabel(labelText);
        add(label);
        this.panelType = panelType;
    }

    public static DialPanel createPanel(final DialPanelTypes panelType) {
        FilterSet.create().withFilter(new ChipTypeFilter(ChipType.CASH));

        // One dial for each entry that getDialParams finds, in preference order, using the dial
        // shape held in scaleType.
        return buildPanel(panelType, getDialParams());
    }

    /**
     * One DialParams for each name of the dial preference that has a color rule, in the order of
     * the preference.
     */
    public static List<DialParams> getDialParams() {
        String dialParams = Preferences.getString(UserDefaults.DIAL_PARAMS);
        // A blank preference is replaced by the default list and written back, so later reads and
        // the settings see the same twelve names.
        if (StringUtils.isBlank(dialParams)) {
            dialParams = "VPiP, PFR, CPFR, FS, 3B, CB_F, BSA, Agg, DB, WtS, WaS, WwS";
            Preferences.setString(UserDefaults.DIAL_PARAMS, dialParams);
        }


        // Each entry is trimmed and upper-cased, for example " Agg" becomes "AGG", which is the
        // key form that getDialValues and loadStatistics use. Names with no matching color rule
        // are dropped, and the break keeps only the first rule when two rules share an
        // abbreviation.
        String[] splitDialParams = dialParams.split(",");
        final List<StatisticSet> statisticSets = ColorRuleSettings.getRules();
        final List<DialParams> dialParamsList = new ArrayList<>();
        for (final String dialParam : splitDialParams) {
            final String dialParamUc = dialParam.trim().toUpperCase(Locale.ENGLISH);
            for (final StatisticSet statisticSet : statisticSets) {
                if (dialParamUc.equalsIgnoreCase(statisticSet.getStatistic().getAbbreviation())) {
                    // The rule's marks are of the colour-rule type; the dial keeps its own copies.
                    final List<ColorMark> colors = statisticSet.getStatistics().stream()
                            .map(mark -> new ColorMark(mark.getColor(), mark.getThreshold())).collect(Collectors.toList());
                    // The value starts at 0 until loadStatistics runs. The minimum is the
                    // threshold of the rule's first mark in list order, not the lowest one, and
                    // the maximum is fixed at 100.
                    dialParamsList.add(new DialParams(dialParamUc, 0, statisticSet.getStatistics().get(0).getThreshold(), 100.0d, colors, true));
                    break;
                }
            }
        }

        return dialParamsList;
    }

    /**
     * The name of the statistic whose color rule has this abbreviation, or null when none has.
     */
    public static String findNameByAbbreviation(String abbreviation) {
        // The match ignores case and the first rule wins. The argument must not be null, because
        // its own equalsIgnoreCase is called.
        for (final StatisticSet statisticSet : ColorRuleSettings.getRules()) {
            if (abbreviation.equalsIgnoreCase(statisticSet.getStatistic().getAbbreviation())) {
                return statisticSet.getStatistic().name();
            }
        }
        return null;
    }

    /**
     * The dials' values, keyed by the upper-cased names getDialParams gives. NaN rates show as 0;
     * others are rounded to whole numbers, for example 23.6 shows as 24.
     */
    public static Map<String, Double> getDialValues(final PlayerStatistics<?> playerStatistics) {
        // A LinkedHashMap keeps the keys in the same order as the default dial list. The keys
        // match the ones loadStatistics passes to updateDial.
        final Map<String, Double> values = new LinkedHashMap<>();
        values.put("VPIP", roundOrZero(playerStatistics.getVpipRate()));
        values.put("PFR", roundOrZero(playerStatistics.getPreflopRaiseRate()));
        values.put("CPFR", roundOrZero(playerStatistics.getCalledPreflopRaiseRate()));
        values.put("FS", roundOrZero(playerStatistics.getFlopSeenRate()));
        values.put("3B", roundOrZero(playerStatistics.getThreeBetRate()));
        values.put("CB_F", roundOrZero(playerStatistics.getContinuationBetFlopRate()));
        values.put("BSA", roundOrZero(playerStatistics.getBlindStealRate()));
        values.put("AGG", roundOrZero(playerStatistics.getAggressionFactor()));
        values.put("DB", roundOrZero(playerStatistics.getDonkBetRate()));
        values.put("WTS", roundOrZero(playerStatistics.getShowdownRate()));
        values.put("WAS", roundOrZero(playerStatistics.getShowdownWinRate()));
        values.put("WWS", roundOrZero(playerStatistics.getNonShowdownWinRate()));
        return values;
    }

    private static double roundOrZero(final double value) {
        // Math.round returns a long that is widened back to double, and halves round up: 23.5
        // gives 24.0 and 2.4 gives 2.0.
        return Double.isNaN(value) ? 0 : Math.round(value);
    }

    public static DialPanel createPlaceholderPanel(final DialPanelTypes panelType, final String labelText) {
        return new DialPanel(panelType, labelText);
    }

    public static void loadStatistics(FilterSet filterSet, final DialPanelTypes panelType) {
        // A type that has only a placeholder, or no panel at all, has no entry here, so nothing is
        // queried.
        if (!chartPanels.containsKey(panelType)) {
            return;
        }

        // Both tournament types query tournaments and every other type queries ring games, which
        // is the same split that DialPanelTypes.getTableType makes.
        FutureTask<PlayerStatistics> earliestAndLatest = PlayerQueries.queryLastSeen(filterSet,
                panelType != DialPanelTypes.EXTERNAL_TOURNAMENTS && panelType != DialPanelTypes.EMBEDDED_TOURNAMENTS ? TableType.RING_GAMES : TableType.TOURNAMENTS);

        // Callback for the DatabaseTask below. A null result leaves every dial as it was. Each
        // rate is rounded the same way as roundOrZero, and all twelve names are sent, so a name
        // missing from the panel only logs an error in updateDial.
        Function<PlayerStatistics, Void> function = (playerStatistics) -> {
            if (playerStatistics == null) {
                return null;
            }

            double vpipRate = playerStatistics.getVpipRate();
            updateDial(panelType, "VPIP", Double.isNaN(vpipRate) ? 0 : Math.round(vpipRate));
            double preflopRaiseRate = playerStatistics.getPreflopRaiseRate();
            updateDial(panelType, "PFR", Double.isNaN(preflopRaiseRate) ? 0 : Math.round(preflopRaiseRate));
            double calledPreflopRaiseRate = playerStatistics.getCalledPreflopRaiseRate();
            updateDial(panelType, "CPFR", Double.isNaN(calledPreflopRaiseRate) ? 0 : Math.round(calledPreflopRaiseRate));
            double flopSeenRate = playerStatistics.getFlopSeenRate();
            updateDial(panelType, "FS", Double.isNaN(flopSeenRate) ? 0 : Math.round(flopSeenRate));
            double threeBetRate = playerStatistics.getThreeBetRate();
            updateDial(panelType, "3B", Double.isNaN(threeBetRate) ? 0 : Math.round(threeBetRate));
            double continuationBetFlopRate = playerStatistics.getContinuationBetFlopRate();
            updateDial(panelType, "CB_F", Double.isNaN(continuationBetFlopRate) ? 0 : Math.round(continuationBetFlopRate));
            double blindStealRate = playerStatistics.getBlindStealRate();
            updateDial(panelType, "BSA", Double.isNaN(blindStealRate) ? 0 : Math.round(blindStealRate));
            double aggressionFactor = playerStatistics.getAggressionFactor();
            updateDial(panelType, "AGG", Double.isNaN(aggressionFactor) ? 0 : Math.round(aggressionFactor));
            double donkBetRate = playerStatistics.getDonkBetRate();
            updateDial(panelType, "DB", Double.isNaN(donkBetRate) ? 0 : Math.round(donkBetRate));
            double showdownRate = playerStatistics.getShowdownRate();
            updateDial(panelType, "WTS", Double.isNaN(showdownRate) ? 0 : Math.round(showdownRate));
            double showdownWinRate = playerStatistics.getShowdownWinRate();
            updateDial(panelType, "WAS", Double.isNaN(showdownWinRate) ? 0 : Math.round(showdownWinRate));
            double nonShowdownWinRate = playerStatistics.getNonShowdownWinRate();
            updateDial(panelType, "WWS", Double.isNaN(nonShowdownWinRate) ? 0 : Math.round(nonShowdownWinRate));

            // Only the external ring-games panel writes this summary. Winnings and rake are
            // divided by 100 before currency formatting, so 12345 formats as 123.45.
            if (panelType == DialPanelTypes.EXTERNAL_RING_GAMES) {
                RingGamesDashboard.setLabelText(Messages2.getMessage("basicstatistic.handsplayed")
                        + ": " + playerStatistics.getCount(HandPlayerFact.TIMES_SEEN)
                        + " - " + Messages2.getMessage("dashboard.totalwinnings.title") + ": " + numberFormat.format(playerStatistics.getWinnings() / 100.0)
                        + " - " + Messages2.getMessage("dashboard.rakepaid.title") + ": " + numberFormat.format(playerStatistics.getRakePaid() / 100.0)
                );
            }

            return null;
        };

        new DatabaseTask<>(earliestAndLatest, function).execute(DatabaseTaskPriority.LOW);


        // The external tournaments panel also gets a tournament count and winnings summary from a
        // second low-priority task. Its wins are divided by 100 in the same way.
        if (panelType == DialPanelTypes.EXTERNAL_TOURNAMENTS) {
            // load tournament statistics
            final FutureTask<StatsRecord> tournamentTask = TournamentQueries.summarize(filterSet);
            Function<StatsRecord, Void> tournamentFunction = (statsRecord) -> {
                TournamentDashboard.setLabelText(Messages2.getMessage("dashboard.tournamentsplayed.title")
                        + ": " + statsRecord.getTotal()
                        + " - " + Messages2.getMessage("dashboard.tournamentwinnings.title") + ": " + numberFormat.format(statsRecord.getWins() / 100.0)
                );
                return null;
            };
            new DatabaseTask<>(tournamentTask, tournamentFunction).execute(DatabaseTaskPriority.LOW);
        }
    }


    /**
     * Dials are added in list order. Because GridLayout has a nonzero row count, the column count
     * follows from the number of dials: with the default twelve, embedded types get 3 rows of 4
     * and external types get 4 rows of 3.
     */
    private static DialPanel buildPanel(final DialPanelTypes panelType, final List<DialParams> controls) {
        DialPanel dialPanel = new DialPanel(panelType);

        final TableType activeType = DialPanelTypes.getTableType(panelType);

        if (panelType == DialPanelTypes.EMBEDDED_TOURNAMENTS || panelType == DialPanelTypes.EMBEDDED_RING_GAMES) {
            dialPanel.setLayout(new GridLayout(3, 4));

            // The semicircle layout also caps the maximum size, because its dials are cropped to
            // half height.
            if (scaleType == DialScaleType.SEMI_CIRCLE) {
                dialPanel.setPreferredSize(new Dimension(850, 500));
                dialPanel.setMaximumSize(new Dimension(800, 600));
            } else {
                dialPanel.setPreferredSize(new Dimension(850, 500));
            }
        } else {
            dialPanel.setLayout(new GridLayout(4, 3));
        }

        activeType.toString();
        if (activeType == TableType.RING_GAMES) {
            Messages2.getMessage("filter.tabletype.ringgames");
        } else {
            Messages2.getMessage("filter.tabletype.tournaments");
        }



        // draw dial panels
        for (final DialParams params : controls) {

            // The dial shape is fixed when the panel is built. Both create methods register the
            // value label in annotations under this panel's type, so the constructor above must
            // already have put the maps.
            DialPlot plot = scaleType == DialScaleType.SEMI_CIRCLE ? dialPanel.createSemiCirclePlot(params) : dialPanel.createFullCirclePlot(params);

            // No title and no legend. The chart background copies the panel's, so the dials blend
            // into the grid.
            JFreeChart chart = new JFreeChart(null, null, plot, false);
            chart.setBackgroundPaint(dialPanel.getBackground());
            chart.setAntiAlias(true);

            ChartPanel chartPanel = new ChartPanel(chart);
            chartPanel.setPreferredSize(new Dimension(150, 150));
            dialPanel.add(chartPanel);

            // Keyed by the upper-cased name, which is the key updateDial looks up.
            chartPanels.get(panelType).put(params.getValueName(), chartPanel);
        }

        return dialPanel;
    }

    private static void updateDial(final DialPanelTypes panelType, final String valueName, final double value) {
        // The map is always present here, because loadStatistics returns early unless the type was
        // built.
        final Map<String, ChartPanel> maaap = chartPanels.get(panelType);
        if (maaap.containsKey(valueName)) {
            // The dataset, label and repaint change on the event thread, because updateDial is
            // called from the database callback.
            SwingUtilities.invokeLater(() -> {
                final ChartPanel chartPanel = maaap.get(valueName);
                DialPlot plot = (DialPlot) chartPanel.getChart().getPlot();
                DefaultValueDataset dataset = (DefaultValueDataset) plot.getDataset();
                dataset.setValue(value);

                final DialTextAnnotation annotation = annotations.get(panelType).get(valueName);
                if (annotation != null) {
                    // The label is the whole number plus a sign, for example 24.0 shows as "24%".
                    annotation.setLabel(percentFormat.format(dataset.getValue()) + "%");

                    if (scaleType == DialScaleType.SEMI_CIRCLE) {
                        // In the semicircle the label is moved by value band using the truncated
                        // long. 26 to 50 gives angle 55 and 51 to 75 gives 125. Anything else, for
                        // example 20 or 90, gives 85.
                        long val = dataset.getValue().longValue();

                        if (val > 25 && val <= 50) {
                            annotation.setAngle(55);
                        } else if (val >= 51 && val <= 75) {
                            annotation.setAngle(125);
                        } else {
                            annotation.setAngle(85);
                        }
                    }
                } else {
                    plot.addLayer(createValueAnnotation(dataset));
                }

                chartPanel.repaint();
            });
        } else {
            // This happens, for example, for each of the twelve names that the dial preference
            // leaves out.
            Log.error("No dial with name " + valueName + " found");
        }
    }

    /**
     * Full dial: the scale starts at -120 degrees and sweeps -300. Color bands fill outward from
     * radius 0.48, the value label sits at 0.58, and the name sits at 0.3, both at angle -90.
     */
    private DialPlot createFullCirclePlot(final DialParams dialParams) {
        DefaultValueDataset dataset = new DefaultValueDataset(dialParams.getValue());

        DialPlot plot = new DialPlot();
        plot.setView(0.0D, 0.0D, 1.0D, 1.0D);
        plot.setDataset(0, dataset);

        addColorRanges(plot, dialParams, 0.48d);

        final StandardDialFrame dialFrame = new StandardDialFrame();

        plot.setDialFrame(dialFrame);
        GradientPaint gp = new GradientPaint(new Point(), new Color(255, 255, 255), new Point(), Color.LIGHT_GRAY);
        DialBackground db = new DialBackground(gp);
        db.setGradientPaintTransformer(new StandardGradientPaintTransformer(GradientPaintTransformType.VERTICAL));
        plot.setBackground(db);


        new DialBackground();

        // The ticks sit at radius 0.88. mapDatasetToScale below ties dataset 0 to this scale, so
        // the pointer reads 0 to 100.
        plot.addScale(0, createScale(-120, -300, 0.88d));

        plot.mapDatasetToScale(0, 0);

        plot.addPointer(new DialPointer.Pointer(0));

        DialTextAnnotation valueAnnotation = createValueAnnotation(dataset);
        plot.addLayer(valueAnnotation);
        // Registered so that updateDial can rewrite this label instead of adding another one.
        annotations.get(panelType).put(dialParams.getValueName(), valueAnnotation);

        DialTextAnnotation nameAnnotation = new DialTextAnnotation(dialParams.getValueName());
        nameAnnotation.setFont(getLabelFont());
        nameAnnotation.setPaint(Color.BLACK);
        nameAnnotation.setRadius(0.3d);
        nameAnnotation.setAngle(-90.0);
        plot.addLayer(nameAnnotation);

        DialCap dialCap = new DialCap();
        dialCap.setRadius(0.10);
        plot.setCap(dialCap);
        return plot;
    }

    /**
     * Creates a half circle plot.
     */
    private DialPlot createSemiCirclePlot(final DialParams dialParams) {
        // Semicircle dial: the frame and scale both start at -180 and sweep -180. Color bands
        // start at radius 0.60, and setView at the end keeps only the top 0.51 of the plot's
        // height.
        DefaultValueDataset dataset = new DefaultValueDataset(dialParams.getValue());

        DialPlot plot = new DialPlot();
        plot.setDataset(0, dataset);
        addColorRanges(plot, dialParams, 0.60d);


        final ArcDialFrame dialFrame = new ArcDialFrame(-180, -180);
        dialFrame.setInnerRadius(0.00d);
        dialFrame.setOuterRadius(0.92d);
        dialFrame.setBackgroundPaint(Color.BLACK);
        dialFrame.setForegroundPaint(Color.BLACK);
        plot.setDialFrame(dialFrame);

        GradientPaint gp = new GradientPaint(new Point(), new Color(255, 255, 255), new Point(), Color.LIGHT_GRAY);
        DialBackground db = new DialBackground(gp);
        db.setGradientPaintTransformer(new StandardGradientPaintTransformer(GradientPaintTransformType.VERTICAL));
        plot.setBackground(db);

        plot.addScale(0, createScale(-180, -180, 0.83d));

        plot.mapDatasetToScale(0, 0);

        DialPointer.Pointer pointer = new DialPointer.Pointer(0);
        pointer.setWidthRadius(0.06D);
        plot.addPointer(pointer);


        DialCap dialCap = new DialCap();
        dialCap.setRadius(0.20D);
        dialCap.setFillPaint(new Color(150, 150, 150));
        dialCap.setOutlinePaint(Color.BLACK);
        plot.setCap(dialCap);

        // The starting label angle uses its own bands: values from 36 to 74 give 30 and everything
        // else gives 85. With the initial value of 0 from getDialParams, the angle is 85.
        long val = dataset.getValue().longValue();
        // value label
        DialTextAnnotation valueAnnotation = new DialTextAnnotation(percentFormat.format(dataset.getValue()));
        valueAnnotation.setFont(getLabelFont());
        valueAnnotation.setPaint(Color.BLACK);
        valueAnnotation.setRadius(0.4d);

        if (val > 35 && val < 75) {
            valueAnnotation.setAngle(30);
        } else {
            valueAnnotation.setAngle(85);
        }
        annotations.get(panelType).put(dialParams.getValueName(), valueAnnotation);
        plot.addLayer(valueAnnotation);

        // stat name
        DialTextAnnotation annotationCenter = new DialTextAnnotation(dialParams.getValueName());
        annotationCenter.setFont(getLabelFont().deriveFont(Font.BOLD, 21));
        annotationCenter.setPaint(Color.BLACK);
        annotationCenter.setRadius(0.55d);
        annotationCenter.setAngle(90.0);
        plot.addLayer(annotationCenter);

        DialTextAnnotation nameAnnotation = new DialTextAnnotation(dialParams.getValueName());
        nameAnnotation.setFont(getLabelFont().deriveFont(Font.BOLD, 14));
        nameAnnotation.setPaint(Color.BLACK);
        nameAnnotation.setRadius(0.93d);
        nameAnnotation.setAngle(90.0);
        plot.addLayer(nameAnnotation);

        plot.setView(0.0D, 0.0D, 1.0D, 0.51D);
        return plot;
    }

    /**
     * Adds a color range for each color mark, sorted by threshold.
     *
     * @param plot
     * @param threshold inner radius at which the color ranges start
     */
    private void addColorRanges(DialPlot plot, DialParams dialParams, double threshold) {
        int i = 1;

        double dialThreshold = threshold;

        // The marks are copied before sorting, so the caller's list keeps its order.
        List<ColorMark> colorMarks = new ArrayList<ColorMark>(dialParams.getColorMarks());
        colorMarks.sort((m1, m2) -> Double.compare(m1.getThreshold(), m2.getThreshold()));

        // Each band runs from its mark's threshold up to the next mark's threshold, and the last
        // one runs to 100. For example, marks at 10, 25 and 40 give bands 10 to 25, 25 to 40 and
        // 40 to 100, and values below 10 get no color.
        for (i = 0; i < colorMarks.size(); i++) {
            ColorMark mark = colorMarks.get(i);
            final double threshold2 = mark.getThreshold();
            double nextThreshold = 100.0d;
            if (i < colorMarks.size() - 1) {
                ColorMark mark2 = colorMarks.get(i + 1);
                nextThreshold = mark2.getThreshold();
            }

            this.addColorRange(plot, threshold2, nextThreshold, mark.getColor(), dialThreshold);
        }
    }

    /**
     * Stacks rings 0.009 thick, each as its own layer, until a ring's outer edge reaches radius 1.
     * From 0.48 that takes 58 rings, because 0.52 / 0.009 is about 57.8, and from 0.60 it takes 45
     * rings. The radius is computed from i rather than by repeated addition, so rounding does not
     * build up.
     */
    private void addColorRange(final DialPlot plot, double min, double max, Color color, Double dialThreshold) {
        // fills the ring from the given radius outwards with thin range bands
        int i = 0;
        double radius = dialThreshold;
        while (true) {
            i++;
            StandardDialRange lowWarningRange = new StandardDialRange(min, max, color);
            lowWarningRange.setInnerRadius(radius);
            lowWarningRange.setOuterRadius(radius + 0.009D);
            lowWarningRange.setPaint(color);
            lowWarningRange.setVisible(true);
            plot.addLayer(lowWarningRange);
            radius = dialThreshold + 0.009D * i;
            if (radius >= 1) {
                break;
            }
        }
    }


    @NotNull
    private static StandardDialScale createScale(double startAngle, double extent, double radius) {
        // The range is 0 to 100, with a major tick every 10 and 4 minor ticks between major ticks.
        // The "##" formatter prints labels with no decimals.
        StandardDialScale scale = new StandardDialScale(0, 100, startAngle, extent, 10, 4);
        scale.setTickRadius(radius);
        scale.setTickLabelFormatter(new DecimalFormat("##"));
        scale.setTickLabelOffset(0.15);
        scale.setTickLabelFont(new Font("Arial", Font.BOLD, 12));
        scale.setMajorTickPaint(Color.black);
        scale.setMinorTickPaint(Color.darkGray);
        scale.setTickLabelPaint(Color.black);
        return scale;
    }

    /**
     * The label sits at radius 0.58 and angle -90. The initial text has no percent sign;
     * updateDial adds the sign when it rewrites the label.
     */
    private static DialTextAnnotation createValueAnnotation(DefaultValueDataset dataset) {
        DialTextAnnotation annotation = new DialTextAnnotation(percentFormat.format(dataset.getValue()));
        annotation.setFont(getLabelFont());
        annotation.setRadius(0.58);
        annotation.setAngle(-90);
        return annotation;
    }


    static private final NumberFormat numberFormat = NumberFormats.currencyFormat(false);
    /**
     * "##" prints a whole number. DecimalFormat rounds half to even, but the values it gets are
     * already whole.
     */
    static private final DecimalFormat percentFormat = new DecimalFormat("##");

    private static Font getLabelFont() {
        return Fonts.getInstance().getFont(FontStyleType.FONT_LARGE_TITLE_LABEL);
    }


    /**
     * Starts the database with no parent component, waits a fixed 1.5 s, then builds an external
     * ring-games dashboard in a frame and loads cash-game statistics into it, all on the event
     * thread.
     */
    public static void main(String[] args) throws InterruptedException, InvocationTargetException {
        System.setProperty("appName", "sharkscopedesktop");
        System.setProperty("sharkscope", "true");

        new DatabaseChecker().checkAndStartDatabase(null, new JFrame());

        Thread.sleep(1500);


        SwingUtilities.invokeLater(() -> {
            final DialPanel dialPanel = DialPanel.createPanel(DialPanelTypes.EXTERNAL_RING_GAMES);


            final JFrame theFrame = new JFrame(Messages2.getMessage("menu.view.ring.games.dashboard"));
            theFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            theFrame.setSize(new Dimension(650, 870));
            theFrame.setLayout(new GridLayout(1, 1));

            theFrame.add(dialPanel);
            theFrame.setVisible(true);
            theFrame.setLocationRelativeTo(null);


            FilterSet filterSet = FilterSet.create().withFilter(new ChipTypeFilter(ChipType.CASH));
            DialPanel.loadStatistics(filterSet, DialPanelTypes.EXTERNAL_RING_GAMES);
        });
    }
}
