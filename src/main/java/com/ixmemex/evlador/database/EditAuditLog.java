/*
 * Holds the UTF-8 charset and the CSV quoting shared by the subclasses that write edit audit
 * files.
 */
package com.ixmemex.evlador.database;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Base of the audit files that record edits of stored hands and tournaments, one CSV line per
 * edit, so they can be replayed into a new database.
 */
public abstract class EditAuditLog {

    protected static final Charset CHARSET = StandardCharsets.UTF_8;

    /** The text as one CSV field: quoted, with its quotes doubled; null gives an empty field. */
    protected static String escapeCsvField(String text) {
        if (text == null) {
            return "";
        }
        // For example, He said "hi" becomes "He said ""hi""". An empty string gives a quoted empty
        // field, so it stays distinct from null.
        return '"' + text.replace("\"", "\"\"") + '"';
    }
}
