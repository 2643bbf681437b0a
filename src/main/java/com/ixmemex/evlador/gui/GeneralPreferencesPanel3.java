/*
 * Builds the general preferences panel: an hour spinner for when the playing day starts, plus
 * checkboxes for smart dates, 24-hour time and closing when a room forbids tools. Each control
 * takes its initial state from Preferences and writes back on every change. The smart-date and
 * 24-hour boxes also update the shared SmartDateFormatter. Changing the day start reveals two
 * hidden notices, one saying a restart is needed and one saying the change only applies to new
 * hands. The form is returned in a borderless scroll pane.
 */
package com.ixmemex.evlador.gui;

import static com.ixmemex.evlador.gui.fonts.FontUtils.getNormalLabelFont;
import static com.ixmemex.evlador.gui.fonts.FontUtils.getSmallLabelFont;
import static com.ixmemex.evlador.preferences.UserDefaults.CLOSE_WHEN_ROOM_FORBIDS_TOOLS;
import static com.ixmemex.evlador.preferences.UserDefaults.DAY_STARTING_TIME_IN_MILLIS_OF_DAY;
import static com.ixmemex.evlador.preferences.UserDefaults.USE_24_HOUR_DATES;
import static com.ixmemex.evlador.preferences.UserDefaults.USE_SMART_DATES;
import static com.ixmemex.evlador.translations.Translations.translate;

import com.ixmemex.evlador.gui.toolbar.BoxBuilder;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.util.AppConstants;
import com.ixmemex.evlador.util.SmartDateFormatter;
import com.ixmemex.evlador.util.Icons;
import com.ixmemex.evlador.util.NightViewColors;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

import org.apache.commons.lang3.SystemUtils;

public class GeneralPreferencesPanel3 {

    /**
     * Created in the constructor rather than in buildPanel, so it already exists when the
     * day-start spinner listener captures it.
     */
    private final JLabel restartNoticeLabel;

    public GeneralPreferencesPanel3() {
        restartNoticeLabel = createRestartNoticeLabel();
    }

    /**
     * Error icon plus a translated message that takes the application name as its argument.
     */
    private JLabel createRestartNoticeLabel() {
        Icon warningIcon = Icons.errorIcon;
        String message = translate("preferences.general.changestakeeffectwhenyourestartpokercopilot", AppConstants.APP_NAME);
        JLabel label = new JLabel(message, warningIcon, SwingConstants.CENTER);
        WindowHelper.styleComponent(label);
        return label;
    }

    /**
     * Uses the small label font and, unlike the restart notice, is not passed to
     * WindowHelper.styleComponent.
     */
    private JLabel createNewHandsLabel() {
        Icon warningIcon = Icons.errorIcon;
        String message = translate("preferences.general.onlyappliestonewhands");
        JLabel label = new JLabel(message, warningIcon, SwingConstants.CENTER);
        label.setFont(getSmallLabelFont());
        return label;
    }

    /**
     * Uses the same five-column layout as the font panel: indent, right-aligned caption and a
     * growing content column. Rows without a caption append empty strings so their component lands
     * in the content column.
     */
    public JComponent buildPanel() {
        JPanel panel = new JPanel();
        panel.setBackground(NightViewColors.panelBackgroundColor);

        FormLayout formLayout  = new FormLayout("10dlu, 4dlu, right:pref, 4dlu, left:pref:grow", "pref");
        DefaultFormBuilder builder = new DefaultFormBuilder(formLayout, panel);
        builder.setDefaultDialogBorder();

        // Created before the day-start row because the spinner listener needs it, and then placed
        // in the row below the spinner.
        JLabel newHandsLabel = createNewHandsLabel();
        builder.append("");
        // append returns the caption label it created, so setFont here applies to the "playing day
        // starts at" caption.
        builder.append(translate("preferences.general.playingdaystartsat"), createDayStartRow(newHandsLabel)).setFont(getNormalLabelFont()); builder.nextLine();
        builder.append(""); builder.append(""); builder.append(newHandsLabel); builder.nextLine();
        // Hidden until the spinner is changed.
        newHandsLabel.setVisible(false);

        builder.append("");
        // An empty caption keeps the checkbox in the content column, because the checkbox carries
        // its own text.
        builder.append("", createSmartDatesRow()); builder.nextLine();

        builder.append("");
        builder.append("", create24HourRow()); builder.nextLine();

        builder.append("");
        builder.append("", createCloseRoomRow()); builder.nextLine();

        builder.append(""); builder.append(""); builder.append(restartNoticeLabel); builder.nextLine();

        // Hidden after layout; only a day-start change makes it visible.
        restartNoticeLabel.setVisible(false);

        // The empty border stops the scroll pane from drawing a frame around the form.
        JScrollPane scrollPane = new JScrollPane(panel);
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        return scrollPane;
    }

    /**
     * Builds a checkbox with an indented, small-font explanation stacked beneath it.
     */
    private JComponent createSmartDatesRow() {
        // Smart-dates and 24-hour changes are applied to the shared SmartDateFormatter straight away,
        // as well as being stored in preferences.
        JCheckBox loadAtStartupCheckBox = new JCheckBox(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent event) {
                // The action fires after the toggle, so isSelected gives the new state.
                boolean newValue = ((JCheckBox) event.getSource()).isSelected();
                Preferences.setBoolean(USE_SMART_DATES, newValue);
                SmartDateFormatter.getInstance().setUseSmartDates(newValue);
            }
        });
        loadAtStartupCheckBox.setText(translate("preferences.general.usesmartdates"));
        // setSelected does not fire an ActionEvent, so setting the initial state writes nothing
        // back to Preferences.
        loadAtStartupCheckBox.setSelected(Preferences.getBoolean(USE_SMART_DATES));
        loadAtStartupCheckBox.setFont(getNormalLabelFont());

        JLabel explanation = new JLabel(translate("preferences.general.usesmartdates.explanation") + "   ");
        explanation.setFont(getSmallLabelFont());
        // The explanation is shifted right by 28 units on macOS and 21 elsewhere.
        int indent = SystemUtils.IS_OS_MAC ? 28 : 21;
        return BoxBuilder.vertical()
                .add(BoxBuilder.horizontal().add(loadAtStartupCheckBox).grow().build())
                .add(BoxBuilder.horizontal().gap(indent).add(explanation).grow().build())
                .spacing(4)
                .build();
    }

    /**
     * This setting is only stored in Preferences; nothing else is updated when it changes.
     */
    private JComponent createCloseRoomRow() {
        JCheckBox checkbox = new JCheckBox(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent event) {
                boolean newValue = ((JCheckBox) event.getSource()).isSelected();
                Preferences.setBoolean(CLOSE_WHEN_ROOM_FORBIDS_TOOLS, newValue);
            }
        });
        checkbox.setText(translate("preferences.general.closewhenroomforbidstools"));
        checkbox.setSelected(Preferences.getBoolean(CLOSE_WHEN_ROOM_FORBIDS_TOOLS));
        checkbox.setFont(getNormalLabelFont());

        // The HTML body width makes the explanation wrap at 380 pixels instead of stretching the
        // row.
        JLabel explanation = new JLabel("<html><body style='width: 380px'>" + translate("preferences.general.closewhenroomforbidstools.explanation") + "</body></html>");
        explanation.setFont(getSmallLabelFont());
        int indent = SystemUtils.IS_OS_MAC ? 28 : 21;
        return BoxBuilder.vertical()
                .add(BoxBuilder.horizontal()
                        .add(checkbox)
                        .grow()
                        .build())
                .add(BoxBuilder.horizontal()
                        .gap(indent)
                        .add(explanation)
                        .grow()
                        .build())
                .spacing(4)
                .build();
    }

    /**
     * The checkbox writes the preference and switches the shared formatter between 12- and 24-hour
     * output.
     */
    private JComponent create24HourRow() {
        JCheckBox loadAtStartupCheckBox = new JCheckBox(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent event) {
                boolean newValue = ((JCheckBox) event.getSource()).isSelected();
                Preferences.setBoolean(USE_24_HOUR_DATES, newValue);
                SmartDateFormatter.getInstance().setUse24HourDates(newValue);
            }
        });
        loadAtStartupCheckBox.setText(translate("preferences.general.use24HourTime"));
        loadAtStartupCheckBox.setSelected(Preferences.getBoolean(USE_24_HOUR_DATES));
        loadAtStartupCheckBox.setFont(getNormalLabelFont());

        return BoxBuilder.vertical()
                .add(BoxBuilder.horizontal().add(loadAtStartupCheckBox).grow().build())
                .spacing(2)
                .build();
    }

    /**
     * The preference holds milliseconds since midnight, and the spinner shows whole hours. For
     * example, 18000000 / 1000 / 60 / 60 = 5, and a stored 5.5 hours (19800000) truncates to 5
     * because the division is on ints.
     */
    private JComponent createDayStartRow(final JLabel newHandLabel) {
        int dayStartTime = Preferences.getInt(DAY_STARTING_TIME_IN_MILLIS_OF_DAY) / 1000 / 60 / 60;
        // Range 0 to 23 in steps of 1. The SpinnerNumberModel constructor throws
        // IllegalArgumentException if the stored hour falls outside that range.
        final SpinnerNumberModel model = new SpinnerNumberModel(dayStartTime, 0, 23, 1);
        JSpinner spinner = new JSpinner(model);
        spinner.addChangeListener(event -> {
            // Converts hours back to milliseconds; the maximum, 23 * 3600000 = 82800000, fits in
            // an int.
            int newValue = ((int) model.getNumber()) * 1000 * 60 * 60;
            Preferences.setInt(DAY_STARTING_TIME_IN_MILLIS_OF_DAY, newValue);
            // Both notices are shown on every change, including a change back to the original
            // hour.
            restartNoticeLabel.setVisible(true);
            newHandLabel.setVisible(true);
        });
        JLabel mustRestartLabel = new JLabel(translate("preferences.general.hoursaftermidnight"));
        mustRestartLabel.setFont(getNormalLabelFont());
        return BoxBuilder.horizontal()
                .add(spinner)
                .gap(6)
                .add(mustRestartLabel).grow()
                .build();
    }
}
