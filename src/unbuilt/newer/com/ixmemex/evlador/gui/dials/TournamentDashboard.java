/*
 * Shows the tournament dial dashboard in a separate window through a lazily created singleton
 * whose Swing components and restart flag are static. show() runs on the event dispatch thread,
 * building the frame once and re-showing it afterwards, then resolves the main window's selected
 * filter, or a CASH chip-type filter without one, and passes it to DialPanel.display. Picking a
 * dial scale in the bottom combo box replaces the centre DialPanel; a choice that differs from the
 * stored preference is saved, and restartNeeded then makes refreshNote and setLabelText show the
 * restart note under the title. main starts the database and opens the dashboard on its own.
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

public class TournamentDashboard {
  /**
   * Set by the first getInstance() call; all window state lives in static fields, not in this
   * object.
   */
  private static TournamentDashboard instance;

  private static JFrame frame;
  private static JLabel titleLabel;
  private static DialPanel dialPanel;
  private static String title;
  /**
   * Fixed at class load in the default language; refreshNote and setLabelText match and append
   * this exact text.
   */
  private static String stakeNote = TR.translate("preferences.general.changestakeeffectwhenyourestartpokercopilot", AppConstants.DEFAULT_LANGUAGE);
  /**
   * Becomes true once a changed scale is saved and stays true, so later setLabelText calls keep
   * the note.
   */
  private static boolean restartNeeded = false;
  /**
   * Captured once at class load, so changing the setting later has no effect here.
   */
  protected static boolean customColors = AppSettings.getInstance().isCustomColors();

  /**
   * Protected, so code in this package or a subclass can create instances besides the one
   * getInstance() keeps.
   */
  protected TournamentDashboard() {
    title = TR.translate("menu.view.tournament.dashboard");
  }

  public static TournamentDashboard getInstance() {
    if (instance == null) {
      instance = new TournamentDashboard();
    }
    return instance;
  }

  /**
   * Static and called only from show(); it fills the static frame, titleLabel and dialPanel fields
   * that the listener and label methods depend on.
   */
  private static void createFrame() {
    frame = new JFrame(title);
    frame.setMinimumSize(new Dimension(450, 650));
    frame.setPreferredSize(new Dimension(650, 850));
    frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    frame.setLocationRelativeTo(Launcher.getInstance() == null ? null : Launcher.getInstance().getMainFrame());
    frame.setResizable(true);
    frame.setLayout(new BorderLayout(5, 5));

    dialPanel = DialPanel.create(DialPanelTypes.EXTERNAL_TOURNAMENTS);

    titleLabel = new JLabel(title);
    titleLabel.setFont(FontManager.getInstance().getFont(FontStyleType.FONT_TITLE_LABLE));
    titleLabel.setHorizontalAlignment(SwingConstants.CENTER);

    final JComboBox box = new JComboBox(DialScaleType.values());
    // Same translation key and language as stakeNote, translated a second time.
    box.setToolTipText(TR.translate("preferences.general.changestakeeffectwhenyourestartpokercopilot", AppConstants.DEFAULT_LANGUAGE));
    // Preselects the scale DialPanel currently uses, so the box opens on the active choice.
    box.setSelectedItem(DialPanel.dialScaleType);
    Log.info(String.format("Current dial scale type in tournament games: %s", box.getSelectedItem()));
    // Changing the scale rebuilds the dial panel and stores the choice in the preferences
    box.addActionListener(e -> SwingUtilities.invokeLater(() -> {
      // Removing first lets the new panel take the CENTER slot alone.
      frame.remove(dialPanel);
      // The combo was built from DialScaleType.values(), so the selected index matches the
      // constant at the same position.
      DialPanel.dialScaleType = DialScaleType.values()[box.getSelectedIndex()];
      final String selected = DialPanel.dialScaleType.name();
      Log.info(String.format("Dial scale type selected in tournament dashboard: %s", selected));
      // Reselecting the stored scale rebuilds the panel but leaves the preference and
      // restartNeeded unchanged.
      if (!Preferences.getString(UserDefaults.DIAL_SCALE_TYPE).equals(selected)) {
        Preferences.setString(UserDefaults.DIAL_SCALE_TYPE, selected);
        restartNeeded = true;
        refreshNote();
      }
      dialPanel = DialPanel.create(DialPanelTypes.EXTERNAL_TOURNAMENTS);
      frame.add(dialPanel, BorderLayout.CENTER);
      frame.revalidate();
      frame.repaint();
      titleLabel.setVisible(true);
      // Calling show() re-resolves the filter so the rebuilt panel is filled.
      getInstance().show();
    }));

    if (customColors) {
      frame.setBackground(AppConstants.CUSTOM_BACKGROUND);
      frame.setForeground(AppConstants.CUSTOM_FOREGROUND);
    }

    frame.setIconImage(IconLoader.load("icons/icon_32x32"));
    // Components are added after the listener is wired; pack() then sizes the frame to its 650 by
    // 850 preferred size, never below 450 by 650.
    frame.add(titleLabel, BorderLayout.NORTH);
    frame.add(dialPanel, BorderLayout.CENTER);
    frame.add(box,BorderLayout.SOUTH);
    frame.pack();
    frame.setVisible(true);
  }

  public void show() {
    SwingUtilities.invokeLater(() -> {
      if (frame == null) {
        createFrame();
      } else {
        // After a DISPOSE_ON_CLOSE close the static frame is still set, so the same window is
        // shown again.
        frame.setVisible(true);
      }

      TournamentFilter filter;
      if (Launcher.getInstance() != null && Launcher.getInstance().getMainFrameController() != null) {
        filter = FilterResolver.resolve(Launcher.getInstance().getMainFrameController().getFilterPanel().getSelectedFilter());
      } else {
        // This fallback filters by ChipType.CASH, the same as the ring-games dashboard.
        filter = TournamentFilter.getInstance().filterBy(new ChipTypeFilter(ChipType.CASH));
      }
      // When the resolver returns null, display is skipped.
      if (filter != null) {
        DialPanel.display(filter, DialPanelTypes.EXTERNAL_TOURNAMENTS);
      }
      frame.requestFocus();
    });
  }

  private static void hideFrame() {
    SwingUtilities.invokeLater(() -> frame.setVisible(false));
  }

  // Appends the restart note to the title label unless it is already shown
  private static void refreshNote() {
    if (titleLabel != null) {
      SwingUtilities.invokeLater(() -> {
        final String titleText = titleLabel.getText();
        if (titleText != null && !titleText.contains(stakeNote)) {
          // Strips HTML wrapper and breaks first, e.g. "<html>T<br><br>" becomes "T", then
          // "<html>T<br>note<br>".
          String currentTitle = titleText.replaceAll("<html>", "");
          currentTitle = currentTitle.replaceAll("<br>", "");
          titleLabel.setText("<html>" + currentTitle + "<br>" + stakeNote + "<br>");
        }
      });
    }
  }

  /**
   * Replaces the whole label text; both branches end with two line breaks, with the note in
   * between only after a restart-worthy change. Does nothing until createFrame has set titleLabel.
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
    // The database check and start must finish before dial data is read; the fixed 1500 ms pause
    // follows it.
    new DatabaseChecker(DatabaseCheckerDialogs.create()).checkAndStartDatabase();
    Thread.sleep(1500L);
    SwingUtilities.invokeLater(() -> {
      TournamentDashboard.getInstance().show();
      // This runs before the frame exists because show() only queues its work, and show() later
      // displays its own resolved filter.
      DialPanel.display(TournamentFilter.getInstance().filterBy(new ChipTypeFilter(ChipType.CASH)), DialPanelTypes.EXTERNAL_TOURNAMENTS);
    });
  }

}
