/*
 * Limits tournament rows by tournament-format flags that are packed into one integer column. Each
 * listed format is either required to be set or required to be clear. The formats are saved to
 * JSON as an array of {name, value} pairs, and fromJson rebuilds them by looking up each name. The
 * SQL condition builds both bit masks into its text, so there are no bound parameters.
 */
package com.ixmemex.evlador.filter;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.TableType;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import org.jetbrains.annotations.NotNull;

public class TournamentFormatFilter extends Filter {

  public static final String FILTER_KEY = "tournamentFormat";
  /**
   * Each key is a format to check. Its value is true when that format's bit must be set and false
   * when it must be clear.
   */
  private final ImmutableMap<TournamentFormat, Boolean> formats;

  public TournamentFormatFilter(ImmutableMap<TournamentFormat, Boolean> formats) {
    this.formats = Objects.requireNonNull(formats);
  }

  @Override
  public boolean matchesTable(TableType tableType) {
    return tableType == TableType.TOURNAMENTS;
  }

  @Override
  String getKey() {
    return FILTER_KEY;
  }

  @Override
  JsonElement toJson() {
    JsonArray result = new JsonArray();
    for (TournamentFormat format : formats.keySet()) {
      // Unboxing cannot hit a null, because the key comes from this map's own keySet.
      boolean value = formats.get(format);

      String formatName = format.getInternalName();
      JsonObject thisElem = new JsonObject();
      thisElem.add("name", new JsonPrimitive(formatName));
      thisElem.add("value", new JsonPrimitive(value));
      result.add(thisElem);
    }
    return result;
  }

  /**
   * A name that findByDatabaseColumnName cannot resolve is logged and skipped rather than failing.
   * The LinkedHashMap keeps the JSON order.
   */
  static Filter fromJson(JsonElement element) {
    Map<TournamentFormat, Boolean> map = new LinkedHashMap<>();
    for (JsonElement elem : element.getAsJsonArray()) {
      JsonObject jsonObject = elem.getAsJsonObject();
      String formatName = jsonObject.getAsJsonPrimitive("name").getAsString();
      TournamentFormat tournamentFormat = TournamentFormat.findByDatabaseColumnName(formatName);
      if (tournamentFormat != null) {
        map.put(tournamentFormat, jsonObject.getAsJsonPrimitive("value").getAsBoolean());
      } else {
        Log.warning("can't find format with database column = " + formatName);
      }
    }
    return new TournamentFormatFilter(ImmutableMap.copyOf(map));
  }

  @NotNull
  @Override
  String getSqlCondition() {
    int bitMask = 0;
    int shouldMatchMask = 0;

    // bitMask collects every checked format's bit, and shouldMatchMask only the bits that must be
    // set. For example, format masks 1 (true) and 4 (false) give
    // "BITAND(sharkscopeformatflagspacked, 5) = 1". That requires bit 1 set and bit 4 clear, and
    // leaves every other bit free. An empty map gives masks 0 and 0, which every row matches.
    for (TournamentFormat tournamentFormat : formats.keySet()) {
      bitMask |= tournamentFormat.getFieldMask();
      if (formats.get(tournamentFormat)) {
        shouldMatchMask |= tournamentFormat.getFieldMask();
      }
    }

    return "BITAND(sharkscopeformatflagspacked, " + bitMask + ") = " + shouldMatchMask;
  }

  @NotNull
  @Override
  List<Object> getSqlParams() {
    // The masks are placed straight into the SQL text, so there is nothing to bind.
    return ImmutableList.of();
  }

  public ImmutableMap<TournamentFormat, Boolean> getFormats() {
    return formats;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    TournamentFormatFilter that = (TournamentFormatFilter) o;

    return formats.equals(that.formats);
  }

  @Override
  public int hashCode() {
    return formats.hashCode();
  }

  @Override
  public boolean isSingleValue() {
    return true;
  }

  @Override
  public Object getValue() {
    return getFormats();
  }
}
