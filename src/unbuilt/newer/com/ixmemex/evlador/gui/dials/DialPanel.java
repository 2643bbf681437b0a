/*
 * Builds Swing panels of JFreeChart dials, one per configured statistic, and later fills them with
 * query results. createPanel reads the dial list from preferences through getDialParams.
 * buildPanel then draws each dial as a full-ring or semi-circle plot, chosen by the static
 * scaleType, and registers its ChartPanel and value annotation in static maps keyed by panel type
 * and upper-cased abbreviation. refreshPanel runs a low-priority statistics query; its callback
 * turns the report into rounded values with getDialValues, and updateDial pushes each value into
 * the registered chart on the Swing event thread.
 */
package com.ixmemex.evlador.gui.dials;

import com.ixmemex.evlador.database.DatabaseChecker;
import com.ixmemex.evlador.database.tournament.TournamentQueries;
import com.ixmemex.evlador.filter.ChipTypeFilter;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.gui.DatabaseQueryRunner;
import com.ixmemex.evlador.gui.fonts.FontUtils;
import com.ixmemex.evlador.gui.hud.ColorScheme;
import com.ixmemex.evlador.ThemeManager;
import com.ixmemex.evlador.model.ChipType;
import com.ixmemex.evlador.model.tournaments.Snapshot;
import com.ixmemex.evlador.colors.ColorMark;
import com.ixmemex.evlador.preferences.FontStyleType;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.preferences.ColorRuleStore;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.services.TableStatsService;
import com.ixmemex.evlador.statistics.HandPlayerFact;
import com.ixmemex.evlador.statistics.PlayerStatisticsReport;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.AppConstants;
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
     * Read once from preferences when the class loads, then consulted on every build and update.
     * Changing it between building a panel and refreshing it makes updateDial position labels for
     * a shape the panel was not drawn with.
     */
    public static DialScaleType scaleType = DialScaleType.convert(Preferences.getString(UserDefaults.DIAL_SCALE_TYPE));
    /**
     * Registry of charts: panel type, then dial name (upper-cased abbreviation, such as "VPIP"),
     * then the ChartPanel. updateDial finds dials only through this map.
     */
    private static final Map<DialPanelTypes, Map<String, ChartPanel>> chartPanels = new ConcurrentHashMap<>();
    /**
     * Value annotations, keyed the same way as chartPanels, so an update can relabel the existing
     * text instead of adding a new layer.
     */
    private static final Map<DialPanelTypes, Map<String, DialTextAnnotation>> annotations = new ConcurrentHashMap<>();

    private PlayerStatisticsReport statistics;
    private final DialPanelTypes panelType;
	/**
	 * Shared currency-style format used for the winnings and rake amounts in status texts.
	 */
	private static final NumberFormat percentFormat = NumberFormats.getSymbolCurrencyFormat(false);
	private static final DecimalFormat wholeNumberFormat = new java.text.DecimalFormat("##");
	/**
	 * Captured once at class load, so a later switch of night view does not affect panels built
	 * afterwards.
	 */
	protected static boolean themed = ThemeManager.getInstance().isNightViewMode();
  
    /**
     * Replaces any maps already stored for this type, so only the most recently built panel of a
     * type is registered and gets refreshed.
     */
    private DialPanel(DialPanelTypes type) {
        chartPanels.put(type, new HashMap<>());
        annotations.put(type, new HashMap<>());
        panelType = type;
		if (themed) {
			setBackground(AppConstants.NIGHT_BACKGROUND);
			setForeground(AppConstants.NIGHT_FOREGROUND);
		}
    }

    /**
     * The label shows the given text. Nothing is registered in
     * chartPanels, so refreshPanel ignores this type unless another panel of the same type was
     * built.
     */
    private DialPanel(DialPanelTypes type, String text) {
        JLabel label = new JLabel(text);
        this.add(label);
        panelType = type;
		if (themed) {
			setBackground(AppConstants.NIGHT_BACKGROUND);
			setForeground(AppConstants.NIGHT_FOREGROUND);
		}
    }

    /**
     * Compares abbreviations case-insensitively and returns the statistic's enum name, or null if
     * no colour scheme matches.
     */
    public static String findNameByAbbreviation(String abbreviation) {
        for (final ColorScheme colorScheme : ColorRuleStore.getColorSchemes()) {
            if (abbreviation.equalsIgnoreCase(colorScheme.getStatistic().getAbbreviation())) {
                return colorScheme.getStatistic().name();
            }
        }
        return null;
    }

    /**
     * Builds the dial list from the comma-separated abbreviation preference. Entries that match no
     * colour scheme are dropped. Duplicates give two dials with the same name, and buildPanel
     * keeps only the last of them in the registry.
     */
    public static List<DialParams> getDialParams() {
        String s = Preferences.getString(UserDefaults.DIAL_PARAMS);

        // default params when no such defined in the settings
        if (StringUtils.isBlank(s)) {
            s = "VPiP, PFR, CPFR, FS, 3B, CB_F, BSA, Agg, DB, WtS, WaS, WwS";
            // Written back, so later reads of the preference return the default list.
            Preferences.setString(UserDefaults.DIAL_PARAMS, s);
        }

        final String[] split = s.split(",");

        final List<ColorScheme> colorRules = ColorRuleStore.getColorSchemes();

        final List<DialParams> result = new ArrayList<>();
        for (String abbreviation : split) {
            // Upper-casing with a fixed locale makes names line up with getDialValues keys. For
            // example, "VPiP" becomes "VPIP" and "Agg" becomes "AGG".
            abbreviation = abbreviation.trim().toUpperCase(Locale.ENGLISH);
            for (final ColorScheme colorRule : colorRules) {
                if (abbreviation.equalsIgnoreCase(colorRule.getStatistic().getAbbreviation())) {
                    final List<ColorMark> colorMarks = colorRule.getColorMarks();
                    // The minimum is the threshold of the first mark in list order, before any
                    // sorting, and the maximum is 100. An empty mark list makes get(0) throw.
                    result.add(new DialParams(abbreviation, 0.0, colorRule.getColorMarks().get(0).getThreshold(), (double) 100, colorMarks, true));
                    break;
                }
            }
        }

        return result;
    }

    /**
     * A LinkedHashMap keeps this order, so dials are updated in the order listed. The keys must
     * equal the upper-cased names made in getDialParams, or updateDial logs a missing dial.
     */
    public static Map<String, Double> getDialValues(final PlayerStatisticsReport report) {
        final Map<String, Double> result = new LinkedHashMap<>();
        result.put("VPIP", roundOrZero(report.getVpip()));
        result.put("PFR", roundOrZero(report.getPfr()));
        result.put("CPFR", roundOrZero(report.getCpfr()));
        result.put("FS", roundOrZero(report.getFs()));
        result.put("3B", roundOrZero(report.getThreeBet()));
        result.put("CB_F", roundOrZero(report.getCbFlop()));
        result.put("BSA", roundOrZero(report.getBsa()));
        result.put("AGG", roundOrZero(report.getAggression()));
        result.put("DB", roundOrZero(report.getDb()));
        result.put("WTS", roundOrZero(report.getWts()));
        result.put("WAS", roundOrZero(report.getWas()));
        result.put("WWS", roundOrZero(report.getWws()));
        return result;
    }

    /**
     * Treats an undefined statistic as 0 and otherwise rounds half up to a whole number. For
     * example, 23.6 becomes 24.0 and NaN becomes 0.0.
     */
    private static double roundOrZero(final double value) {
        if (Double.isNaN(value)) {
            return 0.0;
        }

        return Math.round(value);
    }

    /**
     * Creates a new dial panel of the given type.
     */
    public static DialPanel createPanel(final DialPanelTypes type) {
        FilterSet.empty().withCriterion(new ChipTypeFilter(ChipType.CASH));

        // Every dial starts at 0.0; real values arrive only through refreshPanel.
        final DialPanel result = buildPanel(type, getDialParams());
		if (themed) {
			result.setBackground(AppConstants.NIGHT_BACKGROUND);
			result.setForeground(AppConstants.NIGHT_FOREGROUND);
		}
        return result;
    }

    public static DialPanel createLabeledPanel(DialPanelTypes type, String text) {
        return new DialPanel(type, text);
    }

    /**
     * Does nothing until a panel of this type has been built, because only buildPanel's
     * constructor registers the type.
     */
    public static void refreshPanel(final FilterSet filterSet, final DialPanelTypes panelType) {
        if (!chartPanels.containsKey(panelType)) {
            return;
        }

        // Both tournament panel types query tournament tables; every other type queries ring
        // games.
        final TableType tableType = panelType == DialPanelTypes.EXTERNAL_TOURNAMENTS || panelType == DialPanelTypes.EMBEDDED_TOURNAMENTS ?
                TableType.TOURNAMENTS : TableType.RING_GAMES;

        final FutureTask<PlayerStatisticsReport> query = TableStatsService.getInstance().loadTableStats(filterSet, tableType);
        final Function<PlayerStatisticsReport, Void> callback = report -> {
            // A null report leaves the dials and status text unchanged.
            if (report == null) {
                return null;
            }
            // set dial values
            for (final Map.Entry<String, Double> value : getDialValues(report).entrySet()) {
                updateDial(panelType, value.getKey(), value.getValue());
            }

            // update status text on external ring games
            if (panelType == DialPanelTypes.EXTERNAL_RING_GAMES) {
                // Amounts are divided by 100 before formatting, so 12345 becomes 123.45.
                final String status = Translations.get("basicstatistic.handsplayed") + ": " + report.getCount(HandPlayerFact.TIMES_SEEN) + " - " +
                        Translations.get("dashboard.totalwinnings.title") + ": " +  percentFormat.format(report.getTotalWinnings() / 100.0) + " - " +
                        Translations.get("dashboard.rakepaid.title") + ": " + percentFormat.format(report.getRakePaid() / 100.0);

                RingGamesDialogs.setStatusText(status);
            }

            return null;
        };

        // The statistics query and its callback are handed to DatabaseQueryRunner at low priority;
        // refreshPanel returns without waiting for it.
        new DatabaseQueryRunner<>(query, callback).execute(DatabaseTaskPriority.LOW);

        // Only the external tournament panel gets a second query, for its tournament count and
        // winnings status line.
        if (panelType == DialPanelTypes.EXTERNAL_TOURNAMENTS) {
            final FutureTask<Snapshot> queryTournaments = TournamentQueries.loadSnapshot(filterSet);
            final Function<Snapshot, Void> callback2 = snapshot -> {
                final String text = Translations.get("dashboard.tournamentsplayed.title") + ": " + snapshot.getTotalCount() + " - " +
                        Translations.get("dashboard.tournamentwinnings.title") + ": " +
                        percentFormat.format((snapshot.getTotalInCents() / 100.0));

                TournamentsDialogs.setStatusText(text);
                return null;
            };
            new DatabaseQueryRunner<>(queryTournaments, callback2).execute(DatabaseTaskPriority.LOW);
        }
    }

    /**
     * Lays out one chart per entry in dialParams and registers each under its name for later
     * updates. Each chart has no title and no legend.
     */
    private static DialPanel buildPanel(final DialPanelTypes type, final List<DialParams> dialParams) {
        final DialPanel panel = new DialPanel(type);
        final TableType tableType = DialPanelTypes.getTableType(type);

        // Embedded panels use 3 rows of 4 and the others 4 rows of 3. Either way, the twelve
        // default dials fill the grid exactly.
        if (type == DialPanelTypes.EMBEDDED_TOURNAMENTS || type == DialPanelTypes.EMBEDDED_RING_GAMES) {
            panel.setLayout(new GridLayout(3, 4));
            if (scaleType == DialScaleType.SEMI_CIRCLE) {
                panel.setPreferredSize(new Dimension(850, 500));
                panel.setMaximumSize(new Dimension(800, 600));
            } else {
                panel.setPreferredSize(new Dimension(850, 500));
            }
        } else {
            panel.setLayout(new GridLayout(4, 3));
        }

        String title = tableType.toString();
        String localizedTableType = (tableType == TableType.RING_GAMES) ? Translations.get("filter.tabletype.ringgames") : Translations.get("filter.tabletype.tournaments");

		for (DialParams dialParam : dialParams) {
			// The shape is chosen per call from the static scaleType. The plot builders also
			// record their value annotation under this panel's type.
			DialPlot dialPlot = (scaleType == DialScaleType.SEMI_CIRCLE) ? panel.createSemiPlot(dialParam) : panel.createRingPlot(dialParam);
			JFreeChart jFreeChart = new JFreeChart(null, null, dialPlot, false);
			jFreeChart.setBackgroundPaint(panel.getBackground());
			jFreeChart.setAntiAlias(true);
			ChartPanel chartPanel = new ChartPanel(jFreeChart);
			chartPanel.setPreferredSize(new Dimension(150, 150));
			panel.add(chartPanel);
			// A later dial with the same name overwrites this entry.
			chartPanels.get(type).put(dialParam.getValueName(), chartPanel);
		}

        return panel;
    }

    /**
     * Writes one value into a registered dial and relabels it. Names with no registered chart are
     * only logged.
     */
    private static void updateDial(final DialPanelTypes type, final String key, final double value) {
        final Map<String, ChartPanel> currentPanelSet = chartPanels.get(type);
        if (currentPanelSet.containsKey(key)) {
            // The chart change is posted to the Swing event thread. The map lookup happens inside
            // the posted task.
            SwingUtilities.invokeLater(() -> {
                final ChartPanel chartPanel = currentPanelSet.get(key);
                final DialPlot plot = (DialPlot) (chartPanel.getChart()).getPlot();
                final DefaultValueDataset dataset = (DefaultValueDataset) plot.getDataset();
                dataset.setValue(value);


                DialTextAnnotation textAnnotation = annotations.get(type).get(key);
                // With no stored annotation, a fresh unlabelled-percent annotation is added as a
                // new layer but not registered, so each further update adds another.
                if (textAnnotation == null) {
                    plot.addLayer(createValueAnnotation(dataset));
                } else {
                    // The "##" format prints no decimals, so 42.0 shows as "42%".
                    textAnnotation.setLabel(wholeNumberFormat.format(dataset.getValue()) + "%");
                    if (scaleType == DialScaleType.SEMI_CIRCLE) {
                        // The angle rules below assume values rounded to whole numbers. 26–50
                        // gives 55°, 51–75 gives 125°, and anything else, including 0 or 100,
                        // gives 85°.
                        final long v = dataset.getValue().longValue();
                        if (v > 25 && v <= 50) {
                            textAnnotation.setAngle(55);
                        } else if (v >= 51 && v <= 75) {
                            textAnnotation.setAngle(125);
                        } else {
                            textAnnotation.setAngle(85);
                        }
                    }
                }

                chartPanel.repaint();
            });
        } else {
            Log.error("No dial with name " + key + " found");
        }
    }

    /**
     * Full-ring dial: colour bands start at radius 0.48, the scale sweeps 300 degrees, and a value
     * text and a name text are added as layers.
     */
    private DialPlot createRingPlot(final DialParams params) {
        final DefaultValueDataset dataset = new DefaultValueDataset(params.getValue());
        final DialPlot dialPlot = new DialPlot();
        dialPlot.setView(0.0, 0.0, 1.0, 1.0);
        dialPlot.setDataset(0, dataset);

		// Bands are added before the frame and scale are set.
		addColorMarkRanges(dialPlot, params, 0.48);
        dialPlot.setDialFrame(new StandardDialFrame());


        final GradientPaint paint = new GradientPaint(new Point(), new Color(255, 255, 255), new Point(), Color.lightGray);
        final DialBackground background = new DialBackground(paint);
        background.setGradientPaintTransformer(new StandardGradientPaintTransformer(GradientPaintTransformType.VERTICAL));
        dialPlot.setBackground(background);

        DialBackground db = new DialBackground();
        // The second argument is passed as the scale's angular extent, not an end angle, so the
        // dial spans 300 degrees starting at -120.
        dialPlot.addScale(0, createScale(-120, -300, 0.88));
        // Binds dataset 0 to scale 0 so the pointer and value follow the 0–100 scale.
        dialPlot.mapDatasetToScale(0, 0);

        DialPointer.Pointer pointer = new DialPointer.Pointer(0);
        dialPlot.addPointer(pointer);

        final DialTextAnnotation valueAnnotation = createValueAnnotation(dataset);
        dialPlot.addLayer(valueAnnotation);
        // Registering the annotation lets updateDial change its text in place.
        annotations.get(panelType).put(params.getValueName(), valueAnnotation);

        final DialTextAnnotation labelAnnotation = new DialTextAnnotation(params.getValueName());
        labelAnnotation.setFont(getLabelFont());
        labelAnnotation.setPaint(Color.BLACK);
        labelAnnotation.setRadius(0.3);
        labelAnnotation.setAngle(-90.0);
        dialPlot.addLayer(labelAnnotation);

        DialCap dialCap = new DialCap();
        dialCap.setRadius(0.10);
        dialPlot.setCap(dialCap);

        return dialPlot;
    }

  /**
   * Semi-circle dial: bands from radius 0.60, a 180-degree scale inside an arc frame, a value
   * text, and the name drawn twice at two radii and sizes. The view crops the plot to its upper
   * part.
   */
  private DialPlot createSemiPlot(final DialParams params) {
        final DefaultValueDataset dataset = new DefaultValueDataset(params.getValue());
        final DialPlot dialPlot = new DialPlot();
        dialPlot.setDataset(0, dataset);

        addColorMarkRanges(dialPlot, params, 0.60);

        // Starts at -180 and spans -180 degrees, matching the scale created below.
        final ArcDialFrame arcDialFrame = new ArcDialFrame(-180, -180);
        arcDialFrame.setInnerRadius(0.0);
        arcDialFrame.setOuterRadius(0.92);
        arcDialFrame.setBackgroundPaint(Color.BLACK);
        arcDialFrame.setForegroundPaint(Color.BLACK);
        dialPlot.setDialFrame(arcDialFrame);

        final GradientPaint paint = new GradientPaint(new Point(), new Color(255, 255, 255), new Point(), Color.lightGray);
        final DialBackground background = new DialBackground(paint);
        background.setGradientPaintTransformer(new StandardGradientPaintTransformer(GradientPaintTransformType.VERTICAL));
        dialPlot.setBackground(background);

        dialPlot.addScale(0, createScale(-180, -180, 0.83));
        dialPlot.mapDatasetToScale(0, 0);

        DialPointer.Pointer pointer = new DialPointer.Pointer(0);
        pointer.setWidthRadius(0.06);
        dialPlot.addPointer(pointer);

        DialCap dialCap = new DialCap();
        dialCap.setRadius(0.20);
        dialCap.setFillPaint(new Color(150, 150, 150));
        dialCap.setOutlinePaint(Color.BLACK);
        dialPlot.setCap(dialCap);

      // At build time the value is always 0.0 from getDialParams, so the angle here is 85. These
      // bands (36–74 gives 30°) differ from those updateDial uses.
      final long v = dataset.getValue().longValue();
      DialTextAnnotation da = new DialTextAnnotation(wholeNumberFormat.format(dataset.getValue()));
      da.setFont(getLabelFont());
      da.setPaint(Color.BLACK);
      da.setRadius(0.40);
      if(v > 35 && v < 75) {
          da.setAngle(30.0);
      } else {
          da.setAngle(85);
      }
      // Registered so updateDial relabels this text instead of adding a layer. After the first
      // update it gains a "%" suffix.
      annotations.get(panelType).put(params.getValueName(), da);
      dialPlot.addLayer(da);

      DialTextAnnotation ta = new DialTextAnnotation(params.getValueName());
      ta.setFont(getLabelFont().deriveFont(Font.BOLD, 21f));
      ta.setPaint(Color.BLACK);
      ta.setRadius(0.55);
      ta.setAngle(90.0);
      dialPlot.addLayer(ta);

		DialTextAnnotation taa = new DialTextAnnotation(params.getValueName());
		taa.setFont(getLabelFont().deriveFont(Font.BOLD, 14f));
		taa.setPaint(Color.BLACK);
		taa.setRadius(0.93);
		taa.setAngle(90.0);
		dialPlot.addLayer(taa);

      // Shows the full width but only the top 51% of the plot's height, which hides the empty
      // lower half of the semi-circle.
      dialPlot.setView(0.0, 0.0, 1.0, 0.51);

      return dialPlot;
  }

    /**
     * Sorts a copy of the marks by threshold, leaving the caller's list in its order. Each mark
     * then colours from its threshold to the next one, and the last to 100. For example,
     * thresholds 0, 20 and 40 give bands 0–20, 20–40 and 40–100; equal thresholds give an empty
     * band.
     */
    private void addColorMarkRanges(final DialPlot dialPlot, final DialParams params, final double innerRadius) {
        final double startValue = 0.0;
        double endValue = 100.0;
        int multiplier = 1;
        final List<ColorMark> colorMarksOriginal = new ArrayList<>(params.getColorMarks());
        colorMarksOriginal.sort((first, second) -> Double.compare(first.getThreshold(), second.getThreshold()));
        double innerRadius1 = innerRadius;

        // each mark colours the scale from its threshold up to the next mark's threshold (or 100)
        for (int i = 0; i < colorMarksOriginal.size(); i++) {
            final ColorMark currentColorMark = colorMarksOriginal.get(i);
            final double startValue1 = currentColorMark.getThreshold();
            final double endValue1 = i < colorMarksOriginal.size() - 1 ? colorMarksOriginal.get(i + 1).getThreshold() : 100.0;
            addRange(dialPlot, startValue1, endValue1, currentColorMark.getColor(), innerRadius1);
            currentColorMark.getThreshold();
        }
    }

    /**
     * Fills a band by stacking rings 0.009 thick outward until the radius reaches 1.0. From 0.48
     * that takes 58 rings, since 0.48 + 0.009 × 58 ≥ 1.0; from 0.60 it takes 45. The do-while
     * draws at least one ring even if innerRadius is already 1.0 or more.
     */
    private void addRange(final DialPlot dialPlot, final double startValue, final double endValue, final Color color, Double innerRadius) {
        int multiplier = 0;
        double radius = innerRadius;
        // stack thin rings from the inner radius outwards to fill the band up to the rim
        do {
            multiplier++;
            final StandardDialRange range = new StandardDialRange(startValue, endValue,
                    color);
			range.setInnerRadius(radius);
			range.setOuterRadius(radius + 0.009);
			range.setPaint(color);
            range.setVisible(true);
            dialPlot.addLayer(range);
            // Recomputed from the start radius each pass rather than summed step by step.
            radius = innerRadius + (0.009 * multiplier);
        } while (radius < 1.0);
    }

    @NotNull
    private static StandardDialScale createScale(double startAngle, double endAngle, double tickRadius) {
        final StandardDialScale dialScale = new StandardDialScale(0.0, 100.0, startAngle, endAngle,
                10.0, 4);
        dialScale.setTickRadius(tickRadius);
        dialScale.setTickLabelFormatter(new java.text.DecimalFormat("##"));
        dialScale.setTickLabelOffset(0.15);
        dialScale.setTickLabelFont(new Font("Arial", Font.BOLD, 12));
        dialScale.setMajorTickPaint(Color.black);
        dialScale.setMinorTickPaint(Color.darkGray);
        dialScale.setTickLabelPaint(Color.black );

        return dialScale;
    }

    /**
     * Shows the value with no decimals and no "%". The caller chooses the layer; this only builds
     * the text.
     */
    private static DialTextAnnotation createValueAnnotation(DefaultValueDataset dataset) {
        final DialTextAnnotation annotation = new DialTextAnnotation(wholeNumberFormat.format(dataset.getValue()));
        annotation.setFont(getLabelFont());
        annotation.setRadius(0.58);
        annotation.setAngle( -90);
        return annotation;
    }

    /**
     * Looks the font up through the font manager on each call, so dials built later pick up its
     * current setting.
     */
    private static Font getLabelFont() {
        return FontUtils.getFontManager().getFont(FontStyleType.FONT_LARGE_TITLE_LABEL);
    } 

	/**
	 * Stand-alone launcher: starts the database, then on the event thread builds an external
	 * ring-games panel in a frame and refreshes it with a cash-only filter.
	 */
	public static void main(String[] args) throws InterruptedException, InvocationTargetException {
		System.setProperty("appName", "sharkscopedesktop");
		System.setProperty("sharkscope", "true");
		DatabaseChecker databaseChecker = new DatabaseChecker();
		databaseChecker.checkAndStartDatabase(null, new JFrame());
		// Pauses 1.5 seconds after starting the database before the panel and its query are set
		// up.
		Thread.sleep(1500L);
		SwingUtilities.invokeLater(() -> {
			DialPanel dp = createPanel(DialPanelTypes.EXTERNAL_RING_GAMES);

			JFrame f = new JFrame(Translations.get("menu.view.ring.games.dashboard"));
			f.setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
			f.setSize(new Dimension(650, 870));
			f.setLayout(new GridLayout(1, 1));
			f.add(dp);
			f.setVisible(true);
			f.setLocationRelativeTo(null);

			// Called after createPanel, so the type is registered and the refresh is not skipped.
			refreshPanel(FilterSet.empty().withCriterion(new ChipTypeFilter(ChipType.CASH)), DialPanelTypes.EXTERNAL_RING_GAMES);
		});
	}
}
