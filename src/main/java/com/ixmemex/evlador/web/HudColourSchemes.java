package com.ixmemex.evlador.web;

import com.ixmemex.evlador.colors.ColorMark;
import com.ixmemex.evlador.colors.MarkColors;
import com.ixmemex.evlador.translations.Translations;

import java.awt.Color;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * Named palettes for the HUD colour coding, and the logic to recolour marks into a scheme and to
 * recognise which scheme a set of marks already uses.
 */
final class HudColourSchemes {

	/** Indices of the first three colour slots. */
	static final int FIRST_COLOUR_INDEX = 0;
	static final int SECOND_COLOUR_INDEX = 1;
	static final int THIRD_COLOUR_INDEX = 2;

	public enum Scheme {

		CLASSIC("hudcolours.scheme.classic", MarkColors.getPalette()),
		COLOUR_BLIND("hudcolours.scheme.colourblind",
				toColor(0xFF8A5B), toColor(0xF0E442), toColor(0x56B4E9),
				toColor(0xE69F00), toColor(0xA6DCF5), toColor(0xF5F5F5), toColor(0xA3A3A3)),
		NEON("hudcolours.scheme.neon",
				toColor(0xFF4D8D), toColor(0xFFE53B), toColor(0x39FF88),
				toColor(0xFF9F1C), toColor(0x3BE8FF), toColor(0xFFFFFE), toColor(0x9AA0B4)),
		PASTEL("hudcolours.scheme.pastel",
				toColor(0xFFADAD), toColor(0xFFF1A8), toColor(0xA8E6A3),
				toColor(0xFFD6A5), toColor(0xCAE9FF), toColor(0xFDFDFD), toColor(0xB8B8B8)),
		HEAT("hudcolours.scheme.heat",
				toColor(0xFF5E5B), toColor(0xFFD166), toColor(0x6EC8FF),
				toColor(0xFF9F43), toColor(0xA0E7FF), toColor(0xFFF8F0), toColor(0xA9A39C)),
		OCEAN("hudcolours.scheme.ocean",
				toColor(0xC9A2FF), toColor(0x8EC5FF), toColor(0x4DD9C0),
				toColor(0xFFB4A2), toColor(0xB5F2FF), toColor(0xF0FBFF), toColor(0x8FA3AD));

		private final String key;
		private final Color[] colours;

		Scheme(String key, Color... colours) {
			this.key = key;
			this.colours = colours;
		}

		/** A copy of the scheme's per-slot colours. */
		Color[] colours() {
			return colours.clone();
		}

		String label() {
			return Translations.get(key);
		}
	}

	private HudColourSchemes() {
	}

	private static Color toColor(int rgb) {
		return new Color(rgb);
	}

	/**
	 * Moves every mark whose colour belongs to any scheme onto the same slot of the {@code target} scheme,
	 * preserving each mark's threshold value. Any colour no scheme owns is left untouched.
	 */
	static List<ColorMark> recolour(List<ColorMark> marks, Scheme target) {
		List<ColorMark> recoloured = new ArrayList<ColorMark>(marks.size());
		for (ColorMark mark : marks) {
			// A slot index is taken from the first scheme that owns the colour, so schemes must
			// list their colours in the same slot order for the recolouring to keep its meaning.
			int index = indexOfColour(mark.getColor());
			if (index < 0) {
				// A custom colour is kept as the same object, so user-picked colours survive a
				// scheme change.
				recoloured.add(mark);
			} else {
				// Each scheme is assumed to have at least as many slots as any other; every
				// palette shown has seven, but CLASSIC takes its length from MarkColors.
				recoloured.add(new ColorMark(target.colours[index], mark.getThreshold()));
			}
		}
		return recoloured;
	}

	/**
	 * Returns the scheme whose palette matches the marks, or {@code null} when no mark uses a scheme colour
	 * or the marks use colours belonging to more than one scheme.
	 */
	static Scheme detectScheme(List<List<ColorMark>> coloursPerStat) {
		// The candidates narrow with each owned colour; two different owners leave the set empty,
		// and the result is then null.
		Set<Scheme> candidates = EnumSet.allOf(Scheme.class);
		boolean foundAny = false;
		for (List<ColorMark> marks : coloursPerStat) {
			for (ColorMark mark : marks) {
				Scheme owner = schemeOfColour(mark.getColor());
				if (owner != null) {
					foundAny = true;
					// When a colour is shared by several schemes, schemeOfColour names the first
					// in declaration order, so a shared colour counts for that scheme only.
					candidates.retainAll(Set.of(owner));
				}
			}
		}
		if (!foundAny || candidates.size() != 1) {
			return null;
		}
		return candidates.iterator().next();
	}

	private static int indexOfColour(Color colour) {
		for (Scheme scheme : Scheme.values()) {
			for (int i = 0; i < scheme.colours.length; i++) {
				if (sameRgb(scheme.colours[i], colour)) {
					return i;
				}
			}
		}
		return -1;
	}

	private static Scheme schemeOfColour(Color colour) {
		for (Scheme scheme : Scheme.values()) {
			for (Color owned : scheme.colours) {
				if (sameRgb(owned, colour)) {
					return scheme;
				}
			}
		}
		return null;
	}

	private static boolean sameRgb(Color first, Color second) {
		// Alpha is masked off so that marks differing only in transparency still match a palette
		// colour.
		return (first.getRGB() & 0x00FFFFFF) == (second.getRGB() & 0x00FFFFFF);
	}
}
