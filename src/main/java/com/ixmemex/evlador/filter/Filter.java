/*
 * Base for one filter criterion, which supplies a JSON key and value, an SQL condition with '?'
 * placeholders and the parameters that fill them in order. buildPlaceholders and listOf help
 * subclasses build those two parts, and matchesTable accepts every table type unless overridden.
 * Subclasses must also define hashCode and equals.
 */
package com.ixmemex.evlador.filter;

import com.google.common.collect.Lists;
import com.google.gson.JsonElement;
import com.evlador.parser.model.TableType;

import java.util.ArrayList;
import java.util.List;
import org.jetbrains.annotations.NotNull;

public abstract class Filter<V> {

  abstract String getKey();
  abstract JsonElement toJson();

  @NotNull
  abstract String getSqlCondition();

  /**
   * For n = 3 it returns "(?, ?, ?)"; for n = 0 it returns "()".
   */
  protected String buildPlaceholders(int n) {
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append("(");
    for (int i = 0; i < n; i++) {
      if (i > 0) stringBuilder.append(", ");
      stringBuilder.append("?");
    }
    stringBuilder.append(")");
    return stringBuilder.toString();
  }

  @NotNull
  abstract List<Object> getSqlParams();

  @NotNull
  protected static ArrayList<Object> listOf(Object... params) {
    return Lists.newArrayList(params);
  }

  public abstract boolean isSingleValue();
  public abstract Object getValue();

  public boolean matchesTable(TableType tableType) {
    return true;
  }

  public abstract int hashCode();

  public abstract boolean equals(Object obj);

}
