/*
 * Shows one resizable window with a title label, a dial panel of tournament statistics and a combo
 * box that picks the dial scale. The frame, label, panel and change flag are static, so every
 * caller shares one window. show() creates the frame on first use and otherwise makes it visible
 * again, then loads statistics for the filter taken from the main window or for a fixed fallback
 * filter. Choosing a scale swaps in a new panel, saves a changed choice to preferences and adds
 * the restart note to the label. launch() starts the database and opens the window without the
 * main application.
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

public class TournamentDashboard {
    /**
     * Built on the first getInstance() call. Its constructor sets title, which createFrame() reads
     * when it runs.
     */
    private static TournamentDashboard instance;

    private static JFrame frame;
    private static JLabel label;

    private static DialPanel dialPanel;

    private static String title;
    /**
     * Localised note filled with the application name. It is appended to the label after a scale
     * change, and refreshLabel() checks for it to avoid adding it twice.
     */
    private static String stakeNote = Messages2.getMessage("preferences.general.changestakeeffectwhenyourestartpokercopilot", AppSettings.APP_NAME);
    /**
     * Becomes true when a new scale is saved and stays true for the run, because nothing here
     * resets it.
     */
    private static boolean scaleChanged = false;

    protected TournamentDashboard() {
        title = Messages2.getMessage("menu.view.tournament.dashboard");
    }

    public static TournamentDashboard getInstance() {
        if (instance == null) {
            instance = new TournamentDashboard();
        }

        return instance;
    }

    private static void createFrame() {
        frame = new JFrame(title);
        frame.setMinimumSize(new Dimension(450, 650));
        frame.setPreferredSize(new Dimension(650, 850));
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        // A null reference centres the window on the screen.
        frame.setLocationRelativeTo(Launcher.getInstance() == null ? null : Launcher.getInstance().getMainFrame());
        frame.setResizable(true);
        frame.setLayout(new BorderLayout(5, 5));

        dialPanel = DialPanel.createPanel(DialPanelTypes.EXTERNAL_TOURNAMENTS);

        label = new JLabel(title);
        label.setFont(Fonts.getProvider().getFont(FontStyleType.FONT_TITLE_LABLE));
        label.setHorizontalAlignment(JLabel.CENTER);

        // Items are DialScaleType.values(), so getSelectedIndex() in the listener indexes the same
        // array back to the chosen constant.
        final JComboBox box = new JComboBox(DialScaleType.values());
        // The tooltip text comes from the same message key and argument as stakeNote.
        box.setToolTipText(Messages2.getMessage("preferences.general.changestakeeffectwhenyourestartpokercopilot", AppSettings.APP_NAME));
        box.setSelectedItem(DialPanel.scaleType);
        Log.info("Current dial scale type in tournament games: " + box.getSelectedItem());
        box.addActionListener(
                e -> SwingUtilities.invokeLater(() -> {
                        frame.remove(dialPanel);

                        DialPanel.scaleType = DialScaleType.values()[box.getSelectedIndex()];

                        String dialScaleName = DialPanel.scaleType.name();

                        Log.info("Dial scale type selected in tournament dashboard: " + dialScaleName);

                        // A preference write, the change flag and the label note happen only when
                        // the choice differs from the stored scale name. Picking the stored value
                        // again only rebuilds the panel.
                        if (!Preferences.getString(UserDefaults.DIAL_SCALE_TYPE).equals(dialScaleName)) {
                            Preferences.setString(UserDefaults.DIAL_SCALE_TYPE, dialScaleName);
                            scaleChanged = true;
                            refreshLabel();
                        }

                        dialPanel = DialPanel.createPanel(DialPanelTypes.EXTERNAL_TOURNAMENTS);
                        frame.add(dialPanel, BorderLayout.CENTER);
                        frame.revalidate();
                        frame.repaint();

                        // Makes sure the title label is showing before show() reloads statistics
                        // into the new panel.
                        label.setVisible(true);
                        getInstance().show();
                }));

        frame.setIconImage(Images.loadToolkitImage("icons/icon_32x32"));
        frame.add(label, BorderLayout.NORTH);
        frame.add(dialPanel, BorderLayout.CENTER);
        frame.add(box, BorderLayout.SOUTH);
        // The frame takes its preferred 650 by 850 size, and the minimum holds it at 450 by 650 or
        // more when resized.
        frame.pack();
        frame.setVisible(true);
    }

    public void show() {
        // Every step runs later on the event thread, so the call returns at once from any thread.
        SwingUtilities.invokeLater(() -> {
            if (frame == null) {
                createFrame();
            } else {
                frame.setVisible(true);
            }

            FilterSet filterSet;
            // The main window's source list supplies the filter when a launcher and its controller
            // exist. Otherwise a filter for cash chips alone is used.
            if (Launcher.getInstance() != null && Launcher.getInstance().getMainFrameController() != null) {
                filterSet = FilterUtils.buildFilter(Launcher.getInstance().getMainFrameController().getSourceListController().getFilterSource());
            } else {
                filterSet = FilterSet.create().withFilter(new ChipTypeFilter(ChipType.CASH));
            }

            // A null result from buildFilter skips the statistics load.
            if (filterSet != null) {
                DialPanel.loadStatistics(filterSet, DialPanelTypes.EXTERNAL_TOURNAMENTS);
            }

            frame.requestFocus();
        });
    }

    private static void hide() {
        SwingUtilities.invokeLater(() -> frame.setVisible(false));
    }

    /**
     * Puts the stake note under the title once. All <html> and <br> tags are removed and the
     * markup is rebuilt, so "Tournaments" becomes "<html>Tournaments<br>note<br>". Text that
     * already contains the note is unchanged.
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
     * Sets new label text, keeping the note line once scaleChanged is set; otherwise two empty
     * breaks follow the text. Has no effect before createFrame() has made the label.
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
     * Opens the dashboard by itself. It sets two system properties, checks and starts the database
     * with a new parent frame, and pauses 1.5 seconds before showing the window.
     */
    public static void launch(String[] args) throws InterruptedException, InvocationTargetException {
        System.setProperty("appName", "sharkscopedesktop");
        System.setProperty("sharkscope", "true");

        DatabaseChecker dbChecker = new DatabaseChecker();
        dbChecker.checkAndStartDatabase(null, new JFrame());

        Thread.sleep(1500);

        // show() queues its own task, so this load runs before the frame exists. show() then loads
        // statistics again for its own filter.
        SwingUtilities.invokeLater(() -> {
            getInstance().show();
            DialPanel.loadStatistics(FilterSet.create().withFilter(new ChipTypeFilter(ChipType.CASH)),
                    DialPanelTypes.EXTERNAL_TOURNAMENTS);
        });
    }
}
