/*
 * Reduces SQL text to a key of its shape by applying a chain of regular expressions in order.
 */
package com.evlador.db.stats;

/**
 * Makes one key of the SQL text of statements that differ only in literals and spacing, so their
 * timings add up together.
 */
public final class SqlNormalizer {

    private SqlNormalizer() {
    }

    public static String normalize(String sql) {
        // Quoted strings go first, doubled quotes included, so any digits inside them are absorbed
        // into one ?. Word boundaries then spare digits inside names, so "select a from T1 where
        // id = 42 and s = 'it''s'" becomes "SELECT A FROM T1 WHERE ID = ? AND S = ?".
        return sql.replaceAll("'([^']|'')*'", "?")
                .replaceAll("\\b\\d+(\\.\\d+)?\\b", "?")
                .replaceAll("\\s+", " ")
                .trim()
                .toUpperCase();
    }
}
