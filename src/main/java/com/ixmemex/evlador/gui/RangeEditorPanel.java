/*
 * Edits the color thresholds of one HUD statistic as an editable table of color and threshold
 * rows, with add and remove buttons and an optional restore-defaults button. The rule model holds
 * the state: each table model event saves the whole scheme through ColorRuleStore, so adds,
 * removals, cell edits and restores are written at once. A selection listener on the table
 * recomputes which buttons are enabled, capping the list at MAX_ROWS and keeping the last row from
 * being removed.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.ColorRulesTableModel;
import com.ixmemex.evlador.gui.hud.ColorScheme;
import com.ixmemex.evlador.gui.tables.StyledTable;
import com.ixmemex.evlador.gui.toolbar.SegmentedButtons;
import com.ixmemex.evlador.gui.fonts.FontUtils;
import com.ixmemex.evlador.hud.HUDStatistic;
import com.ixmemex.evlador.colors.ColorMark;
import com.ixmemex.evlador.colors.MarkColors;
import com.ixmemex.evlador.preferences.ColorRenderer;
import com.ixmemex.evlador.preferences.ColorRuleStore;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.Icons;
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
import org.jetbrains.annotations.NotNull;

public class RangeEditorPanel {
   /**
    * Row cap; the add action is disabled once the model holds this many rules.
    */
   private static final int MAX_ROWS = 3;

   private final ColorRulesTableModel model;
   private final JXTable table;
   private final JPanel panel;
   /**
    * The statistic this scheme belongs to; both saving and getStatistic pair it with the model's
    * current rules.
    */
   private final HUDStatistic HUDStatistic;

   public RangeEditorPanel(ColorScheme colorScheme, boolean createRestoreDefaultsButton) {
      this.HUDStatistic = colorScheme.getStatistic();

      final AddRangeAction addRangeAction = new AddRangeAction();
      final RemoveRangeAction removeRangeAction = new RemoveRangeAction();

      JPanel p = new JPanel();
      p.setOpaque(false);
      // A left cell, a 4dlu gap and a growing right-aligned cell; the title and the scroll pane
      // each span all three columns.
      FormLayout layout = new FormLayout("left:pref, 4dlu, right:pref:grow", "top:pref");
      DefaultFormBuilder b = new DefaultFormBuilder(layout, p);

      JLabel label = new JLabel(colorScheme.getStatistic().getAbbreviationWithText());
      label.setFont(FontUtils.getTitleLabelFont());
      b.append(label, 3);

      model = createModel(colorScheme);
      // The listener is called on each selection change and recomputes the enabled state of both
      // actions.
      table = createTable(model, e -> updateActions(addRangeAction, removeRangeAction));

      JScrollPane scrollPane = ComponentFactory.createScrollPane(table);
      scrollPane.setBorder(BorderFactory.createLineBorder(Color.GRAY));
      scrollPane.setPreferredSize(new Dimension(250, 100));

      b.append(scrollPane, 3);
      JComponent segmentedButton = SegmentedButtons.createToolbar(addRangeAction, removeRangeAction);
      segmentedButton.setOpaque(false);
      b.append(segmentedButton);

      if (createRestoreDefaultsButton) {
         b.append(createRestoreButton());
      }

      b.nextLine();
      // Sets the initial enabled state before anything is selected.
      updateActions(addRangeAction, removeRangeAction);
      panel = b.getPanel();

      // Added last, so filling the model in createModel does not trigger a save; from here on each
      // model event writes the scheme.
      model.addTableModelListener(event -> saveStatistic());
   }

   @NotNull
   private JButton createRestoreButton() {
      return new JButton(new AbstractAction(Translations.get("preferences.hud.restoredefaults")) {
         @Override
         public void actionPerformed(ActionEvent e) {
            // Nothing changes unless the user confirms; restoring replaces the model's rules, and
            // the model listener then saves them.
            boolean restore = MessageDialogs.confirmQuestion(
                  SwingUtilities.getWindowAncestor((Component) e.getSource()),
                  Translations.get("restoredefaults.mainmessage"),
                  Translations.get("restoredefaults.submessage"),
                  Translations.get("button.restore"),
                  Translations.get("button.cancel"));
            if (restore) {
               ColorScheme defaultColorScheme = ColorRuleStore.getDefaultScheme();
               applyStatistic(defaultColorScheme);
            }
         }
      });
   }

   private void saveStatistic() {
      ColorRuleStore.save(ColorScheme.of(HUDStatistic, model.getRules()));
   }

   @NotNull
   private ColorRulesTableModel createModel(ColorScheme colorScheme) {
      final ColorRulesTableModel model = new ColorRulesTableModel();
      model.setRules(colorScheme.getEntries());
      return model;
   }

   @NotNull
   private JXTable createTable(ColorRulesTableModel model, ListSelectionListener listener) {
      final JXTable table = new StyledTable(model);
      //noinspection unchecked
      table.getColumnExt(0).setCellRenderer(new ColorRenderer());
      //noinspection unchecked
      table.getColumnExt(0).setCellEditor(ComponentFactory.createColorCellEditor());
      // Sorting is off so view rows keep model order, which the add and remove actions rely on
      // when they pass view row indexes straight to the model.
      table.getColumnExt(0).setEditable(true);
      table.getColumnExt(1).setEditable(true);
      table.setEditable(true);
      table.setSortable(false);
      table.getSelectionModel().addListSelectionListener(listener);
      return table;
   }

   public JPanel getPanel() {
      return panel;
   }

   private void applyStatistic(ColorScheme colorScheme) {
      model.setRules(colorScheme.getEntries());
   }

   /**
    * Inserts a row after the selected one, or just before the last row when nothing or the last
    * row is selected, with a threshold taken from its neighbours and a color not yet in use.
    */
   private class AddRangeAction extends AbstractAction {
      public AddRangeAction() {
         super(null, Icons.addIcon);
         this.putValue(SHORT_DESCRIPTION, Translations.get("button.add"));
      }

      @Override
      public void actionPerformed(ActionEvent e) {
         // Ignored while a cell editor is open, so rows do not shift under an edit in progress.
         if (table.isEditing()) {
            return;
         }
         int selectedRow = table.getSelectedRow();
         int newRangeIndex;
         if (selectedRow == -1 || selectedRow == (table.getRowCount() - 1)) {
            newRangeIndex = model.getRowCount() - 1;
         } else {
            newRangeIndex = selectedRow + 1;
         }
         // Uses the row now at newRangeIndex, which the insert pushes down to sit right after the
         // new row.
         double newRangeStop = computeStop(newRangeIndex);
         Color newRangeColor = pickUnusedColor();

         final ColorMark newRange = new ColorMark(newRangeColor, newRangeStop);
         model.addRule(newRangeIndex, newRange);
         table.setRowSelectionInterval(newRangeIndex, newRangeIndex);
         table.scrollRowToVisible(newRangeIndex);
         table.setEditable(true);
      }

      /**
       * Needs a rule at newRangeIndex, so the model must hold at least one row. Inside the list it
       * takes the midpoint, e.g. neighbours 10 and 25 give 17.5; at index 0 it adds 5 to the first
       * threshold, e.g. 2.34 gives 7.34, rounded to one decimal HALF_EVEN as 7.3.
       */
      private double computeStop(int newRangeIndex) {
         final ColorMark oldRange = model.getRule(newRangeIndex);
         double newRangeStop;
         if (newRangeIndex > 0) {
            double previousStop = model.getRule(newRangeIndex - 1).getThreshold();
            double oldRangeStop = oldRange.getThreshold();
            newRangeStop = (previousStop + oldRangeStop) / 2.0;
         } else {
            newRangeStop = oldRange.getThreshold() + 5.0;
         }
         BigDecimal bigDecimal = new BigDecimal(newRangeStop).setScale(1, RoundingMode.HALF_EVEN);
         return bigDecimal.doubleValue();
      }

      /**
       * Returns the first palette color no current rule uses; when every palette color is taken it
       * falls back to green, which may then appear twice.
       */
      private Color pickUnusedColor() {
         for (Color candidate : MarkColors.getPalette()) {
            if (!isColorUsed(candidate)) {
               return candidate;
            }
         }
         return MarkColors.GREEN;
      }

      private boolean isColorUsed(Color color) {
         for (ColorMark range : model.getRules()) {
            if (range.getColor().equals(color)) {
               return true;
            }
         }
         return false;
      }
   }

   private class RemoveRangeAction extends AbstractAction {
      public RemoveRangeAction() {
         super(null, Icons.removeIcon);
         this.putValue(SHORT_DESCRIPTION, Translations.get("button.remove"));
      }

      @Override
      public void actionPerformed(ActionEvent e) {
         if (table.isEditing()) {
            return;
         }
         removeSelected();
      }
   }

   /**
    * Add is enabled only below MAX_ROWS; remove only for a selected row that is not the last, the
    * same rule removeSelected checks.
    */
   private void updateActions(Action addAction, Action removeAction) {
      int selectedRow = table.getSelectedRow();
      addAction.setEnabled(!isFull());
      addAction.setEnabled(model.getRowCount() < MAX_ROWS);
      removeAction.setEnabled(selectedRow >= 0 && selectedRow < model.getRowCount() - 1);
   }

   private boolean isFull() {
      return model.getRowCount() >= MAX_ROWS;
   }

   /**
    * After removal the selection keeps its index if a removable row is still there, otherwise
    * moves up one. E.g. with rows 0 to 2 and row 1 removed, two rows remain, index 1 is now the
    * last row, so row 0 is selected.
    */
   private void removeSelected() {
      int selectedRow = table.getSelectedRow();
      if (selectedRow < 0 || selectedRow >= table.getRowCount() - 1) {
         return;
      }
      model.removeRule(selectedRow);
      if (selectedRow < model.getRowCount() - 1) {
         table.setRowSelectionInterval(selectedRow, selectedRow);
      } else if (selectedRow > 0) {
         table.setRowSelectionInterval(selectedRow - 1, selectedRow - 1);
      }
   }

   /**
    * Pairs the statistic with the model's current rules, the same way saveStatistic builds what it
    * stores.
    */
   public ColorScheme getStatistic() {
      final List<ColorMark> rules = model.getRules();
      return ColorScheme.of(HUDStatistic, rules);
   }

   class ValidatingEditor extends NumberEditorExt {
      ValidatingEditor() {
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
