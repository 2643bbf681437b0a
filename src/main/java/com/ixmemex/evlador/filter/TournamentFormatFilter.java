/*
 * Restricts tournament rows by format flags, held as a map from format to wanted value. In JSON
 * each entry becomes an object with a name and a boolean value. Reading looks each name up as a
 * database column name and skips, with a warning, any it can't resolve. For SQL the formats fold
 * into a mask of the bits to check and a set of the bits that must be on, and each checked bit
 * becomes one condition on the packed flags column.
 */
package com.ixmemex.evlador.filter;

import com.ixmemex.evlador.filter.sql.SqlClause;
import com.ixmemex.evlador.filter.sql.Criteria;
import com.google.common.collect.ImmutableMap;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.TableType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import org.jetbrains.annotations.NotNull;

public class TournamentFormatFilter extends Criterion {
    public static final String TOURNAMENT_FORMAT_KEY = "tournamentFormat";

    private final ImmutableMap<TournamentFormat, Boolean> formats;

    public TournamentFormatFilter(ImmutableMap<TournamentFormat, Boolean> formats) {
        this.formats = Objects.requireNonNull(formats);
    }

    @Override
    public boolean appliesTo(TableType tableType) {
        return tableType == TableType.TOURNAMENTS;
    }

    @Override
    String jsonKey() {
        return TOURNAMENT_FORMAT_KEY;
    }

    @Override
    JsonElement toJson() {
        JsonArray array = new JsonArray();
        for (TournamentFormat format : formats.keySet()) {
            boolean value = formats.get(format);
            String key = format.getInternalName();
            JsonObject jo = new JsonObject();
            jo.add("name", new JsonPrimitive(key));
            jo.add("value", new JsonPrimitive(value));
            array.add(jo);
        }
        return array;
    }

    static Criterion fromJson(JsonElement jsonElement) {
        Map<TournamentFormat, Boolean> map = new LinkedHashMap<>();
        JsonArray jsonArray = jsonElement.getAsJsonArray();
        for (JsonElement element : jsonArray) {
            JsonObject jo = element.getAsJsonObject();
            String columnName = jo.getAsJsonPrimitive("name").getAsString();
            TournamentFormat format = TournamentFormat.findByDatabaseColumnName(columnName);
            if (format == null) {
                Log.warning("can't find format with database column = " + columnName);
                continue;
            }
            boolean flag = jo.getAsJsonPrimitive("value").getAsBoolean();
            map.put(format, flag);
        }
        // copyOf keeps the LinkedHashMap's insertion order, so formats keep their JSON order; a
        // repeated name keeps its first position but takes its last value.
        return new TournamentFormatFilter(ImmutableMap.copyOf(map));
    }

    @Override
    @NotNull
    SqlClause toSql() {
        // Example: format A with mask 0b001 set true and format B with mask 0b100 set false give
        // mask 0b101 and values 0b001, so bit 0 must be on and bit 2 off.
        int mask = 0;
        int values = 0;
        for (TournamentFormat format : formats.keySet()) {
            mask = (mask | format.getFieldMask());
            if (formats.get(format).booleanValue()) {
                values = (values | format.getFieldMask());
            }
        }
        return buildFlagClause(mask, values);
    }

    static String buildSqlFlags(int mask, int values) {
        // Returns just the condition text of the same clause toSql builds from these two numbers.
        return buildFlagClause(mask, values).getCondition().getText();
    }

    private static SqlClause buildFlagClause(int mask, int values) {
        // With no formats, or only zero masks, there is nothing to check, so the clause matches
        // every row.
        if (mask == 0) {
            return Criteria.alwaysTrue();
        }
        // one criterion for every bit present in the mask, checking that bit against the wanted value
        List<SqlClause> criteria = new ArrayList<>();
        // Bits 0 to 31 are checked; SATELLITE's field mask is bit 31.
        for (int i = 0; i < 32; i++) {
            // At i = 31 this is negative as an int, but the bitwise AND still isolates that single
            // bit.
            int fieldMask = 1 << i;
            if ((mask & fieldMask) != 0) {
                int value = (values & fieldMask) != 0 ? 1 : 0;
                // Each checked bit passes its position i and its wanted value, 0 or 1, to
                // Criteria.notBetween on the packed column.
                criteria.add(Criteria.notBetween("sharkscopeformatflagspacked", i, value));
            }
        }
        return Criteria.allOf(" AND ", true, criteria);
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
    public boolean isRowFilter() {
        return true;
    }

    @Override
    public Object getValue() {
        return getFormats();
    }
}
