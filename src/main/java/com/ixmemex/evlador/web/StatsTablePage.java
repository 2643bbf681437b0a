/*
 * Serves a web page that shows a statistics table, with subclasses supplying the rows through
 * fetchRows and optional hooks. applyFilter stores the filter and, when a browser page is
 * attached, refreshRows loads rows into the table model, builds the page JSON, caches it and
 * pushes it, then pushes the selected row's statistics. handleMessage dispatches the page's
 * requests by their "type"; most replies return at once while the work is queued on the Swing
 * thread. Opening a row narrows the filter to its subject, queries its hands and sends a hands
 * table in place of the main one, and "back" resends the cached page. The filter, cached page,
 * detail payload, selected and open keys and shown hands are kept in volatile fields shared by
 * these paths.
 */
package com.ixmemex.evlador.web;

import com.ixmemex.evlador.AbstractTabPanel;
import com.ixmemex.evlador.MainWindow;
import com.ixmemex.evlador.ThemeManager;
import com.ixmemex.evlador.database.Database;
import com.ixmemex.evlador.event.AppEventBus;
import com.ixmemex.evlador.event.HandRowEvent;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.gui.DatabaseQueryRunner;
import com.ixmemex.evlador.gui.tables.StatisticsTableModel;
import com.ixmemex.evlador.hud.HUDScale;
import com.ixmemex.evlador.hud.HUDStatistic;
import com.ixmemex.evlador.model.HandRecord2;
import com.ixmemex.evlador.model.Money;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.statistics.Certainty;
import com.ixmemex.evlador.statistics.HandPlayerFact;
import com.ixmemex.evlador.statistics.OpponentRead;
import com.ixmemex.evlador.statistics.PlayerStatistics;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.SmartDateFormatter;
import com.ixmemex.evlador.util.NumberFormats;
import com.google.common.eventbus.Subscribe;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.TableType;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.swing.SwingUtilities;

import org.joda.time.DateTime;

/**
 * Base for the web statistics pages: marshals the rows of a {@link StatisticsTableModel}
 * into the JSON the data-table page renders, and answers the page's requests.
 *
 * @param <T> the table's row subject.
 */
public abstract class StatsTablePage<T> extends WebScreenHost {

   /**
    * Key prefixes of a row's bare sort values, its cell texts and its certainty data.
    */
   private static final String SORT_PREFIX = "s";
   /**
    * For column 3 the keys are "s3", "c3" and "u3".
    */
   private static final String COLUMN_PREFIX = "c";
   private static final String VALUE_PREFIX = "u";

   /**
    * Control key of the show-ranges toggle, a preference shared by all stats pages.
    */
   private static final String RANGES_KEY = "ranges";

   /**
    * Passed to trend requests, the hands query and the hands table's columns.
    */
   private final TableType tableType;
   /**
    * Holds the current rows. Every payload builder reads rows, column kinds and statistics from
    * it, and refreshRows replaces its rows.
    */
   private final StatisticsTableModel<T> tableModel;

   /**
    * The last applied filter.
    */
   private volatile FilterSet filter;

   /**
    * The main table's page payload, served as the {@code ready} reply and re-sent on {@code back}.
    */
   private volatile String cachedPageJson;

   private final MainWindow host;

   protected StatsTablePage(final MainWindow host,
                            final String name,
                            final String title,
                            final String tableTitle,
                            final TableType tableType) {
      // The page is rendered from data-table.html, and the model takes the table title.
      super(name, title, "data-table.html");
      this.host = host;
      this.tableType = tableType;
      this.tableModel = new StatisticsTableModel<>(tableTitle);

      AppEventBus.getInstance().register(new Object() {
         @Subscribe
         public void onHandRow(final HandRowEvent event) {
            // Hand-row events for other screens are ignored by comparing the event's screen with
            // this page's name.
            if (getName().equals(event.getScreen())) {
               SwingUtilities.invokeLater(() -> openHands(event.getPayload()));
            }
         }
      });
   }

   /** Opens the hands of the row with the given key, if that row is present. */
   void openHands(final String key) {
      // The key is kept even when the row is absent, so refreshRows opens its hands once a later
      // fetch brings that row in.
      this.openKey = key;
      if (findRow(key) != null) {
         showHands();
      }
   }

   /**
    * The host window.
    */
   protected final MainWindow getMainWindow() {
      return host;
   }

   /**
    * Loads the page's rows for the filter and hands them to the callback.
    */
   protected abstract void fetchRows(FilterSet filter, Consumer<List<? extends PlayerStatistics<T>>> callback);

   /**
    * Page-specific controls shown above the table; the ranges toggle is appended to them.
    * Empty by default.
    */
   protected JsonArray extraControls() {
      return new JsonArray();
   }

   /**
    * An optional comparison shown above the table, built from the page's rows.
    * Null by default.
    */
   protected JsonObject buildComparison(final List<PlayerStatistics<T>> rows) {
      return null;
   }

   /**
    * The table type to blend the rows' statistics against and to grade reads for.
    * Null (the default) means no blending and no reads.
    */
   protected TableType opponentType() {
      return null;
   }

   /**
    * Handles a change of a page-specific control.
    */
   protected void onControl(final String key, final String value) {
   }

   /**
    * The filter narrowed to one row's subject, used to list that row's hands.
    * Null when the page cannot narrow it.
    */
   protected FilterSet withRowFilter(final FilterSet filter, final T subject) {
      return null;
   }

   /** Whether rows open their hands. Off by default. */
   protected boolean opensDetail() {
      return false;
   }

   /**
    * The page's finding, computed from its rows, or null.
    */
   protected Findings.Finding analyze(final List<PlayerStatistics<T>> rows) {
      return null;
   }

   /** Switch for the screens' findings. */
   static BooleanSupplier findingsEnabled = WebScreenFlags::isV9Enabled;

   /** Label for the hands table's way back. */
   protected String getBackLabel() {
      return "";
   }

   protected final TableType getTableType() {
      return tableType;
   }

   /** Runs a row query in the background and passes its rows to the consumer. */
   protected final <R extends PlayerStatistics<T>> void runAsync(final FutureTask<List<R>> task,
                                                                 final Consumer<List<? extends PlayerStatistics<T>>> consumer) {
      // Adapts the consumer to the Function the runner expects; the Void result is unused.
      final Function<List<R>, Void> onDone = list -> {
         consumer.accept(list);
         return null;
      };
      new DatabaseQueryRunner<>(task, onDone).execute(DatabaseTaskPriority.MEDIUM);
   }

   @Override
   public void applyFilter(final FilterSet filter) {
      // The filter is stored before the browser check, so later refreshes and hands queries use it
      // even when the Swing view took this one.
      this.filter = filter;
      if (!isBrowserAttached()) {
         // Without the web page, the Swing view takes the filter.
         final AbstractTabPanel view = getSwingScreen();
         if (view != null) {
            view.applyFilter(filter);
         }
         return;
      }
      // With a browser attached, the Swing view is not told of the filter; the page reloads its
      // rows instead.
      refreshRows();
   }

   private void refreshRows() {
      // Read once into a local because the field may change while the fetch runs. With no filter
      // yet, nothing is fetched.
      final FilterSet filter = this.filter;
      if (filter == null) {
         return;
      }
      fetchRows(filter, list -> {
         // A null list is treated as empty, so the page still renders with no rows.
         tableModel.setRows(list == null ? Collections.emptyList() : list);
         final String page = buildPageJson();
         cachedPageJson = page;
         sendToBrowser(page);
         // With no selection, the first row's statistics are sent. An empty table sends a payload
         // with no row.
         sendRowStats(selectedKey == null ? firstRowKey() : selectedKey);
         // The hands query is rerun after every refresh while a row is open, so the page ends on
         // that row's hands again.
         if (openKey != null) {
            showHands();
         }
      });
   }

   /**
    * Answers a request from the page.
    */
   @Override
   protected String handleMessage(final String message) {
      try {
         // A parse error, a missing field or a wrong JSON type throws a RuntimeException. The
         // catch logs it and replies null.
         final JsonObject request = JsonParser.parseString(message).getAsJsonObject();
         // A missing type becomes the empty string, which falls to the default branch.
         final String type = request.has("type") ? request.get("type").getAsString() : "";
         switch (type) {
            case "ready":
               // Before the first fetch finishes, the page is told it is still loading.
               if (cachedPageJson == null) {
                  return "{\"state\":\"loading\"}";
               }
                  // The cached page is replied with the last row statistics merged in under
                  // "stats".
                  return withStats(cachedPageJson);
               case "screen":
                  // The screen switch runs later on the Swing thread; the reply does not wait for
                  // it.
                  final String id = request.get("id").getAsString();
                  SwingUtilities.invokeLater(() -> getMainWindow().selectScreen(id));
                  return "{\"status\":\"ok\"}";
               case "statTrend":
                  // The trend builder gets the current filter and a way to push JSON later. Its
                  // return value is the reply.
                  return TrendJsonBuilder.requestTrend(request, filter, tableType,
                          json -> sendToBrowser(json));
               case "control": {
                  String key = request.get("key").getAsString();
                  final String value = request.has("value") ? request.get("value").getAsString() : "";
                  // The ranges toggle writes the shared preference, then rebuilds and resends the
                  // page so every cell's certainty data follows the new setting. Other keys go to
                  // the subclass hook.
                  if (RANGES_KEY.equals(key)) {
                     SwingUtilities.invokeLater(() -> {
                        Preferences.setBoolean(UserDefaults.SHOW_STATISTIC_RANGES,
                                Boolean.parseBoolean(value));
                        cachedPageJson = buildPageJson();
                        sendToBrowser(cachedPageJson);
                     });
                     return "{\"status\":\"ok\"}";
                  }
                  SwingUtilities.invokeLater(() -> onControl(key, value));
                  return "{\"status\":\"ok\"}";
               }
               case "open":
                  final String opening = request.get("key").getAsString();
                  // The open key is set on the Swing thread, the same thread showHands and
                  // openHands run on.
                  SwingUtilities.invokeLater(() -> {
                     openKey = opening;
                     showHands();
                  });
                  return "{\"status\":\"ok\"}";
               case "back":
                  // Clearing openKey keeps refreshRows from reopening the hands. The cached main
                  // table is resent as it was.
                  SwingUtilities.invokeLater(() -> {
                     openKey = null;
                     if (cachedPageJson != null) {
                        sendToBrowser(cachedPageJson);
                     }
                  });
                  return "{\"status\":\"ok\"}";
               case "select":
                  // A select without a key clears the selection, and sendRowStats then sends an
                  // empty detail.
                  final String row = request.has("key") ? request.get("key").getAsString() : null;
                  // Set at once, so a refresh that follows already uses the new row.
                  selectedKey = row;
                  SwingUtilities.invokeLater(() -> sendRowStats(row));
                  return "{\"status\":\"ok\"}";
               default:

                  // Any other type goes to the shared hands-page actions with this page's
                  // callbacks. A null result there means the type is unknown.
                  final String handled = HandsPageActions.handleAction(type, request, callbacks);
                  return handled != null ? handled : "{\"status\":\"unknown\"}";

         }
      } catch (RuntimeException e) {
         Log.error("Bad request from the statistics table page: " + message, e);
         return null;
      }
   }

   private String firstRowKey() {
      // Uses String.valueOf of the first subject, the same form rows are keyed by.
      return tableModel.getRowCount() == 0 ? null : String.valueOf(tableModel.rowAt(0).getSubject());
   }

   /**
    * The row whose subject matches the key, or null.
    */
   private PlayerStatistics<T> findRow(final String key) {
      if (key == null) {
         return null;
      }
      // Linear scan. Subjects are compared through String.valueOf, the form buildRows writes as a
      // row key, so the first matching row wins.
      for (int row = 0; row < tableModel.getRowCount(); row++) {
         final PlayerStatistics<T> stats = tableModel.rowAt(row);
         if (key.equals(String.valueOf(stats.getSubject()))) {
            return stats;
         }
      }
      return null;
   }

   /** Builds and sends the statistics payload of the selected row. */
   private void sendRowStats(final String key) {
      // An unknown or null key yields a payload with neither key nor row.
      final PlayerStatistics<T> row = findRow(key);
      final String stats = StatsJson.buildStatsPayload(row == null ? null : key, row).toString();
      // Kept so a later ready reply can include it.
      detailJson = stats;
      sendToBrowser(stats);
   }

   /**
    * Parses the page and adds the detail under "stats". If either string fails to parse as an
    * object, the page goes out unchanged.
    */
   private String withStats(final String page) {
      if (detailJson == null) {
         return page;
      }
      try {
         final JsonObject object = JsonParser.parseString(page).getAsJsonObject();
         object.add("stats", JsonParser.parseString(detailJson).getAsJsonObject());
         return object.toString();
      } catch (RuntimeException e) {
         return page;
      }
   }

   /** The selected row's statistics payload, merged into the ready reply. */
   private volatile String detailJson;
   /** The key of the selected row. */
   private volatile String selectedKey;
   /** The hands currently shown, for the hands page actions. */
   private volatile List<HandRecord2> rows = List.of();
   /** The row whose hands are shown, if any. */
   private volatile String openKey;

   /**
    * Does nothing when no filter is set, the open row is absent, or the subclass cannot narrow the
    * filter. Otherwise it queries the row's hands, keeps them for the hands-page actions and sends
    * a hands table whose back entry carries the row key.
    */
   private void showHands() {

      final FilterSet base = this.filter;
      // Read once, so the back entry names the row this query was for even if openKey changes
      // while it runs.
      final String key = openKey;
      final PlayerStatistics<T> row = findRow(key);

      if (base == null || row == null) {
         return;
      }

      final FilterSet filter = withRowFilter(base, row.getSubject());
      if (filter == null) {
         return;
      }
      final FutureTask<List<HandRecord2>> query =
              Database.HandsQuery.query(Database.AnalysisRepository.handsFor(filter, tableType));
      final Function<List<HandRecord2>, Void> onDone = rows -> {
         final JsonObject json = new JsonObject();
         json.addProperty("part", "table");
         json.addProperty("title", getTitle());
         // Stored before sending, so actions on the shown hands see this list.
         this.rows = rows;
         json.addProperty("hands", true);
         json.add("columns", HandsTableJson.buildColumns(tableType, true));
         json.add("rows", HandsTableJson.buildRows(rows));
         json.add("menu", HandsPageActions.buildActionLabels());
         json.add("sort", HandsTableJson.defaultSort());
         // The hands table is sent with empty totals.
         json.add("totals", new JsonObject());
         json.addProperty("empty", Translations.text("webscreen.empty.hands"));

         final JsonObject back = new JsonObject();
         back.addProperty("label", getBackLabel());
         back.addProperty("of", key);
         json.add("back", back);
         json.addProperty("nightView", ThemeManager.getInstance().isNightViewMode());
         sendToBrowser(json.toString());
         return null;
      };
      new DatabaseQueryRunner<>(query, onDone).execute(DatabaseTaskPriority.MEDIUM);
   }

   /**
    * Lets the hands-page actions read the shown hands, rerun the open row's query and find the
    * window that contains this page's content.
    */
   private final HandsPageActions.HandsPageHost callbacks = new HandsPageActions.HandsPageHost() {
      @Override
      public List<HandRecord2> getHands() {
         return rows;
      }

      @Override
      public void refresh() {
         showHands();
      }

      @Override
      public Window getWindow() {
         return SwingUtilities.getWindowAncestor(getContent());
      }
   };

   /**
    * Starts from the preferred visible columns and drops nulls, column 0 and indices past the
    * model's last column. It then puts column 0 first so the subject column always leads.
    * Preferences [3, 0, 9, 2] with 8 columns give [0, 3, 2].
    */
   private List<Integer> visibleIndices() {
      final List<Integer> indices = new ArrayList<>(
              Preferences.getInstance().getVisibleTableColumns());
      indices.removeIf(index -> index == null
              || index <= 0 || index >= tableModel.getColumnCount());
      indices.add(0, 0);
      return indices;
   }

   /**
    * The main table's page payload: columns, rows, finding, totals, comparison and controls.
    */
   private String buildPageJson() {

      // One column order drives the columns, the rows and the totals, so all three line up.
      final List<Integer> shown = visibleIndices();
      final JsonObject json = new JsonObject();
      json.addProperty("part", "table");
      json.addProperty("title", getTitle());
      json.add("columns", buildColumns(shown));

      final List<PlayerStatistics<T>> all = allRows();
      // The finding is computed only while the switch is on. Its statistic marks a column only if
      // that column is visible.
      final Findings.Finding finding = findingsEnabled.getAsBoolean() ? analyze(all) : null;
      final String marked = finding == null ? null : columnKeyFor(finding.getStatistic(), shown);

      json.add("rows", buildRows(shown, finding, marked));
      json.add("finding", finding == null ? new JsonObject() : buildFinding(finding, marked));
      json.add("totals", buildTotals(shown));

      final JsonObject comparison = buildComparison(allRows());
      json.add("comparison", comparison == null ? new JsonObject() : comparison);

      // The ranges toggle is appended after the subclass's controls, with its value sent as the
      // string "true" or "false".
      final JsonArray controls = extraControls();
      final JsonObject ranges = new JsonObject();
      ranges.addProperty("key", RANGES_KEY);
      ranges.addProperty("kind", "toggle");
      ranges.addProperty("value", String.valueOf(showRanges()));
      ranges.addProperty("label", Translations.text("certainty.showranges"));
      ranges.addProperty("title", Translations.text("certainty.showranges.tooltip"));
      controls.add(ranges);
      json.add("controls", controls);

      // Words the page uses to label certainty grades, ranges, blended values and opponent reads.
      final JsonObject sure = new JsonObject();
      sure.addProperty("tooEarly", CertaintyJson.gradeWords(Certainty.Grade.TOO_EARLY));
      sure.addProperty("moving", CertaintyJson.gradeWords(Certainty.Grade.MOVING));
      sure.addProperty("settled", CertaintyJson.gradeWords(Certainty.Grade.SETTLED));
      sure.addProperty("range", Translations.text("certainty.range"));
      sure.addProperty("settle", Translations.text("certainty.settle"));
      sure.addProperty("blended", Translations.text("opponent.blended.short"));
      sure.addProperty("readNONE", Translations.text("opponent.read.none"));
      sure.addProperty("readEARLY", Translations.text("opponent.read.early"));
      sure.addProperty("readENOUGH", Translations.text("opponent.read.enough"));
      json.add("sureWords", sure);

      json.addProperty("empty", Translations.text("webscreen.empty.hands"));
      json.addProperty("opens", opensDetail());
      json.addProperty("nightView", ThemeManager.getInstance().isNightViewMode());
      return json.toString();
   }

   private JsonArray buildColumns(final List<Integer> shown) {
      final JsonArray columns = new JsonArray();
      for (final int index : shown) {
         final StatisticsTableModel.ColumnKind kind = tableModel.columnKindAt(index);
         final JsonObject column = new JsonObject();
         column.addProperty("key", COLUMN_PREFIX + index);
         column.addProperty("label", tableModel.getColumnName(index));
         column.addProperty("kind", kindName(kind));

         // Item columns sort by their text, all others by their bare number.

         column.addProperty("sort", isSortable(kind) ? SORT_PREFIX + index : COLUMN_PREFIX + index);

         // Attaches the help of the column's statistic reference to the header.
         StatisticsReferenceJson.addHelp(column,
                 StatisticsReferenceJson.referenceFor(tableModel.statisticAt(index)));
         // The average-take column is flagged to be drawn as a meter.
         if (tableModel.statisticAt(index) == HUDStatistic.AVERAGE_TAKE_IN_BIG_BLINDS) {
            column.addProperty("meter", true);
         }
         columns.add(column);
      }
      return columns;
   }

   private List<PlayerStatistics<T>> allRows() {
      final List<PlayerStatistics<T>> rows = new ArrayList<>(tableModel.getRowCount());
      for (int row = 0; row < tableModel.getRowCount(); row++) {
         rows.add(tableModel.rowAt(row));
      }
      return rows;
   }

   /**
    * The cell key of the first visible column showing the statistic, or null when none does.
    */
   private String columnKeyFor(final HUDStatistic statistic, final List<Integer> shown) {
      for (final int index : shown) {
         if (tableModel.statisticAt(index) == statistic) {
            return COLUMN_PREFIX + index;
         }
      }
      return null;
   }

   /**
    * Adds a see-hands label only when the finding names a row, and the column key only when that
    * column is visible. Headline "X" and verdict "Y" become "X. Y", and the summary and note are
    * joined with a middle dot.
    */
   static JsonObject buildFinding(final Findings.Finding finding, final String column) {
      final JsonObject json = InsightsPage.findingToJson(finding);

      if (finding.getRowKey() != null) {
         json.addProperty("seeHands",
                 Translations.text("finding.seehands"));
      }
      if (column != null) {
         json.addProperty("column", column);
      }

      json.addProperty("why", Translations.text("finding.why"));
      json.addProperty("headline", finding.getHeadline() + ". " + finding.getVerdict());
      json.addProperty("detail", finding.getSummary() + " · " + finding.getNote());
      return json;
   }

   /**
    * One object per row, keyed by the row's subject, holding its cells and certainty data.
    */
   private JsonArray buildRows(final List<Integer> shown, final Findings.Finding finding, final String column) {
      final JsonArray rows = new JsonArray();

      // Read once, so every row uses the same setting.
      final boolean ranges = showRanges();
      for (int r = 0; r < tableModel.getRowCount(); r++) {
         final PlayerStatistics<T> rowStats = tableModel.rowAt(r);
         final JsonObject row = new JsonObject();
         row.addProperty("key", String.valueOf(rowStats.getSubject()));
         // The finding's row carries the marked column key, or an empty string when that column is
         // hidden.
         if (finding != null && String.valueOf(rowStats.getSubject()).equals(finding.getRowKey())) {
            row.addProperty("finding", column == null ? "" : column);
         }
         final TableType readAgainst = opponentType();
         for (final int index : shown) {
            addCell(row, index, tableModel.columnKindAt(index), tableModel.getValueAt(r, index));
            final HUDStatistic statistic = tableModel.statisticAt(index);
            // Cells with no certainty data get no u-entry and no blended value.
            final JsonArray certainty = buildCertainty(rowStats, statistic, ranges);
            if (certainty == null) {
               continue;
            }

            // When the page reads against a table type, the blended statistic is appended as a
            // fifth element, rounded to one decimal: 23.456 becomes 23.5.
            if (readAgainst != null && statistic != null && statistic.getNumerator() != null) {
               final Double blended = OpponentRead.blendedStatistic(statistic,
                       rowStats.getCount(statistic.getNumerator()),
                       rowStats.getCount(statistic.getDenominator()), readAgainst);
               if (blended != null) {
                  certainty.add(Math.round(blended * 10.0) / 10.0);
               }
            }

            row.add(VALUE_PREFIX + index, certainty);

         }
         // Each row then gets a read-confidence name from the number of times the player was seen.
         if (readAgainst != null) {
            row.addProperty("read", OpponentRead.readConfidence(
                    rowStats.getCount(HandPlayerFact.TIMES_SEEN)).name());
         }
         rows.add(row);
      }
      return rows;
   }

   /**
    * Whether settled statistics show their ranges too.
    */
   private static boolean showRanges() {
      return Preferences.getBoolean(UserDefaults.SHOW_STATISTIC_RANGES);
   }

   /**
    * Grade, percent, range and sample size of a statistic's cell; null when there is nothing to show.
    */
   static JsonArray buildCertainty(final PlayerStatistics<?> row, final HUDStatistic statistic, final boolean ranges) {
      // Only the average take and percentage statistics with both counts yield data. Average take
      // needs at least one hand seen and uses its per-100 value with the constant 90.0.
      // Percentages use the numerator, denominator and times-seen counts.
      if (statistic == null) {
         return null;
      }

      final Certainty certainty;
      if (statistic == HUDStatistic.AVERAGE_TAKE_IN_BIG_BLINDS) {
         final long hands = row.getCount(HandPlayerFact.TIMES_SEEN);
         if (hands <= 0) {
            return null;
         }

         certainty = Certainty.ofAverageTake(row.getAverageTakePer100BB(), 90.0, hands);
      } else if (statistic.getScale() != HUDScale.PERCENTAGE
              || statistic.getNumerator() == null || statistic.getDenominator() == null) {
         return null;
      } else {
         certainty = Certainty.of(row.getCount(statistic.getNumerator()),
                 row.getCount(statistic.getDenominator()), row.getCount(HandPlayerFact.TIMES_SEEN));
      }

      // Nothing is shown when the percent is NaN, or when the grade is settled and ranges are off.
      if (Double.isNaN(certainty.getPercent())) {
         return null;
      }
      if (!ranges && certainty.getGrade() == Certainty.Grade.SETTLED) {
         return null;
      }
      // The order is grade ordinal, percent, range and sample size. Percent and range are rounded
      // to one decimal, so 41.26 becomes 41.3.
      final JsonArray cell = new JsonArray();
      cell.add(certainty.getGrade().ordinal());
      cell.add(Math.round(certainty.getPercent() * 10.0) / 10.0);
      cell.add(Math.round(certainty.getRange() * 10.0) / 10.0);
      cell.add(certainty.getSampleSize());
      return cell;
   }

   /**
    * Adds one summary value per visible column. Columns with no value get no entry.
    */
   private JsonObject buildTotals(final List<Integer> shown) {
      final JsonObject totals = new JsonObject();
      for (final int index : shown) {
         final Object value = tableModel.cellValue(index);
         if (value != null) {
            addCell(totals, index, tableModel.columnKindAt(index), value);
         }
      }
      return totals;
   }

   /**
    * Writes the formatted cell value and, where numeric, a bare number for sorting.
    */
   static void addCell(final JsonObject target, final int index, final StatisticsTableModel.ColumnKind kind,
                       final Object value) {
      final String key = COLUMN_PREFIX + index;
      final String sort = SORT_PREFIX + index;
      // A null value gets empty text and no sort key.
      if (value == null) {
         target.addProperty(key, "");
         return;
      }
      // Item cells get text only, matching isSortable. Numeric kinds also get their number under
      // the sort key.
      switch (kind) {
         case ITEM:
            target.addProperty(key, String.valueOf(value));
            return;
         case COUNT:
            target.addProperty(key, NumberFormats.countFormat().format(value));
            target.add(sort, toJsonNumber(((Number) value).doubleValue()));
            return;
         case PERCENTAGE:
            target.addProperty(key, NumberFormats.percentFormat(true).format(value));
            target.add(sort, toJsonNumber(((Number) value).doubleValue()));
            return;
         case DOUBLE:
         case SIGNED_DOUBLE: {
            final double number = ((Number) value).doubleValue();
            // NaN prints as zero, while its sort value is sent as JSON null.
            target.addProperty(key, NumberFormats.decimalFormat()
                    .format(Double.isNaN(number) ? 0.0 : number));
            target.add(sort, toJsonNumber(number));
            return;
         }
         case MONEY: {
            final Money money = (Money) value;
            target.addProperty(key, money.getCurrencyType().format(money.getAmount()));
            // Money sorts by its bare amount, without the currency formatting.
            target.add(sort, new JsonPrimitive(money.getAmount()));
            return;
         }
         case DATE: {
            final DateTime date = (DateTime) value;
            target.addProperty(key, SmartDateFormatter.getInstance().format(date));
            // Dates sort by epoch milliseconds.
            target.add(sort, new JsonPrimitive(date.getMillis()));
         }
      }
   }

   /**
    * Non-finite numbers are sent as JSON null.
    */
   private static JsonElement toJsonNumber(final double number) {
      return Double.isFinite(number) ? new JsonPrimitive(number) : JsonNull.INSTANCE;
   }

   private static boolean isSortable(final StatisticsTableModel.ColumnKind kind) {
      return kind != StatisticsTableModel.ColumnKind.ITEM;
   }

   /**
    * Maps the model's kinds onto the four the page knows. Signed doubles and money become
    * "signed", dates "date", items "item", and counts, percentages and doubles "number".
    */
   private static String kindName(final StatisticsTableModel.ColumnKind kind) {
      String kindName;
      switch (kind) {
         case ITEM:
            kindName = "item";
            break;
         case COUNT:
         case PERCENTAGE:
         case DOUBLE:
            kindName = "number";
            break;
         case SIGNED_DOUBLE:
         case MONEY:
            kindName = "signed";
            break;
         case DATE:
            kindName = "date";
            break;
         default:
            throw new MatchException(null, null);
      }
      return kindName;
   }
};
