/*
 * Provides an editing grid of 25 clickable slots, each showing the abbreviation of the HUD
 * statistic assigned to it for one table type and HUD configuration. statistics and labels are
 * parallel lists indexed 0 to 24, filled in the same order as the rows. Left-clicking an enabled
 * slot opens the statistic popup. The choice reaches StatisticChooserAction, which updates that
 * slot, saves all 25 statistics for tableType and the current layout, asks HudController to
 * update, and has the settings panel refresh its previews. setStatistics loads values without
 * saving.
 */
package com.ixmemex.evlador.gui.hud;

import com.ixmemex.evlador.gui.HudStatisticListener;
import com.ixmemex.evlador.gui.StatisticMenuBuilder;
import com.ixmemex.evlador.hud.HUDStatistic;
import com.ixmemex.evlador.hud.HudController;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.util.Images;
import com.google.common.collect.ImmutableList;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.evlador.parser.model.TableType;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class HudStatisticsPanel extends JPanel {

    // the table type whose HUD statistics this panel edits
    private final TableType tableType;
    private final HudSettingsPanel callback;
    private final List<HUDStatistic> statistics = new ArrayList<>();
    private final List<JLabel> labels = new ArrayList<>();
    private HudConfiguration layout;

    public HudStatisticsPanel(final TableType tableType, final HudSettingsPanel callback, final HudConfiguration layout) {
        this.tableType = tableType;
        this.callback = callback;
        this.layout = layout;

        // Five pref columns are separated by zero-width gap columns, with five rows, matching the
        // 25 slots appended below.
        final FormLayout formLayout = new FormLayout("pref, 0dlu, pref, 0dlu, pref, 0dlu, pref, 0dlu, pref", "pref, pref, pref, pref, pref");
        final DefaultFormBuilder builder = new DefaultFormBuilder(formLayout, this);
        setOpaque(false);
        this.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 0));
        // Each slot starts as NONE. Index i is captured by that slot's click listener, tying it to
        // the same position in statistics and labels.
        for (int i = 0; i < 25; i++) {
            statistics.add(HUDStatistic.NONE);
            builder.append(buildRow(i));
        }
    }

    /**
     * Only redirects later saves to another configuration; it neither reloads nor saves
     * statistics. A null argument throws NullPointerException.
     */
    public void setHudLayout(final HudConfiguration hudLayout) {
        this.layout = Objects.requireNonNull(hudLayout);
    }

    private JComponent buildRow(final int index) {
        final FormLayout jPanelLayout = new FormLayout("26dlu, 0dlu, pref", "pref");
        final JPanel jPanel = new JPanel();
        final DefaultFormBuilder builder = new DefaultFormBuilder(jPanelLayout, jPanel);
        jPanel.setBackground(Color.decode("#666666"));
        jPanel.setOpaque(true);
        builder.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.decode("#7c7c7c")),
            BorderFactory.createEmptyBorder(2, 5, 2, 2)));
        // Labels are added in slot order, so labels.get(i) always belongs to statistics.get(i).
        JLabel label = builder.append(getLabelText(HUDStatistic.NONE));
        label.putClientProperty("JComponent.sizeVariant", "small");
        label.setForeground(Color.WHITE);
        labels.add(label);
        builder.append(new JLabel(Images.WHITE_DOWN_ARROW));
        jPanel.addMouseListener(createClickListener(index, label));
        return jPanel;
    }

    /**
     * A blank abbreviation is replaced by a single space, so the label never gets empty text.
     */
    private String getLabelText(final HUDStatistic statistic) {
        return statistic.getAbbreviation().isEmpty() ? " " : statistic.getAbbreviation();
    }

    private MouseAdapter createClickListener(final int index, final JLabel label) {
        return new MouseAdapter() {
            @Override
            public void mousePressed(final MouseEvent e) {
                // A disabled slot ignores every press.
                if (!e.getComponent().isEnabled()) {
                    return;
                }
                if (SwingUtilities.isLeftMouseButton(e)) {
                    StatisticMenuBuilder.showStatisticsPopup(e.getComponent(), ImmutableList.of(),
                        new StatisticChooserAction(index, label));
                }
            }
        };
    }


    /**
     * Saves a snapshot of all 25 slots; ImmutableList.copyOf throws if any slot holds null.
     */
    private void savePreferences() {
        Preferences.getInstance().setHUDStatistics(this.tableType, layout, ImmutableList.copyOf(statistics));
        HudController.getInstance().update();
    }

    /**
     * Missing entries are padded with NONE and extra ones are ignored: three statistics fill slots
     * 0 to 2, and slots 3 to 24 become NONE. Nothing is saved and previews are not refreshed.
     */
    public void setStatistics(List<HUDStatistic> newStats) {
        for (int i = 0; i < 25; i++) {
            HUDStatistic statistic = i < newStats.size() ? newStats.get(i) : HUDStatistic.NONE;
            statistics.set(i, statistic);
            labels.get(i).setText(getLabelText(statistic));
        }
    }

    private class StatisticChooserAction implements HudStatisticListener {

        private final int index;
        private final JLabel label;

        public StatisticChooserAction(final int index, final JLabel label) {
            this.index = index;
            this.label = label;
        }

        @Override
        public void actionPerformed(final HUDStatistic statistic, final ActionEvent e) {
            // The slot must be updated before savePreferences, because the save copies the whole
            // list.
            statistics.set(index, statistic);
            savePreferences();
            label.setText(getLabelText(statistic));
            callback.refreshPreviews();
        }

    }

}
