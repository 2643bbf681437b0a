/*
 * Turns a click on one of a group of date-range checkboxes into the filter's date range and makes
 * the group behave like radio buttons. The clicked box is matched to a DateRange by its label
 * text. The custom range first opens a dialog seeded with the last custom interval, or the
 * previous month if none exists yet. A confirmed interval is stored both on the enum value and in
 * the shared CustomDateRanges session, so the next dialog starts from it.
 */
package com.ixmemex.evlador.gui.filterbar;

import com.ixmemex.evlador.filter.FilterState;
import com.ixmemex.evlador.gui.forms.DateRangeDialog;
import com.ixmemex.evlador.model.CustomDateRanges;
import com.ixmemex.evlador.model.DateRange;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.joda.time.Interval;

public class DateRangeActionListener implements ActionListener {
    private final FilterState filter;
    private final List<JCheckBox> checkBoxes;

    public DateRangeActionListener(List<JCheckBox> checkBoxes, FilterState filter) {
        this.checkBoxes = checkBoxes;
        this.filter = filter;
    }

    /**
     * The match is by label text, so each checkbox's text must equal its DateRange's getText() for
     * the click to reach the filter.
     */
    public void actionPerformed(ActionEvent e) {
        JCheckBox source = (JCheckBox) e.getSource();
        for (DateRange dateRange : DateRange.values()) {
            if (dateRange.getText().equals(source.getText())) {
                if (dateRange.getText().equals(CustomDateRanges.getCustomLabel())) {
                    CustomDateRanges customDateRanges = CustomDateRanges.getInstance();
                    // The dialog opens on the interval chosen last time; on the first use, when no
                    // session interval exists, it falls back to the previous month.
                    Interval defaultInterval = customDateRanges.getCurrentSession() != null ? customDateRanges.getCurrentSession() : CustomDateRanges.getPreviousMonthInterval();
                    Interval customInterval = pickInterval(source, defaultInterval);
                    if (customInterval == null) {
                        // A cancelled dialog undoes the click by flipping the box back, then
                        // returns early, so neither the filter nor the other boxes change.
                        source.setSelected(!source.isSelected());
                        return;
                    } else {
                        dateRange.setCustomInterval(customInterval);
                        CustomDateRanges.getInstance().setCurrentSession(customInterval);
                    }
                }
                filter.setDateRange(dateRange);
            }
        }

        // Clears every other box in the group so only the clicked one can stay ticked.
        for (JCheckBox checkBox : checkBoxes) {
            if (!checkBox.getText().equals(source.getText())) {
                checkBox.setSelected(false);
            }
        }

    }

    /**
     * Returns null when the dialog was cancelled, and the chosen interval otherwise.
     */
    private Interval pickInterval(JComponent parent, Interval defaultDateInterval) {
        DateRangeDialog dateRangeDialog = new DateRangeDialog(defaultDateInterval);
        dateRangeDialog.pack();
        dateRangeDialog.setLocationRelativeTo(parent);
        try {
            dateRangeDialog.setVisible(true);
        } catch (Exception e) {
            // showing the dialog failed: wait briefly, refresh its UI and try once more
            try {
                Thread.sleep(500);
            } catch (InterruptedException e1) {
                // ignore
            }
            SwingUtilities.updateComponentTreeUI(dateRangeDialog);
            // If this second attempt also throws, the exception leaves the method and no interval
            // is returned.
            dateRangeDialog.setVisible(true);
        }
        if (!dateRangeDialog.isCancelled()) {
            return dateRangeDialog.getInterval();
        } else {
            return null;
        }
    }
}
