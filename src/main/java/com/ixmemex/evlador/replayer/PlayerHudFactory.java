/*
 * Builds one HUD summary per seated player of a hand, keyed by seat number. For each player it
 * resolves a database id, then runs two blocking jobs on the shared database server: one for
 * statistics filtered by the table's type, game, size, chip type and name, and one for down cards.
 * It combines these with a SharkScope lookup and a leaks panel into a PlayerHudSummary. The hero
 * is included only when the hero-stats preference is something other than DONT_SHOW.
 */
package com.ixmemex.evlador.replayer;

import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.database.PlayerQueries;
import com.ixmemex.evlador.model.SeatedPlayer;
import com.ixmemex.evlador.gui.PlayerLeaksInfoPanelFactory;
import com.ixmemex.evlador.hud.PlayerHudSummary;
import com.ixmemex.evlador.model.ChipType;
import com.ixmemex.evlador.model.PokerTable;
import com.ixmemex.evlador.preferences.HeroStatsPreference;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.sharkscope.SharkScopeFilters;
import com.ixmemex.evlador.sharkscope.SharkScopePlayerInfo;
import com.ixmemex.evlador.statistics.HandFacts;
import com.ixmemex.evlador.statistics.PlayerStatisticsReport;
import com.evlador.parser.model.Hand;
import com.evlador.parser.model.Player;
import com.evlador.parser.model.TableType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

public class PlayerHudFactory {

  /**
   * Every included player costs three waits on the database, so a caller on the UI thread is held
   * until all players are done. The map is new on each call, and a skipped hero has no entry.
   */
  public static Map<Integer, PlayerHudSummary> createPlayerHuds(final Hand hand, final PokerTable tableInfo) {
    final List<Player> playersInSeatOrder = hand.getPlayersInSeatOrder();
    final Map<Integer, PlayerHudSummary> result = new HashMap<>();

    for (final Player player : playersInSeatOrder) {
      final boolean isHero = player.equals(hand.getHero());

      // The preference is read again for each player; Enum.valueOf throws if the stored string
      // names no constant.
      boolean showHeroHud =  HeroStatsPreference.valueOf(Preferences.getString(UserDefaults.HERO_STATS_PREFERENCE)) != HeroStatsPreference.DONT_SHOW;

      if (!isHero || showHeroHud) {
        final int playerId = DatabaseServer.getInstance().submitAndWait(() -> PlayerQueries.findPlayerId(hand.getPokerNetwork(), player.getName()));
        final SeatedPlayer playerRef = new SeatedPlayer(player, playerId);
        final boolean ignoreValues = false;
        final boolean zoomPoker = tableInfo.isZoomPoker();
        final PlayerStatisticsReport statistics = DatabaseServer.getInstance().submitAndWait(() -> {
          final boolean vpipMode = false;
          final boolean prefmrgeMode = false;
          final HandFacts handTally1 = PlayerQueries.queryPlayerStatistics(playerId, 0L, vpipMode, prefmrgeMode, tableInfo.getTableType(), tableInfo.getGameType(), tableInfo.getTableSize(), zoomPoker, tableInfo.getName(), tableInfo.getChipType(), isHero, ignoreValues);
          // The report is stamped with the current time and marked as a tournament report when the
          // table type is TOURNAMENTS.
          return new PlayerStatisticsReport(playerRef, DateTime.now(), tableInfo.getTableType() == TableType.TOURNAMENTS, handTally1);
        });
        final List downCardsList = DatabaseServer.getInstance().submitAndWait(() -> PlayerQueries.queryDownCards(playerId, false, tableInfo.getTableType() == TableType.TOURNAMENTS, tableInfo.getGameType(), tableInfo.getTableSize(), tableInfo.getChipType() == ChipType.PLAY_MONEY, tableInfo.getName(), ignoreValues));

        final boolean isTournament = (tableInfo.getTableType() == TableType.TOURNAMENTS);
        final String sharkScopeFilter = SharkScopeFilters.lookupFilterName(tableInfo.getTableSize(), tableInfo.getGameType());
        PlayerHudSummary playerHud = PlayerHudSummary.create(statistics, downCardsList, hand,
          SharkScopePlayerInfo.lookup(player, isHero, statistics.getSatIn(), isTournament, zoomPoker, sharkScopeFilter, false, false),
          new PlayerLeaksInfoPanelFactory().create(playerId, isHero, isTournament, player != null ? player.getName() : null));

        // The key is the seat the hand reports for this player, so two players reported at one
        // seat would leave only the later one.
        result.put(hand.findSeatForPlayer(player), playerHud);
      }
    }

    return result;
  }

}
