/*
 * Empty class with no fields or methods, holding neither state nor behaviour.
 */
package com.ixmemex.evlador.preferences.misc;

public class Placeholder {
}
