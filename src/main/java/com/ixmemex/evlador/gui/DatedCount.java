/*
 * Immutable pair of a Joda-Time date and an integer count, both set once in the package-private
 * constructor.
 */
package com.ixmemex.evlador.gui;

import org.joda.time.DateTime;

class DatedCount {

    private final DateTime date;
    private final int count;

    DatedCount(DateTime date, int count) {
        this.date = date;
        this.count = count;
    }

    public DateTime getDate() {
        return date;
    }

    public int getCount() {
        return count;
    }
}
