/*
 * Priority levels for database tasks, ordered LOW, MEDIUM, HIGH by declaration.
 */
package com.ixmemex.evlador.services;

public enum DatabaseTaskPriority {

    LOW,
    MEDIUM,
    HIGH;

}
