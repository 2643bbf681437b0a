/*
 * Asks for a date range in a modal dialog with two date pickers, optionally starting from an
 * existing range. OK clears cancelled and disposes the dialog. After the blocking show returns,
 * the caller checks isCancelled and then calls getInterval, which turns the two picked days into
 * an interval whose end is excluded. The constructor undoes that end shift, so an interval from
 * getInterval that is passed back in shows the same two days.
 */
package com.ixmemex.evlador.gui.forms;

import com.ixmemex.evlador.translations.Translations;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ActionEvent;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.WindowConstants;

import org.jdesktop.swingx.JXDatePicker;
import org.joda.time.DateTime;
import org.joda.time.Interval;
import org.joda.time.LocalDate;

/**
 * Modal dialog for a custom date range: a first and a last day, both included. Closing it any way
 * but OK counts as cancelled.
 */
public class DateRangeDialog extends JDialog {

    private final JXDatePicker fromPicker = new JXDatePicker();
    private final JXDatePicker toPicker = new JXDatePicker();
    private boolean cancelled = true;

    /** The pickers start on the days of the given range, or on today if it is null. */
    public DateRangeDialog(Interval range) {
        setTitle(Translations.get("filter.daterange"));
        // Being modal makes setVisible(true) block until the dialog is disposed.
        setModal(true);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        fromPicker.setDate(range == null ? new Date() : range.getStart().toDate());
        // The range ends at the start of the day after the last one.
        toPicker.setDate(range == null ? new Date() : range.getEnd().minusMillis(1).toDate());

        JButton okButton = new JButton(new AbstractAction(Translations.get("button.ok")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                cancelled = false;
                dispose();
            }
        });
        JButton cancelButton = new JButton(new AbstractAction(Translations.get("button.cancel")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });

        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("right:pref, 4dlu, pref:grow"));
        builder.setDefaultDialogBorder();
        builder.append(Translations.get("filter.daterange.from"), fromPicker);
        builder.append(Translations.get("filter.daterange.to"), toPicker);
        builder.appendUnrelatedComponentsGapRow();
        builder.nextLine(2);
        builder.append(ButtonBarFactory.buildOKCancelBar(okButton, cancelButton), 3);
        setContentPane(builder.getPanel());
        getRootPane().setDefaultButton(okButton);
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * From the start of the earlier day to the start of the day after the later one, so both days
     * are whole in the range. A picker left empty counts as today.
     */
    public Interval getInterval() {
        LocalDate from = dayOf(fromPicker.getDate());
        LocalDate to = dayOf(toPicker.getDate());
        // Swapping handles pickers set the wrong way round. For example, from the 10th to the 3rd
        // becomes the 3rd to the 10th.
        if (to.isBefore(from)) {
            LocalDate earlier = to;
            to = from;
            from = earlier;
        }
        DateTime start = from.toDateTimeAtStartOfDay();
        // A Joda Interval excludes its end, so adding a day keeps the last day whole. For example,
        // the 3rd to the 3rd gives the 3rd at 00:00 up to the 4th at 00:00, which is exactly one
        // day.
        DateTime end = to.plusDays(1).toDateTimeAtStartOfDay();
        return new Interval(start, end);
    }

    private static LocalDate dayOf(Date date) {
        // Converts in the default time zone. A null date means the picker is empty, and it counts
        // as today.
        return date == null ? LocalDate.now() : LocalDate.fromDateFields(date);
    }
}
