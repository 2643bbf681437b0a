/*
 * Base type for features gated by SharkScope access; subclasses pass their permission name up to
 * SharkScopeNamedEntity.
 */
package com.ixmemex.evlador.sharkscope;

/**
 * A feature of the program that a SharkScope subscription or ticket gives access to, named as the
 * permission it stands for.
 */
public abstract class AccessFeature extends SharkScopeNamedEntity {

    protected AccessFeature(String name) {
        super(name);
    }
}
