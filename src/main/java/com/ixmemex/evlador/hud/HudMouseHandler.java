/*
 * Handles mouse presses and releases on one player's HUD panel. A popup trigger builds a fresh
 * context menu. A plain left-button press instead opens the shared HUD popup frame through its
 * singleton controller. The context menu offers note editing and, when a player is present, a
 * colour-label submenu. It adds SharkScope entries when that service is enabled, plus a copy
 * action that assembles a CRLF-separated text report of database and SharkScope figures and puts
 * it on the clipboard. The owning PlayerFrame builds a new handler on every panel refresh, so the
 * summaries held here match the panel they are attached to.
 */
package com.ixmemex.evlador.hud;

import com.ixmemex.evlador.clipboard.ClipboardUtils;
import com.ixmemex.evlador.gui.WindowHelper;
import com.ixmemex.evlador.gui.actions.PlayerColourLabelMenu;
import com.ixmemex.evlador.gui.actions.PlayerNoteDialog;
import com.ixmemex.evlador.gui.fonts.FontUtils;
import com.ixmemex.evlador.hud.popup.HudPopupFrameController;
import com.ixmemex.evlador.model.SearchMode;
import com.ixmemex.evlador.model.TableGroupFilter;
import com.ixmemex.evlador.notes.PlayerTier;
import com.ixmemex.evlador.notes.PlayerTiers;
import com.ixmemex.evlador.preferences.HeroStatsPreference;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.sharkscope.SharkScopeHttp;
import com.ixmemex.evlador.sharkscope.SharkScopePlayerInfo;
import com.ixmemex.evlador.statistics.PlayerStatisticsReport;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.AppConstants;
import com.ixmemex.evlador.util.BrowserUtil;
import com.google.common.collect.ImmutableMap;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.Player;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class HudMouseHandler extends MouseAdapter {
  /**
   * Frame that owns the panel; gives access to its visibility owner, current summary, title, icon
   * rule and frame key.
   */
  private final PlayerFrame playerFrame;
  /**
   * Summary whose player the menu acts on; may be null for an empty seat, in which case both mouse
   * handlers return without doing anything.
   */
  private final PlayerHudSummary summary;
  /**
   * Not read by the menu; only passed through to the popup frame controller on a left click.
   */
  private final PlayerHudSummary secondarySummary;

  public HudMouseHandler(PlayerFrame playerFrame, PlayerHudSummary summary,
                         PlayerHudSummary secondarySummary) {
    this.playerFrame = playerFrame;
    this.summary = summary;
    this.secondarySummary = secondarySummary;
  }

  /**
   * Rebuilt on every popup trigger, so preference, pin and visibility checks reflect the state at
   * the moment of the click; location is the press point in screen coordinates and is used only to
   * place the note editor.
   */
  private JPopupMenu createPopupMenu(final Point location) {

    @SuppressWarnings("serial")
    final JPopupMenu popupMenu = new JPopupMenu();
    JMenuItem addEditNoteMenuItem = new JMenuItem(new AbstractAction(Translations.translate("playernotes.editplayernotes")) {
      @Override
      public void actionPerformed(ActionEvent e) {
        // The player is looked up again when the item is clicked, and nothing opens if there is
        // none.
        Player player = summary.getPlayer().getPlayer();
        if (player != null) {
          PlayerNoteDialog.showNoteEditor(player, location);
        }
      }
    });
    popupMenu.add(addEditNoteMenuItem);

    Player player = summary.getPlayer().getPlayer();
    if (player != null) {
      // The live (hero) seat always gets the NONE tier; other players are classified from their
      // SharkScope report.
      PlayerTier playerTier = summary.getLive() ?
          PlayerTier.NONE :
          PlayerTiers.classifyStats(summary.getSharkScoreReport());
      JMenu colourLabelMenu = PlayerColourLabelMenu.createColourLabelMenu(player, playerTier);
      popupMenu.add(colourLabelMenu);
    }

    // SharkScope entries appear when the constant forces them on or the user preference enables
    // them, and the copy action below uses the same test.
    if (AppConstants.SHARKSCOPE_ALWAYS_ENABLED || Preferences.getBoolean(UserDefaults.SHARK_SCOPE_ENABLED)) {
      JMenuItem viewWebSiteMenuItem = new JMenuItem(new AbstractAction(Translations.translate("playersummary.viewonsharkscopewebsite")) {
        @Override
        public void actionPerformed(ActionEvent e) {
          Player player = summary.getPlayer().getPlayer();
          if (player != null) {
            BrowserUtil.openUrl(SharkScopeHttp.buildPlayerUrl(player));
          }
        }
      });
      popupMenu.add(viewWebSiteMenuItem);

      // In on-demand search mode, a hidden frame offers an item that asks the owner to show it. A
      // visible but unpinned frame gets an item with no action, acting only as a status line. A
      // visible and pinned frame adds nothing.
      if (Preferences.getInt(UserDefaults.SHARKSCOPE_SEARCH_MODE) == SearchMode.ON_DEMAND.getValue()) {
        if (!playerFrame.getOwner().isVisible(playerFrame)) {
          JMenuItem showStats = new JMenuItem(new AbstractAction(Translations.translate("playersummary.show.sharkscope.stats")) {
            @Override
            public void actionPerformed(ActionEvent e) {
              playerFrame.getOwner().show(playerFrame);
            }
          });
          popupMenu.add(showStats);
        } else if (!playerFrame.getOwner().isPinned(playerFrame)) {
          JMenuItem fetchingStats = new JMenuItem(Translations.translate("playersummary.fetching.sharkscope.stats"));
          popupMenu.add(fetchingStats);
        }
      }
    }

    // Report order is a separator, the header, a copy timestamp, then a database section only when
    // both the statistics and the frame's current summary exist, then a SharkScope section when
    // enabled and its statistics are present.
    JMenuItem copyStatisticsMenuItem = new JMenuItem(new AbstractAction(Translations.translate("playersummary.copystatistics")) {
      @Override
      public void actionPerformed(ActionEvent e) {
        PlayerStatisticsReport playerStatistics = summary.getStatistics();

        StringBuilder stringBuilder = new StringBuilder();
        // One formatter per click, in the default time zone, serves both the copy timestamp and
        // the SharkScope date fields.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        stringBuilder.append("-----------------------------------------------------------\r\n");
        stringBuilder.append(AppConstants.REPORT_HEADER);
        stringBuilder.append("\r\nStatistics copied: ").append(dateFormat.format(new Date()));

        stringBuilder.append("\r\n");
        if (playerStatistics != null) {
          if (playerFrame.getPlayerSummary() != null) {
            boolean hero = playerFrame.getPlayerSummary().getLive();

            stringBuilder.append("\r\nDatabase statistics\r\n");
            stringBuilder.append("Hero: ").append(hero ? "Yes" : "No").append("\r\n");
            stringBuilder.append(playerFrame.getFrame().getTitle()).append("\r\n");

            stringBuilder.append("Statistics range: ");
            // The hero's range line prints the stored hero-stats enum value; opponents show either
            // the current session and table or all time, depending on a separate preference.
            if (hero) {
              stringBuilder.append(HeroStatsPreference.valueOf(Preferences.getString(UserDefaults.HERO_STATS_PREFERENCE)));
            } else if (Preferences.getBoolean(UserDefaults.OPPONENTS_STATS_FOR_CURRENT_TABLE_ONLY)) {
              stringBuilder.append(Translations.translate("hud.menu.currentsessionandtabletournament"));
            } else {
              stringBuilder.append(Translations.translate("hud.menu.alltime"));
            }
            stringBuilder.append("\r\n");
            stringBuilder.append(playerStatistics.buildReport());


          }
        }

        if (AppConstants.SHARKSCOPE_ALWAYS_ENABLED || Preferences.getBoolean(UserDefaults.SHARK_SCOPE_ENABLED)) {
          SharkScopePlayerInfo sharkScopeReport = summary.getSharkScoreReport();
          if (sharkScopeReport != null) {
            if (sharkScopeReport.getStatistics() != null) {
              ImmutableMap<String, String> statisticsMap = sharkScopeReport.getStatistics().getValues();
              stringBuilder.append("\r\nSharkScope statistics\r\n");
              // Keys are written in the map's iteration order, one "key: value" line each.
              for (String key : statisticsMap.keySet()) {
                stringBuilder.append(key).append(": ");
                // date values are stored as epoch seconds
                if (key.equalsIgnoreCase("FirstGameDate") || key.equalsIgnoreCase("LastGameDate")) {
                  String s = statisticsMap.get(key);
                  // A date value of four characters or fewer leaves the key with an empty value;
                  // otherwise seconds are multiplied by 1000 into milliseconds, e.g. "1000000000"
                  // becomes 1000000000000 ms before formatting.
                  if (s != null && s.length() > 4) {
                    stringBuilder.append(dateFormat.format(new Date(Long.parseLong(statisticsMap.get(key)) * 1000)));
                  }
                } else {
                  stringBuilder.append(statisticsMap.get(key));
                }
                stringBuilder.append("\r\n");
              }
            }
          }
        }

        ClipboardUtils.copyText(stringBuilder.toString());
        Log.info("Copied player '" +
            playerFrame.getPlayerSummary().getPlayer().getPlayer().getName() +
            "' statistics to clipboard.");
      }
    });

    popupMenu.add(copyStatisticsMenuItem);
    // The font is applied after every item is added so the whole menu, including the submenu, uses
    // it.
    WindowHelper.applyMenuFont(popupMenu, FontUtils.getNormalLabelFont());
    return popupMenu;
  }

  @Override
  public void mousePressed(MouseEvent e) {

    Log.info("Mouse pressed on player HUD panel");

    final PlayerHudSummary hudPlayerInfo = this.summary;
    if (hudPlayerInfo == null) {
      Log.info("plauer hud summary is null");
      return;
    }

    // Popup triggers are tested on both press and release because AWT platforms differ on which
    // event carries the trigger.
    if (e.isPopupTrigger()) {
      Log.info("Mouse press is popup trigger; showing popup menu");
      showPopup(e);
      return;
    }

    Log.info("Mouse press is NOT popup menu trigger; showing HUD popup frame");

    // only show popup on mouse button 1
    if (e.getButton() != MouseEvent.BUTTON1) {
      Log.info("Mouse button pressed was not button 1. Returning.");
      return;
    }

    final TableGroupFilter iconRule = this.playerFrame.getIconRule();
    Log.info("icon rule key = " + iconRule);

    final PlayerFrameKey playerFrameKey = this.playerFrame.getFrameKey();
    Log.info("player frame key = " + playerFrameKey);

    final HudPopupFrameController hudPopupFrameController = HudPopupFrameController.getInstance();

    Log.info("Got instance of HUD popup frame controller");

    // The event, both summaries, the icon rule and the frame key let the shared controller place
    // the popup and record which player and table it is showing.
    hudPopupFrameController.showForPlayer(e,
        this.summary,
        this.secondarySummary,
        iconRule,
        playerFrameKey);
  }

  /**
   * The menu gets screen coordinates for the note editor, but it is shown at component-relative
   * coordinates. It is shown only while the component is displayable and showing, because
   * JPopupMenu.show fails when its invoker is not on screen.
   */
  private void showPopup(MouseEvent e) {
    JPopupMenu popupMenu = createPopupMenu(e.getLocationOnScreen());
    final Component component = e.getComponent();
    if (component.isDisplayable() && component.isShowing()) {
      popupMenu.show(component, e.getX(), e.getY());
    }
  }

  /**
   * Completes the popup-trigger handling for platforms that report the trigger on release; a null
   * summary is ignored here as in mousePressed.
   */
  @Override
  public void mouseReleased(MouseEvent e) {
    if (summary == null) {
      return;
    }

    if (e.isPopupTrigger()) {
      showPopup(e);
    }
  }

}
