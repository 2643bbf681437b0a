/*
 * Pairs a preference key from UserDefaults with a value and a display label. toString returns only
 * the label, so any component that renders items through toString shows the label rather than the
 * key or the value.
 */
package com.ixmemex.evlador.gui.hud;

import com.ixmemex.evlador.preferences.UserDefaults;

public class PresetSetting {
	private final UserDefaults defaults;
	private final Object value;
	private final String label;

	private PresetSetting(UserDefaults defaults, Object value, String label) {
		this.defaults = defaults;
		this.value = value;
		this.label = label;
	}

	public static PresetSetting of(UserDefaults defaults, Object value, String label) {
		return new PresetSetting(defaults, value, label);
	}

	public UserDefaults getDefaults() {
		return defaults;
	}

	public Object getValue() {
		return value;
	}

	@Override
	public String toString() {
		return label;
	}
}
