/*
 * Base class for leak detectors. It holds the name, description, optional hand limit and filter.
 * render first starts a hand count query and then calls the subclass's populate to fill the panel.
 * The count callback writes the total to the panel and shows a low-hand warning when no limit is
 * set.
 */
package com.ixmemex.evlador.gui.actions.leakdetectors;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.ThemeManager;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.filter.FilterUtils;
import com.ixmemex.evlador.gui.DatabaseQueryRunner;
import com.ixmemex.evlador.gui.forms.LeakDetectorPanel;
import com.ixmemex.evlador.services.DatabaseQueryService;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.NumberFormats;
import com.evlador.parser.model.TableType;

import java.util.concurrent.FutureTask;
import java.util.function.Function;

public abstract class LeakDetector
{
  /**
   * Read once from the theme manager's night-view mode when the class is initialised; later theme
   * changes do not update it.
   */
  protected static boolean featureEnabled = ThemeManager.getInstance().isNightViewMode();

  private static final long LOW_HAND_COUNT = 10000;

  /**
   * Null means no limit. The value is passed to countMatching and also decides whether the
   * low-hand warning may appear.
   */
  private final Integer limit;
  private final String name;
  private final String description;
  /**
   * Filled lazily from the main frame's current filter source on the first render, unless
   * setFilter was called earlier. populate runs after that point, so subclasses can read it
   * through getFilter.
   */
  private FilterSet filter;

  protected LeakDetector(Integer limit, String name, String description)
  {
    this.limit = limit;
    this.name = name;
    this.description = description;
  }

  public String getName()
  {
    return name;
  }

  public String getDescription()
  {
    return description;
  }

  public void render(LeakDetectorPanel detectorPanel, TableType tableType)
  {
    updateHandCount(detectorPanel, tableType);

    populate(detectorPanel, tableType);
  }

  protected abstract void populate(LeakDetectorPanel detectorPanel, TableType tableType);

  private void updateHandCount(final LeakDetectorPanel detectorPanel, TableType tableType)
  {
    if (filter == null)
    {
      filter = FilterUtils.buildFilter(Launcher.getInstance().getMainFrameController().getSourceListController().getFilterSource());
    }

    FutureTask<Long> handCountTask = DatabaseQueryService.getInstance().countMatching(getFilter(), tableType, limit);

    new DatabaseQueryRunner<Long>(handCountTask, new Function<Long, Void>()
    {
      public Void apply(Long handCount)
      {
        // A null count is treated as zero hands. For example, 4,200 hands with no limit shows the
        // warning naming 10,000; the same count with a limit set, or 12,000 hands, replaces it
        // with blank text.
        long hands = (handCount == null) ? 0 : handCount;
        detectorPanel.setHandCount(hands);
        if (hands < LOW_HAND_COUNT && getLimit() == null)
        {
          detectorPanel.setWarning(Translations.get("leakdetectors.lowhandcount", NumberFormats.getIntegerDashFormat().format(LOW_HAND_COUNT)));
        }
        else
        {
          detectorPanel.setWarning("  ");
        }

        return null;
      }
    }).execute(DatabaseTaskPriority.MEDIUM);
  }

  public void setFilter(FilterSet filter)
  {
    this.filter = filter;
  }

  public FilterSet getFilter()
  {
    return filter;
  }

  public Integer getLimit()
  {
    return limit;
  }
}
