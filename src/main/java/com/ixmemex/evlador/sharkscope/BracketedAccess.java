/*
 * Builds the entity name as the name followed by the bracket in square brackets, so "A" and "B"
 * give "A[B]".
 */
package com.ixmemex.evlador.sharkscope;

public class BracketedAccess extends SharkScopeNamedEntity {

    public BracketedAccess(String name, String bracket) {
        super(name + "[" + bracket + "]");
    }
}
