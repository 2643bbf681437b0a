/*
 * Shows one resizable window with a title label, a dial panel of ring-game statistics and a combo
 * box that picks the dial scale. All state sits in static fields, so every caller of getInstance()
 * shares the same frame, label and panel. show() builds the frame on first use and otherwise
 * reshows it, then loads statistics for the main window's filter or for a cash-only filter.
 * Picking a scale rebuilds the panel, saves a changed choice to preferences and adds the restart
 * note to the label. launch() starts the database and opens the window without the main
 * application.
 */
package com.ixmemex.evlador.gui.dials;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.database.DatabaseChecker;
import com.ixmemex.evlador.filter.ChipTypeFilter;
import com.ixmemex.evlador.filter.FilterUtils;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.gui.fonts.Fonts;
import com.ixmemex.evlador.model.ChipType;
import com.ixmemex.evlador.preferences.FontStyleType;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.AppSettings;
import com.ixmemex.evlador.util.Images;
import com.evlador.parser.logger.Log;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

public class RingGamesDashboard {
    /**
     * Created lazily by getInstance(). The constructor sets title, which createFrame() reads, so
     * an instance must exist before the frame is built.
     */
    private static RingGamesDashboard instance;

    private static JFrame frame;
    private static JLabel label;

    private static DialPanel dialPanel;

    private static String title;
    /**
     * Localised note filled with the application name. It is the combo box tooltip and is appended
     * to the label once the scale changes.
     */
    private static String stakeNote = Messages2.getMessage("preferences.general.changestakeeffectwhenyourestartpokercopilot", AppSettings.APP_NAME);
    /**
     * Set when a new scale is stored. Nothing here clears it, so the label keeps the note for the
     * rest of the run.
     */
    private static boolean scaleChanged = false;

    private RingGamesDashboard() {
        title = Messages2.getMessage("menu.view.ring.games.dashboard");
    }

    public static RingGamesDashboard getInstance() {
        if (instance == null) {
            instance = new RingGamesDashboard();
        }

        return instance;
    }

    private void createFrame() {
        frame = new JFrame(title);
        frame.setMinimumSize(new Dimension(450, 650));
        frame.setPreferredSize(new Dimension(650, 850));
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        // A null reference centres the window on the screen instead of over the main frame.
        frame.setLocationRelativeTo(Launcher.getInstance() == null ? null : Launcher.getInstance().getMainFrame());
        frame.setResizable(true);
        frame.setLayout(new BorderLayout(5, 5));

        dialPanel = DialPanel.createPanel(DialPanelTypes.EXTERNAL_RING_GAMES);

        label = new JLabel(title);
        label.setFont(Fonts.getProvider().getFont(FontStyleType.FONT_TITLE_LABLE));
        label.setHorizontalAlignment(JLabel.CENTER);

        frame.add(label, BorderLayout.NORTH);
        frame.add(dialPanel, BorderLayout.CENTER);

        // The items come from DialScaleType.values(), so the selected index in the listener maps
        // back to the same enum constant.
        final JComboBox box = new JComboBox(DialScaleType.values());
        box.setSelectedItem(DialPanel.scaleType);
        Log.info("Current dial scale type in ring games: " + box.getSelectedItem().toString());
        box.setToolTipText(stakeNote);
        box.addActionListener(
                e -> SwingUtilities.invokeLater(() -> {
                        frame.remove(dialPanel);

                        DialPanel.scaleType = DialScaleType.values()[box.getSelectedIndex()];

                        String dialScaleName = DialPanel.scaleType.name();

                        Log.info("Dial scale type selected in ring games dashboard: " + dialScaleName);

                        // Only a scale that differs from the stored preference is saved and flags
                        // the change. Reselecting the stored value just rebuilds the panel.
                        if (!Preferences.getString(UserDefaults.DIAL_SCALE_TYPE).equals(dialScaleName)) {
                            Preferences.setString(UserDefaults.DIAL_SCALE_TYPE, dialScaleName);
                            scaleChanged = true;

                            refreshLabel();
                        }

                        dialPanel = DialPanel.createPanel(DialPanelTypes.EXTERNAL_RING_GAMES);
                        frame.add(dialPanel, BorderLayout.CENTER);
                        frame.revalidate();
                        frame.repaint();

                        // show() reloads statistics for the current filter into the new panel and
                        // refocuses the frame.
                        getInstance().show();
                }));


        frame.setIconImage(Images.loadToolkitImage("icons/icon_32x32"));
        frame.add(box, BorderLayout.SOUTH);
        // pack() takes the preferred 650 by 850 size; the 450 by 650 minimum limits later
        // resizing.
        frame.pack();
        frame.setVisible(true);
    }

    public void show() {
        // All work is queued on the event thread, so callers on any thread return at once.
        SwingUtilities.invokeLater(() -> {
            if (frame == null) {
                createFrame();
            } else {
                frame.setVisible(true);
            }

            FilterSet filterSet;
            // Uses the filter from the main window's source list when a launcher and controller
            // exist. Otherwise it uses a filter for cash chips only.
            if (Launcher.getInstance() != null && Launcher.getInstance().getMainFrameController() != null) {
                filterSet = FilterUtils.buildFilter(Launcher.getInstance().getMainFrameController().getSourceListController().getFilterSource());
            } else {
                filterSet = FilterSet.create().withFilter(new ChipTypeFilter(ChipType.CASH));
            }

            // buildFilter can return null, and then no statistics load is started.
            if (filterSet != null) {
                DialPanel.loadStatistics(filterSet, DialPanelTypes.EXTERNAL_RING_GAMES);
            }

            frame.requestFocus();
        });
    }

    private void hide() {
        SwingUtilities.invokeLater(() -> frame.setVisible(false));
    }

    /**
     * Adds the stake note once. Existing <html> and <br> tags are stripped and rebuilt, so "Ring
     * Games" becomes "<html>Ring Games<br>note<br>". Text that already holds the note is left
     * alone.
     */
    private static void refreshLabel() {
        if (label != null) {
            SwingUtilities.invokeLater(() -> {
                String labelText = label.getText();
                if (labelText != null && !labelText.contains(stakeNote)) {
                    labelText = labelText.replaceAll("<html>", "").replaceAll("<br>", "");
                    label.setText("<html>" + labelText + "<br>" + stakeNote + "<br>");
                }
            });
        }
    }

    /**
     * Replaces the label text and keeps the stake note after a scale change; otherwise the text
     * ends with two breaks. Does nothing until createFrame() has made the label.
     */
    public static void setLabelText(final String labelText) {
        if (label != null) {
            SwingUtilities.invokeLater(() -> {
                if (scaleChanged) {
                    label.setText("<html>" + labelText + "<br>" + stakeNote + "<br>");
                } else {
                    label.setText("<html>" + labelText + "<br><br>");
                }
            });
        }
    }

    /**
     * Runs the dashboard by itself. It sets two system properties, checks and starts the database
     * with a fresh parent frame, waits 1.5 seconds, then opens the window.
     */
    public static void launch(String[] args) throws InterruptedException, InvocationTargetException {
        System.setProperty("appName", "sharkscopedesktop");
        System.setProperty("sharkscope", "true");

        DatabaseChecker dbChecker = new DatabaseChecker();
        dbChecker.checkAndStartDatabase(null, new JFrame());

        Thread.sleep(1500);

        // show() only queues its own task, so this cash-filter load runs first. show() then builds
        // the frame and loads its filter again.
        SwingUtilities.invokeLater(() -> {
            getInstance().show();
            DialPanel.loadStatistics(FilterSet.create().withFilter(new ChipTypeFilter(ChipType.CASH)),
                    DialPanelTypes.EXTERNAL_RING_GAMES);
        });
    }
}
