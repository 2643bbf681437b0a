/*
 * Wraps doubles for the pages' JSON, turning NaN and infinities into JSON null so the output stays
 * standard JSON.
 */
package com.ixmemex.evlador.web;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;

/** Numbers for the pages' JSON, which has no NaN or infinity. */
final class JsonNumbers {

    private JsonNumbers() {
    }

    /** The number, or null when it is not a finite one. */
    static JsonElement of(double value) {
        return Double.isNaN(value) || Double.isInfinite(value) ? JsonNull.INSTANCE : new JsonPrimitive(value);
    }
}
