/*
 * Edits the colour thresholds of one HUD statistic in a small table, with add and remove buttons
 * and an optional restore-defaults button. Rows come from a StatisticSet. Every change to the
 * table model is saved straight away as the default colour rule, and getSettings returns the same
 * rows paired with the statistic. A selection listener keeps the buttons' enabled state current:
 * adding stops at MAX_ROWS rows, and the last row can never be removed.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.RangeTableModel;
import com.ixmemex.evlador.color.ColorPalette;
import com.ixmemex.evlador.colors.ColorThreshold;
import com.ixmemex.evlador.gui.fonts.Fonts;
import com.ixmemex.evlador.gui.hud.StatisticSet;
import com.ixmemex.evlador.gui.layout.SegmentedButtons;
import com.ixmemex.evlador.gui.tables.StyledTable;
import com.ixmemex.evlador.hud.HUDStatistic;
import com.ixmemex.evlador.preferences.ColorRuleSettings;
import com.ixmemex.evlador.preferences.ColorSwatchRenderer;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.Images;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionListener;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.table.NumberEditorExt;

public class HudRangePanel {

    /**
     * Adding is disabled once the table holds this many rows.
     */
    private static final int MAX_ROWS = 3;
    private final RangeTableModel model;
    private final JXTable table;
    private final JPanel panel;
    private final HUDStatistic statistic;

    public HudRangePanel(StatisticSet statisticSet, boolean showRestoreDefaultsButton) {
        statistic = statisticSet.getStatistic();

        AddRowAction addRowAction = new AddRowAction();
        RemoveRowAction removeRowAction = new RemoveRowAction();

        // The local panel is handed to the builder; the field is set later from
        // builder.getPanel().
        final JPanel panel = new JPanel();
        panel.setOpaque(false);
        FormLayout layout = new FormLayout("left:pref, 4dlu, right:pref:grow", // columns
                "top:pref"); // rows
        DefaultFormBuilder builder = new DefaultFormBuilder(layout, panel);

        JLabel statNameLabel = new JLabel(statisticSet.getStatistic().getAbbreviationWithText());
        statNameLabel.setFont(Fonts.getTitleFont());
        builder.append(statNameLabel, 3);

        model = createModel(statisticSet);
        // The selection listener recomputes which buttons are enabled whenever the selected row
        // changes.
        table = createTable(model, e -> updateButtonStates(addRowAction, removeRowAction));
        JScrollPane scrollPane = UiComponents.createScrollPane(table);
        scrollPane.setBorder(BorderFactory.createLineBorder(Color.GRAY));
        scrollPane.setPreferredSize(new Dimension(250, 100));
        builder.append(scrollPane, 3);

        JComponent segmentedBar = SegmentedButtons.createSegmentedBar(addRowAction, removeRowAction);
        segmentedBar.setOpaque(false);
        builder.append(segmentedBar);
        if (showRestoreDefaultsButton) {
            builder.append(createRestoreDefaultsButton());
        }
        builder.nextLine();

        // Called once by hand so the buttons are correct before any selection event fires.
        updateButtonStates(addRowAction, removeRowAction);

        this.panel = builder.getPanel();

        // Added last, so the setRows call inside createModel does not trigger a save.
        model.addTableModelListener(e -> savePreferences());
    }

    private JButton createRestoreDefaultsButton() {
        return new JButton(new AbstractAction(Messages2.getMessage("preferences.hud.restoredefaults")) {
            public void actionPerformed(ActionEvent e) {
                if (DialogUtils.showConfirmDialog(SwingUtilities.getWindowAncestor((Component) e.getSource()), Messages2.getMessage("restoredefaults.mainmessage"), Messages2.getMessage("restoredefaults.submessage"), Messages2.getMessage("button.restore"), Messages2.getMessage("button.cancel"))) {
                    final StatisticSet defaultStyle = ColorRuleSettings.getBuiltinDefaultRule();
                    // Replacing the rows fires a model event, so the restored defaults are saved
                    // through the listener as well.
                    applyRanges(defaultStyle);
                }
            }
        });
    }

    private void savePreferences() {
        ColorRuleSettings.saveDefaultRule(StatisticSet.of(statistic, model.getRows()));
    }

    private RangeTableModel createModel(StatisticSet statisticSet) {
        final RangeTableModel model = new RangeTableModel();
        model.setRows(statisticSet.getStatistics());
        return model;
    }

    private JXTable createTable(RangeTableModel model, ListSelectionListener listener) {
        final JXTable table = new StyledTable(model);

        table.getColumnExt(0).setCellRenderer(new ColorSwatchRenderer());
        table.getColumnExt(0).setCellEditor(UiComponents.createColorComboEditor());
        // Column 0 holds the colour, drawn as a swatch and edited with a colour combo; column 1
        // holds the threshold.
        table.getColumnExt(0).setEditable(true);

        table.getColumnExt(1).setEditable(true);

        table.setEditable(true);
        // With sorting off, view and model row indexes match, which the row actions rely on when
        // they mix table and model indexes.
        table.setSortable(false);
        table.getSelectionModel().addListSelectionListener(listener);
        return table;
    }

    public JPanel getPanel() {
        return panel;
    }

    private void applyRanges(StatisticSet ranges) {
        model.setRows(ranges.getStatistics());
    }

    private class AddRowAction extends AbstractAction {

        public AddRowAction() {
            super(null, Images.ADD_ICON);
            putValue(Action.SHORT_DESCRIPTION, Messages2.getMessage("button.add"));
        }

        public void actionPerformed(ActionEvent e) {
            // Does nothing while a cell editor is open, so the row indexes cannot shift under the
            // edit.
            if (table.isEditing()) {
                return;
            }

            int selectedIndex = table.getSelectedRow();

            int insertIndex;
            // With no selection, or with the last row selected, the new row goes just before the
            // last row; otherwise it goes right after the selected row.
            if (selectedIndex == -1 || selectedIndex == table.getRowCount() - 1) {
                insertIndex = model.getRowCount() - 1;
            } else {
                insertIndex = selectedIndex + 1;
            }

            double newThreshold = computeNewRowThreshold(insertIndex);
            Color newColor = nextUnusedColor();
            ColorThreshold newRow = new ColorThreshold(newColor, newThreshold);
            model.insertRow(insertIndex, newRow);
            table.setRowSelectionInterval(insertIndex, insertIndex);
            table.scrollRowToVisible(insertIndex);
            table.setEditable(true);
        }

        private double computeNewRowThreshold(int insertIndex) {
            // currentRow is the row now at insertIndex, which the insert pushes down by one.
            ColorThreshold currentRow = model.getRow(insertIndex);
            double newThreshold;
            // Uses the midpoint of the two neighbours, e.g. thresholds 10.0 and 30.0 give 20.0. At
            // index 0 it uses the current row's threshold plus 5.
            if (insertIndex > 0) {
                final ColorThreshold belowRow = model.getRow(insertIndex - 1);
                newThreshold = (belowRow.getThreshold() + currentRow.getThreshold()) / 2.0;
            } else {
                newThreshold = currentRow.getThreshold() + 5.0;
            }
            // Rounds to one decimal with HALF_EVEN on the exact binary value, e.g. 12.25 becomes
            // 12.2.
            return new BigDecimal(newThreshold).setScale(1, RoundingMode.HALF_EVEN).doubleValue();
        }

        /**
         * Returns the first palette colour that no row uses (by equals), or LIGHT_GREEN once every
         * palette colour is taken.
         */
        private Color nextUnusedColor() {
            for (Color color : ColorPalette.getPalette()) {
                if (!isColorInUse(color)) {
                    return color;
                }
            }
            return ColorPalette.LIGHT_GREEN;
        }

        private boolean isColorInUse(Color color) {
            for (ColorThreshold row : model.getRows()) {
                if (row.getColor().equals(color)) {
                    return true;
                }
            }
            return false;
        }

    }

    private class RemoveRowAction extends AbstractAction {

        public RemoveRowAction() {
            super(null, Images.REMOVE_ICON);
            putValue(Action.SHORT_DESCRIPTION, Messages2.getMessage("button.remove"));
        }

        public void actionPerformed(ActionEvent e) {
            if (table.isEditing()) {
                return;
            }

            removeSelectedRow();
        }
    }

    /**
     * Add is enabled while there are fewer than MAX_ROWS rows. Remove is enabled only when a row
     * other than the last one is selected.
     */
    private void updateButtonStates(Action addAction, Action removeAction) {
        int selectedRow = table.getSelectedRow();
        addAction.setEnabled(!isMaxRowsReached());
        addAction.setEnabled(model.getRowCount() < MAX_ROWS);
        removeAction.setEnabled(selectedRow >= 0 && selectedRow < model.getRowCount() - 1);
    }

    private boolean isMaxRowsReached() {
        return model.getRowCount() >= MAX_ROWS;
    }

    private void removeSelectedRow() {
        int selectedRow = table.getSelectedRow();
        // The same rule as the remove button: nothing happens with no selection or with the last
        // row selected.
        if (selectedRow < 0 || selectedRow >= table.getRowCount() - 1) {
            return;
        }

        model.removeRow(selectedRow);

        // Keeps the selection on the same index if it is still not the last row, otherwise moves
        // it up one. Example: removing row 1 of 3 leaves 2 rows, so row 0 is selected.
        if (selectedRow < model.getRowCount() - 1) {
            table.setRowSelectionInterval(selectedRow, selectedRow);
        } else if (selectedRow > 0) {
            table.setRowSelectionInterval(selectedRow - 1, selectedRow - 1);
        }
    }

    public StatisticSet getSettings() {
        List<ColorThreshold> rows = model.getRows();
        return StatisticSet.of(statistic, rows);
    }

    /**
     * Its overrides report every edit as valid and every stop request as accepted.
     */
    class RangeNumberEditor extends NumberEditorExt {

        RangeNumberEditor() {
            super(false);
        }

        public boolean stopCellEditing() {
            return true;
        }

        protected boolean isValid() {
            return true;
        }

    }

}
