/*
 * Passes values read from a tournament summary to the stores of the custom-formulas package, keyed
 * by tournament id. Each value arrives as a Supplier that is called once per store call, so the
 * caller can defer reading it.
 */
package com.ixmemex.evlador.tournamentinfo;

import com.ixmemex.evlador.database.customformulas.CurrencyStore;
import com.ixmemex.evlador.database.customformulas.TournamentFees;

import java.util.function.Supplier;

/**
 * Stores what a tournament summary tells beyond the tournament row: the currency the tournament
 * was played in and its rake.
 */
public final class TournamentInfoStore {

    private TournamentInfoStore() {
    }

    /** Records the tournament's currency; see {@link CurrencyStore#setTournamentCurrency}. */
    public static void storeCurrency(int tournamentId, Supplier<String> currency) {
        CurrencyStore.setTournamentCurrency(tournamentId, currency.get());
    }

    /** Records the tournament's rake as its fee; a summary without rake records none. */
    public static void storeRake(int tournamentId, Supplier<Long> rake) {
        final Long fee = rake.get();
        // A null rake skips the call entirely, so setFee never receives null.
        if (fee != null) {
            TournamentFees.setFee(tournamentId, fee);
        }
    }
}
