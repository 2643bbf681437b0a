/*
 * Shows a grid of hand types whose cells are colored by one statistic chosen in a combo box, with
 * a gradient legend beside it. applyFilter stores the filter and runs a statistics query. Its
 * handler turns each returned row into a value with MatrixColors and calls updateColors.
 * updateColors derives the value range, rebuilds the legend through createColorScale (which
 * refills colorMap and the sorted colorKeys), and paints each cell through colorsFor. The
 * gradient's end colors are read from and written to Preferences as "r,g,b" text, and changing the
 * option or a color reruns applyFilter with the last stored filter.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.database.customformulas.AnalysisRepository;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.filter.HandTypeCategoryFilter;
import com.ixmemex.evlador.gui.DatabaseQueryRunner;
import com.ixmemex.evlador.gui.ComponentFactory;
import com.ixmemex.evlador.gui.fonts.FontUtils;
import com.ixmemex.evlador.gui.toolbar.BoxBuilder;
import com.ixmemex.evlador.gui.help.BubblePosition;
import com.ixmemex.evlador.gui.help.HelpBubble;
import com.ixmemex.evlador.gui.help.HelpBubbles;
import com.ixmemex.evlador.gui.tables.StatisticsTableModel;
import com.ixmemex.evlador.matrix.MatrixColors;
import com.ixmemex.evlador.matrix.MatrixOption;
import com.ixmemex.evlador.matrix.HandMatrixPanel;
import com.ixmemex.evlador.preferences.FontStyleType;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.statistics.HandFacts;
import com.ixmemex.evlador.statistics.HandType;
import com.ixmemex.evlador.statistics.HandTypeCategory;
import com.ixmemex.evlador.statistics.HandTypeStatistics;
import com.ixmemex.evlador.statistics.PlayerStatistics;
import com.ixmemex.evlador.translations.Translations;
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
import javax.swing.WindowConstants;

import org.joda.time.DateTime;

public class ColorMatrixPanel<T> extends AbstractTabPanel {

    /**
     * Grid of hand-type cells; every visual change goes through setCellStyle via addCell.
     */
    private HandMatrixPanel matrixTable;
    private JComponent mainPanel;
    private JLabel titleLabel;
    private final TableType tableType;
    /**
     * The option last applied; the combo listener compares against it so reselecting the same
     * option does nothing.
     */
    private MatrixOption matrixOption = MatrixOption.AVG_WIN_BB100;
    /**
     * Refilled on every query result; only hand types present in that result get an entry, so
     * absent ones stay grey in updateColors.
     */
    private final Map<HandType, Double> handTypeValues = new HashMap<>();

    /**
     * Last filter passed to applyFilter, reused when the option or colors change; the query
     * handler reads this field when it runs, not the argument it was started with.
     */
    private volatile FilterSet filter = null;
    private JComboBox<MatrixOption> optionCombo = null;

    private StatisticsTableModel<T> tableModel;

    /**
     * Ends of the internal gradient position: 0 gives minColor, 255 gives maxColor.
     */
    private static final double MIN_SCALE = 0.0;
    private static final double MAX_SCALE = 255.0;

    /**
     * Range shown on the legend, truncated to whole numbers by updateColors; 0..100 is the range
     * the first legend is built with.
     */
    private volatile int minValue = 0;
    private volatile int maxValue = 100;
    /**
     * Maps a data value at each 5-pixel legend stripe to that stripe's color; cleared and refilled
     * by each createColorScale call.
     */
    private final Map<Float, Color> colorMap = new HashMap<>();
    /**
     * colorMap's keys sorted ascending, replaced as a whole list on each rebuild so colorsFor can
     * scan it in order.
     */
    private volatile List<Float> colorKeys = new ArrayList<>();
    private volatile ColorScalePanel colorScalePanel;

    /**
     * Gradient end colors; both must be set before createColorScale runs, since interpolateColor
     * reads their components.
     */
    private Color minColor = null;
    private Color maxColor = null;

    private JPanel optionsPanel;

    /**
     * Pairs a column and a row; the constructor takes the column first.
     */
    class Cell {
        int row;
        int column;

        Cell(int column, int row) {
            this.column = column;
            this.row = row;
        }
    }

    /**
     * Colors are loaded before buildLayout because building the layout already draws the legend
     * with them.
     */
    public ColorMatrixPanel(TableType tableType, String name, String title) {
        super(name, title);
        this.tableType = tableType;

        try {
            final String minColorValue = Preferences.getString(UserDefaults.MATRIX_MIN_COLOR);
            // A blank or comma-free preference makes parseColor return null, and setMinColor then
            // throws on the null, so that case also lands in the fallback below.
            setMinColor(parseColor(minColorValue));
            final String maxColorValue = Preferences.getString(UserDefaults.MATRIX_MAX_COLOR);
            setMaxColor(parseColor(maxColorValue));
        }
        catch (Exception exception) {
            Log.error("Cannot parse matrix colors: " + exception.getMessage());
            // The fallback goes through the setters, so white and black are also written back to
            // the preferences.
            setMinColor(Color.WHITE);
            setMaxColor(Color.BLACK);
        }

        buildLayout();

        showOnboarding();
    }

    /**
     * Takes the colors directly and never reads the preferences; the setters are not called, so
     * nothing is persisted either.
     */
    private ColorMatrixPanel(TableType tableType, String name, String title, Color minColor, Color maxColor) {
        super(name, title);
        this.tableType = tableType;
        this.minColor = minColor;
        this.maxColor = maxColor;

        buildLayout();

        showOnboarding();
    }

    private void buildLayout() {

        tableModel = new StatisticsTableModel<>("Matrix");
        matrixTable = new HandMatrixPanel();

        // Also creates colorScalePanel, because createPanel draws the first legend before adding
        // it to the box.
        final JPanel optionPanel = createPanel(minValue, maxValue);
        optionsPanel = optionPanel;

        Box box = BoxBuilder.createHorizontal()
                .addHorizontalStrut(20)
                .add(matrixTable)
                .add(optionPanel)
                .addHorizontalStrut(5).build();

        mainPanel = new JPanel();
        // A 1x1 grid lets the single scroll pane fill the whole panel.
        mainPanel.setLayout(new GridLayout(1, 1));

        // The title starts on AVG_WIN_BB100 to match the combo's initial selection.
        titleLabel = new JLabel(Translations.get("filter.handtype.matrix.title", MatrixOption.AVG_WIN_BB100.toString()));
        titleLabel.setFont(FontUtils.getFontManager().getFont(FontStyleType.FONT_LARGE_LABEL));
        titleLabel.setMinimumSize(new Dimension(400, 30));
        titleLabel.setMaximumSize(new Dimension(400, 30));

        Box wholeTable = BoxBuilder.createHorizontal().add(titleLabel).build();
        Box titledBox = BoxBuilder.createVertical().addVerticalStrut(10).add(wholeTable).addVerticalStrut(10).add(box).build();

        mainPanel.add(ComponentFactory.createScrollPane(titledBox));

        ThemeManager.getInstance().applyTheme(mainPanel);
    }

    private JPanel createPanel(int minValue, int maxValue) {

        // The first legend is numeric (not percentage) over the current minValue..maxValue, 0..100
        // at construction.
        createColorScale(minValue, maxValue, false);

        Box box = BoxBuilder.createVertical().addVerticalStrut(10)
                .add(createOptionBox()).addVerticalStrut(10)
                .add(createColorBox()).addVerticalStrut(10)
                .add(colorScalePanel).build();

        JPanel panel = new JPanel();
        panel.setMinimumSize(new Dimension(300, 600));
        panel.setPreferredSize(new Dimension(300, 600));
        panel.add(box);

        return panel;
    }

    private Box createOptionBox() {
        MatrixOption options[] = MatrixOption.values();
        optionCombo = new JComboBox<>(options);
        optionCombo.setMaximumRowCount(options.length);
        // Same default as matrixOption, so the initial selection fires no update.
        optionCombo.setSelectedItem(MatrixOption.AVG_WIN_BB100);
        optionCombo.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(final ItemEvent e) {
                MatrixOption option = (MatrixOption) e.getItem();
                // Item events fire for both the deselected and the selected item; the deselected
                // one equals matrixOption and is skipped, so each change queries only once.
                if (option != matrixOption) {
                    matrixOption = option;
                    titleLabel.setText(Translations.get("filter.handtype.matrix.title", option.toString()));
                    // Reruns the last query; the handler reads the option from the combo, which
                    // already shows the new item.
                    applyFilter(filter);
                    Log.info("Performed matrix update with option: " + matrixOption);
                }
            }
        });

        optionCombo.setFont(FontUtils.getNormalLabelFont());

        JLabel optionsLabel = new JLabel(Translations.get("filter.handtype.matrix.options") + ": ");
        optionsLabel.setHorizontalAlignment(SwingConstants.LEFT);
        // The 200-pixel strut widens the label row so the label sits at the left.
        final Box labelBox = BoxBuilder.createHorizontal().add(optionsLabel).addHorizontalStrut(200).build();
        return BoxBuilder.createVertical()
                .addVerticalStrut(10)
                .add(labelBox).addVerticalStrut(10).add(optionCombo).build();
    }

    private Box createColorBox() {
        JLabel colorsLabel = new JLabel(Translations.get("filter.handtype.matrix.colors") + ": ");
        colorsLabel.setHorizontalAlignment(SwingConstants.LEFT);

        JButton minColorButton = new JButton(Translations.get("filter.handtype.matrix.min"));
        minColorButton.addActionListener(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent evt) {

                // showDialog returns null when cancelled, which leaves the color unchanged and
                // skips the refresh.
                Color colorTemp = JColorChooser.showDialog(null, Translations.get("filter.handtype.matrix.selectminvaluecolor"), minColor);

                if (colorTemp != null) {
                    // The setter also persists the choice, so it survives a restart.
                    setMinColor(colorTemp);
                    applyFilter(filter);
                }
            }
        });

        JButton maxColorButton = new JButton(Translations.get("filter.handtype.matrix.max"));
        maxColorButton.addActionListener(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent evt) {

                Color colorTemp = JColorChooser.showDialog(null, Translations.get("filter.handtype.matrix.selectmaxvaluecolor"), maxColor);

                if (colorTemp != null) {
                    setMaxColor(colorTemp);
                    applyFilter(filter);
                }
            }
        });

        JButton resetButton = new JButton(Translations.get("button.reset"));
        resetButton.addActionListener(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent evt) {

                // Reset restores and persists the same white-to-black pair used when preferences
                // can't be parsed.
                setMaxColor(Color.BLACK);
                setMinColor(Color.WHITE);

                applyFilter(filter);
            }
        });

        return BoxBuilder.createHorizontal()
                .add(colorsLabel)
                .addHorizontalStrut(5).add(minColorButton)
                .addHorizontalStrut(5).add(maxColorButton)
                .addHorizontalStrut(5).add(resetButton)
                .addHorizontalStrut(60).build();
    }

    @Override
    public JComponent getContent() {
        return mainPanel;
    }

    @Override
    public void setActive(boolean active) {
    }

    private void addCell(HandType handType, Color color, Color textColor, String caption) {
        matrixTable.setCellStyle(handType, color, textColor, caption);
    }

    @Override
    public void applyFilter(FilterSet filter) {

        this.filter = filter;

        // Builds the query for the stored filter and this panel's table type; the runner below
        // executes it at medium priority with the handler.
        final FutureTask<List<? extends PlayerStatistics<HandType>>> task = AnalysisRepository.createStatisticsTask(this.filter, tableType, null);

        Function<List<? extends PlayerStatistics<HandType>>, Void> handler = new Function<List<? extends PlayerStatistics<HandType>>, Void>() {
            @Override
            public Void apply(List<? extends PlayerStatistics<HandType>> statisticsList) {

                EnumSet<HandType> allowedHandTypes;
                // Only a hand-type category criterion limits the hand types; without one, every
                // HandType is allowed.
                HandTypeCategoryFilter handTypeCategoryFilter = ColorMatrixPanel.this.filter.getCriterion(HandTypeCategoryFilter.class);
                if (handTypeCategoryFilter == null) {
                    // no hand type category filter is set, use all from enum
                    allowedHandTypes = EnumSet.allOf(HandType.class);
                } else {
                    // use only selected hand type categories
                    allowedHandTypes = EnumSet.noneOf(HandType.class);
                    HandTypeCategory[] selectedHandTypeCategories = handTypeCategoryFilter.getCategories();
                    for (HandTypeCategory handTypeCategory : selectedHandTypeCategories) {
                        allowedHandTypes.addAll(handTypeCategory.getHandTypes());
                    }
                }

                // Starts from an empty statistics object for every allowed hand type; each query
                // row then replaces the entry with the same key.
                final Map<HandType, PlayerStatistics<HandType>> resultMap = createResultMap(allowedHandTypes);
                for (PlayerStatistics<HandType> data : statisticsList) {
                    resultMap.put(data.getKey(), data);
                }

                List<? extends PlayerStatistics<HandType>> statisticsListLocal = ImmutableList.copyOf(resultMap.values());

                // Read from the combo instead of matrixOption, so the handler uses whatever is
                // selected when the result arrives.
                MatrixOption option = (MatrixOption) optionCombo.getSelectedItem();

                handTypeValues.clear();
                // Values come from the raw query rows only, so placeholder hand types get no value
                // and keep the grey cell.
                for (PlayerStatistics<HandType> p : statisticsList) {
                    handTypeValues.put(p.getKey(), MatrixColors.getValue(p, option));
                }

                // Rate options use a fixed 0-100 percentage scale; the rest use the observed
                // range.
                updateColors(MatrixColors.isRate(option));

                return null;
            }
        };

        final DatabaseQueryRunner<List<? extends PlayerStatistics<HandType>>> queryRunner = new DatabaseQueryRunner<List<? extends PlayerStatistics<HandType>>>(task, handler);
        queryRunner.execute(DatabaseTaskPriority.MEDIUM);
    }

    private Map<HandType, PlayerStatistics<HandType>> createResultMap(EnumSet<HandType> allowedHandTypes) {
        final Map<HandType, PlayerStatistics<HandType>> result = new HashMap<>();
        for (HandType p : allowedHandTypes) {
            HandFacts facts = HandFacts.create();

            // An empty record dated at epoch zero; the tournament flag follows this panel's table
            // type.
            PlayerStatistics<HandType> handTypeStats = new HandTypeStatistics(p, new DateTime(0), tableType.equals(TableType.TOURNAMENTS), facts);

            result.put(p, handTypeStats);
        }

        return result;
    }

    private void updateColors(boolean isPercentage) {

        if (handTypeValues == null)
            return;

        // Start values that any real value replaces: one is below every value and one is above
        // every value likely to appear.
        double minValueTemp = Double.MAX_VALUE;
        double maxValueTemp = -100000000;

        for (HandType p : handTypeValues.keySet()) {
            double value = handTypeValues.get(p);

            if (value < minValueTemp) minValueTemp = value;
            if (value > maxValueTemp) maxValueTemp = value;
        }

        if (!handTypeValues.isEmpty()) {
            Log.info("Found min: " + minValueTemp + ", max:" + maxValueTemp);
            // A narrow numeric range is widened upward; for example min 1.2 and max 2.5 differ by
            // 1.3, so max becomes 5.5 and the cast below gives a 1..5 legend.
            if (!isPercentage && (maxValueTemp - minValueTemp < 3)) {
                // widen a range narrower than 3
                maxValueTemp += 3;
                Log.info("Setting max to : " + maxValueTemp);
            }
        }
        else {
            // With no data, a numeric scale falls back to 0..5; a percentage scale is set to
            // 0..100 below either way.
            if (!isPercentage) {
                minValueTemp = 0;
                maxValueTemp = 5;
            }
            Log.info("No hands found with given filter.");
        }

        if (!isPercentage) {
            // The cast truncates toward zero, so -2.7 becomes -2 and 5.5 becomes 5.
            minValue = (int) minValueTemp;
            maxValue = (int) maxValueTemp;
        }
        else {
            minValue = 0;
            maxValue = 100;
            Log.info("Using percentage min: " + minValueTemp + ", max:" + maxValueTemp);
        }
        createColorScale(minValue, maxValue, isPercentage);

        // Every cell is reset to grey with no caption first, so hand types missing from this
        // result don't keep colors from an earlier one.
        for (HandType handType : HandType.values())
            addCell(handType, new Color(210, 210, 210), Color.BLACK, null);

        // This pattern keeps at most two decimals and no forced integer digit: 3.456 prints as
        // 3.46 and 0.5 as .5.
        DecimalFormat df = new DecimalFormat(".##");

        for (HandType handTypeX : handTypeValues.keySet()) {

            Double value = handTypeValues.get(handTypeX);

            Color[] colors = colorsFor(value);

            // Null comes back only for NaN; such a cell keeps the grey reset with no caption.
            if (colors != null) {

                String text = "";
                if (value != null) {
                    text = df.format(value);
                }

                addCell(handTypeX, colors[0], colors[1], text);
            }
        }
    }

    /**
     * Returns the cell color and a readable text color for a value. With a 0..100 scale the keys
     * are 1, 2, ..., 100. The value 42.7 first meets key 43, so it gets key 42's color. The value
     * 0.5 meets key 1 at index 0, so it gets key 1's color. Values at or above the last key get
     * the top color.
     */
    private Color[] colorsFor(Double value) {
        if (Double.isNaN(value))
            return null;

        for (int i = 0; i < colorKeys.size(); ++i) {
            float colorValue = colorKeys.get(i);

            // The float key is widened to double for both comparisons.
            if (colorValue == value) {
                Color c = colorMap.get(colorKeys.get(i));
                Color contrast = contrastColor(c);
                return new Color[]{c, contrast};
            }
            else if (colorValue > value) {
                Color c = colorMap.get(colorKeys.get(i - 1 >= 0 ? i - 1 : 0));
                Color contrast = contrastColor(c);
                return new Color[]{c, contrast};
            }
        }

        if (value >= colorKeys.get(colorKeys.size() - 1)) {
            Color c = colorMap.get(colorKeys.get(colorKeys.size() - 1));
            Color contrast = contrastColor(c);
            return new Color[]{c, contrast};
        }
        return new Color[]{Color.WHITE, Color.WHITE};
    }

    Color contrastColor(Color color) {
        // Weighted brightness of the color scaled to 0..1: pure yellow gives 0.886 and gets black
        // text, pure blue gives 0.114 and gets white text.
        double y = (299 * color.getRed() + 587 * color.getGreen() + 114 * color.getBlue()) / 255.0 / 1000.0;

        return y > 0.5 ? Color.BLACK : Color.WHITE;
    }

    /**
     * Draws a 170x500 legend image and rebuilds the value-to-color lookup in the same pass. The
     * top stripe holds maxColor and maxTemp, and lower stripes step down every 5 pixels, giving
     * 100 stripes.
     */
    private void createColorScale(int minTemp, int maxTemp, boolean isPercentageValue) {
        Log.info("Creating new color scale, min: " + minTemp + ", max: " + maxTemp);
        int width = 170;
        int height = 500;

        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
        g.setFont(FontUtils.getFontManager().getFont(FontStyleType.FONT_NORMAL_LABLE));
        g.setBackground(Color.white);
        // On an ARGB image, clearRect fills with the background color, making the legend opaque
        // white.
        g.clearRect(0, 0, width, height);
        g.setColor(Color.BLACK);

        FontMetrics metrics = g.getFontMetrics();

        // Percentage labels go at the left edge; numeric labels are drawn after the stripes at x
        // 115.
        if (isPercentageValue) {
            g.drawString("100 %", 0, metrics.getAscent());
            g.drawString("75 %", 0, height / 4);
            g.drawString("50 %", 0, height / 2);
            g.drawString("25 %", 0, height / 4 * 3);
            g.drawString(" 0 %", 0, height);
        }

        colorMap.clear();
        Log.info("Setting color map values. ");
        for (int i = 0; i < height; i += 5) {
            // Gradient position falls linearly from 255 at the top stripe to 2.55 at the last one
            // (i = 495), so the bottom stripe is close to minColor but not equal.
            double value = MAX_SCALE - (MAX_SCALE * i / height);
            Color color = interpolateColor(value);

            g.setColor(color);
            // Same fraction applied to the data range: for 0..100, i = 0 maps to 100 and i = 495
            // to 1, so minTemp itself never becomes a key.
            float mappedValue = (float) maxTemp - ((float) i / (float) height) * (float) (maxTemp - minTemp);
            colorMap.put(mappedValue, color);
            g.drawRect(40, i, 75, 5);
            g.fillRect(40, i, 75, 5);
        }

        g.setColor(Color.BLACK);

        if (!isPercentageValue) {
            // Integer quarter step: 0..100 gives 25 and labels 100, 75, 50, 25, 0.
            int diff = (maxTemp - minTemp) / 4;
            g.drawString("- " + maxTemp, 115, metrics.getAscent());
            g.drawString("- " + (maxTemp - diff), 115, height / 4);
            g.drawString("- " + (maxTemp - (diff * 2)), 115, height / 2);
            g.drawString("- " + (maxTemp - (diff * 3)), 115, height / 4 * 3);
            g.drawString("- " + minTemp, 115, height);
        }

        g.dispose();
        // Taken from the map's key set, so equal mapped values collapse into one key; the list is
        // sorted so colorsFor can search it in order.
        colorKeys = Arrays.asList(colorMap.keySet().toArray(new Float[0]));
        Collections.sort(colorKeys);

        // The first call (from createPanel) creates the legend panel; later calls swap its image
        // and repaint it.
        if (colorScalePanel != null) {
            colorScalePanel.setImage(image);
        }
        else {
            colorScalePanel = new ColorScalePanel(image);
        }
    }

    /**
     * Paints the current legend image at the origin and sizes itself to the image plus a 5-pixel
     * margin.
     */
    class ColorScalePanel extends JPanel {

        private Image image;

        public ColorScalePanel(Image image) {
            this.image = image;
            // The image is a BufferedImage, so getWidth and getHeight return real sizes at once.
            setMinimumSize(new Dimension((image.getWidth(this) + 5), image.getHeight(this) + 5));
            setPreferredSize(new Dimension((image.getWidth(this) + 5), image.getHeight(this) + 5));
        }

        public void setImage(Image image) {
            this.image = image;
            repaint();
        }

        @Override
        protected void paintComponent(Graphics graphics) {
            super.paintComponent(graphics);
            if (graphics != null) {
                graphics.drawImage(image, 0, 0, image.getWidth(this), image.getHeight(this), Color.BLACK, null);
            }
        }
    }

    /**
     * Blends minColor toward maxColor channel by channel; positions outside 0..255 give black,
     * though createColorScale only passes 2.55..255.
     */
    private Color interpolateColor(double value) {
        if (value < MIN_SCALE || value > MAX_SCALE) {
            return Color.BLACK;
        }
        else {
            int red = interpolate(minColor.getRed(), maxColor.getRed(), value);
            int green = interpolate(minColor.getGreen(), maxColor.getGreen(), value);
            int blue = interpolate(minColor.getBlue(), maxColor.getBlue(), value);

            return new Color(red, green, blue);
        }
    }

    /**
     * Linear blend from lowerBound toward higherBound by value/255, for either direction:
     * lowerBound 255, higherBound 0 and value 127.5 give 255 - 127.5 = 127.5, which intValue
     * truncates to 127.
     */
    private int interpolate(int lowerBound, int higherBound, double value) {

        double interpolation = Math.abs(higherBound - lowerBound);

        Double returnValue = null;

        if (higherBound >= lowerBound) {
            returnValue = lowerBound + interpolation * (value / MAX_SCALE);
        }
        else {
            returnValue = lowerBound - interpolation * (value / MAX_SCALE);
        }

        return returnValue.intValue();
    }

    private Color parseColor(String color) {

        // Blank or comma-free text returns null; fewer than three parts, non-numbers or channels
        // outside 0..255 throw instead, and the constructor catches both.
        if (StringUtils.isBlank(color) || !color.contains(",")) {
            return null;
        }

        final String[] colors = color.split(",");
        return new Color(Integer.parseInt(colors[0]), Integer.parseInt(colors[1]), Integer.parseInt(colors[2]));
    }

    private void setMinColor(Color color) {
        this.minColor = color;
        // Stored as "r,g,b", the format parseColor reads back; alpha is not kept.
        String value = color.getRed() + "," + color.getGreen() + "," + color.getBlue();
        Preferences.setString(UserDefaults.MATRIX_MIN_COLOR, value);

        Log.info("Minimum color set to:  " + color);
    }

    private void setMaxColor(Color color) {
        this.maxColor = color;
        String value = color.getRed() + "," + color.getGreen() + "," + color.getBlue();
        Preferences.setString(UserDefaults.MATRIX_MAX_COLOR, value);

        Log.info("Maximum color set to:  " + color);
    }

    // Onboarding:
    @Override
    public void showOnboarding() {

        // Controls, messages and bubble positions are matched by index: one bubble on the options
        // panel, then three on the combo box at different vertical offsets.
        List<JComponent> controls = new ArrayList<>();
        controls.add(optionsPanel);
        controls.add(optionCombo);
        controls.add(optionCombo);
        controls.add(optionCombo);

        // Any table type other than ring games uses the tournament texts.
        String prefix = (TableType.RING_GAMES.equals(tableType)) ? "onboarding.help.text.ring.games." : "onboarding.help.text.tournaments.";

        List<String> messages = new ArrayList<>();
        messages.add(Translations.get(prefix + "hand.type.matrix.1"));
        messages.add(Translations.get(prefix + "hand.type.matrix.2"));
        messages.add(Translations.get(prefix + "hand.type.matrix.3"));
        messages.add(Translations.get(prefix + "hand.type.matrix.4"));

        List<HelpBubble> positions = new ArrayList<>();
        positions.add(new HelpBubble(BubblePosition.CENTER, -650, 0, true));
        positions.add(new HelpBubble(BubblePosition.LEFT, 0, -80, true));
        positions.add(new HelpBubble(BubblePosition.LEFT, 0, 0, true));
        positions.add(new HelpBubble(BubblePosition.LEFT, 0, 40, true));
        HelpBubbles.show(getName(), controls, messages, positions);
    }

    public static void main(String args[]) {

        // Standalone preview with a black-to-white gradient that leaves the preferences untouched;
        // no filter is applied, so no query runs.
        ColorMatrixPanel panel = new ColorMatrixPanel(TableType.RING_GAMES, "1", "test", Color.BLACK, Color.WHITE);

        final JFrame mainFrame = new JFrame();
        mainFrame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        mainFrame.add(panel.getContent());
        mainFrame.setMinimumSize(new Dimension(800, 800));
        mainFrame.setLocation(new Point(100, 100));
        mainFrame.pack();
        mainFrame.setVisible(true);
    }
}
