/*
 * Renders a grid of poker hand types, each cell coloured by one per-hand-type statistic chosen by
 * the user, next to a vertical colour scale and controls for sampling size, statistic and colours.
 * applyFilter sends a query in the background through DatabaseTask, and its callback fills
 * handTypeValues. updateColorScale then picks the value range, rebuildColorScale redraws the
 * gradient image and rebuilds colorMap and sortedKeys, and colorsFor maps each value onto that
 * scale to style the cell. Every control change reruns applyFilter with the stored currentFilter.
 * minColor and maxColor must be set before initComponents, because building the options panel
 * already interpolates the gradient from them.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.database.HandQueries;
import com.ixmemex.evlador.database.SamplingSize;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.filter.HandTypeCategoryFilter;
import com.ixmemex.evlador.gui.DatabaseTask;
import com.ixmemex.evlador.gui.UiComponents;
import com.ixmemex.evlador.gui.fonts.Fonts;
import com.ixmemex.evlador.gui.help.BubblePosition;
import com.ixmemex.evlador.gui.help.HelpBubbleConfig;
import com.ixmemex.evlador.gui.help.OnboardingHelp;
import com.ixmemex.evlador.gui.layout.BoxBuilder;
import com.ixmemex.evlador.gui.tables.StatisticsTableModel;
import com.ixmemex.evlador.matrix.HandMatrixPanel;
import com.ixmemex.evlador.matrix.MatrixOption;
import com.ixmemex.evlador.preferences.FontStyleType;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.statistics.HandFacts;
import com.ixmemex.evlador.statistics.HandType;
import com.ixmemex.evlador.statistics.HandTypeCategory;
import com.ixmemex.evlador.statistics.HandTypeStatistics;
import com.ixmemex.evlador.statistics.PlayerStatistics;
import com.ixmemex.evlador.translations.Messages2;
import com.google.common.collect.ImmutableList;
import com.evlador.parser.commonslangrepackaged.StringUtils;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.TableType;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.BufferedImage;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.function.Function;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.joda.time.DateTime;

/**
 * T only parameterizes the statistics table model created in initComponents.
 */
public class HandTypeMatrixPanel<T> extends SourceListComponent {

    private HandMatrixPanel matrixGrid;
    private JComponent rootPanel;
    private JLabel titleLabel;
    private final TableType tableType;
    private SamplingSize samplingSize;
    /**
     * Starts equal to the combo box's initial selection, so the listener's inequality check only
     * fires on a real change.
     */
    private MatrixOption matrixOption = MatrixOption.AVG_WIN_BB100;
    /**
     * Holds the selected statistic for each hand type in the latest query result; it is cleared
     * and refilled on every callback.
     */
    private final Map<HandType, Double> handTypeValues = new HashMap<HandType, Double>();
    /**
     * Kept so that control listeners can requery with the last filter. The query callback also
     * reads this field rather than its own argument.
     */
    private volatile FilterSet currentFilter = null;
    private JComboBox<MatrixOption> optionComboBox = null;
    private StatisticsTableModel<T> matrixView;
    private static final double MIN_PERCENT = 0;
    private static final double MAX_COLOR_VALUE = 255;
    /**
     * Bounds of the colour scale. They start at 0 and 100 for the first scale drawn in
     * initComponents and are recomputed by updateColorScale.
     */
    private volatile int minValue = 0;
    private volatile int maxValue = 100;
    /**
     * Maps a scale value to the gradient colour drawn at that height. rebuildColorScale refills it
     * with 100 entries.
     */
    private final Map<Float, Color> colorMap = new HashMap<Float, Color>();
    /**
     * Keys of colorMap in ascending order, which colorsFor walks to find a value's band.
     */
    private volatile List<Float> sortedKeys = new ArrayList<Float>();
    private volatile HandTypeMatrixPanel<T>.ColorScalePanel colorScalePanel;

    /**
     * Colour at the low end of the gradient; maxColor is the high end. Both are read by
     * interpolateColor.
     */
    private Color minColor = null;
    private Color maxColor = null;

    private JPanel optionsPanel;

    class CellIndex {
        int column;
        int row;

        CellIndex(int row, int column) {
            this.row = row;
            this.column = column;
        }
    }

    /**
     * The delegated constructor reads colours from preferences and builds the UI. This one then
     * registers the onboarding help.
     */
    public HandTypeMatrixPanel(TableType tableType, String key, String title) {
        this(tableType, SamplingSize.SMALL, key, title);
        refreshData();
    }

    /**
     * Used by main. The colours are assigned directly instead of through the setters, so the
     * stored preferences are left untouched.
     */
    private HandTypeMatrixPanel(TableType tableType, SamplingSize samplingSize, String key, String title, Color minColor, Color maxColor) {
        super(key, title);
        this.tableType = tableType;
        this.samplingSize = samplingSize;
        this.minColor = minColor;
        this.maxColor = maxColor;
        initComponents();
        refreshData();
    }

    /**
     * Loads the two gradient colours from preferences before initComponents, because
     * initComponents draws the first scale from them.
     */
    private HandTypeMatrixPanel(TableType tableType, SamplingSize samplingSize, String key, String title) {
        super(key, title);
        this.tableType = tableType;
        this.samplingSize = samplingSize;
        // A stored value like "12,34,56" becomes Color(12,34,56). A blank value, or one without a
        // comma, makes parseColor return null, and the setter then throws on getRed.
        try {
            setMinColor(parseColor(Preferences.getString(UserDefaults.MATRIX_MIN_COLOR)));
            setMaxColor(parseColor(Preferences.getString(UserDefaults.MATRIX_MAX_COLOR)));
        } catch (Exception e) {
            Log.error("Cannot parse matrix colors: " + e.getMessage());
            setMinColor(Color.WHITE);
            setMaxColor(Color.BLACK);
        }
        initComponents();
    }

    /**
     * Builds the layout once: the matrix grid and options panel side by side under a title row,
     * all inside one scroll pane.
     */
    private void initComponents() {
        matrixView = new StatisticsTableModel<T>("Matrix");
        matrixGrid = new HandMatrixPanel();
        // Passes the initial 0 to 100 bounds, so the first scale exists before any query result
        // arrives.
        JPanel optionsPanelTmp = createSamplingRow(minValue, maxValue);
        optionsPanel = optionsPanelTmp;

        Box box = BoxBuilder.createHorizontal()
                .addHorizontalStrut(20)
                .add(matrixGrid)
                .add(optionsPanelTmp)
                .addHorizontalStrut(5)
                .getBox();

        rootPanel = new JPanel();
        // A 1x1 grid makes the single scroll pane fill the whole root panel.
        rootPanel.setLayout(new GridLayout(1, 1));

        // The initial title names AVG_WIN_BB100, matching the default selection in the option
        // combo box. The option listener rewrites it on change.
        titleLabel = new JLabel(
                Messages2.getMessage("filter.handtype.matrix.title", MatrixOption.AVG_WIN_BB100.toString()));
        titleLabel.setFont(Fonts.getInstance().getFont(FontStyleType.FONT_LARGE_LABEL));
        titleLabel.setMinimumSize(new Dimension(400, 30));
        titleLabel.setMaximumSize(new Dimension(400, 30));

        Box titleRow = BoxBuilder.createHorizontal().add(titleLabel).getBox();

        Box b = BoxBuilder.createVertical()
                .addVerticalStrut(10)
                .add(titleRow)
                .addVerticalStrut(10)
                .add(box)
                .getBox();

        rootPanel.add(UiComponents.createScrollPane(b));

    }

    /**
     * rebuildColorScale must run first, because it creates colorScalePanel, which is added at the
     * bottom of this column.
     */
    private JPanel createSamplingRow(int minValue, int maxValue) {
        rebuildColorScale(minValue, maxValue, false);

        Box box = BoxBuilder.createVertical()
                .add(createSamplingSizeRow())
                .addVerticalStrut(10)
                .add(createOptionRow())
                .addVerticalStrut(10)
                .add(createColorRow())
                .addVerticalStrut(10)
                .add(colorScalePanel)
                .getBox();

        JPanel jPanel = new JPanel();
        // Minimum and preferred size are both fixed, so the column keeps 300x600 while the window
        // resizes.
        jPanel.setMinimumSize(new Dimension(300, 600));
        jPanel.setPreferredSize(new Dimension(300, 600));
        jPanel.add(box);
        return jPanel;
    }

    /**
     * Only ALL and SMALL are offered. Selecting one stores it and requeries with the current
     * filter.
     */
    private Box createSamplingSizeRow() {
        JComboBox samplingSizeComboBox = new JComboBox();
        samplingSizeComboBox.addItem(SamplingSize.ALL);
        samplingSizeComboBox.addItem(SamplingSize.SMALL);
        // Preselects the sampling size passed to the constructor.
        samplingSizeComboBox.setSelectedItem(samplingSize);

        // Swing sends a DESELECTED event for the old item and a SELECTED event for the new one.
        // The old item equals samplingSize, so only the second event triggers a query.
        samplingSizeComboBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                final SamplingSize newItem = (SamplingSize) e.getItem();
                if (newItem != samplingSize) {
                    samplingSize = newItem;
                    applyFilter(currentFilter);
                    Log.info("Performed matrix update with sampling size: " + samplingSize);
                }
            }
        });

        final JLabel samplingLabel = new JLabel(Messages2.getMessage("filter.handtype.matrix.sampling") + ": ");
        samplingLabel.setHorizontalAlignment(SwingConstants.LEFT);
        Box samplingTopBox = BoxBuilder.createHorizontal().add(samplingLabel).addHorizontalStrut(225).getBox();

        return BoxBuilder.createVertical().add(samplingTopBox).addVerticalStrut(10)
                .add(samplingSizeComboBox).getBox();

    }

    /**
     * Lists every MatrixOption in one unscrolled drop-down, since the maximum row count equals the
     * number of options.
     */
    private Box createOptionRow() {
        MatrixOption[] optionItems = MatrixOption.values();
        optionComboBox = new JComboBox<>(optionItems);
        optionComboBox.setMaximumRowCount(optionItems.length);
        optionComboBox.setSelectedItem(MatrixOption.AVG_WIN_BB100);

        // As with sampling size, only the event whose item differs from matrixOption updates the
        // title and requeries.
        optionComboBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                MatrixOption newItem = (MatrixOption) e.getItem();
                if (newItem != matrixOption) {
                    matrixOption = newItem;
                    // The title is updated before the query is sent, so it changes at once, while
                    // the cells change when the callback runs.
                    titleLabel.setText(
                            Messages2.getMessage("filter.handtype.matrix.title", newItem.toString()));
                    applyFilter(currentFilter);
                    Log.info("Performed matrix update with option: " + matrixOption);
                }
            }
        });
        optionComboBox.setFont(Fonts.getControlFont());

        final JLabel optionLabel = new JLabel(Messages2.getMessage("filter.handtype.matrix.options") + ": ");
        optionLabel.setHorizontalAlignment(SwingConstants.LEFT);
        Box optionsTopBox = BoxBuilder.createHorizontal().add(optionLabel).addHorizontalStrut(200).getBox();

        return BoxBuilder.createVertical().addVerticalStrut(10).add(optionsTopBox).addVerticalStrut(10)
                .add(optionComboBox).getBox();

    }

    /**
     * Each colour button persists its choice through the setter and then requeries, which redraws
     * the scale and recolours the cells with the new gradient.
     */
    private Box createColorRow() {
        final JLabel colorLabel = new JLabel(Messages2.getMessage("filter.handtype.matrix.colors") + ": ");
        colorLabel.setHorizontalAlignment(SwingConstants.LEFT);

        final JButton minButton = new JButton(Messages2.getMessage("filter.handtype.matrix.min"));
        minButton.addActionListener(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent event) {
                Color newColor = JColorChooser.showDialog(null,
                        Messages2.getMessage("filter.handtype.matrix.selectminvaluecolor"), minColor);
                // JColorChooser.showDialog returns null when the dialog is cancelled, and then
                // nothing changes.
                if (newColor != null) {
                    setMinColor(newColor);
                    applyFilter(currentFilter);
                }
            }
        });

        final JButton maxButton = new JButton(Messages2.getMessage("filter.handtype.matrix.max"));
        maxButton.addActionListener(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent event) {
                // This local variable shadows the field, so the dialog's initial colour is taken
                // from the outer instance explicitly.
                Color maxColor = JColorChooser.showDialog(null,
                        Messages2.getMessage("filter.handtype.matrix.selectmaxvaluecolor"), HandTypeMatrixPanel.this.maxColor);
                if (maxColor != null) {
                    setMaxColor(maxColor);
                    applyFilter(currentFilter);
                }
            }
        });

        final JButton resetButton = new JButton(Messages2.getMessage("button.reset"));
        // Reset restores white as the low colour and black as the high colour, and writes both to
        // preferences.
        resetButton.addActionListener(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent event) {
                setMaxColor(Color.BLACK);
                setMinColor(Color.WHITE);
                applyFilter(currentFilter);
            }
        });

        return BoxBuilder.createHorizontal()
                .add(colorLabel)
                .addHorizontalStrut(5)
                .add(minButton).addHorizontalStrut(5)
                .add(maxButton).addHorizontalStrut(5)
                .add(resetButton)
                .addHorizontalStrut(60)
                .getBox();
    }

    @Override
    public JComponent getComponent() {
        return rootPanel;
    }

    @Override
    public void setActive(boolean active) {
        // nothing to do
    }

    /**
     * A null value leaves the cell without text. updateColorScale uses this to blank every cell
     * before painting the current results.
     */
    private void addCell(HandType handType, Color background, Color foreground, String value) {
        matrixGrid.setCellStyle(handType, background, foreground, value);
    }

    /**
     * Sends the hand-type summary query asynchronously at MEDIUM priority, and returns before any
     * cell changes. All drawing happens later in the callback.
     */
    @Override
    public void applyFilter(final FilterSet filter) {
        // Stored before the query is built, so listeners can rerun it later with the same filter.
        currentFilter = filter;
        FutureTask<List<HandTypeStatistics>> task = HandQueries.getHandTypeSummaries(currentFilter, tableType, samplingSize, null);

        // Runs with the query result. It turns each row into one number for the selected
        // statistic, then rescales and repaints the matrix.
        Function<List<HandTypeStatistics>, Void> callback = new Function<List<HandTypeStatistics>, Void>() {
            @Override
            public Void apply(List<HandTypeStatistics> entryList) {
                EnumSet<HandType> handTypes;

                // Without a category filter every hand type is in scope. Otherwise the set is the
                // union of the hand types of all selected categories.
                HandTypeCategoryFilter htFilter = currentFilter.getFilter(HandTypeCategoryFilter.class);
                if (htFilter == null) {
                    handTypes = EnumSet.allOf(HandType.class);
                } else {
                    handTypes = EnumSet.<HandType>noneOf(HandType.class);
                    for (HandTypeCategory category : htFilter.getCategories()) {
                        handTypes.addAll(category.getHandTypes());
                    }
                }

                // Starts from an empty placeholder per in-scope hand type, and returned rows then
                // replace their placeholders.
                Map<HandType, PlayerStatistics<HandType>> map = createEntries(handTypes);

                for (PlayerStatistics<HandType> entry : entryList) {
                    HandType handType = entry.getType();
                    map.put(handType, entry);
                }
                ImmutableList.<PlayerStatistics>copyOf(map.values());

                // The option is read from the combo box at callback time, so a selection made
                // while the query was running decides which value is shown.
                final MatrixOption selectedOption = (MatrixOption) optionComboBox.getSelectedItem();
                handTypeValues.clear();
                // Values come only from the returned rows, so hand types with no row keep the grey
                // blank style set in updateColorScale.
                for (PlayerStatistics entry : entryList) {
                    switch (selectedOption) {
                        case AVG_WIN_BB100:
                            handTypeValues.put((HandType) entry.getType(), entry.getPerHandAverage());
                            break;
                        case HANDS:
                            handTypeValues.put((HandType) entry.getType(), (double) entry.getSatIn());
                            break;
                        case FLOP_SEEN_PERCENTAGE:
                            handTypeValues.put((HandType) entry.getType(), entry.getFlopSeenRate());
                            break;
                        case VOLUNTARILY_PLAYED_PERCENTAGE:
                            handTypeValues.put((HandType) entry.getType(), entry.getVpipRate());
                            break;
                        case RAISED_PREFLOP_PERCENTAGE:
                            handTypeValues.put((HandType) entry.getType(), entry.getPreflopRaiseRate());
                            break;
                        case AGGRESSION_FREQUENCY:
                            handTypeValues.put((HandType) entry.getType(), entry.getPostflopAggressionRate());
                            break;
                        case CONTINUATION_BET_PERCENTAGE:
                            handTypeValues.put((HandType) entry.getType(), entry.getContinuationBetFlopRate());
                            break;
                        case BLIND_STEAL_ATTEMPT_PERCENTAGE:
                            handTypeValues.put((HandType) entry.getType(), entry.getBlindStealRate());
                            break;
                        case CALLED_PREFLOP_RAISE_PERCENTAGE:
                            handTypeValues.put((HandType) entry.getType(), entry.getCalledPreflopRaiseRate());
                            break;
                        case CHECK_FOLDED_PERCENTAGE:
                            handTypeValues.put((HandType) entry.getType(), entry.getCheckFoldRate());
                            break;
                        case CHECK_RAISED_PERCENTAGE:
                            handTypeValues.put((HandType) entry.getType(), entry.getCheckRaiseRate());
                            break;
                        case AGGRESSION_FACTOR:
                            handTypeValues.put((HandType) entry.getType(), entry.getAggressionFactor());
                            break;
                        case DONK_BET_FLOP_PERCENTAGE:
                            handTypeValues.put((HandType) entry.getType(), entry.getDonkBetRate());
                            break;
                        case TAKE_PER_100_HANDS:
                            handTypeValues.put((HandType) entry.getType(), (double) entry.getWinningPercent());
                            break;
                        case THREE_BET_PREFLOP:
                            handTypeValues.put((HandType) entry.getType(), entry.getThreeBetRate());
                            break;
                        case FOLDED_BB_TO_STEAL_PERCENTAGE:
                            handTypeValues.put((HandType) entry.getType(), entry.getFoldedToBlindStealPercent());
                            break;
                        case FOLDED_TO_CBET_PERCENTAGE:
                            handTypeValues.put((HandType) entry.getType(), entry.getFoldedToContinuationBetFlopPercent());
                            break;
                        case FOLDED_TO_3BET_PREFLOP_PERCENTAGE:
                            handTypeValues.put((HandType) entry.getType(), entry.getFoldedToThreeBetPercent());
                            break;
                        case WTSD_PERCENTAGE:
                            handTypeValues.put((HandType) entry.getType(), entry.getShowdownRate());
                            break;
                        case WON_SD_PERCENTAGE:
                            handTypeValues.put((HandType) entry.getType(), entry.getShowdownWinRate());
                            break;
                        case WON_WITHOUT_SD_PERCENTAGE:
                            handTypeValues.put((HandType) entry.getType(), entry.getNonShowdownWinRate());
                            break;
                        case TAKE_IN_CENTS:
                            handTypeValues.put((HandType) entry.getType(), (double) entry.getWinnings());
                            break;
                        case FOUR_BET_PREFLOP:
                            handTypeValues.put((HandType) entry.getType(), entry.getFourBetPercent());
                            break;
                        case FOLDED_TO_4BET_PREFLOP:
                            handTypeValues.put((HandType) entry.getType(), entry.getFoldedToFourBetPercent());
                            break;
                        case CONTINUATION_BET_TURN_PERCENTAGE:
                            handTypeValues.put((HandType) entry.getType(), entry.getContinuationBetTurnPercent());
                            break;
                        case FOLDED_TO_CONTINUATION_BET_TURN_PERCENTAGE:
                            handTypeValues.put((HandType) entry.getType(), entry.getFoldedToContinuationBetTurnPercent());
                            break;
                        case RAKE_PAID:
                            handTypeValues.put((HandType) entry.getType(), (double) entry.getRakePaid());
                            break;
                        case SQUEEZE_BET_PREFLOP:
                            handTypeValues.put((HandType) entry.getType(), entry.getSqueezeRate());
                            break;
                    }
                }

                // These six options are counts, money or ratios and use a scale fitted to the
                // data. Every other option uses a fixed 0 to 100 percentage scale.
                switch (selectedOption) {
                    case AVG_WIN_BB100:
                    case HANDS:
                    case AGGRESSION_FACTOR:
                    case TAKE_PER_100_HANDS:
                    case TAKE_IN_CENTS:
                    case RAKE_PAID:
                        updateColorScale(false);
                        break;
                    default:
                        updateColorScale(true);
                        break;

                }

                return null;
            }
        };


        // The task runs the FutureTask, then hands its result to the callback.
        DatabaseTask<List<HandTypeStatistics>> dbTask = new DatabaseTask<List<HandTypeStatistics>>(task, callback);
        dbTask.execute(DatabaseTaskPriority.MEDIUM);
    }

    /**
     * Builds a zero-valued statistics object for each given hand type. It uses epoch time and sets
     * the tournament flag only for TOURNAMENTS tables.
     */
    private Map<HandType, PlayerStatistics<HandType>> createEntries(EnumSet<HandType> handTypes) {
        final Map<HandType, PlayerStatistics<HandType>> map = new HashMap<HandType, PlayerStatistics<HandType>>();
        for (final HandType handType : handTypes) {
            HandFacts emptyTally = HandFacts.empty();
            // A new empty HandFacts is created per hand type, so the placeholders share no tally.
            map.put(handType, new HandTypeStatistics(handType, new DateTime(0), tableType.equals(TableType.TOURNAMENTS), emptyTally));
        }
        return map;
    }

    /**
     * Finds the value range, redraws the scale, then repaints every cell. In percentage mode the
     * bounds are forced to 0 and 100 whatever the data holds.
     */
    private void updateColorScale(boolean percentageMode) {
        if (handTypeValues == null) {
            return;
        }
        // max starts at -1e8 (10e7), so any value above that becomes the maximum.
        double min = Double.MAX_VALUE;
        double max = -1 * 10e7;
        for (HandType key : handTypeValues.keySet()) {
            double value = handTypeValues.get(key);
            if (value < min) {
                min = value;
            }
            if (value > max) {
                max = value;
            }
        }
        if (!handTypeValues.isEmpty()) {
            Log.info("Found min: " + min + ", max:" + max);
            if (!percentageMode) {
                // TODO need to find a better scheme than to fake the max value to be at least min + 3
                if (max - min < 3) {
                    max = max + 3;
                    Log.info("Setting max to : " + max);
                }
            }
        } else {
            // With no results, a non-percentage scale falls back to 0..5. In percentage mode min
            // and max are overwritten below anyway.
            if (!percentageMode) {
                min = 0;
                max = 5;
            }
            Log.info("No hands found with given filter.");
        }

        if (!percentageMode) {
            // The cast truncates toward zero, so 7.9 becomes 7 and -2.7 becomes -2. Values just
            // beyond the bounds are handled by the end cases of colorsFor.
            minValue = (int) min;
            maxValue = (int) max;
        } else {
            minValue = 0;
            maxValue = 100;
            Log.info("Using percentage min: " + min + ", max:" + max);
        }
        rebuildColorScale(minValue, maxValue, percentageMode);

        // Resets every hand type, including those outside the filter, to grey with no text before
        // painting the current values.
        for (HandType handType : HandType.values()) {
            addCell(handType, new Color(210, 210, 210), Color.BLACK, null);
        }

        // The pattern has no required integer digit, so 0.5 prints as ".5", 3.14159 as "3.14" and
        // 12.0 as "12".
        DecimalFormat df = new DecimalFormat(".##");
        for (HandType key : handTypeValues.keySet()) {
            Double value = handTypeValues.get(key);
            // NaN values get null and are skipped, so their cells stay grey and blank.
            Color[] colors = colorsFor(value);
            if (colors != null) {
                addCell(key, colors[0], colors[1], value != null ? df.format(value) : "");
            }
        }

    }

    /**
     * Returns the cell background and a readable text colour for a value, by finding the highest
     * scale key that does not exceed it.
     */
    private Color[] colorsFor(Double number) {
        if (Double.isNaN(number)) {
            // do not set any color
            return null;
        }

        // The keys ascend, so the first key above the number marks the end of its band. With keys
        // 50.0 and 51.0, the value 50.3 takes the colour of key 50.0.
        for (int i = 0; i < sortedKeys.size(); i++) {
            float key = sortedKeys.get(i);
            if (key == number) {
                Color color = colorMap.get(sortedKeys.get(i));
                Color contrast = contrastColor(color);
                return new Color[]{color, contrast};
            } else if (key > number) {
                Color color = colorMap.get(sortedKeys.get(i - 1 >= 0 ? i - 1 : 0));
                Color contrast = contrastColor(color);
                return new Color[]{color, contrast};
            }
        }
        // Values at or above the largest key, which is the scale maximum, take the top colour.
        if (number >= sortedKeys.get(sortedKeys.size() - 1)) {
            Color color = colorMap.get(sortedKeys.get(sortedKeys.size() - 1));
            Color contrast = contrastColor(color);
            return new Color[]{color, contrast};
        } else {
            return new Color[]{Color.WHITE, Color.WHITE};
        }
    }

    /**
     * Picks black or white text from the weighted luminance of the background, in the range 0 to
     * 1.
     */
    Color contrastColor(Color color) {
        int d = 0;

        // Counting the perceptive luminance - human eye favors green color...
        double r = color.getRed();
        double g = color.getGreen();
        double b = color.getBlue();
        double a = MAX_COLOR_VALUE;
        double MIN_DISTANCE = 0.5;
        // White gives 1.0 and black text, black gives 0 and white text. Pure red gives 0.299 and
        // white text, pure green gives 0.587 and black text.
        double luminance = (299 * r + 587 * g + 114 * b) / a / 1000;

        if (luminance > MIN_DISTANCE) {
            d = 0;
        } else {
            d = 255;
        }

        return new Color(d, d, d);
    }

    /**
     * Draws a 170x500 gradient strip with labels into a new image, refills colorMap with the value
     * for each 5-pixel band, and then re-sorts sortedKeys.
     */
    private void rebuildColorScale(int min, int max, boolean percentage) {
        Log.info("Creating new color scale, min: " + min + ", max: " + max);

        int width = 170;
        int height = 500;

        BufferedImage i = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = i.createGraphics();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
        g2d.setFont(Fonts.getInstance().getFont(FontStyleType.FONT_NORMAL_LABLE));

        g2d.setBackground(Color.WHITE);
        // clearRect fills with the background colour set just before, so the image starts white
        // instead of transparent.
        g2d.clearRect(0, 0, width, height);
        g2d.setColor(Color.BLACK);

        FontMetrics fm = g2d.getFontMetrics();

        // Percentage labels sit on the left of the strip. Numeric labels for other scales are
        // drawn on the right further down.
        if (percentage) {
            g2d.drawString("100 %", 0, fm.getAscent());
            g2d.drawString("75 %", 0, height / 4);
            g2d.drawString("50 %", 0, height / 2);
            g2d.drawString("25 %", 0, height / 4 * 3);
            g2d.drawString(" 0 %", 0, height);
        }

        colorMap.clear();
        int divisions = 5;
        // draw the scale
        Log.info("Setting color map values. ");
        // j runs 0, 5, ... 495, which gives 100 bands from the top to the bottom of the image.
        for (int j = 0; j < height; j += divisions) {
            // Goes from 255 at the top (j=0) to 2.55 at j=495. At 255 interpolateColor returns
            // maxColor exactly, so the top band is the high colour.
            double smoothStep = MAX_COLOR_VALUE - MAX_COLOR_VALUE * j / height;
            Color color = interpolateColor(smoothStep);
            g2d.setColor(color);
            // The key falls linearly from max at the top. For min 0 and max 100, j=0 gives 100,
            // j=250 gives 50 and j=495 gives 1.0, so min itself never becomes a key.
            colorMap.put(max - (float) j / height * (max - min), color);
            g2d.drawRect(40, j, 75, divisions);
            g2d.fillRect(40, j, 75, divisions);
        }

        // draw the labels on the right side of the scale
        g2d.setColor(Color.BLACK);
        if (!percentage) {
            // Integer division. For a 0..5 scale quarter is 1, so the labels read 5, 4, 3, 2 and
            // 0.
            int quarter = (max - min) / 4;
            g2d.drawString("- " + max, 115, fm.getAscent());
            g2d.drawString("- " + (max - quarter), 115, height / 4);
            g2d.drawString("- " + (max - quarter * 2), 115, height / 2);
            g2d.drawString("- " + (max - quarter * 3), 115, height / 4 * 3);
            g2d.drawString("- " + min, 115, height);
        }

        g2d.dispose();

        // A list view over a fresh array, which can be sorted in place but cannot change size.
        sortedKeys = Arrays.asList(colorMap.keySet().toArray(new Float[0]));
        Collections.sort(sortedKeys);

        // The first call, made during initComponents, creates the panel. Later calls swap its
        // image and repaint.
        if (colorScalePanel != null) {
            colorScalePanel.setImage(i);
        } else {
            colorScalePanel = new ColorScalePanel(i);
        }
    }

    /**
     * Shows the scale image at its natural size, with 5 pixels of padding in each direction.
     */
    class ColorScalePanel extends JPanel {
        private Image image;

        public ColorScalePanel(Image image) {
            this.image = image;

            // With the 170x500 scale the panel asks for 175x505.
            setMinimumSize(
                    new Dimension(image.getWidth(this) + 5, image.getHeight(this) + 5));
            setPreferredSize(
                    new Dimension(image.getWidth(this) + 5, image.getHeight(this) + 5));
        }

        public void setImage(Image image) {
            this.image = image;
            repaint();
        }

        @Override
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);

            if (g != null) {
                // Transparent pixels of the image are painted over black.
                g.drawImage(image, 0, 0, image.getWidth(this), image.getHeight(this), Color.BLACK,
                        null);
            }
        }
    }

    /**
     * Blends each channel from minColor at 0 to maxColor at 255. Inputs outside that range give
     * black.
     */
    private Color interpolateColor(double smoothValue) {
        if (smoothValue < MIN_PERCENT || smoothValue > MAX_COLOR_VALUE) {
            return Color.BLACK;
        }

        int r = interpolateChannel(minColor.getRed(), maxColor.getRed(), smoothValue);
        int g = interpolateChannel(minColor.getGreen(), maxColor.getGreen(), smoothValue);
        int b = interpolateChannel(minColor.getBlue(), maxColor.getBlue(), smoothValue);

        return new java.awt.Color(r, g, b);
    }

    /**
     * Moves from rgb1 toward rgb2 in proportion to smoothValue/255. From 255 toward 0 with
     * smoothValue 127.5 the result is 127.5, which intValue truncates to 127.
     */
    private int interpolateChannel(int rgb1, int rgb2, double smoothValue) {
        // range should be positive
        double range = Math.abs(rgb2 - rgb1);
        Double result = null;

        // Branching on direction keeps range non-negative while still allowing the channel to
        // fall.
        if (rgb2 >= rgb1) {
            result = rgb1 + range * (smoothValue / MAX_COLOR_VALUE);
        } else {
            result = rgb1 - range * (smoothValue / MAX_COLOR_VALUE);
        }
        return result.intValue();
    }

    /**
     * Reads the first three comma-separated parts as red, green and blue, and ignores any extra
     * parts. Fewer parts or non-numeric text throw.
     */
    private Color parseColor(String rgbString) {
        if (!StringUtils.isBlank(rgbString) && rgbString.contains(",")) {
            String[] split = rgbString.split(",");
            return new Color(Integer.parseInt(split[0]), Integer.parseInt(split[1]),
                    Integer.parseInt(split[2]));
        } else {
            return null;
        }
    }

    /**
     * Persists the colour as "r,g,b", the format parseColor reads back. A null argument throws at
     * getRed before anything is stored.
     */
    private void setMinColor(Color min) {
        minColor = min;
        Preferences.setString(UserDefaults.MATRIX_MIN_COLOR,
                minColor.getRed() + "," + minColor.getGreen() + "," + minColor.getBlue());
        Log.info("Minimum color set to:  " + minColor);
    }

    private void setMaxColor(Color max) {
        maxColor = max;
        Preferences.setString(UserDefaults.MATRIX_MAX_COLOR,
                maxColor.getRed() + "," + maxColor.getGreen() + "," + maxColor.getBlue());
        Log.info("Maximum color set to:  " + maxColor);
    }

    @Override
    public void refreshData() {
        // The anchors, texts and layouts are paired by index. The first bubble points at the
        // options panel, and the other three point at the option combo box at different vertical
        // offsets.
        List<JComponent> cells = new ArrayList<JComponent>();
        cells.add(optionsPanel);
        cells.add(optionComboBox);
        cells.add(optionComboBox);
        cells.add(optionComboBox);
        // Any table type other than RING_GAMES uses the tournament help texts.
        String bubbleKey = TableType.RING_GAMES.equals(tableType) ? "onboarding.help.text.ring.games."
                : "onboarding.help.text.tournaments.";
        List<String> bubbleTexts = new ArrayList<String>();
        bubbleTexts.add(Messages2.getMessage(bubbleKey + "hand.type.matrix.1"));
        bubbleTexts.add(Messages2.getMessage(bubbleKey + "hand.type.matrix.2"));
        bubbleTexts.add(Messages2.getMessage(bubbleKey + "hand.type.matrix.3"));
        bubbleTexts.add(Messages2.getMessage(bubbleKey + "hand.type.matrix.4"));
        List<HelpBubbleConfig> bubbleLayout = new ArrayList<HelpBubbleConfig>();
        // The first bubble is placed 650 pixels left of centre; the other three sit to the left of
        // their anchor at vertical offsets of -80, 0 and 40.
        bubbleLayout.add(new HelpBubbleConfig(BubblePosition.CENTER, -650, 0, true));
        bubbleLayout.add(new HelpBubbleConfig(BubblePosition.LEFT, 0, -80, true));
        bubbleLayout.add(new HelpBubbleConfig(BubblePosition.LEFT, 0, 0, true));
        bubbleLayout.add(new HelpBubbleConfig(BubblePosition.LEFT, 0, 40, true));

        OnboardingHelp.register(getKey(), cells, bubbleTexts, bubbleLayout);
    }

    /**
     * Opens the panel alone in an 800x800 frame. No filter is applied, so no query runs and no
     * values are shown.
     */
    public static void main(String[] args) {
        // Passes black as the low colour and white as the high colour, the reverse of the reset
        // defaults.
        HandTypeMatrixPanel p = new HandTypeMatrixPanel(TableType.RING_GAMES, SamplingSize.ALL, "1", "test", Color.BLACK, Color.WHITE);
        JFrame f = new JFrame();
        f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        f.add(p.getComponent());
        f.setMinimumSize(new Dimension(800, 800));
        f.setLocation(new Point(100,100));
        f.pack();
        f.setVisible(true);

    }
}
