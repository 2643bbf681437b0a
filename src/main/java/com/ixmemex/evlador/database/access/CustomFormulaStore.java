/*
 * Static entry point for reading the stored custom formulas. It forwards to CustomFormulaManager
 * and holds no state of its own.
 */
package com.ixmemex.evlador.database.access;

import com.ixmemex.evlador.customformulas.CustomFormula;
import com.ixmemex.evlador.database.customformulas.CustomFormulaManager;

import java.util.List;

/**
 * The stored custom HUD formulas.
 */
public final class CustomFormulaStore {

    private CustomFormulaStore() {
    }

    /** Every stored formula; see {@link CustomFormulaManager#getFormulas()}. */
    public static List<CustomFormula> getAll() {
        return CustomFormulaManager.getFormulas();
    }
}
