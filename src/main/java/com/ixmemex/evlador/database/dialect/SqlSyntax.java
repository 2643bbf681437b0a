package com.ixmemex.evlador.database.dialect;

import java.sql.SQLException;

/**
 * The SQL whose spelling differs between database engines.
 */
public interface SqlSyntax {

    /**
     * An expression that reads bit {@code index} of {@code column}.
     */
    String bitGetExpression(String column, int index);

    /**
     * The optimizer hint that keeps the join order as written.
     */
    String joinOrderHint();

    /**
     * The optimizer hint that makes a query use the named index.
     */
    String indexHint(String indexName);

    /**
     * The optimizer hint that restricts a query to nested-loop joins.
     */
    String nestedLoopHint();

    /**
     * A query counting the tables of the {@code APP} schema with the name given as its parameter.
     */
    String countTablesQuery();

    /**
     * A query counting the columns with the given table and column names, both parameters.
     */
    String countColumnsQuery();

    /**
     * A query counting the indexes with the name given as its parameter.
     */
    String countIndexesQuery();

    /**
     * A query returning the number of user tables.
     */
    String countUserTablesQuery();

    /**
     * A query returning the next value of the named sequence.
     */
    String nextValue(String sequence);

    /**
     * True iff {@code error} is a duplicate key violation.
     */
    boolean isDuplicateKey(SQLException error);

    /**
     * A query that does nothing but return one row.
     */
    String ping();

    /**
     * The statement that sets the database class path.
     */
    String setClassPathSql(String newClassPath);

    /**
     * The statement that installs the jar at {@code jarPath} under the given name.
     *
     * @param jarName the name it will be known as
     * @return the SQL to issue, with nothing left to substitute
     */
    String installJarSql(String jarPath, String jarName);

    /**
     * The statement that removes the jar installed under the given name.
     */
    String removeJarSql(String jarName);

    /**
     * Backs the database up to the directory given as its parameter.
     */
    String backupSql();

    /**
     * Compresses a table; the parameters are those of Derby's {@code SYSCS_COMPRESS_TABLE}.
     */
    String compressTableSql();

    /**
     * A query with exactly two columns:
     * table name followed by total bytes allocated,
     * summed over that table.
     */
    String tableSpaceQuery();
}
