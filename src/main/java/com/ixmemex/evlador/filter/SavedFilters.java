/*
 * Keeps the process-wide list of named filters in memory, loaded from Preferences and sorted by
 * name with the default locale's Collator. Each add or remove writes the list back through
 * Preferences. When a filter uses a custom date range, add stores the current session interval
 * under the filter's name in CustomDateRanges, and remove drops that entry and clears the current
 * session. add reloads afterwards so the list is sorted again; remove does not reload, and taking
 * an element out leaves the order intact.
 */
package com.ixmemex.evlador.filter;

import com.ixmemex.evlador.model.CustomDateRanges;
import com.ixmemex.evlador.model.DateRange;
import com.ixmemex.evlador.preferences.Preferences;
import com.google.common.collect.ImmutableList;

import java.text.Collator;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.joda.time.Interval;

public class SavedFilters {

    /**
     * Cap read only by isFull; add does not check it, so callers must ask isFull first.
     */
    private static final int MAX_FILTERS = 30;

    public static SavedFilters getInstance() {
        return INSTANCE;
    }

    /**
     * Created eagerly when the class is initialised, so Preferences is first read the first time
     * SavedFilters is used.
     */
    private static final SavedFilters INSTANCE = new SavedFilters();

    private final List<NamedFilter> filters = new ArrayList<>();

    private SavedFilters() {
        reload();
    }

    private void reload() {
        List<NamedFilter> namedFilters = Preferences.getInstance().getSavedFilters().stream().sorted((f1, f2) -> Collator.getInstance().compare(f1.getName(), f2.getName())).collect(Collectors.toList());
        filters.clear();
        filters.addAll(namedFilters);
    }

    public List<NamedFilter> getFilters() {
        // Returns a copy, so callers cannot change the internal list, and the copy does not follow
        // later adds or removes.
        return ImmutableList.copyOf(filters);
    }

    public void add(NamedFilter namedFilter) {
        filters.add(namedFilter);
        // Persists the list with the new filter appended at the end; reload then reads it back
        // from Preferences and sorts it by name.
        Preferences.getInstance().saveFilters(filters);
        if (namedFilter.getDefinition().getDateRange() == DateRange.CUSTOM) {
            CustomDateRanges customDateRanges = CustomDateRanges.getInstance();
            // The interval is whatever the current session holds when add is called, so that
            // session must be set beforehand.
            Interval interval = customDateRanges.getCurrentSession();
            customDateRanges.putInterval(namedFilter.getName(), interval);
            customDateRanges.save();
        }
        reload();
    }

    public void remove(NamedFilter selectedFilter) {
        filters.remove(selectedFilter);
        if (selectedFilter.getDefinition().getDateRange() == DateRange.CUSTOM) {
            CustomDateRanges customDateRanges = CustomDateRanges.getInstance();
            customDateRanges.removeInterval(selectedFilter.getName());
            customDateRanges.setCurrentSession(null);
            customDateRanges.save();
        }
        Preferences.getInstance().saveFilters(filters);
    }

    public boolean isFull() {
        return filters.size() >= MAX_FILTERS;
    }

}
