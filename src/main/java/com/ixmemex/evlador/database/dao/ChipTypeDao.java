/*
 * Detects chip types for ring games only, by handing the question to TableQuery;
 * FinishesQuery.detectChipTypes answers it for tournaments.
 */
package com.ixmemex.evlador.database.dao;

import com.ixmemex.evlador.database.customformulas.TableQuery;

/**
 * Chip type detection on the stored ring game hands.
 */
public final class ChipTypeDao {

    private ChipTypeDao() {
    }

    /** Whether play money ring game hands are stored. */
    public static boolean detectChipTypes() {
        return TableQuery.hasPlayMoneyTables();
    }
}
