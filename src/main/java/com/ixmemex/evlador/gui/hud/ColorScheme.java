/*
 * Holds one HUD statistic together with its color marks, kept sorted by threshold from highest to
 * lowest. Both factories and both with-methods go through the private constructor, so every
 * instance sorts a fresh copy of the entries and exposes them only as an immutable list.
 */
package com.ixmemex.evlador.gui.hud;

import com.ixmemex.evlador.colors.ColorMark;
import com.ixmemex.evlador.hud.HUDStatistic;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.primitives.Doubles;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class ColorScheme {
	private final HUDStatistic statistic;
	private final List<ColorMark> entries;

	private ColorScheme(HUDStatistic statistic, List<ColorMark> entries) {
		this.statistic = statistic;

		// The caller's list is copied before sorting, so it is never reordered. Collections.sort
		// is stable, so marks with equal thresholds keep their input order.
		ArrayList<ColorMark> sorted = Lists.newArrayList(entries);
		sortByValueDesc(sorted);
		this.entries = ImmutableList.copyOf(sorted);
	}

	public static ColorScheme of(HUDStatistic statistic, List<ColorMark> entries) {
		return new ColorScheme(statistic, entries);
	}

	public static ColorScheme of(HUDStatistic statistic, ColorMark... entries) {
		return new ColorScheme(statistic, Lists.newArrayList(entries));
	}

	public List<ColorMark> getEntries() {
		return entries;
	}

	public HUDStatistic getStatistic() {
		return statistic;
	}

	public ColorScheme withEntries(List<ColorMark> entries) {
		return of(statistic, entries);
	}

	public ColorScheme withStatistic(HUDStatistic statistic) {
		return of(statistic, entries);
	}

	private void sortByValueDesc(List<ColorMark> colorMarks) {
		// The arguments are swapped so that larger thresholds come first: thresholds 10, 30, 20
		// end up as 30, 20, 10.
		Collections.sort(colorMarks, (o1, o2) -> Doubles.compare(o2.getThreshold(), o1.getThreshold()));
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		ColorScheme that = (ColorScheme) o;
		// Because entries are always stored sorted, two schemes whose marks were given in
		// different orders still compare equal, unless marks share a threshold.
		return statistic == that.statistic &&
				   Objects.equals(entries, that.entries);
	}

	@Override
	public int hashCode() {
		return Objects.hash(statistic, entries);
	}
}
