/*
 * Handles clicks on a group of date-range checkboxes that act like radio buttons, and passes the
 * chosen DateRange to the shared FilterSettings. The clicked box's text is matched against every
 * DateRange value's text. If the match is the custom range, a modal DateRangeDialog is shown
 * first, seeded with the stored custom interval or the last-month range. A confirmed interval is
 * written both onto the enum value and into the CustomDateRangeFilter singleton. All other boxes
 * in the group are then unchecked.
 */
package com.ixmemex.evlador.filter;

import com.ixmemex.evlador.gui.forms.DateRangeDialog;
import com.ixmemex.evlador.model.CustomDateRangeFilter;
import com.ixmemex.evlador.model.DateRange;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.joda.time.Interval;

public class DateRangeListener implements ActionListener {

  /**
   * Receives the chosen range; it is set only after any custom-interval dialog has been confirmed.
   */
  private final FilterSettings selector;
  /**
   * The whole group; every box whose text differs from the clicked one is cleared after each
   * click.
   */
  private final List<JCheckBox> checkBoxes;

  public DateRangeListener(List<JCheckBox> checkBoxes, FilterSettings selector) {
    this.checkBoxes = checkBoxes;
    this.selector = selector;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    // The event source must be a JCheckBox, or the cast throws.
    JCheckBox selectedCheckBox = (JCheckBox) e.getSource();
    DateRange selectedRange = null;
    // The loop has no break, so each DateRange whose text equals the box's text is handed to the
    // selector.
    for (DateRange dateRange : DateRange.values()) {
      if (dateRange.getText().equals(selectedCheckBox.getText())) {
        selectedRange = dateRange;
        if (selectedRange.getText().equals(CustomDateRangeFilter.getCustomRangeLabel())) {
          CustomDateRangeFilter filter = CustomDateRangeFilter.getInstance();
          // With no interval stored yet, the dialog opens on the last-month range.
          Interval currentRange = (filter.getCurrentRange() != null) ? filter.getCurrentRange() : CustomDateRangeFilter.getLastMonthRange();
          currentRange = pickInterval(selectedCheckBox, currentRange);
          if (currentRange == null) {
            // Cancelling flips the box back to its state before the click and returns early, so
            // the selector and the other boxes are left untouched.
            selectedCheckBox.setSelected(!selectedCheckBox.isSelected());
            return;
          } else {
            selectedRange.setCustomInterval(currentRange);
            CustomDateRangeFilter.getInstance().setCurrentRange(currentRange);
          }
        }
        selector.setDateRange(selectedRange);
      }
    }

    for (JCheckBox checkBox : checkBoxes) {
      if (!checkBox.getText().equals(selectedCheckBox.getText())) {
        checkBox.setSelected(false);
      }
    }
  }

  /**
   * Returns null when the dialog is cancelled, otherwise the interval the user picked.
   */
  private Interval pickInterval(JComponent parent, Interval currentRange) {
    DateRangeDialog dateRangeDialog = new DateRangeDialog(currentRange);
    dateRangeDialog.pack();
    dateRangeDialog.setLocationRelativeTo(parent);
    try {
      dateRangeDialog.setVisible(true);
    } catch (Exception ex) {
      // After a failed show, waits half a second and refreshes the dialog's look-and-feel before
      // one more attempt; an exception from that attempt propagates.
      try { Thread.sleep(500); } catch (InterruptedException ignore) { }
      SwingUtilities.updateComponentTreeUI(dateRangeDialog);
      dateRangeDialog.setVisible(true);
    }
    if (dateRangeDialog.isCancelled()) {
      return null;
    } else {
      return dateRangeDialog.getInterval();
    }
  }
}
