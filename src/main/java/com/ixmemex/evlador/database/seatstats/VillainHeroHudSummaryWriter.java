/*
 * Keeps one running row in VillainHeroHudViewSummary for each villain and hero pairing within one
 * game context: tournament flag, play-money flag, fast-fold flag, table size and game type.
 * updateSummary first turns the hero into a player id, using the shared static heroIdCache before
 * asking PlayerQueries. It then reads the existing row for that context. If there is no row, it
 * inserts one built from this hand. Otherwise it adds this hand's take, showdown or non-showdown
 * share, big-blind take, rake and fact values to the stored totals. All callers go through the
 * single INSTANCE and share the one cache.
 */
package com.ixmemex.evlador.database.seatstats;

import com.ixmemex.evlador.database.BaseTable;
import com.ixmemex.evlador.database.PlayerStatsRow;
import com.ixmemex.evlador.database.PlayerStatsRowMapper;
import com.ixmemex.evlador.database.customformulas.PlayerQueries;
import com.ixmemex.evlador.statistics.HandPlayerFact;
import com.ixmemex.evlador.statistics.HandPlayerFactSet;
import com.evlador.db.JdbcTemplate;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.Hand;
import com.evlador.parser.model.Player;
import com.evlador.parser.model.SeatPlayer;
import com.evlador.parser.summary.HandPlayerSummary;
import com.evlador.parser.summary.HandSummary;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;

public class VillainHeroHudSummaryWriter extends BaseTable {

    private final static VillainHeroHudSummaryWriter INSTANCE = new VillainHeroHudSummaryWriter();
    /**
     * Keys are the hero name followed by the network enum name. Only non-zero ids are stored, so a
     * hero that was not found is looked up again on the next call.
     */
    private final static Map<String, Integer> heroIdCache = new ConcurrentHashMap<>();

    private VillainHeroHudSummaryWriter() {
    }

    /**
     * Empties the shared hero id cache, so the next updateSummary call for any hero queries
     * PlayerQueries again.
     */
    public static void assignmentList() {
        heroIdCache.clear();
    }

    public static VillainHeroHudSummaryWriter getInstance() {
        return INSTANCE;
    }

    @Override
    protected Integer computeHandId(Hand hand) {
        return 0;
    }

    public void updateSummary(Player villain, Player hero, SeatPlayer villainSummary, HandSummary handSummary, int villainPlayerId, Hand hand, JdbcTemplate database, HandPlayerFactSet facts) {

        // A missing villain, hero, seat summary or hand makes the call return without writing
        // anything. handSummary and facts are used below without a null check.
        if (villain == null || hero == null || villainSummary == null || hand == null)
            return;

        final boolean isPlayMoney = hand.isPlayMoney();
        final boolean isZoomPoker = hand.isFastFold();
        final boolean isTournament = hand.isTournament();
        final long heroTakeInCents = handSummary.getTakeForPlayer(hero);
        final HandPlayerSummary heroSummary = handSummary.getPlayerSummary(hero);

        final int tableSize = hand.getTableDeclaration().getTableSize().maxPlayers();
        final int gameTypeId = hand.getTableDeclaration().getGameType().getId();
        final Timestamp startTime = toTimestamp(hand.getStartTime());

        int heroId;
        final String idCacheKey = hero.getName() + hero.getPokerNetwork().name();
        if (heroIdCache.containsKey(idCacheKey))
            heroId = heroIdCache.get(idCacheKey);
        else {
            heroId = PlayerQueries.findPlayerId(hero.getPokerNetwork(), hero.getName());
            if (heroId != 0)
                heroIdCache.put(idCacheKey, heroId);
        }

        // Zero is what the lookup and cache logic treat as "not found". The hand is skipped, with
        // a warning, instead of writing a row under id 0.
        if (heroId == 0) {
            Log.warning("Cannot find hero player id for villain HUD processing, hero: " + hero);
            return;
        }

        final boolean reachedShowdown = facts.contains(HandPlayerFact.WENT_TO_SHOWDOWN);

        // lastSeen is selected as startTime so that PlayerStatsRowMapper can fill the row's start
        // time. The seven WHERE values together identify a single summary row.
        final Optional<PlayerStatsRow> optional = database.queryForOptional("SELECT lastSeen as startTime, " +
                "takeincents, showdowntakeInCents, nonshowdowntakeInCents, takeinbigblinds, rakePaid, " + getColumnList() +
                " FROM VillainHeroHudViewSummary " +
                "WHERE villainPlayerid=? AND heroPlayerId=? " +
                "AND isTournament=? AND isplaymoney=? AND iszoompoker=? " +
                "AND tablesize=? and gametypeid=?", new PlayerStatsRowMapper(), villainPlayerId, heroId, isTournament, isPlayMoney, isZoomPoker, tableSize, gameTypeId);

        if (!optional.isPresent()) {

            // The sixteen fixed columns, heroplayerid through rakePaid, need one leading "?" plus
            // 15 repeated ones. factCount() adds one more placeholder for each fact column in
            // getColumnList().
            final String INSERT_SQL = "INSERT INTO VillainHeroHudViewSummary (heroplayerid, villainplayerid," +
                    " istournament," +
                    "isplaymoney, iszoompoker, tablesize, " +
                    "gametypeid, heroplayername, villainplayername, casinoid, lastSeen, takeincents, showdowntakeInCents, nonshowdowntakeInCents," +
                    " takeinbigblinds, rakePaid, " + getColumnList() +
                    ")  VALUES (? " + StringUtils.repeat(", ?", 15 + factCount()) + ")";
            // The value order must match the column list above. For example, a take of 250 cents
            // with showdown reached gives showdown 250 and non-showdown 0. With a 50-cent big
            // blind, takeinbigblinds is 250 / 50 = 5.0. Rake is counted as 0 when the villain is
            // sitting out.
            final ArrayList<Object> values = newList(heroId, villainPlayerId, isTournament,
                    isPlayMoney, isZoomPoker, tableSize, gameTypeId, hero.getName(), villain.getName(), hand.getPokerNetwork().getId(),
                    startTime, heroTakeInCents, (reachedShowdown ? heroTakeInCents : 0L), (!reachedShowdown ? heroTakeInCents : 0L),
                    (float) heroTakeInCents / handSummary.getBigBlindAmount(),
                    (villainSummary.isSittingOut() ? 0L : heroSummary.getRakePaid()));

            // Appends one 1 or 0 for each HandPlayerFact, in enum order, after the sixteen fixed
            // values.
            for (HandPlayerFact fact : HandPlayerFact.values())
                values.add(facts.contains(fact) ? 1 : 0);

            // The error is logged and then rethrown, so the caller still sees the failed insert.
            try {
                database.executeUpdate(INSERT_SQL, values.toArray(new Object[0]));
            } catch (Exception e) {
                Log.error("updateVillainHeroHudSummary insert SQL error: " + e.getMessage());
                throw e;
            }

        } else {

            final PlayerStatsRow summaryStats = optional.get();

            // The same mask drives both getUpdateClause and addFactValues. This keeps the fact
            // placeholders in the SQL and the fact values in the list aligned.
            final int factUpdateMask = packFactMask(summaryStats, facts);
            final String UPDATE_SQL = "update VillainHeroHudViewSummary set lastSeen=?, takeincents=?, " +
                    "showdowntakeInCents=?, nonshowdowntakeInCents=?, takeinbigblinds=?, rakePaid=?" + getUpdateClause(factUpdateMask) + ",updated=CURRENT_TIMESTAMP " +
                    "where villainplayerid=? and heroplayerid=? AND isTournament = ? AND isplaymoney=? and iszoompoker=? and tablesize=? and gametypeid=?";

            // Keeps the later of the stored time and this hand's time. A hand older than the
            // stored one therefore never moves lastSeen backwards.
            final Timestamp newerTimestamp = startTime.after(summaryStats.getStartTime()) ? startTime : summaryStats.getStartTime();
            final ArrayList<Object> values = newList(newerTimestamp, summaryStats.getTakeInCents() + heroTakeInCents,
                    summaryStats.getShowdownTakeInCents() + (reachedShowdown ? heroTakeInCents : 0L), summaryStats.getNonShowdownTakeInCents() + (!reachedShowdown ? heroTakeInCents : 0L),
                    summaryStats.getTakeInBigBlinds() + ((float) heroTakeInCents / handSummary.getBigBlindAmount()),
                    summaryStats.getRakePaid() + (villainSummary.isSittingOut() ? 0L : heroSummary.getRakePaid()));
            addFactValues(values, summaryStats, facts, factUpdateMask);
            // The WHERE values go last, in the same order as the WHERE placeholders in UPDATE_SQL.
            Collections.addAll(values, villainPlayerId, heroId, isTournament, isPlayMoney, isZoomPoker, tableSize, gameTypeId);

            try {
                database.executeUpdate(UPDATE_SQL, values.toArray(new Object[0]));
            } catch (Exception e) {
                Log.error("updateVillainHeroHudSummary update SQL error: " + e.getMessage());
                throw e;
            }
        }
    }

}
