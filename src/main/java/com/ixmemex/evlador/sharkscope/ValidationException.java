/*
 * Holds one name, handed unchanged to NamedValue's constructor.
 */
package com.ixmemex.evlador.sharkscope;

public class ValidationException extends NamedValue {

    public ValidationException(String name) {
        super(name);
    }
}
