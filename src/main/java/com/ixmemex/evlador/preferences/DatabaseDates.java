/*
 * Holds the earliest hand date, the same value as EpochDates.EPOCH_DATE, used as the default for
 * "ignore files before".
 */
package com.ixmemex.evlador.preferences;

import java.time.LocalDate;

/**
 * Dates of the hand database.
 */
public final class DatabaseDates {

    /** No hand is older than this: the default of "ignore files before". */
    public static final LocalDate earliestDate = EpochDates.EPOCH_DATE;

    private DatabaseDates() {
    }
}
