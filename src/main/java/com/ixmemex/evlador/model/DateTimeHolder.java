/*
 * Declares a single accessor, so any value type can expose its Joda-Time moment without a common
 * base class.
 */
package com.ixmemex.evlador.model;

import org.joda.time.DateTime;

/**
 * A table cell value that carries a time.
 */
public interface DateTimeHolder {

    DateTime getDateTime();
}
