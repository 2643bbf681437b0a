/*
 * Prepares data for the combined bankroll chart by picking a time granularity from the span of two
 * intervals and by merging ring-game and tournament period stats into one list of TimeSeriesPoint
 * values. Both are static helpers with no shared state; the merge reads the input lists only by
 * index and returns a new list.
 */
package com.ixmemex.evlador.chart;

import com.ixmemex.evlador.model.TimeSeriesPoint;
import com.ixmemex.evlador.model.ringgame.PeriodStats;
import com.ixmemex.evlador.model.tournaments.TournamentPeriodStats;

import java.util.ArrayList;
import java.util.List;

import org.jfree.data.time.RegularTimePeriod;
import org.joda.time.DateTime;
import org.joda.time.Interval;

public final class ChartDataMerger {

    private ChartDataMerger() {
    }

    /**
     * Spans from the earlier start to the later end, so the interval can never be reversed, and
     * counts whole days with any partial day dropped. Under 35 days gives DAY, under 200 gives
     * WEEK, anything longer MONTH: a 34-day span is DAY, 35 is WEEK and 200 is MONTH.
     */
    public static ChartDomain chooseDomain(Interval firstInterval, Interval secondInterval) {
        DateTime start = firstInterval.getStart().isBefore(secondInterval.getStart()) ? firstInterval.getStart() : secondInterval.getStart();
        DateTime end = firstInterval.getEnd().isAfter(secondInterval.getEnd()) ? firstInterval.getEnd() : secondInterval.getEnd();
        Interval interval = new Interval(start, end);
        int days = interval.toDuration().toStandardDays().getDays();
        if (days < 35) {
            return ChartDomain.DAY;
        } else if (days < 200) {
            return ChartDomain.WEEK;
        } else {
            return ChartDomain.MONTH;
        }
    }

    // Merges both period-ordered lists; entries starting at the same time become one point.
    public static List<TimeSeriesPoint> mergeEntries(List<PeriodStats> ringGameStats, List<TournamentPeriodStats> tournamentStats) {
        List<TimeSeriesPoint> combined = new ArrayList<TimeSeriesPoint>();

        int rgi = 0;
        int ti = 0;
        // Every pass advances at least one index, so the loop ends after at most the two sizes
        // added, and each tie shortens the result by one. Ring stats starting on days 1 and 2 with
        // tournaments starting on days 2 and 3 give ring, combined, tournament.
        while (rgi < ringGameStats.size() || ti < tournamentStats.size()) {
            if (rgi == ringGameStats.size()) {
                combined.add(fromTournament(tournamentStats.get(ti++)));
            } else if (ti == tournamentStats.size()) {
                combined.add(fromRingGame(ringGameStats.get(rgi++)));
            } else {
                long ringGameStart = ringGameStats.get(rgi).getPeriod().getFirstMillisecond();
                long tournamentStart = tournamentStats.get(ti).getPeriod().getFirstMillisecond();
                if  (ringGameStart < tournamentStart) {
                    combined.add(fromRingGame(ringGameStats.get(rgi++)));
                } else if (tournamentStart < ringGameStart) {
                    combined.add(fromTournament(tournamentStats.get(ti++)));
                } else {
                    combined.add(combine(ringGameStats.get(rgi++), tournamentStats.get(ti++)));
                }
            }
        }

        return combined;
    }

    /**
     * A ring-only point has zero tournaments and zero tournament take, and its last argument, the
     * summed take, equals the ring take alone.
     */
    private static TimeSeriesPoint fromRingGame(PeriodStats ringGameStats) {
        long amount = ringGameStats.getTakeInCents();
        return new TimeSeriesPoint(ringGameStats.getPeriod(), 0, 0, ringGameStats.getHandsPlayed(), amount, amount);
    }

    private static TimeSeriesPoint fromTournament(TournamentPeriodStats tournamentStats) {
        long amount = tournamentStats.getTakeInCents();
        return new TimeSeriesPoint(tournamentStats.getPeriod(), tournamentStats.getTournamentsPlayed(), amount, 0, 0, amount);
    }

    /**
     * The merged point takes the ring game's period; both periods start at the same millisecond
     * when this is called.
     */
    private static TimeSeriesPoint combine(PeriodStats ringGameStats, TournamentPeriodStats tournamentStats) {
        RegularTimePeriod period = ringGameStats.getPeriod();
        long rgTakeInCents = ringGameStats.getTakeInCents();
        long tournamentTakeInCents = tournamentStats.getTakeInCents();
        return new TimeSeriesPoint(period, tournamentStats.getTournamentsPlayed(), tournamentTakeInCents, ringGameStats.getHandsPlayed(), rgTakeInCents, rgTakeInCents+tournamentTakeInCents);
    }

}
