/*
 * Holds the Unix epoch day as a shared LocalDate constant.
 */
package com.ixmemex.evlador.preferences;

import java.time.LocalDate;

public class EpochDates {
    public static final LocalDate EPOCH_DATE = LocalDate.of(1970, 1, 1);
}
