/*
 * Carries only a name, passed unchanged to NamedValue's constructor.
 */
package com.ixmemex.evlador.sharkscope;

public class ResponseException extends NamedValue {

    public ResponseException(String name) {
        super(name);
    }
}
