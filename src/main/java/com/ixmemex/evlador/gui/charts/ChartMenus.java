/*
 * Builds the chart options control shown next to a JFreeChart ChartPanel: a segmented button whose
 * popup offers copy, line thickness (XY plots only), per-series colour choice, colour reset and
 * PNG export. Each action works directly on the panel's current chart renderers and also writes
 * the result to the shared slot colours in ChartFactory2 or to Preferences, so later charts pick
 * up the change. Colour slots are numbered from 1, while series and renderer indexes start at 0,
 * which is why most lookups use index + 1. The reset item is handed the colour menu it must
 * recolour, so the colour menu is built first.
 */
package com.ixmemex.evlador.gui.charts;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.chart.ChartFactory2;
import com.ixmemex.evlador.gui.ComponentFactory;
import com.ixmemex.evlador.gui.FileChooserDialogs;
import com.ixmemex.evlador.gui.MessageDialogs;
import com.ixmemex.evlador.gui.PopupMenuProvider;
import com.ixmemex.evlador.gui.WindowHelper;
import com.ixmemex.evlador.gui.components.CheckBoxGroupPanel;
import com.ixmemex.evlador.gui.fonts.FontUtils;
import com.ixmemex.evlador.gui.toolbar.BoxBuilder;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.AppConstants;
import com.evlador.parser.logger.Log;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;

import org.jetbrains.annotations.NotNull;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.ChartUtils;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;

public class ChartMenus {

    /**
     * Holds the button from the latest createMenuButton call; createOptionsButton alone does not
     * set it, and volatile makes the reference visible to other threads reading it through
     * getMenuComponent.
     */
    private static volatile JComponent menuComponent;

    public static JComponent getMenuComponent() {
        return menuComponent;
    }

    @NotNull
    static public JComponent createMenuButton(final ChartPanel panel) {
        // The inner button is stored rather than the wrapping box, so getMenuComponent returns the
        // segmented button itself.
        final CheckBoxGroupPanel button = createOptionsButton(panel);
        menuComponent = button;
        return BoxBuilder.create()
                .border(BorderFactory.createEmptyBorder(3, 0, 1, 2))
                .add(button)
                .build();
    }

    @NotNull
    public static CheckBoxGroupPanel createOptionsButton(final ChartPanel panel) {
        // The popup is built inside the provider, so each call reads the chart's plot and
        // renderers as they are at that moment.
        final PopupMenuProvider popupMenuProvider = () -> {
            final JPopupMenu popupMenu = new JPopupMenu();
            popupMenu.add(createCopyItem(panel));
            // Line widths are only changed through an XYPlot's renderers, so category plots get no
            // thickness submenu.
            if (panel.getChart().getPlot() instanceof XYPlot) {
                popupMenu.add(createLineWidthMenu(panel));
            }
            // The colour menu is kept in a variable because the reset item recolours its entries
            // after a reset.
            final JMenuItem colorMenuItem = createColorMenu(panel);
            popupMenu.add(colorMenuItem);
            popupMenu.add(createResetColorsItem(panel, colorMenuItem));
            popupMenu.addSeparator();
            popupMenu.add(createSavePngItem(panel));
            WindowHelper.applyMenuFont(popupMenu, FontUtils.getNormalLabelFont());
            return popupMenu;
        };
        return ComponentFactory.createSegmentedButton(Translations.getString("button.chartoptions"), popupMenuProvider);
    }

    @NotNull
    private static JMenuItem createCopyItem(final ChartPanel panel) {
        return new JMenuItem(new AbstractAction(Translations.getString("menu.edit.copy")) {
            public void actionPerformed(final ActionEvent e) {
                panel.doCopy();
            }
        });
    }

    @NotNull
    private static JMenuItem createSavePngItem(final ChartPanel panel) {
        return new JMenuItem(new AbstractAction(Translations.getString("menu.chart.saveaspng")) {
            public void actionPerformed(final ActionEvent e) {
                saveChartAsPng(panel);
            }
        });
    }

    /**
     * Both actions read each of the first six series strokes of every renderer, cast them to
     * BasicStroke and replace them with a new stroke one unit wider or narrower. The new width is
     * saved as the basic stroke preference, and that width plus one is saved as the outline stroke
     * preference; with several series, the last one changed sets the stored value.
     */
    private static JMenuItem createLineWidthMenu(final ChartPanel panel) {
        final JMenu lineWidthMenu = new JMenu(Translations.getString("menu.chart.draw.lines"));
        lineWidthMenu.add(new JMenuItem(new AbstractAction(Translations.getString("menu.chart.thicker")) {
            public void actionPerformed(final ActionEvent e) {
                panel.getChart().getXYPlot().getRenderers().forEach((integer, renderer) -> {
                    // Only series 0 to 5 are visited, and series with no stroke set are skipped.
                    for (int i = 0; i < 6; i++) {
                        if (renderer.getSeriesStroke(i) != null) {
                            final BasicStroke s = (BasicStroke) renderer.getSeriesStroke(i);
                            final float newValue = s.getLineWidth() + 1;
                            // A width may grow to at most 10: 9 becomes 10, but at 10 the result
                            // would be 11, so the stroke is left as it is and a warning is logged.
                            if (newValue > 10) {
                                Log.warning("Too thick lines, cannot make thicker: " + s.getLineWidth());
                            } else {
                                renderer.setSeriesStroke(i, new BasicStroke(newValue));
                                Log.info("New chart line width: " + newValue);
                                Preferences.setDouble(UserDefaults.CHART_BASIC_STROKE_WIDTH, newValue);
                                Preferences.setDouble(UserDefaults.CHART_OUTLINE_STROKE_WIDTH, newValue + 1);
                            }
                        }
                    }
                });
            }
        }));
        lineWidthMenu.add(new JMenuItem(new AbstractAction(Translations.getString("menu.chart.thinner")) {
            public void actionPerformed(final ActionEvent e) {
                panel.getChart().getXYPlot().getRenderers().forEach((integer, renderer) -> {
                    for (int i = 0; i < 6; i++) {
                        if (renderer.getSeriesStroke(i) != null) {
                            final BasicStroke s = (BasicStroke) renderer.getSeriesStroke(i);
                            // Widths below 1.25 are not reduced, so the thinnest result is just
                            // above 0.25: 1.5 becomes 0.5, 2 becomes 1, and 1.0 is refused.
                            if (s.getLineWidth() < 1.25) {
                                Log.warning("Too thin lines, cannot make thinner: " + s.getLineWidth());
                            } else {
                                final float newValue = s.getLineWidth() - 1;
                                renderer.setSeriesStroke(i, new BasicStroke(newValue));
                                Log.info("New chart line width: " + newValue);
                                Preferences.setDouble(UserDefaults.CHART_BASIC_STROKE_WIDTH, newValue);
                                Preferences.setDouble(UserDefaults.CHART_OUTLINE_STROKE_WIDTH, newValue + 1);
                            }
                        }
                    }
                });
            }
        }));
        return lineWidthMenu;
    }

    /**
     * Builds one item per colourable series, with its text tinted in that slot's current colour.
     * Items are only added when ChartFactory2 has a colour for the slot.
     */
    private static JMenuItem createColorMenu(final ChartPanel panel) {
        final JMenu colorMenu = new JMenu(Translations.getString("menu.chart.choose.colors"));
        if (panel.getChart().getPlot() instanceof XYPlot) {
            final Map<Integer, XYItemRenderer> renderers = panel.getChart().getXYPlot().getRenderers();
            // With one renderer, each series of that renderer is a colour slot (series i is slot i
            // + 1). With several renderers, the map key picks the slot and series 0 of each
            // renderer is recoloured.
            if (renderers.size() <= 1) {
                final XYItemRenderer renderer = renderers.values().iterator().next();
                for (int i = 0; i < 6; i++) {
                    if (renderer.getSeriesStroke(i) != null) {
                        final int index = i;
                        final JMenuItem chooseColorMenuItem = new JMenuItem(new AbstractAction(Translations.getString("menu.chart.color", i + 1)) {
                            public void actionPerformed(final ActionEvent e) {
                                chooseSeriesColor(index, index, renderer);
                                // When the plot uses fixed legend items, the legend entry at the
                                // same index gets the slot colour, which chooseSeriesColor has
                                // just stored, so the legend matches the line.
                                if (panel.getChart().getXYPlot().getFixedLegendItems() != null) {
                                    panel.getChart().getXYPlot().getFixedLegendItems().get(index).setFillPaint(ChartFactory2.getSeriesColor(index + 1));
                                }
                            }
                        });
                        final Color c = ChartFactory2.getSeriesColor(i + 1);
                        if (c != null) {
                            chooseColorMenuItem.setForeground(c);
                            colorMenu.add(chooseColorMenuItem);
                        }
                    }
                }
            } else {
                renderers.forEach((integer, xyItemRenderer) -> {
                    if (xyItemRenderer.getSeriesStroke(0) != null) {
                        final int index = integer;
                        final JMenuItem chooseColorMenuItem = new JMenuItem(new AbstractAction(Translations.getString("menu.chart.color", integer + 1)) {
                            public void actionPerformed(final ActionEvent e) {
                                chooseSeriesColor(index, 0, xyItemRenderer);
                                // The fill paint is read back from the slot, so after a cancelled
                                // dialog it is set to the slot's existing colour.
                                final Color color = ChartFactory2.getSeriesColor(index + 1);
                                xyItemRenderer.setSeriesFillPaint(0, color);
                            }
                        });
                        final Color c = ChartFactory2.getSeriesColor(integer + 1);
                        if (c != null) {
                            chooseColorMenuItem.setForeground(c);
                            colorMenu.add(chooseColorMenuItem);
                        }
                    }
                });
            }
        } else {
            // For category plots, the renderer map key is the colour slot, and the paint goes to
            // series 0 of that renderer.
            panel.getChart().getCategoryPlot().getRenderers().forEach((integer, renderer) -> {
                final int index = integer;
                final JMenuItem chooseColorMenuItem = new JMenuItem(new AbstractAction(Translations.getString("menu.chart.color", integer + 1)) {
                    public void actionPerformed(final ActionEvent e) {
                        // A cancelled chooser returns null, and then neither the renderer nor the
                        // stored slot colour is changed.
                        final Color color = JColorChooser.showDialog(null, Translations.getString("menu.chart.choose.color.for.series", index + 1), Color.BLACK);
                        if (color != null) {
                            renderer.setSeriesPaint(0, color);
                            renderer.setSeriesFillPaint(0, color);
                            ChartFactory2.setSeriesColor(index + 1, color);
                        }
                        ChartFactory2.getSeriesColor(index + 1);
                    }
                });
                final Color c = ChartFactory2.getSeriesColor(integer + 1);
                if (c != null) {
                    chooseColorMenuItem.setForeground(c);
                    colorMenu.add(chooseColorMenuItem);
                }
            });
        }
        return colorMenu;
    }

    /**
     * Restores fixed default colours for slots 1 to 3, reapplies them to the chart using the same
     * slot-to-series mapping as the colour menu, and retints the colour menu items.
     */
    private static JMenuItem createResetColorsItem(final ChartPanel panel, final JMenuItem colorMenu) {
        return new JMenuItem(new AbstractAction(Translations.getString("menu.reset.colors")) {
            public void actionPerformed(final ActionEvent e) {
                ChartFactory2.setSeriesColor(1, new Color(30668));
                ChartFactory2.setSeriesColor(2, new Color(16750848));
                ChartFactory2.setSeriesColor(3, new Color(6329931));
                if (panel.getChart().getPlot() instanceof XYPlot) {
                    final Map<Integer, XYItemRenderer> renderers = panel.getChart().getXYPlot().getRenderers();
                    if (renderers.size() <= 1) {
                        final XYItemRenderer renderer = renderers.values().iterator().next();
                        // Series 0 to 2 take the colours of slots 1 to 3, and series 3 takes
                        // ChartFactory2's translucent fill paint, cast to Color.
                        for (int i = 0; i < 4; i++) {
                            if (renderer.getSeriesStroke(i) != null) {
                                final int index = i;
                                Color color = null;
                                if (i < 3) {
                                    color = ChartFactory2.getSeriesColor(index + 1);
                                } else {
                                    color = (Color) ChartFactory2.translucentFillPaint;
                                }
                                if (panel.getChart().getXYPlot().getFixedLegendItems() != null) {
                                    panel.getChart().getXYPlot().getFixedLegendItems().get(index).setFillPaint(color);
                                }
                                renderer.setSeriesPaint(index, color);
                            }
                        }
                    } else {
                        renderers.forEach((integer, renderer) -> {
                            if (renderer.getSeriesStroke(0) != null) {
                                final Color seriesColor = ChartFactory2.getSeriesColor(integer + 1);
                                renderer.setSeriesFillPaint(0, seriesColor);
                                renderer.setSeriesPaint(0, seriesColor);
                            }
                        });
                    }
                } else {
                    panel.getChart().getCategoryPlot().getRenderers().forEach((integer, renderer) -> {
                        final Color seriesColor = ChartFactory2.getSeriesColor(integer + 1);
                        renderer.setSeriesPaint(0, seriesColor);
                        renderer.setSeriesFillPaint(0, seriesColor);
                    });
                }
                // Recolour the entries of the colour menu to match the reset colours
                final MenuElement[] menuElements = colorMenu.getSubElements()[0].getSubElements();
                for (int itemIndex = 0; itemIndex < menuElements.length; ++itemIndex) {
                    final JMenuItem menuItem = (JMenuItem) menuElements[itemIndex];
                    if (ChartFactory2.getSeriesColor(itemIndex + 1) != null) {
                        menuItem.setForeground(ChartFactory2.getSeriesColor(itemIndex + 1));
                    }
                }
                panel.repaint();
            }
        });
    }

    /**
     * index5 selects the slot (index5 + 1), which is also used in the dialog title, while index6
     * selects the series on the renderer. In the single-renderer menu both are the series index;
     * in the multi-renderer menu the slot comes from the map key and the series is always 0.
     */
    private static void chooseSeriesColor(final int index5, final int index6, final XYItemRenderer renderer) {
        final Color color = JColorChooser.showDialog(null, Translations.getString("menu.chart.choose.color.for.series", index5 + 1), Color.BLACK);
        if (color != null) {
            renderer.setSeriesPaint(index6, color);
            ChartFactory2.setSeriesColor(index5 + 1, color);
        }
    }

    /**
     * Writes the chart as a PNG at the panel's current on-screen width and height. A null file
     * means the user cancelled the dialog, so nothing is written. A failed write shows an error
     * dialog instead of propagating.
     */
    private static void saveChartAsPng(final ChartPanel panel) {
        try {
            final File f = FileChooserDialogs.chooseSaveFile(Launcher.getInstance().getMainFrame(), AppConstants.FILE_NAME_PREFIX + "_chart.png", ".png");
            if (f == null) {
                return;
            }
            ChartUtils.saveChartAsPNG(f, panel.getChart(), panel.getWidth(), panel.getHeight());
        } catch (IOException e) {
            MessageDialogs.showError(panel,
                    Translations.getString("window.saveaspngfailed.title"),
                    Translations.getString("window.saveaspngfailed.message"),
                    Translations.getString("button.ok"));
        }
    }

}
