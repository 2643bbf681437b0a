/*
 * Assembles the hands-by-date screen. A toolbar of time-period segmented buttons, a chart type
 * combo box and a chart menu button sits above the chart, and that pair shares a vertical split
 * with the summary table. Every toolbar control updates the controller and then asks the main
 * frame controller to refresh the selected screen. The toolbar panel is kept in a static field so
 * other code can reach it.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.ThemeManager;
import com.ixmemex.evlador.gui.charts.ChartMenus;
import com.ixmemex.evlador.gui.components.ComboCellRenderer;
import com.ixmemex.evlador.gui.tables.HandsByDayTableModel;
import com.ixmemex.evlador.gui.tables.SummaryTable;
import com.ixmemex.evlador.gui.tables.TableFooterBorder;
import com.ixmemex.evlador.gui.toolbar.BoxBuilder;
import com.ixmemex.evlador.gui.toolbar.SegmentedButtons;
import com.ixmemex.evlador.model.TimePeriod;
import com.ixmemex.evlador.util.AppConstants;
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

public class HandsChartPanel {

    /**
     * Replaced on every createChartPanel call, so getToolbarPanel returns the most recently built
     * toolbar, or null before the first call.
     */
    private static JPanel toolbarPanel;

    public static JPanel getToolbarPanel() {
        return toolbarPanel;
    }

    public static JComponent createChartPanel(final HandsByDateController controller, final SummaryTable summaryTable, final HandsByDayTableModel summaryTableModel, final ChartPanel chartPanel) {
        final boolean nightView = ThemeManager.getInstance().isNightViewMode();
        final JScrollPane summaryTablePanel = ComponentFactory.createScrollPane(summaryTable);
        TableFooterBorder.install(summaryTablePanel, summaryTable, summaryTableModel);
        // chart type combobox
        final JComboBox timePeriodComboBox = new JComboBox(HandsByDateController.ChartType.values());
        // The listener is added after construction, so the combo box's initial first-item
        // selection does not call the controller.
        timePeriodComboBox.addActionListener(e -> {
            HandsByDateController.ChartType selectedItem = (HandsByDateController.ChartType) timePeriodComboBox.getSelectedItem();
            controller.setChartType(selectedItem);
            Launcher.getInstance().getMainFrameController().refreshSelectedScreen();
        });
        timePeriodComboBox.putClientProperty("JComponent.sizeVariant", "small");
        if (SystemUtils.IS_OS_WINDOWS) {
            timePeriodComboBox.setRenderer(new ComboCellRenderer());
        }
        // toolbar buttons
        final ButtonGroup buttonGroup = new ButtonGroup();
        // Six periods in a fixed order: day, week, month, year, weekday and hour. The shared
        // ButtonGroup keeps at most one of them selected.
        List<AbstractButton> buttons = SegmentedButtons.createSegmentedButtons(buttonGroup, periodButton(controller, TimePeriod.DAY), periodButton(controller, TimePeriod.WEEK), periodButton(controller, TimePeriod.MONTH), periodButton(controller, TimePeriod.YEAR), periodButton(controller, TimePeriod.WEEKDAY), periodButton(controller, TimePeriod.HOUR));
        // This only marks the day button; setSelected fires no action event, so the controller is
        // not called here.
        buttons.get(0).setSelected(true);
        // toolbar
        ButtonBarBuilder2 barBuilder = ButtonBarBuilder2.createLeftToRightBuilder();
        barBuilder.addButton(SegmentedButtons.createBox(buttons));
        barBuilder.addStrut(new ConstantSize(10, ConstantSize.PIXEL));
        barBuilder.addButton(timePeriodComboBox);
        barBuilder.addGlue();
        barBuilder.addButton(ChartMenus.createMenuButton(chartPanel));
        barBuilder.setOpaque(true);
        // White in day view; in night view, the shared night background colour.
        barBuilder.setBackground(!nightView ? Color.WHITE : AppConstants.nightBackground);
        barBuilder.setBorder(BorderFactory.createEmptyBorder(5, 10, 0, 10));

        toolbarPanel = barBuilder.getPanel();

        // The toolbar is stacked directly above the chart, so the two move together in the split
        // pane's top half.
        Box chartWithToolbarBox = BoxBuilder.create().add(toolbarPanel).add(chartPanel).build();

        // split pane with table
        JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, chartWithToolbarBox, summaryTablePanel);
        splitPane.setContinuousLayout(true);
        // The cast below assumes the look-and-feel's split pane UI extends BasicSplitPaneUI;
        // otherwise it throws ClassCastException. The 2 px divider gets a 2 px grey top matte
        // border, so it is drawn as a thin line.
        splitPane.setDividerSize(2);
        ((BasicSplitPaneUI) splitPane.getUI()).getDivider().setBorder(BorderFactory.createMatteBorder(2, 0, 0, 0, new Color(0xa5a5a5)));
        splitPane.setBorder(BorderFactory.createEmptyBorder());
        splitPane.setOpaque(true);
        splitPane.setBorder(BorderFactory.createEmptyBorder());
        // A weight of 0.5 gives the chart and the table equal shares of any extra height when the
        // pane is resized.
        splitPane.setResizeWeight(0.5);

        return splitPane;
    }

    private static AbstractAction periodButton(final HandsByDateController controller, final TimePeriod timePeriod) {
        // The button label is the period's toString. The action changes only the time period and
        // leaves the chart type as it was.
        return new AbstractAction(timePeriod.toString()) {
            @Override
            public void actionPerformed(ActionEvent e) {
                controller.setTimePeriod(timePeriod);
                Launcher.getInstance().getMainFrameController().refreshSelectedScreen();
            }
        };
    }

}
