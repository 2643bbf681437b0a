/*
 * Builds the tournaments-by-date screen as a vertical split pane, with a toolbar row above the
 * chart on top and the scrollable results table with its footer border below. The period buttons
 * and the chart-type combo box each store their choice in the given controller. They then ask the
 * main frame controller to refresh the selected screen, so the chart is rebuilt from the
 * controller's state. The combo box sits in a static field that each call replaces, so the getter
 * returns the one from the most recently built panel.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.model.TimePeriod;
import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.gui.toolbar.BoxBuilder;
import com.ixmemex.evlador.gui.toolbar.SegmentedButtons;
import com.ixmemex.evlador.gui.charts.ChartMenus;
import com.ixmemex.evlador.gui.components.ComboCellRenderer;
import com.ixmemex.evlador.gui.tables.DescendingResultsTable;
import com.ixmemex.evlador.gui.tables.TableFooterBorder;
import com.ixmemex.evlador.gui.tables.TournamentByDayTableModel;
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

public class ChartPanelFactory {

    /**
     * Null until createChartPanel first runs, and overwritten on every later call, so only the
     * latest panel's combo box can be reached.
     */
    private static JComboBox<TournamentsByDateController.ChartType> chartTypeComboBox = null;

    public static JComboBox<TournamentsByDateController.ChartType> getChartTypeComboBox() {
        return chartTypeComboBox;
    }

    public static JComponent createChartPanel(final TournamentsByDateController controller, final DescendingResultsTable table, final TournamentByDayTableModel tableModel, final ChartPanel chartPanel) {

        final JScrollPane scrollPane = ComponentFactory.createScrollPane(table);
        TableFooterBorder.install(scrollPane, table, tableModel);

        chartTypeComboBox = new JComboBox<>(TournamentsByDateController.ChartType.values());
        // The custom cell renderer is installed only on Windows; other platforms keep the
        // look-and-feel's default renderer.
        if (SystemUtils.IS_OS_WINDOWS) {
            chartTypeComboBox.setRenderer(new ComboCellRenderer());
        }
        chartTypeComboBox.addActionListener(e -> {
            controller.setChartType((TournamentsByDateController.ChartType) chartTypeComboBox.getSelectedItem());
            Launcher.getInstance().getMainFrameController().refreshSelectedScreen();
        });
        // Look-and-feels that support size variants read this client property and draw a smaller
        // control; others ignore it.
        chartTypeComboBox.putClientProperty("JComponent.sizeVariant", "small");

        // toolbar
        final List chartPeriodTypeButtons = SegmentedButtons.createSegmentedButtons(new ButtonGroup(),
                createPeriodAction(controller, TimePeriod.DAY),
                createPeriodAction(controller, TimePeriod.WEEK),
                createPeriodAction(controller, TimePeriod.MONTH),
                createPeriodAction(controller, TimePeriod.YEAR),
                createPeriodAction(controller, TimePeriod.WEEKDAY),
                createPeriodAction(controller, TimePeriod.HOUR)
        );
        ((AbstractButton) chartPeriodTypeButtons.get(0)).setSelected(true); // day default

        // Selecting the first button above changes only its selected state and fires no action, so
        // the controller keeps the period it already has until a button is clicked.
        final JComponent toolBar = SegmentedButtons.createBox(chartPeriodTypeButtons);
        final ButtonBarBuilder2 buttonBarBuilder = ButtonBarBuilder2.createLeftToRightBuilder();
        buttonBarBuilder.addButton(toolBar);
        // A fixed 10-pixel gap separates the period buttons from the combo box, and the glue after
        // it pushes the options button to the right edge.
        buttonBarBuilder.addStrut(new ConstantSize(10, ConstantSize.PIXEL));
        buttonBarBuilder.addButton(chartTypeComboBox);
        buttonBarBuilder.addGlue();
        buttonBarBuilder.addButton(ChartMenus.createOptionsButton(chartPanel));
        buttonBarBuilder.setOpaque(true);
        buttonBarBuilder.setBackground(Color.WHITE);
        // 5 px of padding on top and 10 px on each side, with none at the bottom, so the toolbar
        // sits directly on the chart.
        buttonBarBuilder.setBorder(BorderFactory.createEmptyBorder(5, 10, 0, 10));
        final JPanel buttonBarPanel = buttonBarBuilder.getPanel();

        final Box topPanel = BoxBuilder.create()
                .add(buttonBarPanel)
                .add(chartPanel)
                .build();

        final JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, topPanel, scrollPane);
        splitPane.setContinuousLayout(true);
        splitPane.setDividerSize(2);

        // The divider can only be reached through the BasicSplitPaneUI. Its 2 px grey top line
        // fills the 2 px divider size set above, so the divider shows as a single line.
        final BasicSplitPaneUI paneUI = (BasicSplitPaneUI) splitPane.getUI();
        paneUI.getDivider().setBorder(BorderFactory.createMatteBorder(2, 0, 0, 0, new Color(0xA5A5A5)));

        splitPane.setBorder(BorderFactory.createEmptyBorder());
        splitPane.setOpaque(true);
        splitPane.setBorder(BorderFactory.createEmptyBorder());
        // Extra or lost height is shared equally when the pane is resized, so 100 more pixels give
        // 50 to the chart and 50 to the table.
        splitPane.setResizeWeight(0.5);

        return splitPane;
    }

    /**
     * Each action is labelled with the period's toString and is bound to that period. Invoking it
     * stores the period in the controller and refreshes the current screen, as the combo box
     * listener does.
     */
    private static AbstractAction createPeriodAction(final TournamentsByDateController controller, final TimePeriod timePeriod) {
        return new AbstractAction(timePeriod.toString()) {
            @Override public void actionPerformed(ActionEvent e) {
                controller.setTimePeriod(timePeriod);
                Launcher.getInstance().getMainFrameController().refreshSelectedScreen();
            }
        };
    }
}
