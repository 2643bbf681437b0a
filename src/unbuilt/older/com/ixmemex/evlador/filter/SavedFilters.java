/*
 * Process-wide list of saved filters, loaded from Preferences when the singleton is created and
 * kept sorted by name with a locale-aware Collator. Adding or removing writes the whole list back
 * to Preferences. When a filter's date range is CUSTOM, the matching interval is also stored in,
 * or dropped from, CustomDateRangeFilter under the filter's name.
 */
package com.ixmemex.evlador.filter;

import com.ixmemex.evlador.model.CustomDateRangeFilter;
import com.ixmemex.evlador.model.DateRange;
import com.ixmemex.evlador.preferences.Preferences;
import com.google.common.collect.ImmutableList;

import java.text.Collator;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.joda.time.Interval;

public class SavedFilters {

    private static final int MAX_FILTERS = 30;

    private final static SavedFilters INSTANCE = new SavedFilters();

    public static SavedFilters getInstance() {
        return INSTANCE;
    }

    private final List<SavedFilter> filters = new ArrayList<>();

    private SavedFilters() {
        // Because loading runs in the constructor of an eagerly created singleton, the list is
        // filled once, when the class initializes.
        reload();
    }

    private void reload() {
        List<SavedFilter> temp = Preferences.getInstance().getSavedFilters().stream()
                .sorted((a, b) -> Collator.getInstance().compare(a.getName(), b.getName()))
                .collect(Collectors.toList());

        filters.clear();
        filters.addAll(temp);

    }

    public List<SavedFilter> getFilters() {
        // Returns an immutable copy, so callers cannot change the internal list.
        return ImmutableList.copyOf(filters);
    }

    public void addFilter(SavedFilter filter) {
        filters.add(filter);
        Preferences.getInstance().saveFilters(this.filters);

        // The interval stored is whatever custom range is current at the moment of adding.
        if (filter.getFilter().getDateRange() == DateRange.CUSTOM) {
            CustomDateRangeFilter instance = CustomDateRangeFilter.getInstance();
            Interval currentRange = instance.getCurrentRange();
            instance.putCustomRange(filter.getName(), currentRange);
            instance.saveRanges();
        }

        // Reloading from Preferences moves the new entry into its sorted place.
        reload();
    }

    public void removeFilter(SavedFilter filter) {

        filters.remove(filter);
        if (filter.getFilter().getDateRange() == DateRange.CUSTOM) {
            CustomDateRangeFilter instance = CustomDateRangeFilter.getInstance();
            instance.removeCustomRange(filter.getName());
            // Removing a custom-range filter also clears the current custom range.
            instance.setCurrentRange(null);
            instance.saveRanges();
        }


        Preferences.getInstance().saveFilters(this.filters);
    }

    public boolean isFull() {
        return filters.size() >= MAX_FILTERS;
    }

}
