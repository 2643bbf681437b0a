/*
 * Builds the hands-by-date view: a control bar with period toggles, a chart-type combo box and
 * chart options, stacked above the chart in a vertical split with the per-day table below. Every
 * control writes its choice into the controller and then asks the main frame controller to
 * refresh, so the view redraws from the controller's state. The control bar is also kept in a
 * static field for outside access.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.chart.ChartMenuFactory;
import com.ixmemex.evlador.gui.layout.BoxBuilder;
import com.ixmemex.evlador.gui.layout.SegmentedButtons;
import com.ixmemex.evlador.gui.components.ComboCellRenderer;
import com.ixmemex.evlador.gui.tables.ActionTable;
import com.ixmemex.evlador.gui.tables.FooterBorder;
import com.ixmemex.evlador.model.HandsByDayTableModel;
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

public class HandsByDateChartPanel {

    /**
     * Null until create runs and replaced on every later call, so it always refers to the most
     * recently built bar.
     */
    private static JPanel controlPanel;

    public static JPanel getControlPanel() {
        return controlPanel;
    }

    public static JComponent create(HandsByDateController controller, ActionTable table, HandsByDayTableModel tableModel, ChartPanel chartPanel) {
        // The table sits in a scroll pane whose footer is built from the same table model.
        JScrollPane scrollPane = UiComponents.createScrollPane(table);
        FooterBorder.create(scrollPane, table, tableModel);

        // The combo box lists every ChartType value. Selecting one stores it in the controller and
        // then refreshes the main view.
        JComboBox<HandsByDateController.ChartType> typeComboBox = new JComboBox<>(HandsByDateController.ChartType.values());
        typeComboBox.addActionListener(e -> {
            controller.setChartType((HandsByDateController.ChartType) typeComboBox.getSelectedItem());
            Launcher.getInstance().getMainFrameController().refreshView();
        });
        // Requests the small size variant from look and feels that read this client property. On
        // Windows a custom cell renderer is installed as well.
        typeComboBox.putClientProperty("JComponent.sizeVariant", "small");
        if (SystemUtils.IS_OS_WINDOWS) {
            typeComboBox.setRenderer(new ComboCellRenderer());
        }

        ButtonGroup group = new ButtonGroup();
        List<AbstractButton> optionButtonList = SegmentedButtons.createSegmentedToggles(group,
                createPeriodAction(controller, TimePeriod.DAY),
                createPeriodAction(controller, TimePeriod.WEEK),
                createPeriodAction(controller, TimePeriod.MONTH),
                createPeriodAction(controller, TimePeriod.YEAR),
                createPeriodAction(controller, TimePeriod.WEEKDAY),
                createPeriodAction(controller, TimePeriod.HOUR)
        );
        // Marks the DAY toggle as selected. setSelected fires no ActionEvent, so this does not
        // call setTimePeriod on the controller.
        optionButtonList.get(0).setSelected(true);
        ButtonBarBuilder2 optionBarBuilder = ButtonBarBuilder2.createLeftToRightBuilder();
        optionBarBuilder.addButton(SegmentedButtons.toBox(optionButtonList));

        // A 10-pixel gap separates the toggles from the combo box, and the glue added next pushes
        // the chart options panel to the right edge.
        optionBarBuilder.addStrut(new ConstantSize(10, ConstantSize.PIXEL));
        optionBarBuilder.addButton(typeComboBox);

        optionBarBuilder.addGlue();
        optionBarBuilder.addButton(ChartMenuFactory.createOptionsPanel(chartPanel));

        optionBarBuilder.setOpaque(true);
        optionBarBuilder.setBackground(Color.WHITE);
        optionBarBuilder.setBorder(BorderFactory.createEmptyBorder(5, 10, 0, 10));
        controlPanel = optionBarBuilder.getPanel();

        Box controlBox = BoxBuilder.createVertical()
                .add(controlPanel)
                .add(chartPanel)
                .getBox();

        JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, controlBox, scrollPane);
        splitPane.setContinuousLayout(true);

        // Gives a 2-pixel divider with a grey top line. The cast requires the split pane's UI to
        // be a BasicSplitPaneUI and throws ClassCastException otherwise.
        splitPane.setDividerSize(2);
        ((BasicSplitPaneUI) splitPane.getUI()).getDivider().setBorder(BorderFactory.createMatteBorder(2, 0, 0, 0, new Color(0xA5A5A5)));
        splitPane.setBorder(BorderFactory.createEmptyBorder());
        splitPane.setOpaque(true);
        splitPane.setBorder(BorderFactory.createEmptyBorder());
        // Resize weight 0.5 gives the chart and the table equal shares of any height gained or
        // lost.
        splitPane.setResizeWeight(0.5);
        return splitPane;
    }

    /**
     * Each toggle is labelled with the period's toString. When clicked, it updates the controller
     * and triggers the same refresh as the combo box.
     */
    private static AbstractAction createPeriodAction(HandsByDateController controller, TimePeriod timePeriod) {
        return new AbstractAction(timePeriod.toString()) {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                controller.setTimePeriod(timePeriod);
                Launcher.getInstance().getMainFrameController().refreshView();
            }
        };
    }

}
