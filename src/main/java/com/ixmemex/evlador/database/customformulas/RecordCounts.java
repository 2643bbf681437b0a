/*
 * Counts rows in two tables: countHandHistoryFiles queries the template it is given, while
 * countSharkScopeAnalyses uses the inherited connection, which honors any override set in
 * DatabaseSupport.
 */
package com.ixmemex.evlador.database.customformulas;

import com.evlador.db.JdbcTemplate;

/**
 * Record-count queries.
 */
public final class RecordCounts extends DatabaseSupport {

    private RecordCounts() {
    }

    public static int countHandHistoryFiles(JdbcTemplate jt) {
        return jt.queryForIntUnchecked("SELECT count(*) FROM HandHistoryFile");
    }

    /**
     * Number of stored SharkScope AI analyses.
     */
    public static int countSharkScopeAnalyses() {
        return getConnection().queryForInt("SELECT count(*) FROM SharkScopeAIAnalysis");
    }

}
