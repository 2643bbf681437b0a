/*
 * Base for leak detectors, holding a localized name and description, a filter and an optional
 * sample size. show first starts an asynchronous hand count query, which sets the panel's hand
 * count and warning, and then calls the subclass's populate to build the detector's content. Both
 * steps read getFilter. If setFilter was never called, the filter is built from the main frame's
 * filter panel criteria on first show.
 */
package com.ixmemex.evlador.gui.actions.leakdetectors;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.database.StatisticsQueries;
import com.ixmemex.evlador.filter.FilterFactory;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.gui.DatabaseTask;
import com.ixmemex.evlador.gui.forms.LeakDetectorPanel;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.NumberFormats;
import com.evlador.parser.model.TableType;

import java.util.concurrent.FutureTask;
import java.util.function.Function;

public abstract class LeakDetector {

    /**
     * Fewer hands than this produce a warning, but only when no sample size is set.
     */
    private static final long MIN_HANDS = 10000;

    private final String name;

    private final String description;

    private FilterSet filter;

    private final Integer sampleSize;

    protected LeakDetector(Integer sampleSize, String name, String description) {
        this.sampleSize = sampleSize;
        this.name = name;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public void show(final LeakDetectorPanel panel, TableType type) {
        updateHandCount(panel, type);
        populate(panel, type);
    }

    protected abstract void populate(final LeakDetectorPanel panel, TableType type);

    private void updateHandCount(final LeakDetectorPanel p, TableType type) {
        // The filter is filled before populate runs, so subclasses reading getFilter inside
        // populate see the same filter as the count query.
        if (filter == null) {
            var controller = Launcher.getInstance().getMainFrameController();
            filter = FilterFactory.fromCriteria(controller.getFilterPanel().getCriteria());
        }

        FutureTask<Long> task = StatisticsQueries.sumTimesSeen(getFilter(), type, sampleSize);
        Function<Long, Void> function = timesSeen -> {
            // A null sum is treated as zero hands.
            long handCount = (timesSeen == null ? 0L : timesSeen);
            p.setHandCount(handCount);

            if (handCount < MIN_HANDS && getSampleSize() == null) {
                p.setWarning(Messages2.getMessage("leakdetectors.lowhandcount", NumberFormats.dashIntegerFormat().format(MIN_HANDS)));
            } else {
                p.setWarning("  ");
            }

            return null;
        };
        DatabaseTask<Long, Void> applier = new DatabaseTask<>(task, function);
        applier.execute(DatabaseTaskPriority.MEDIUM);
    }

    public void setFilter(FilterSet filter) {
        this.filter = filter;
    }

    public FilterSet getFilter() {
        return filter;
    }

    public Integer getSampleSize() {
        return sampleSize;
    }
}
