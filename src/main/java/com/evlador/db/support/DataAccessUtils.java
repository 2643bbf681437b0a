/*
 * Checks the size of a query's row list. singleResult allows zero or one row; requiredSingleResult
 * first rejects an empty list and then delegates to singleResult.
 */
package com.evlador.db.support;

import com.evlador.db.errors.EmptyResultException;
import com.evlador.db.errors.NonUniqueResultException;

import java.util.List;

/**
 * Reduces the rows of a query to its single result.
 */
public final class DataAccessUtils {

    private DataAccessUtils() {
    }

    /**
     * @return the only element, or null for an empty list
     * @throws NonUniqueResultException when there is more than one
     */
    public static <T> T singleResult(List<T> results) {
        if (results == null || results.isEmpty()) {
            return null;
        }
        if (results.size() > 1) {
            // The exception carries the real size, so three rows give "expected 1, actual 3".
            throw new NonUniqueResultException(results.size());
        }
        return results.get(0);
    }

    /**
     * @return the only element
     * @throws EmptyResultException when the list is empty
     * @throws NonUniqueResultException when there is more than one
     */
    public static <T> T requiredSingleResult(List<T> results) {
        // The check happens here before delegating, because singleResult would return null for an
        // empty list.
        if (results == null || results.isEmpty()) {
            throw new EmptyResultException();
        }
        return singleResult(results);
    }
}
