/*
 * Gives the tournament screens a nested TournamentQueries whose static methods pass each call
 * straight on to the tournament package class of the same name and return its task unchanged. The
 * nested class shares that simple name, so every call names its target by full package.
 */
package com.ixmemex.evlador.database;

import com.ixmemex.evlador.chart.TournamentFinishes;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.model.SummaryRecord;
import com.ixmemex.evlador.model.TimePeriod;
import com.ixmemex.evlador.model.TournamentRow;
import com.ixmemex.evlador.model.tournaments.Tournament;

import java.util.List;
import java.util.concurrent.FutureTask;

/**
 * The tournament queries under the name the tournament screens reach them by; each member hands
 * on to {@link com.ixmemex.evlador.database.tournament.TournamentQueries}.
 */
public final class HandDatabase {

    private HandDatabase() {
    }

    public static final class TournamentQueries {
        private TournamentQueries() {
        }

        public static FutureTask<List<Tournament>> tournaments(FilterSet filterSet) {
            return com.ixmemex.evlador.database.tournament.TournamentQueries.tournaments(filterSet);
        }

        public static FutureTask<List<TournamentRow>> byType(FilterSet filterSet) {
            return com.ixmemex.evlador.database.tournament.TournamentQueries.byType(filterSet);
        }

        /**
         * The period argument is passed on unchanged.
         */
        public static FutureTask<List<SummaryRecord>> byPeriod(FilterSet filterSet, TimePeriod period) {
            return com.ixmemex.evlador.database.tournament.TournamentQueries.byPeriod(filterSet, period);
        }

        public static FutureTask<List<SummaryRecord>> byWeekday(FilterSet filterSet) {
            return com.ixmemex.evlador.database.tournament.TournamentQueries.byWeekday(filterSet);
        }

        public static FutureTask<List<SummaryRecord>> byHour(FilterSet filterSet) {
            return com.ixmemex.evlador.database.tournament.TournamentQueries.byHour(filterSet);
        }

        public static FutureTask<List<TournamentFinishes.Result>> finishPositions(FilterSet filterSet) {
            return com.ixmemex.evlador.database.tournament.TournamentQueries.finishPositions(filterSet);
        }
    }
}
