/*
 * Action that opens a window listing every HUD statistic except NONE as an abbreviation row with
 * its full text. The first call builds the frame and keeps it in statisticsFrame, and later calls
 * only show that same frame again, so it is placed near the component that first triggered the
 * action. The frame is a small always-on-top utility window holding a headerless table in a scroll
 * pane, with close keys installed through WindowUtils.
 */
package com.ixmemex.evlador.preferences;

import com.ixmemex.evlador.gui.WindowUtils;
import com.ixmemex.evlador.gui.tables.StyledTable;
import com.ixmemex.evlador.hud.HUDStatistic;
import com.ixmemex.evlador.translations.Messages2;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.table.AbstractTableModel;

public class StatisticAbbreviationsAction extends AbstractAction {

    /**
     * Null until the first actionPerformed, then reused for the life of the action.
     */
    private JFrame statisticsFrame = null;

    public StatisticAbbreviationsAction() {
        super(Messages2.getMessage("preferences.hud.statsabbreviations"));
    }

    public void actionPerformed(final ActionEvent event) {
        if (statisticsFrame == null) {
            // The event source must be a Component, because the cast happens before the frame is
            // built.
            statisticsFrame = createFrame((Component) event.getSource());
        }
        statisticsFrame.setVisible(true);
    }

    private JFrame createFrame(final Component parentComponent) {
        final HUDStatistic[] statistics = HUDStatistic.values();
        final List<HUDStatistic> statisticList = new ArrayList<HUDStatistic>();
        for (HUDStatistic statistic : statistics) {
            if (statistic != HUDStatistic.NONE) {
                statisticList.add(statistic);
            }
        }
        // The abbreviations and texts are copied into a fixed array once, so the rows keep the
        // values read when the frame was built.
        final Object[][] data = new Object[statisticList.size()][2];
        for (int i = 0; i < statisticList.size(); i++) {
            HUDStatistic statistic = statisticList.get(i);
            data[i][0] = statistic.getAbbreviation();
            data[i][1] = statistic.getText();
        }
        // These names come back from getColumnName, but the table header is removed below, so they
        // are not displayed.
        final String[] columnNames = {"Abbreviation", "Statistic"};

        final AbstractTableModel model = new AbstractTableModel() {
            @Override
            public String getColumnName(int column) {
                return columnNames[column].toString();
            }

            @Override
            public int getRowCount() {
                return data.length;
            }

            @Override
            public int getColumnCount() {
                return columnNames.length;
            }

            @Override
            public Object getValueAt(int row, int column) {
                return data[row][column];
            }

            @Override
            public boolean isCellEditable(int row, int column) {
                return true;
            }

            @Override
            public void setValueAt(Object value, int row, int column) {
                data[row][column] = value;
                fireTableCellUpdated(row, column);
            }
        };

        final StyledTable table = new StyledTable(model);
        table.setEditable(false);
        // With the header set to null, the columns are sized by the preferred widths set below
        // instead of by header text.
        table.setTableHeader(null);
        table.getColumn(0).setPreferredWidth(100);
        table.getColumn(1).setPreferredWidth(300);

        table.setBorder(null);
        final JComponent scrollPane = new JScrollPane(table);
        scrollPane.setBorder(null);

        final JFrame frame = new JFrame();
        frame.setType(Window.Type.UTILITY);
        frame.setAlwaysOnTop(true);
        frame.setContentPane(scrollPane);
        // pack sizes the frame to the scroll pane and table before it is centred on the parent
        // component.
        frame.pack();
        frame.setLocationRelativeTo(parentComponent);

        WindowUtils.installCloseKeys(frame);

        return frame;
    }
}
