/*
 * Passes the given name, unchanged, to the named-entity superclass.
 */
package com.ixmemex.evlador.sharkscope;

public class GenericAccess extends SharkScopeNamedEntity {

    public GenericAccess(String name) {
        super(name);
    }
}
