/*
 * Passes the given name, unchanged, to the named-entity superclass.
 */
package com.ixmemex.evlador.sharkscope;

public class CustomAccess extends SharkScopeNamedEntity {

    public CustomAccess(String name) {
        super(name);
    }
}
