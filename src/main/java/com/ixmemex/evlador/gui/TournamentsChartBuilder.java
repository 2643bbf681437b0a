/*
 * Builds the by-date chart view. A toolbar of period toggles, a chart-type combo and the chart's
 * options panel sits above the chart, and a split pane places that block above the per-day table.
 * Each toolbar control writes its choice into the TournamentsByDateController and then asks the
 * main frame controller to refresh, so the controller holds the view state and the widgets only
 * forward changes. The combo is also kept in a static field so other code can reach it after the
 * view is built.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.chart.ChartMenuFactory;
import com.ixmemex.evlador.gui.layout.BoxBuilder;
import com.ixmemex.evlador.gui.layout.SegmentedButtons;
import com.ixmemex.evlador.gui.components.ComboCellRenderer;
import com.ixmemex.evlador.gui.tables.DescendingSortTable;
import com.ixmemex.evlador.gui.tables.FooterBorder;
import com.ixmemex.evlador.gui.tables.TournamentByDayTableModel;
import com.ixmemex.evlador.model.TimePeriod;
import com.jgoodies.forms.builder.ButtonBarBuilder2;
import com.jgoodies.forms.layout.ConstantSize;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.plaf.basic.BasicSplitPaneUI;

import org.apache.commons.lang3.SystemUtils;
import org.jfree.chart.ChartPanel;

public class TournamentsChartBuilder {
    /**
     * Null until createChartView runs; each call replaces it with a new combo.
     */
    private static JComboBox<TournamentsByDateController.ChartType> chartTypeCombo = null;

    public static JComboBox<TournamentsByDateController.ChartType> getChartTypeCombo() {
        return chartTypeCombo;
    }

    public static JComponent createChartView(final TournamentsByDateController controller,
                                             final DescendingSortTable table,
                                             TournamentByDayTableModel model,
                                             final ChartPanel panel) {
        JScrollPane scrollPane = UiComponents.createScrollPane(table);
        FooterBorder.create(scrollPane, table, model);

        chartTypeCombo = new JComboBox<>(TournamentsByDateController.ChartType.values());
        // The custom renderer is applied only on Windows; other systems keep the default one.
        if (SystemUtils.IS_OS_WINDOWS) {
            chartTypeCombo.setRenderer(new ComboCellRenderer());
        }
        chartTypeCombo.addActionListener(e -> {
            controller.setChartType((TournamentsByDateController.ChartType) chartTypeCombo.getSelectedItem());
            Launcher.getInstance().getMainFrameController().refreshView();
        });
        // Asks look-and-feels that honour the JComponent.sizeVariant property to draw the small
        // control size.
        chartTypeCombo.putClientProperty("JComponent.sizeVariant", "small");

        List<AbstractButton> buttons = SegmentedButtons.createSegmentedToggles(new ButtonGroup(),
                createPeriodAction(controller, TimePeriod.DAY),
                createPeriodAction(controller, TimePeriod.WEEK),
                createPeriodAction(controller, TimePeriod.MONTH),
                createPeriodAction(controller, TimePeriod.YEAR),
                createPeriodAction(controller, TimePeriod.WEEKDAY),
                createPeriodAction(controller, TimePeriod.HOUR)
        );
        // Marks the first toggle, built from the DAY action, as selected; the ButtonGroup then
        // keeps one period selected at a time.
        buttons.get(0).setSelected(true);

        ButtonBarBuilder2 builder = ButtonBarBuilder2.createLeftToRightBuilder();
        builder.addButton(SegmentedButtons.toBox(buttons));
        // A 10-pixel gap separates the toggles from the combo, and the glue pushes the options
        // panel to the right edge.
        builder.addStrut(new ConstantSize(10, ConstantSize.PIXEL));
        builder.addButton(chartTypeCombo);
        builder.addGlue();
        builder.addButton(ChartMenuFactory.createOptionsPanel(panel));
        builder.setOpaque(true);
        builder.setBackground(Color.WHITE);
        builder.setBorder(BorderFactory.createEmptyBorder(5, 10, 0, 10));

        JPanel buttonBar = builder.getPanel();
        Box box = BoxBuilder.createVertical().add(buttonBar).add(panel).getBox();

        // Chart above, table below.
        JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, box, scrollPane);
        splitPane.setContinuousLayout(true);
        // The 2-pixel divider is drawn as a grey top border; the cast needs a split pane UI
        // derived from BasicSplitPaneUI and throws ClassCastException with any other.
        splitPane.setDividerSize(2);
        ((BasicSplitPaneUI) splitPane.getUI()).getDivider().setBorder(
                BorderFactory.createMatteBorder(2, 0, 0, 0, new Color(0xa5a5a5)));
        splitPane.setBorder(BorderFactory.createEmptyBorder());
        splitPane.setOpaque(true);
        splitPane.setBorder(BorderFactory.createEmptyBorder());
        // Extra height on resize is split equally between chart and table.
        splitPane.setResizeWeight(0.5);
        return splitPane;
    }

    private static AbstractAction createPeriodAction(final TournamentsByDateController controller,
                                                     final TimePeriod period) {
        return new AbstractAction(period.toString()) {
            // The TimePeriod is stored in the controller before the refresh, so the refreshed view
            // reads the new period.
            public void actionPerformed(ActionEvent e) {
                controller.setTimePeriod(period);
                Launcher.getInstance().getMainFrameController().refreshView();
            }
        };
    }
}
