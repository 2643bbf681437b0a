/*
 * Builds a map from seat number to HUD summary for the players of one hand. Each seated player, in
 * seat order, gets a database id lookup and then a statistics report, showdown cards, SharkScope
 * info, a leaks panel and custom formula values, which PlayerHudSummary.create combines into one
 * summary. Every database query goes through DatabaseTaskService.runCallable, and its result is
 * used directly. The table argument supplies the filters (type, game, size, chip type, name,
 * fast-fold) for every query, so all players are measured against the same table context.
 */
package com.ixmemex.evlador.replayer;

import com.ixmemex.evlador.customformulas.CustomFormula2;
import com.ixmemex.evlador.customformulas.CustomFormulaService;
import com.ixmemex.evlador.database.customformulas.PlayerQueries;
import com.ixmemex.evlador.gui.PlayerLeaksInfoPanel;
import com.ixmemex.evlador.gui.PlayerLeaksInfoPanelFactory;
import com.ixmemex.evlador.hud.HudStatFilterStore;
import com.ixmemex.evlador.hud.PlayerHudSummary;
import com.ixmemex.evlador.model.ChipType;
import com.ixmemex.evlador.model.SeatedPlayer;
import com.ixmemex.evlador.model.Table;
import com.ixmemex.evlador.preferences.HeroStatsPreference;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.services.DatabaseTaskService;
import com.ixmemex.evlador.sharkscope.SharkScopeFilters;
import com.ixmemex.evlador.sharkscope.SharkScopePlayerInfo;
import com.ixmemex.evlador.statistics.HandFacts;
import com.ixmemex.evlador.statistics.PlayerStatisticsReport;
import com.evlador.parser.model.Cards;
import com.evlador.parser.model.Hand;
import com.evlador.parser.model.Player;
import com.evlador.parser.model.TableType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;


import org.joda.time.DateTime;

/**
 * Builds HUD summaries for one hand, keyed by seat number.
 */
public class PlayerHudBuilder {

    /**
     * Runs several blocking database calls per player, so it belongs off the event thread, as
     * HandReplayerModel runs it in a SwingWorker.
     */
    public static Map<Integer, PlayerHudSummary> buildHuds(Hand hand, Table table) {

        // Map keys come from findSeatForPlayer below, not from the position in this list.
        final List<Player> players = hand.getPlayersInSeatOrder();

        // A new map is built on each call, so HandReplayerModel can swap it in as a whole.
        Map<Integer, PlayerHudSummary> newHudStats = new HashMap<>();

        for (final Player player : players) {
            final boolean isHero = player.equals(hand.getHero());
            // The preference is read and parsed again on every loop iteration; an unknown stored
            // value makes valueOf throw.
            final boolean enabledHeroStatsPref = HeroStatsPreference.valueOf(Preferences.getString(UserDefaults.HERO_STATS_PREFERENCE)) != HeroStatsPreference.DONT_SHOW;
            // With the preference at DONT_SHOW, the hero gets no entry in the map.
            if (isHero && !enabledHeroStatsPref){
                continue;
            }

            // The id comes from the hand's network and the player's name, and it keys the stats
            // query, the card query and the leaks panel.
            final int playerId = DatabaseTaskService.getInstance().runCallable(() -> PlayerQueries.findPlayerId(hand.getPokerNetwork(), player.getName()));
            final SeatedPlayer seatedPlayer = new SeatedPlayer(player, playerId);

            // Both the stats query and the card query receive this fixed false.
            final boolean showAverageHeroStats = false;
            // The fast-fold flag comes from the table rather than the hand, and it is shared by
            // the stats query, the SharkScope lookup and the formula calculation.
            final boolean fastFold = table.isZoomPoker();

            // get the stats
            PlayerStatisticsReport stats = DatabaseTaskService.getInstance().runCallable(() -> {
                // The network's stat filter is loaded again for each player, inside the database
                // task.
                HandFacts heroStats = PlayerQueries.getHeroStats(
                        playerId,
                        0,
                        false,
                        false,
                        table.getTableType(),
                        table.getGameType(),
                        table.getTableSize(),
                        fastFold,
                        table.getName(),
                        table.getChipType(),
                        isHero,
                        showAverageHeroStats,
                        HudStatFilterStore.loadStatFilterForNetwork(hand.getPokerNetwork())
                );

                // The report is stamped with the current time, and its tournament flag is true
                // only for the TOURNAMENTS table type.
                return new PlayerStatisticsReport(
                        seatedPlayer,
                        DateTime.now(),
                        table.getTableType() == TableType.TOURNAMENTS,
                        heroStats);
            });

            // get the cards
            final List<Cards> showdownCards = DatabaseTaskService.getInstance().runCallable(() ->
                    PlayerQueries.getAdversaryCards(playerId,
                            false,
                            table.getTableType() == TableType.TOURNAMENTS,
                            table.getGameType(),
                            table.getTableSize(),
                            table.getChipType() == ChipType.PLAY_MONEY,
                            table.getName(),
                            showAverageHeroStats)
            );

            // This is the same comparison the card query and the report make inline.
            final boolean isTournaments = table.getTableType() == TableType.TOURNAMENTS;
            // The name is derived from the table size and game type and passed to the SharkScope
            // lookup as a filter.
            final String netValue = SharkScopeFilters.lookupFilterName(table.getTableSize(), table.getGameType());
            // SharkScope data is looked up without an online fetch, so only data that is already
            // available can be shown.
            final boolean fetchOnline = false;

            // This lookup reads getSatIn from the report built above, so the stats query must
            // finish before it runs.
            final SharkScopePlayerInfo sharkScopePlayerInfo = SharkScopePlayerInfo.lookup(
                    player,
                    isHero,
                    stats.getSatIn(),
                    isTournaments,
                    fastFold,
                    netValue,
                    fetchOnline,
                    false
            );

            // create the indicators
            final PlayerLeaksInfoPanel indicatorPanel = new PlayerLeaksInfoPanelFactory().create(playerId, isHero, isTournaments, player != null ? player.getName() : null);

            // The tournament flag here comes from table.isTournament(), and the network from the
            // table, not from the hand.
            final List<CustomFormula2> customFormulaStats = DatabaseTaskService.getInstance().runCallable(() -> CustomFormulaService.getInstance().calculateForHand(
                    table.isTournament(),
                    isHero,
                    player,
                    table.getChipType() == ChipType.PLAY_MONEY,
                    fastFold,
                    table.getTableSize(),
                    showAverageHeroStats,
                    table.getGameType(),
                    table.getNetwork()
                    ));

            // The hand itself is passed along with the per-player data, and isHero lets the
            // summary treat the hero separately.
            PlayerHudSummary playerHudSummary =
                    PlayerHudSummary.create(
                            stats,
                            showdownCards,
                            hand,
                            sharkScopePlayerInfo,
                            indicatorPanel,
                            customFormulaStats,
                            isHero
                    );

            // A repeated seat number would replace an earlier player's summary.
            int seatNo = hand.findSeatForPlayer(player);
            newHudStats.put(seatNo, playerHudSummary);
        }

        // The map is empty when the hand has no players, or when the hero is the only player and
        // hero stats are set to DONT_SHOW.
        return newHudStats;
    }

}
