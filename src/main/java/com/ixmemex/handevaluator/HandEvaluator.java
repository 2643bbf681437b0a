/*
 * Abstract contract mapping a seven-card byte array to its equivalence class.
 */
package com.ixmemex.handevaluator;

import com.evlador.parser.handevaluator.classes.EquivalenceClass;

public abstract class HandEvaluator {

    public abstract EquivalenceClass calculateEquivalenceClass(byte[] seven);

}
