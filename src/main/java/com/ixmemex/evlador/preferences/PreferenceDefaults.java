/*
 * Holds preference sentinels; NO_IGNORE_DATE has the same value as EpochDates.EPOCH_DATE, as
 * DatabaseDates.earliestDate does.
 */
package com.ixmemex.evlador.preferences;

import java.time.LocalDate;

/**
 * Sentinel values of the preferences.
 */
public final class PreferenceDefaults {

    /** The default of {@link UserDefaults#IGNORE_BEFORE_DATE}: no file is ignored for its date. */
    public static final LocalDate NO_IGNORE_DATE = EpochDates.EPOCH_DATE;

    private PreferenceDefaults() {
    }
}
