/*
 * Lifecycle states of the services container: not started, running, stopped.
 */
package com.ixmemex.evlador.services;

public enum ServicesState {

    NOT_STARTED,
    RUNNING,
    STOPPED;

}
