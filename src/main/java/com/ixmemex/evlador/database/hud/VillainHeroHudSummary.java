/*
 * Adds one hand's results for a hero into a summary row for that hero and a villain, keyed by
 * villain id, hero id, tournament, play-money, fast-fold, table size and game type.
 * updateVillainHeroHud first resolves the hero's player id, memoized in a static map that every
 * caller shares until clearCache runs. When SummaryRowBatch is batching, it hands the values to
 * the batch. Otherwise it reads the current row and either inserts one or adds this hand's deltas
 * to the stored totals. Hand facts become 0/1 columns on insert and are merged through inherited
 * SummaryUpdater helpers on update.
 */
package com.ixmemex.evlador.database.hud;

import com.ixmemex.evlador.database.SummaryRowBatch;
import com.ixmemex.evlador.database.SummaryRow;
import com.ixmemex.evlador.database.SummaryRowMapper;
import com.ixmemex.evlador.database.SummaryUpdater;
import com.ixmemex.evlador.database.players.PlayerIdLookup;
import com.ixmemex.evlador.statistics.HandPlayerFact;
import com.ixmemex.evlador.statistics.HandPlayerFactSet;
import com.evlador.db.Database;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.Hand;
import com.evlador.parser.model.Player;
import com.evlador.parser.model.SeatPlayer;
import com.evlador.parser.summary.HandPlayerSummary;
import com.evlador.parser.summary.HandSummary;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;

public class VillainHeroHudSummary extends SummaryUpdater {

    private static final VillainHeroHudSummary INSTANCE = new VillainHeroHudSummary();
    /**
     * Holds only nonzero ids, so a hero that was not found is looked up again on the next hand;
     * the concurrent map lets several threads read and fill it at once.
     */
    private static final Map<String, Integer> heroIdCache = new ConcurrentHashMap<>();

    /**
     * After this, each hero's id is fetched from PlayerIdLookup again on that hero's next hand.
     */
    public static void clearCache() {
        heroIdCache.clear();
    }

    private VillainHeroHudSummary() {
    }

    public static VillainHeroHudSummary getInstance() {
        return INSTANCE;
    }

    /**
     * Returns without writing when villain, hero, seatPlayer or hand is null; handSummary and
     * handFacts are not checked and must be non-null.
     */
    public void updateVillainHeroHud(final Player villain, final Player hero, SeatPlayer seatPlayer, final HandSummary handSummary, int villainPlayerId, Hand hand, Database session, HandPlayerFactSet handFacts) {
        if (villain == null || hero == null || seatPlayer == null || hand == null) {
            return;
        }

        final boolean isPlayMoney = hand.isPlayMoney();
        final boolean isZoomPoker = hand.isFastFold();
        final boolean isTournament = hand.isTournament();
        // This is the hero's take for the hand; the big-blind figure divides it as a float, e.g.
        // 150 cents with a 50-cent big blind gives 3.0, and a zero big blind gives Infinity, or
        // NaN when the take is also zero.
        final long takeInCents = handSummary.getTakeForPlayer(hero);
        final HandPlayerSummary heroSummary = handSummary.getPlayerSummary(hero);
        final int tableSize = hand.getTableDeclaration().getTableSize().maxPlayers();
        final int gameTypeId = hand.getTableDeclaration().getGameType().getId();
        final Timestamp startTime = toTimestamp(hand.getStartTime());

        // hero player id lookup, cached by name and poker network
        int heroPlayerId;
        {
            // The key joins the name and the network's enum name with no separator, so the same
            // name on another network gets its own entry.
            String cacheKey = hero.getName() + hero.getPokerNetwork().name();
            if (heroIdCache.containsKey(cacheKey)) {
                heroPlayerId = heroIdCache.get(cacheKey);
            } else {
                heroPlayerId = PlayerIdLookup.findPlayerId(hero.getPokerNetwork(), hero.getName());
                // Zero means no player was found; returning here skips both the batch path and the
                // direct write for this hand.
                if (0 == heroPlayerId) {
                    // If we can't find the hero in the database from name, then we can't collect any HUD stats.
                    Log.warning("Cannot find hero player id for villain HUD processing, hero: " + hero);
                    return;
                }
                heroIdCache.put(cacheKey, heroPlayerId);
            }
        }

        // Decides whether the take goes to the showdown total or to the non-showdown total.
        final boolean showdown = handFacts.contains(HandPlayerFact.WENT_TO_SHOWDOWN);

        // In batch mode nothing is read here; rake counts as 0 when the hero's seat is sitting
        // out, and the return keeps the direct write below from also running.
        if (SummaryRowBatch.isBatching()) {
            SummaryRowBatch.add(session, SummaryRowBatch.Table.VILLAIN_HERO_HUD,
                    new Object[] {villainPlayerId, heroPlayerId, isTournament, isPlayMoney, isZoomPoker, tableSize, gameTypeId},  // where fields
                    new Object[] {hero.getName(), villain.getName(), hand.getPokerNetwork().getId()},                                              // unique key
                    startTime,                                                                                      // last seen
                    takeInCents,                                                                                    // add to take in cents
                    showdown,                                                                               // went to showdown
                    ((float) takeInCents) / handSummary.getBigBlindAmount(),                                        // add to take in big blinds
                    seatPlayer.isSittingOut() ? 0L : heroSummary.getRakePaid(), handFacts);  // add to rake paid
            return;
        }
        // The seven bound values follow the placeholder order in the WHERE clause, villain id
        // first.
        Optional<SummaryRow> maybeVillainHeroSummary = session
                .queryOptional("SELECT lastSeen as startTime, takeincents, showdowntakeInCents, nonshowdowntakeInCents, takeinbigblinds, rakePaid, " + factColumns() + " FROM VillainHeroHudViewSummary WHERE villainPlayerid=? AND heroPlayerId=? AND isTournament=? AND isplaymoney=? AND iszoompoker=? AND tablesize=? and gametypeid=?",
                        new SummaryRowMapper(),
                        new Object[] {
                                villainPlayerId,
                                heroPlayerId,
                                isTournament,
                                isPlayMoney,
                                isZoomPoker,
                                tableSize,
                                gameTypeId});

        if (!maybeVillainHeroSummary.isPresent()) {
            // One leading "?" plus 15 + factColumnCount() more gives 16 fixed values plus one per
            // fact column; the loop below adds one value per HandPlayerFact constant, so binding
            // lines up only when factColumns() and factColumnCount() cover those constants in that
            // order.
            String sql = "INSERT INTO VillainHeroHudViewSummary (heroplayerid, villainplayerid, istournament,isplaymoney, iszoompoker, tablesize, gametypeid, heroplayername, villainplayername, casinoid, lastSeen, takeincents, showdowntakeInCents, nonshowdowntakeInCents, takeinbigblinds, rakePaid, " +
                    factColumns() +
                    ")  VALUES (? " + StringUtils.repeat(", ?", 15 + factColumnCount()) + ")";
            // Values follow the column list, with hero id before villain id, unlike the WHERE
            // clause; e.g. a take of -200 without showdown stores 0 as the showdown take and -200
            // as the non-showdown take.
            ArrayList<Object> params = paramList(heroPlayerId, villainPlayerId, isTournament, isPlayMoney, isZoomPoker, tableSize, gameTypeId, hero.getName(), villain.getName(), hand.getPokerNetwork().getId(),
                    startTime, takeInCents, (showdown ? takeInCents : 0L), (showdown ? 0L : takeInCents), ((float) takeInCents) / handSummary.getBigBlindAmount(), (seatPlayer.isSittingOut() ? 0L : heroSummary.getRakePaid()));
            for (HandPlayerFact fact : HandPlayerFact.values()) {
                params.add(handFacts.contains(fact) ? 1 : 0);
            }
            Object[] args = params.toArray(new Object[0]);
            try {
                session.update(sql, args);
            } catch (Exception e) {
                Log.error("updateVillainHeroHudSummary insert SQL error: " + e.getMessage());
                // The failure reaches the caller after logging, so no row is written for this
                // hand.
                throw e;
            }
        } else {
            final SummaryRow summaryRow = maybeVillainHeroSummary.get();
            // The same count goes to updatedColumnsSql and addUpdatedColumnValues, which keeps the
            // extra SET columns and their bound values in step.
            int numExtraCols = countUpdatedColumns(summaryRow, handFacts);
            String sql =
                    "update VillainHeroHudViewSummary" +
                            " set lastSeen=?, takeincents=?, showdowntakeInCents=?, nonshowdowntakeInCents=?, takeinbigblinds=?, rakePaid=?" +
                            updatedColumnsSql(numExtraCols) +
                            ",updated=CURRENT_TIMESTAMP where villainplayerid=? and heroplayerid=? AND isTournament = ? AND isplaymoney=? and iszoompoker=? and tablesize=? and gametypeid=?";
            // Keeps the later of the stored time and this hand's start, so a hand handled out of
            // order never moves lastSeen back; equal times keep the stored value.
            Timestamp newLastSeen = (startTime.after(summaryRow.getStartTime()) ? startTime : summaryRow.getStartTime());
            // Each running total gets this hand's delta, e.g. stored take 1000 and a showdown hand
            // of -300 give take 700 and showdown take lowered by 300, with the non-showdown take
            // unchanged.
            ArrayList<Serializable> params = paramList(newLastSeen,
                    summaryRow.getTakeInCents() + takeInCents,
                    summaryRow.getShowdownTakeInCents() + (showdown ? takeInCents : 0L),
                    summaryRow.getNonShowdownTakeInCents() + (showdown ? 0L : takeInCents),
                    summaryRow.getTakeInBigBlinds() + ((float) takeInCents) / handSummary.getBigBlindAmount(),
                    summaryRow.getRakePaid() + (seatPlayer.isSittingOut() ? 0L : heroSummary.getRakePaid()));
            addUpdatedColumnValues(params, summaryRow, handFacts, numExtraCols);
            // The key values come last, in WHERE-clause order (villain id, then hero id), after
            // the SET values.
            Collections.addAll(params, villainPlayerId, heroPlayerId, isTournament, isPlayMoney, isZoomPoker, tableSize, gameTypeId);
            Object[] args = params.toArray(new Object[0]);
            try {
                session.update(sql, args);
            } catch (Exception e) {
                Log.error("updateVillainHeroHudSummary update SQL error: " + e.getMessage());
                throw e;
            }
        }
    }

    /**
     * Supplies 0 as the default for any hand.
     */
    @Override
    protected Integer getDefaultValue(Hand hand) {
        return 0;
    }
}
