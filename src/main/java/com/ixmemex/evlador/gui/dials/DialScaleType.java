/*
 * Lists the two dial shapes. convert maps a stored preference string to a shape, matching names
 * case-insensitively, and falls back to SEMI_CIRCLE for null or unknown text. toString returns a
 * translated label instead of the constant name.
 */
package com.ixmemex.evlador.gui.dials;

import com.ixmemex.evlador.translations.Translations;

public enum DialScaleType {
    FULL_CIRCLE,
	SEMI_CIRCLE;
    
    public static DialScaleType convert(final String val) {
        if (FULL_CIRCLE.name().equalsIgnoreCase(val)) {
            return FULL_CIRCLE;
        }
        else if (SEMI_CIRCLE.name().equalsIgnoreCase(val)) {
            return SEMI_CIRCLE;
        }
        
        // Reached for null or unmatched input, because equalsIgnoreCase(null) is false.
        return SEMI_CIRCLE;
    }
	
	@Override
	public String toString() {
		super.toString();
		switch (this) {
			case FULL_CIRCLE:
				return Translations.get("dashboard.dial.full.circle");	
			case SEMI_CIRCLE:
				return Translations.get("dashboard.dial.half.circle");
			default:
				return "";
		}
	}
}
