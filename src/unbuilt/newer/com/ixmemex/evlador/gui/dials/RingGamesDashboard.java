/*
 * Shows the ring-games dial dashboard in its own resizable window, held by a singleton created on
 * first use whose frame, label, panel and flags are all static. show() queues its work on the
 * Swing event thread: it builds the frame on the first call or re-shows it, then picks a filter
 * and passes it to DialPanel.display. The scale combo box at the bottom swaps in a fresh DialPanel
 * on each change, and when the choice differs from the stored preference it saves it, sets
 * restartNeeded and adds the restart note to the title. main starts the database and then opens
 * the dashboard without the main window.
 */
package com.ixmemex.evlador.gui.dials;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.database.DatabaseChecker;
import com.ixmemex.evlador.DatabaseCheckerDialogs;
import com.ixmemex.evlador.filter.TournamentFilter;
import com.ixmemex.evlador.filter.FilterResolver;
import com.ixmemex.evlador.filter.ChipTypeFilter;
import com.ixmemex.evlador.AppSettings;
import com.ixmemex.evlador.gui.fonts.FontManager;
import com.ixmemex.evlador.model.ChipType;
import com.ixmemex.evlador.preferences.FontStyleType;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.translations.TR;
import com.ixmemex.evlador.util.IconLoader;
import com.ixmemex.evlador.util.AppConstants;
import com.evlador.parser.logger.Log;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class RingGamesDashboard {
  /**
   * Created by the first getInstance() call; the constructor only sets the shared title, so every
   * other field is static and outlives it.
   */
  private static RingGamesDashboard instance;

  private static JFrame frame;
  private static JLabel titleLabel;
  private static DialPanel dialPanel;
  private static String title;
  /**
   * Translated once at class load in AppConstants.DEFAULT_LANGUAGE; used as the combo tooltip and
   * as the restart note that refreshNote searches for and setLabelText appends.
   */
  private static String stakeNote = TR.translate("preferences.general.changestakeeffectwhenyourestartpokercopilot", AppConstants.DEFAULT_LANGUAGE);
  /**
   * Set the first time a scale choice differs from the stored preference and never cleared here.
   */
  private static boolean restartNeeded = false;
  /**
   * Read once when the class loads, so later changes to the setting do not reach this window.
   */
  protected static boolean customColors = AppSettings.getInstance().isCustomColors();

  private RingGamesDashboard() {
    title = TR.translate("menu.view.ring.games.dashboard");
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
    // Without a Launcher the argument is null, which Swing treats as centering the window on the
    // screen.
    frame.setLocationRelativeTo(Launcher.getInstance() == null ? null : Launcher.getInstance().getMainFrame());
    frame.setResizable(true);
    frame.setLayout(new BorderLayout(5, 5));

    dialPanel = DialPanel.create(DialPanelTypes.EXTERNAL_RING_GAMES);
    titleLabel = new JLabel(title);
    titleLabel.setFont(FontManager.getInstance().getFont(FontStyleType.FONT_TITLE_LABLE));
    titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
    frame.add(titleLabel, BorderLayout.NORTH);
    frame.add(dialPanel, BorderLayout.CENTER);
    // Items are DialScaleType.values() in declaration order, so getSelectedIndex() maps straight
    // back to the enum constant below.
    final JComboBox box = new JComboBox(DialScaleType.values());
    box.setSelectedItem(DialPanel.dialScaleType);
    Log.info(String.format("Current dial scale type in ring games: %s", box.getSelectedItem().toString()));
    box.setToolTipText(stakeNote);
    // Changing the scale rebuilds the dial panel and stores the choice in the preferences
    box.addActionListener(e -> SwingUtilities.invokeLater(() -> {
      // The old panel leaves the CENTER slot before its replacement is added, so the slot never
      // holds two panels.
      frame.remove(dialPanel);
      DialPanel.dialScaleType = DialScaleType.values()[box.getSelectedIndex()];
      final String selectedDialScaleType = DialPanel.dialScaleType.name();
      Log.info(String.format("Dial scale type selected in ring games dashboard: %s", selectedDialScaleType));
      // Only a real change from the stored value writes the preference and raises the note;
      // reselecting the stored scale just rebuilds the panel.
      if (!Preferences.getString(UserDefaults.DIAL_SCALE_TYPE).equals(selectedDialScaleType)) {
        Preferences.setString(UserDefaults.DIAL_SCALE_TYPE, selectedDialScaleType);
        restartNeeded = true;
        refreshNote();
      }
      dialPanel = DialPanel.create(DialPanelTypes.EXTERNAL_RING_GAMES);
      frame.add(dialPanel, BorderLayout.CENTER);
      frame.revalidate();
      frame.repaint();
      // Re-running show() repeats filter selection so the new panel is filled with data.
      getInstance().show();
    }));

    if (customColors) {
      frame.setBackground(AppConstants.CUSTOM_BACKGROUND);
      frame.setForeground(AppConstants.CUSTOM_FOREGROUND);
    }

    frame.setIconImage(IconLoader.load("icons/icon_32x32"));
    frame.add(box,BorderLayout.SOUTH);
    frame.pack();
    frame.setVisible(true);
  }

  public void show() {
    // Everything is queued on the event dispatch thread, so callers on any thread return before
    // the window appears.
    SwingUtilities.invokeLater(() -> {
      if (frame == null) {
        createFrame();
      } else {
        // DISPOSE_ON_CLOSE keeps the static reference, so after a close this re-shows the same
        // frame and components.
        frame.setVisible(true);
      }

      TournamentFilter filter;
      // Without a main window or its controller the filter falls back to the CASH chip type.
      if (Launcher.getInstance() != null && Launcher.getInstance().getMainFrameController() != null) {
        filter = FilterResolver.resolve(Launcher.getInstance().getMainFrameController().getFilterPanel().getSelectedFilter());
      } else {
        filter = TournamentFilter.getInstance().filterBy(new ChipTypeFilter(ChipType.CASH));
      }
      // A null filter from FilterResolver means no display call is made.
      if (filter != null) {
        DialPanel.display(filter, DialPanelTypes.EXTERNAL_RING_GAMES);
      }
      frame.requestFocus();
    });
  }

  private void hideFrame() {
    SwingUtilities.invokeLater(() -> frame.setVisible(false));
  }

  // Appends the restart note to the title label unless it is already shown
  private static void refreshNote() {
    if (titleLabel != null) {
      SwingUtilities.invokeLater(() -> {
        final String titleText = titleLabel.getText();
        if (titleText != null && !titleText.contains(stakeNote)) {
          // Example: "<html>T<br><br>" becomes "T", then "<html>T<br>note<br>"; the contains check
          // stops a second copy of the note.
          String currentTitle = titleText.replaceAll("<html>", "");
          currentTitle = currentTitle.replaceAll("<br>", "");
          titleLabel.setText("<html>" + currentTitle + "<br>" + stakeNote + "<br>");
        }
      });
    }
  }

  /**
   * Rebuilds the label from the given text with two line breaks in both branches; restartNeeded
   * decides whether the note fills the second line. Before the frame exists titleLabel is null and
   * nothing happens.
   */
  public static void setLabelText(String title) {
    if (titleLabel != null) {
      SwingUtilities.invokeLater(() -> {
        if (restartNeeded) {
          titleLabel.setText("<html>" + title + "<br>" + stakeNote + "<br>");
        } else {
          titleLabel.setText("<html>" + title + "<br><br>");
        }
      });
    }
  }

  public static void main(String[] args) throws InterruptedException {
    System.setProperty("appName", "sharkscopedesktop");
    System.setProperty("sharkscope", "true");
    // The database is checked and started before any dial data is requested, followed by a fixed
    // 1500 ms pause.
    new DatabaseChecker(DatabaseCheckerDialogs.create()).checkAndStartDatabase();
    Thread.sleep(1500L);
    SwingUtilities.invokeLater(() -> {
      RingGamesDashboard.getInstance().show();
      // show() only queues its frame work, so this display call runs before the frame is built;
      // show() then displays its own filter.
      DialPanel.display(TournamentFilter.getInstance().filterBy(new ChipTypeFilter(ChipType.CASH)), DialPanelTypes.EXTERNAL_RING_GAMES);
    });
  }

}
