/*
 * Handles mouse input on a player's HUD panel. A press with the primary button that is not a popup
 * trigger opens the HUD popup frame for this player through the controller's shared instance. A
 * popup trigger, whether it arrives on press or on release, builds a fresh context menu and shows
 * it at the click. The menu actions read the summary and panel when they are chosen, not when the
 * menu is built, so they act on whatever those objects hold at that moment.
 */
package com.ixmemex.evlador.hud;

import com.ixmemex.evlador.clipboard.ClipboardUtils;
import com.ixmemex.evlador.gui.GameFilter;
import com.ixmemex.evlador.gui.WindowUtils;
import com.ixmemex.evlador.gui.actions.PlayerNoteDialog;
import com.ixmemex.evlador.gui.fonts.Fonts;
import com.ixmemex.evlador.hud.popup.HudPopupFrameController;
import com.ixmemex.evlador.model.SearchMode;
import com.ixmemex.evlador.preferences.HeroStatsPreference;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.sharkscope.SharkScopePlayerInfo;
import com.ixmemex.evlador.sharkscope.SharkScopeUtil;
import com.ixmemex.evlador.statistics.PlayerStatisticsReport;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.AppSettings;
import com.ixmemex.evlador.util.BrowserLauncher;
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
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class PlayerHudMouseHandler extends MouseAdapter {

    /**
     * Source of the on-demand stats listener, the frame title, the per-panel stats and the frame
     * key used by the menu and the popup frame.
     */
    private final PlayerFrame panel;

    /**
     * Data the HUD shows for this player; both mouse handlers do nothing when it is null.
     */
    private final PlayerHudSummary summary;

    public PlayerHudMouseHandler(PlayerFrame panel, PlayerHudSummary summary) {
        this.panel = panel;
        this.summary = summary;
    }

    /**
     * Builds a new menu on every call, so the items offered follow the preferences and listener
     * state at the moment of the click. point is a screen location and is used only to place the
     * note editor.
     */
    private JPopupMenu buildPopupMenu(final Point point) {
        final JPopupMenu popupMenu = new JPopupMenu();
        popupMenu.add(new JMenuItem(new AbstractAction(Messages2.getMessage("playernotes.editplayernotes")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The player is read again when the item is chosen; a missing player makes the
                // action do nothing.
                final Player player = summary.getPlayer().getPlayer();
                if (player == null) {
                    return;
                }
                PlayerNoteDialog.showNoteEditor(player, point);
            }
        }));

        // The external stats items appear only when the authenticated flag or the enabled
        // preference is set; the copy action repeats the same test for its own section.
        if (AppSettings.SHARKSCOPE_AUTHENTICATED || Preferences.getBoolean(UserDefaults.SHARK_SCOPE_ENABLED)) {
            popupMenu.add(new JMenuItem(new AbstractAction(Messages2.getMessage("playersummary.viewonsharkscopewebsite")) {
                @Override
                public void actionPerformed(ActionEvent e) {
                    final Player player = summary.getPlayer().getPlayer();
                    if (player == null) {
                        return;
                    }
                    BrowserLauncher.openUrl(SharkScopeUtil.playerUrl(player));
                }
            }));
            // In on-demand mode, if the listener says the stats should not show, an item that
            // calls onShown is offered. Otherwise, when it also says they should not hide, a
            // label-only item marks the fetch as under way. When both answers are true, no item is
            // added.
            if (Preferences.getInt(UserDefaults.SHARKSCOPE_SEARCH_MODE) == SearchMode.ON_DEMAND.getValue()) {
                if (!panel.getListener().shouldShow(panel)) {
                    popupMenu.add(new JMenuItem(new AbstractAction(Messages2.getMessage("playersummary.show.sharkscope.stats")) {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            panel.getListener().onShown(panel);
                        }
                    }));
                } else {
                    if (!panel.getListener().shouldHide(panel)) {
                        // Built from a plain string with no action, so choosing it does nothing.
                        popupMenu.add(new JMenuItem(Messages2.getMessage("playersummary.fetching.sharkscope.stats")));
                    }
                }
            }
        }

        // Builds CRLF-separated text and puts it on the clipboard. The header is always written.
        // The database section appears only when the summary has statistics, and the external
        // section only when that service is enabled and has statistics.
        popupMenu.add(new JMenuItem(new AbstractAction(Messages2.getMessage("playersummary.copystatistics")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                final PlayerStatisticsReport stats = summary.getStatistics();
                final StringBuilder buf = new StringBuilder();
                final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                buf.append("-----------------------------------------------------------\r\n");
                buf.append(AppSettings.APP_NAME).append("\r\n");
                buf.append("Statistics copied: ").append(sdf.format(new Date())).append("\r\n");
                if (stats != null) {
                    // The hero flag comes from the panel's stats, not from the summary's own
                    // isHero.
                    final boolean isHero = panel.getStats().isHero();
                    buf.append("\r\nDatabase statistics\r\n");
                    buf.append("Hero: ").append(isHero ? "Yes" : "No").append("\r\n");
                    buf.append(panel.getFrame().getTitle()).append("\r\n");
                    buf.append("Statistics range: ");
                    if (isHero) {
                        // The stored preference string must match a HeroStatsPreference constant,
                        // and the constant itself is appended.
                        buf.append(HeroStatsPreference.valueOf(Preferences.getString(UserDefaults.HERO_STATS_PREFERENCE)));
                    } else {
                        if (Preferences.getBoolean(UserDefaults.OPPONENTS_STATS_FOR_CURRENT_TABLE_ONLY)) {
                            buf.append(Messages2.getMessage("hud.menu.currentsessionandtabletournament"));
                        } else {
                            buf.append(Messages2.getMessage("hud.menu.alltime"));
                        }
                    }
                    buf.append("\r\n");
                    buf.append(stats.buildReport());
                }
                if (AppSettings.SHARKSCOPE_AUTHENTICATED || Preferences.getBoolean(UserDefaults.SHARK_SCOPE_ENABLED)) {
                    final SharkScopePlayerInfo sharkscopePlayerInfo = summary.getSharkScope();
                    if (sharkscopePlayerInfo != null && sharkscopePlayerInfo.getStatistics() != null) {
                        final ImmutableMap<String, String> statisticsMap = sharkscopePlayerInfo.getStatistics().getStatistics();
                        buf.append("\r\nSharkScope statistics\r\n");
                        // Keys are written in the map's iteration order, which for ImmutableMap is
                        // insertion order.
                        for (String key : statisticsMap.keySet()) {
                            buf.append(key).append(": ");
                            if (key.equalsIgnoreCase("FirstGameDate") ||
                                key.equalsIgnoreCase("LastGameDate")) {
                                // game dates are given in seconds since the epoch
                                final String o = statisticsMap.get(key);
                                // Values of four characters or fewer are skipped, which leaves the
                                // line as just "key: ". Example: "86400" is multiplied by 1000 to
                                // give 86400000 ms, then formatted in the default time zone.
                                if (o != null && o.length() > 4) {
                                    buf.append(sdf.format(new Date(Long.parseLong(o) * 1000)));
                                }
                            } else {
                                buf.append(statisticsMap.get(key));
                            }
                            buf.append("\r\n");
                        }
                    }
                }
                ClipboardUtils.copyText(buf.toString());
                // The logged name comes from the panel's stats, not from the summary.
                Log.info("Copied player '" + panel.getStats().getPlayer().getPlayer().getName() + "' statistics to clipboard.");
            }
        }));

        // Runs after every item has been added, so the menu font reaches all of them.
        WindowUtils.applyMenuFont(popupMenu, Fonts.menuFont());
        return popupMenu;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        Log.info("Mouse pressed on player HUD panel");
        final PlayerHudSummary playerHUDSummary = summary;
        if (playerHUDSummary == null) {
            Log.info("plauer hud summary is null");
            return;
        }
        // A press that is a popup trigger shows only the menu, never the popup frame.
        if (e.isPopupTrigger()) {
            Log.info("Mouse press is popup trigger; showing popup menu");
            showPopupMenu(e);
        } else {
            Log.info("Mouse press is NOT popup menu trigger; showing HUD popup frame");
            // Middle or right presses that are not popup triggers are ignored.
            if (e.getButton() != MouseEvent.BUTTON1) {
                Log.info("Mouse button pressed was not button 1. Returning.");
                return;
            }
            // The game filter and frame key are built from the panel at press time and passed with
            // the event and summary to the popup controller.
            final GameFilter iconRuleKey = panel.buildGameStats();
            Log.info("icon rule key = " + iconRuleKey);
            final PlayerFrameKey playerFrameKey = panel.getFrameKey();
            Log.info("player frame key = " + playerFrameKey);
            final HudPopupFrameController instance = HudPopupFrameController.getInstance();
            Log.info("Got instance of HUD popup frame controller");
            instance.showForPlayer(e, playerHUDSummary, iconRuleKey, playerFrameKey);
        }
    }

    private void showPopupMenu(MouseEvent e) {
        // The note editor gets the screen location, while the menu itself is placed with
        // component-relative x and y.
        final JPopupMenu jPopupMenu = buildPopupMenu(e.getLocationOnScreen());
        final Component component = e.getComponent();
        // JPopupMenu.show needs its invoker to be showing on screen, so a click on a hidden or
        // disposed component shows nothing.
        if (component.isDisplayable() && component.isShowing()) {
            jPopupMenu.show(component, e.getX(), e.getY());
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        if (summary == null) {
            return;
        }
        // Release only matters for a popup trigger; primary-button clicks are handled on press.
        if (e.isPopupTrigger()) {
            showPopupMenu(e);
        }
    }
}
