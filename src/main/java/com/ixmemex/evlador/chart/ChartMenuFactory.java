/*
 * Builds the chart options button and its popup menu for a JFreeChart ChartPanel.
 * createOptionsPanel wraps the button from createOptionsButton in a padded horizontal box and
 * stores it in a static field. The button's PopupMenuProvider assembles a menu with a copy item,
 * optional line-width and colour submenus, and a save-as-PNG item. Line-width actions change the
 * strokes of XY renderers in place. Colour actions open a colour chooser and write the result both
 * to the renderer and to CustomChartBuilder's stored colours, which also tint the menu labels.
 */
package com.ixmemex.evlador.chart;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.gui.DialogUtils;
import com.ixmemex.evlador.gui.FileSaveChooser;
import com.ixmemex.evlador.gui.PopupMenuProvider;
import com.ixmemex.evlador.gui.UiComponents;
import com.ixmemex.evlador.gui.WindowUtils;
import com.ixmemex.evlador.gui.components.LazyMenu;
import com.ixmemex.evlador.gui.fonts.Fonts;
import com.ixmemex.evlador.gui.layout.BoxBuilder;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.AppSettings;
import com.evlador.parser.logger.Log;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.function.BiConsumer;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.jetbrains.annotations.NotNull;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.ChartUtils;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;

public class ChartMenuFactory {

    /**
     * Holds the button made by the most recent createOptionsPanel call, and is volatile so a read
     * from another thread sees the latest write. createOptionsButton alone does not set it, so it
     * stays null until createOptionsPanel has run.
     */
    private static volatile JComponent optionsButton;

    public static JComponent getOptionsButton() {
        return optionsButton;
    }

    @NotNull
    public static JComponent createOptionsPanel(final ChartPanel chartPanel) {
        LazyMenu button = createOptionsButton(chartPanel);
        optionsButton = button;
        // The empty border pads the button by 3 px on top, 1 px at the bottom and 2 px on the
        // right.
        return BoxBuilder.createHorizontal()
                .setBorder(BorderFactory.createEmptyBorder(3, 0, 1, 2))
                .add(button)
                .getBox();
    }

    @NotNull
    public static LazyMenu createOptionsButton(final ChartPanel chartPanel) {
        PopupMenuProvider popupMenuProvider = new PopupMenuProvider() {
            @Override
            public JPopupMenu createMenu() {
                // Each createMenu call builds a new menu, so the submenus reflect the plot type,
                // the renderers and the stored colours at the time of that call.
                JPopupMenu popupMenu = new JPopupMenu();
                popupMenu.add(createCopyItem(chartPanel));
                // The line-width actions call getXYPlot, so that submenu is offered only for XY
                // plots.
                if (((chartPanel.getChart().getPlot()) instanceof XYPlot)) {
                    popupMenu.add(createDrawLinesMenu(chartPanel));
                }
                // The colour submenu depends on this application flag and handles both XY and
                // category plots.
                if (AppSettings.SHARKSCOPE_AUTHENTICATED) {
                    popupMenu.add(createChooseColorsMenu(chartPanel));
                }
                popupMenu.addSeparator();
                popupMenu.add(createSavePngItem(chartPanel));
                WindowUtils.applyMenuFont(popupMenu, Fonts.getMenuFont());

                return popupMenu;
            }
        };
        return UiComponents.createSegmentedButton(Messages2.getMessage("button.chartoptions"), popupMenuProvider);
    }

    @NotNull
    private static JMenuItem createCopyItem(final ChartPanel chartPanel) {
        return new JMenuItem(new AbstractAction(Messages2.getMessage("menu.edit.copy")) {
            public void actionPerformed(ActionEvent evt) {
                // ChartPanel copies the chart as an image to the system clipboard.
                chartPanel.doCopy();
            }
        });
    }

    @NotNull
    private static JMenuItem createSavePngItem(final ChartPanel chartPanel) {
        return new JMenuItem(new AbstractAction(Messages2.getMessage("menu.chart.saveaspng")) {
            public void actionPerformed(ActionEvent evt) {
                saveChartAsPng(chartPanel);
            }
        });
    }


    /**
     * Both items walk every renderer of the XY plot and adjust series 0 to 5, skipping series
     * whose stroke is null. Series with index 6 or higher are never touched.
     */
    private static JMenuItem createDrawLinesMenu(final ChartPanel chartPanel) {
        JMenu drawMenu = new JMenu(Messages2.getMessage("menu.chart.draw.lines"));

        JMenuItem thickerMenuItem = new JMenuItem(new AbstractAction(Messages2.getMessage("menu.chart.thicker")) {
            public void actionPerformed(ActionEvent evt) {
                BiConsumer<Integer, XYItemRenderer> action = (i, renderer) -> {
                    for (int seriesIndex = 0; seriesIndex < 6; seriesIndex++) {
                        if (renderer.getSeriesStroke(seriesIndex) != null) {
                            // Precondition: any stroke set on these series must be a BasicStroke,
                            // as the cast requires.
                            BasicStroke seriesStroke = (BasicStroke) renderer.getSeriesStroke(seriesIndex);
                            float penWidth = seriesStroke.getLineWidth() + 1;
                            // Width is capped at 10. A width of 9 becomes 10, but 9.5 would become
                            // 10.5, so it is refused with a warning and the stroke is left
                            // unchanged.
                            if (penWidth > 10) {
                                Log.warning("Too thick lines, cannot make thicker: " + seriesStroke.getLineWidth());
                            } else {
                                // new BasicStroke(width) uses the default cap and join with no
                                // dash, so only the width of the old stroke carries over.
                                renderer.setSeriesStroke(seriesIndex, new BasicStroke(penWidth));
                                Log.info("New chart line width: " + penWidth);
                            }
                        }
                    }
                };

                chartPanel.getChart().getXYPlot().getRenderers().forEach(action);
            }
        });
        drawMenu.add(thickerMenuItem);

        JMenuItem thinnerMenuItem = new JMenuItem(new AbstractAction(Messages2.getMessage("menu.chart.thinner")) {
            public void actionPerformed(ActionEvent evt) {
                BiConsumer<Integer, XYItemRenderer> action = (i, renderer) -> {
                    for (int seriesIndex = 0; seriesIndex < 6; seriesIndex++) {
                        if (renderer.getSeriesStroke(seriesIndex) != null) {
                            BasicStroke seriesStroke = (BasicStroke) renderer.getSeriesStroke(seriesIndex);
                            // Widths under 1.25 are refused. A width of 2 becomes 1 and 1.5
                            // becomes 0.5, but 1.0 is left as it is, so the thinnest result
                            // reachable is 0.25.
                            if (seriesStroke.getLineWidth() < 1.25) {
                                Log.warning("Too thin lines, cannot make thinner: " + seriesStroke.getLineWidth());
                            } else {
                                float penWidth = seriesStroke.getLineWidth() - 1;
                                renderer.setSeriesStroke(seriesIndex, new BasicStroke(penWidth));
                                Log.info("New chart line width: " + penWidth);
                            }
                        }
                    }
                };

                chartPanel.getChart().getXYPlot().getRenderers().forEach(action);
            }
        });
        drawMenu.add(thinnerMenuItem);

        return drawMenu;
    }

    /**
     * Builds one colour item per series, labelled with the 1-based series number, for three
     * layouts: a single XY renderer holding several series, one XY renderer per series, or the
     * renderers of a category plot. An item is added only when CustomChartBuilder already holds a
     * colour for that series, and that colour tints the item's text.
     */
    private static JMenuItem createChooseColorsMenu(final ChartPanel chartPanel) {
        JMenu colorMenu = new JMenu(Messages2.getMessage("menu.chart.choose.colors"));

        if (((chartPanel.getChart().getPlot()) instanceof XYPlot)) {
            Map<Integer, XYItemRenderer> renderers = chartPanel.getChart().getXYPlot().getRenderers();
            if (renderers.size() <= 1) {
                // a single renderer draws every series: one menu item per stroked series
                XYItemRenderer renderer = renderers.values().iterator().next();
                for (int i = 0; i < 6; i++) {
                    if (renderer.getSeriesStroke(i) != null) {
                        final int seriesIndex = i;
                        // The label and the stored colour both use i + 1, so series index 2 is
                        // shown as 3 and reads colour key 3.
                        JMenuItem item = new JMenuItem(new AbstractAction(Messages2.getMessage("menu.chart.color", i + 1)) {
                            public void actionPerformed(ActionEvent evt) {
                                chooseSeriesColor(seriesIndex, seriesIndex, renderer);
                                // If the plot has fixed legend items, the matching entry takes its
                                // fill from the stored colour. When the dialog was cancelled, that
                                // is still the previous colour.
                                if (chartPanel.getChart().getXYPlot().getFixedLegendItems() != null) {
                                    chartPanel.getChart().getXYPlot().getFixedLegendItems().get(seriesIndex).setFillPaint(CustomChartBuilder.getSeriesColor(seriesIndex + 1));
                                }
                            }
                        });
                        Color seriesColor = CustomChartBuilder.getSeriesColor(i + 1);
                        if (seriesColor != null) {
                            item.setForeground(seriesColor);
                            colorMenu.add(item);
                        }
                    }
                }

            } else {
                // one renderer per series: each renderer draws its series as series 0
                BiConsumer<Integer, XYItemRenderer> action = (i, renderer) -> {
                    // The map key i is used as the series number, while the colour change always
                    // targets series 0 inside that renderer.
                    if (renderer.getSeriesStroke(0) != null) {
                        final int seriesIndex = i;
                        JMenuItem item = new JMenuItem(new AbstractAction(Messages2.getMessage("menu.chart.color", i + 1)) {
                            public void actionPerformed(ActionEvent evt) {
                                chooseSeriesColor(seriesIndex, 0, renderer);
                                Color seriesColor = CustomChartBuilder.getSeriesColor(seriesIndex + 1);
                                // The fill paint is set from the stored colour after the dialog,
                                // whether or not a new colour was picked.
                                renderer.setSeriesFillPaint(0, seriesColor);
                            }
                        });
                        Color seriesColor = CustomChartBuilder.getSeriesColor(i + 1);
                        if (seriesColor != null) {
                            item.setForeground(seriesColor);
                            colorMenu.add(item);
                        }
                    }
                };
                renderers.forEach(action);
            }
        } else {
            // For category plots, the renderer under each index i has its series 0 recoloured. The
            // dialog and the storage are handled inline here, and the fill paint is set together
            // with the series paint.
            BiConsumer<Integer, CategoryItemRenderer> action2 = (i, renderer) -> {
                final int seriesIndex = i;
                JMenuItem item = new JMenuItem(new AbstractAction(Messages2.getMessage("menu.chart.color", i + 1)) {
                    public void actionPerformed(ActionEvent evt) {
                        // The title numbers the series from 1, and black is preselected; a null
                        // result means the dialog was cancelled.
                        Color c = JColorChooser.showDialog(null, Messages2.getMessage("menu.chart.choose.color.for.series", i + 1), Color.BLACK);
                        if (c != null) {
                            renderer.setSeriesPaint(0, c);
                            renderer.setSeriesFillPaint(0, c);
                            CustomChartBuilder.setSeriesColor(seriesIndex + 1, c);
                        }
                        CustomChartBuilder.getSeriesColor(i + 1);
                    }
                });
                Color seriesColor = CustomChartBuilder.getSeriesColor(i + 1);
                if (seriesColor != null) {
                    item.setForeground(seriesColor);
                    colorMenu.add(item);
                }
            };

            chartPanel.getChart().getCategoryPlot().getRenderers().forEach(action2);
        }

        return colorMenu;
    }

    /**
     * seriesIndex numbers the stored colour and dialog title (saved as seriesIndex + 1);
     * rendererSeriesIndex is the series index within the renderer, which differs when each
     * renderer holds a single series.
     */
    private static void chooseSeriesColor(int seriesIndex, int rendererSeriesIndex, XYItemRenderer renderer) {
        // The chooser opens with black preselected and no parent window. A null result means the
        // user cancelled, and then neither the renderer nor the stored colour changes.
        Color c = JColorChooser.showDialog(null, Messages2.getMessage("menu.chart.choose.color.for.series", seriesIndex + 1), Color.BLACK);
        if (c != null) {
            renderer.setSeriesPaint(rendererSeriesIndex, c);
            CustomChartBuilder.setSeriesColor(seriesIndex + 1, c);
        }
    }


    /**
     * Asks for a destination with a default name made of the product code plus _chart.png, then
     * renders the chart at the panel's current pixel width and height. A null from the chooser
     * ends the method. An IOException inside the try shows a localized warning dialog instead of
     * propagating.
     */
    private static void saveChartAsPng(ChartPanel chartPanel) {
        try {
            File file = FileSaveChooser.chooseSaveFile(Launcher.getInstance().getMainFrame(), AppSettings.PRODUCT_CODE + "_chart.png", ".png");
            if (file == null) {
                return;
            }
            ChartUtils.saveChartAsPNG(file, chartPanel.getChart(), chartPanel.getWidth(), chartPanel.getHeight());
        } catch (IOException ioe) {
            DialogUtils.showWarningDialog(chartPanel, Messages2.getMessage("window.saveaspngfailed.title"), Messages2.getMessage("window.saveaspngfailed.message"), Messages2.getMessage("button.ok"));
        }
    }
}
