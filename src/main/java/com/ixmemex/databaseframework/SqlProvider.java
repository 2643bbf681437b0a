/*
 * Exposes the SQL text so that error translation can report which statement failed.
 */
package com.ixmemex.databaseframework;

public interface SqlProvider {

    String getSql();

}
