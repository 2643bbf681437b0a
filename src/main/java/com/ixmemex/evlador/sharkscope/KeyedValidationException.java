/*
 * Name is key plus bracketed name: "k", "n" gives "k[n]".
 */
package com.ixmemex.evlador.sharkscope;

public class KeyedValidationException extends NamedValue {

    public KeyedValidationException(String key, String name) {
        super(key + "[" + name + "]");
    }
}
