/*
 * Builds the JSON object for an all-in table broken down by position. It holds a translated title,
 * five translated column headers and one row of five formatted strings per position, in the order
 * of the given list. It also records the index of the luck column, which the page shows signed.
 * The chosen unit decides whether money cells come from the chip figures or the big-blind figures.
 */
package com.ixmemex.evlador.web;

import com.ixmemex.evlador.chart.AllInEquityUnit;
import com.ixmemex.evlador.model.AllInPosition;
import com.ixmemex.evlador.translations.Translations;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Locale;

/**
 * The all-in equity chart's by-position table as JSON. In chips, the amounts are divided by 100;
 * otherwise they are shown in big blinds.
 */
final class AllInByPositionJson {
   
   /**
    * Only static helpers; never instantiated.
    */
   private AllInByPositionJson() {
   }
   
   /**
    * In chips, each stored amount is divided by 100 before formatting, so 12345 becomes 123.45 and
    * prints as "123". In big blinds, values are printed as they are with two decimals. Luck is
    * winnings minus equity: 4.50 won against 6.25 equity prints as "-1.75 BB".
    */
   static JsonObject buildByPosition(final List<AllInPosition> positions, final AllInEquityUnit unit) {

      final boolean inChips = unit == AllInEquityUnit.CHIPS;
      final JsonObject table = new JsonObject();
      table.addProperty("title", Translations.text("allinequitychart.byposition.title"));

      final JsonArray columns = new JsonArray();
      columns.add(Translations.text("summarytable.position"));
      columns.add(Translations.text("allinequitychart.byposition.allins"));
      columns.add(Translations.text("allinequitychart.totalwinnings"));
      columns.add(Translations.text("allinequitychart.allinequityvalue"));
      columns.add(Translations.text("allinequitychart.byposition.luck"));
      table.add("columns", columns);

      final JsonArray rows = new JsonArray();
      for (final AllInPosition position : positions) {

         final double winnings = inChips ? position.getChipsWinnings() / 100.0 : position.getBbWinnings();
         final double equity = inChips ? position.getChipsEquity() / 100.0 : position.getBbEquity();

         final JsonArray row = new JsonArray();
         row.add(position.getPosition().toString());
         // The all-in count is grouped in the default locale, so 1234 shows as "1,234" in an
         // English locale.
         row.add(String.format(Locale.getDefault(), "%,d", position.getAllInCount()));

         row.add(formatValue(winnings, inChips));
         row.add(formatValue(equity, inChips));
         row.add(formatValue(winnings - equity, inChips));

         rows.add(row);
      }
      table.add("rows", rows);

      // The luck column is shown signed.

      table.addProperty("signedColumn", 4);
      return table;
   }

   /**
    * Chips round to whole numbers with grouping, and big blinds to two decimals with a " BB"
    * suffix. Negative values keep their minus sign.
    */
   private static String formatValue(final double value, final boolean inChips) {
      return inChips ? String.format(Locale.getDefault(), "%,.0f", value)
              : String.format(Locale.getDefault(), "%,.2f BB", value);
   }
}
