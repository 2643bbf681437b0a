/*
 * Turns a list of hand records into the JSON rows of a web grid, plus the grid's column
 * definitions and its default sort. For each cell, buildRows writes display text and, for sortable
 * numeric cells, a raw value under a key ending in "Sort". buildColumns tells each column which
 * row key to sort by, so the key names in both methods must agree. The shorter buildColumns
 * overloads chain into the three-argument one, which puts the optional star and note columns
 * before the fixed hand columns.
 */
package com.ixmemex.evlador.web;

import com.ixmemex.evlador.model.HandRecord2;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.SmartDateFormatter;
import com.ixmemex.evlador.util.NumberFormats;
import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.evlador.parser.handevaluator.HandDescriptions;
import com.evlador.parser.handevaluator.classes.EquivalenceClass;
import com.evlador.parser.model.Card;
import com.evlador.parser.model.Cards;
import com.evlador.parser.model.Street;
import com.evlador.parser.model.TableType;

import java.text.NumberFormat;
import java.util.List;

/**
 * Builds the JSON rows, columns and default sort of the web hands grid.
 *
 * <p>The grid shows display text and, for sortable cells, carries a numeric {@code *Sort}
 * value beside it.
 */
final class HandsTableJson {

    private HandsTableJson() {
    }

    /** One JSON row per hand. */
    static JsonArray buildRows(final List<HandRecord2> hands) {
        // The formatters are fetched once per call and reused for every row rather than looked up
        // inside the loop.
        final SmartDateFormatter dateFormatter = SmartDateFormatter.getInstance();
        final NumberFormat twoDecimals = NumberFormats.getTwoDecimalNumberFormat();
        final NumberFormat oneDecimal = NumberFormats.getNumberFormat(1);

        final JsonArray rows = new JsonArray();

        for (final HandRecord2 hand : hands) {
            final JsonObject row = new JsonObject();
            row.addProperty("id", hand.getHandNumber());

            // The hand number appears twice: as a number under "id" and as a string under "key".
            row.addProperty("key", String.valueOf(hand.getHandNumber()));

            // The star flag is read from isShowdown, the same field that HandsPageActions sets
            // when a hand is starred or unstarred.
            row.addProperty("star", hand.isShowdown());

            // Empty = no note.
            row.addProperty("note", hand.getNote() == null ? "" : hand.getNote());

            // The timestamp, pot value and balance value are used without null checks, so every
            // hand must carry all three.
            row.addProperty("date", dateFormatter.format(hand.getTimestamp().getDateTime()));
            // The epoch milliseconds give the date column a sortable number; defaultSort sorts on
            // this key descending, so the newest hand comes first.
            row.addProperty("dateSort", hand.getTimestamp().getDateTime().getMillis());

            row.addProperty("network", String.valueOf(hand.getNetwork()));

            row.add("down", cardsToJson(hand.getHoleCards()));
            row.add("board", cardsToJson(hand.getCommunityCards()));

            row.addProperty("hand", handSummary(hand));

            // The amount is formatted by its own currency type, so rows in different currencies
            // each show their own formatting, while wonSort keeps the bare amount.
            row.addProperty("won", hand.getPotValue().getCurrencyType().format(hand.getPotValue().getAmount()));
            row.addProperty("wonSort", hand.getPotValue().getAmount());

            row.addProperty("bb", twoDecimals.format(hand.getMultiplier()));
            row.addProperty("bbSort", hand.getMultiplier());

            row.addProperty("position", String.valueOf(hand.getPosition()));
            final Street street = hand.getStreet();
            // A hand with no street gets an empty all-in cell instead of the text "null".
            row.addProperty("allIn", street == null ? "" : String.valueOf(street));

            final Double equity = hand.getBigBlindCents();
            // A missing equity shows as empty text and sorts as JSON null rather than 0. This
            // keeps hands without equity apart from hands with a real zero.
            row.addProperty("equity", equity == null ? "" : oneDecimal.format(equity) + "%");
            row.add("equitySort", equity == null ? JsonNull.INSTANCE : new JsonPrimitive(equity));

            // The EV cell follows the same null rule as equity: empty text and a JSON null sort
            // value.
            row.addProperty("ev", hand.getStackValue() == null
                    ? "" : hand.getStackValue().getCurrencyType().format(hand.getStackValue().getAmount()));
            row.add("evSort", hand.getStackValue() == null
                    ? JsonNull.INSTANCE : new JsonPrimitive(hand.getStackValue().getAmount()));

            row.addProperty("rake", hand.getBalanceValue().getCurrencyType().format(hand.getBalanceValue().getAmount()));
            row.addProperty("rakeSort", hand.getBalanceValue().getAmount());

            // Tournament hands show "--"; other hands show a translated yes or no from isRated.
            row.addProperty("rit", hand.isTournament() ? "--"
                    : Translations.translate(hand.isRated() ? "button.yes" : "button.no"));

            row.addProperty("ai", hand.getAiDescription());

            // A flagged hand shows the translated invalid text; every other hand shows yes. The
            // hand's comment, or empty text, becomes the tooltip title.
            row.addProperty("verified", hand.isFlagged()
                    ? Translations.translate("summary.recenthands.verified.invalid") : Translations.translate("button.yes"));
            row.addProperty("verifiedTitle", hand.getComment() == null ? "" : hand.getComment());

            rows.add(row);
        }

        return rows;
    }

    /**
     * The column definitions, with the star column.
     */
    static JsonArray buildColumns(final TableType tableType) {
        return buildColumns(tableType, true);
    }

    /**
     * The column definitions, the star column only when asked.
     */
    static JsonArray buildColumns(final TableType tableType, final boolean showStar) {
        return buildColumns(tableType, showStar, false);
    }

    /**
     * The column definitions: the star column and the note column when asked, then the
     * hand columns. Each column names the row value it sorts by.
     */
    static JsonArray buildColumns(final TableType tableType, final boolean showStar,
                                  final boolean showNote) {
        final JsonArray columns = new JsonArray();
        // The currency symbol is read once and passed into both the winnings header and the EV
        // header.
        final String currency = Preferences.getString(UserDefaults.CURRENCY_SYMBOL);

        if (showStar) {
            // The star column has no header label.
            addColumn(columns, "star", "", "star", "star");
        }

        if (showNote) {
            addColumn(columns, "note", Translations.translate("handnote.column"), "note", "note");
        }

        addColumn(columns, "date", Translations.translate("summary.recenthands.date"), "dateSort", "date");
        // Passing null as the sort key makes addColumn fall back to the column's own key, so these
        // columns sort by their display text.
        addColumn(columns, "network", Translations.translate("summary.recenthands.network"), null, "text");
        addColumn(columns, "down", Translations.translate("summary.recenthands.downcards"), null, "cards");
        addColumn(columns, "board", Translations.translate("summary.recenthands.communitycards"), null, "cards");
        addColumn(columns, "hand", Translations.translate("summary.recenthands.hand"), null, "text");
        addColumn(columns, "won", Translations.translate("summary.recenthands.winnings", currency), "wonSort", "signed");
        addColumn(columns, "bb", Translations.translate("summary.recenthands.winnings.bb"), "bbSort", "signed");
        addColumn(columns, "position", Translations.translate("summary.recenthands.position"), null, "text");
        addColumn(columns, "allIn", Translations.translate("summary.recenthands.allin"), null, "text");
        // Sorting this column meets JSON null values for hands without equity, as written in
        // buildRows.
        addColumn(columns, "equity", Translations.translate("summary.recenthands.equitypercentage"), "equitySort", "number");
        addColumn(columns, "ev", Translations.translate("summary.recenthands.evdiff", currency), "evSort", "signed");
        addColumn(columns, "rake", Translations.translate("summary.recenthands.rakepaid"), "rakeSort", "signed");
        addColumn(columns, "rit", Translations.translate("summary.recenthands.run-it-twice"), null, "text");
        addColumn(columns, "ai", Translations.translate("summary.recenthands.ai.analysis"), null, "text");
        addColumn(columns, "verified", Translations.translate("summary.recenthands.verified"), null, "text");

        return columns;
    }

    /**
     * The default sort — descending by date.
     */
    static JsonObject defaultSort() {
        final JsonObject sort = new JsonObject();

        sort.addProperty("key", "dateSort");
        // A direction of -1 means descending on dateSort.
        sort.addProperty("dir", -1);

        return sort;
    }

    /** Adds one column; without a sort key the column sorts by its own key. */
    private static void addColumn(
        final JsonArray columns, final String key, final String label, final String sortKey, final String kind) {

        final JsonObject column = new JsonObject();

        column.addProperty("key", key);
        column.addProperty("label", label);
        // Every column gets a non-null sort key: either the explicit one or its own key.
        column.addProperty("sort", sortKey == null ? key : sortKey);
        column.addProperty("kind", kind);

        columns.add(column);
    }

    /** The cards as rank and suit objects; empty for no cards. */
    private static JsonArray cardsToJson(final Cards cards) {
        final JsonArray array = new JsonArray();
        // Null cards give an empty array, the same shape as a hand with no cards, so the page
        // needs no null case.
        if (cards == null) {
            return array;
        }

        for (final Card card : cards.getCards()) {
            // Empty card slots are skipped, so the array can be shorter than the number of slots
            // in the Cards object.
            if (card == null) {
                continue;
            }

            final JsonObject obj = new JsonObject();
            obj.addProperty("r", String.valueOf(card.rank()));
            obj.addProperty("s", String.valueOf(card.suit().getText()));
            array.add(obj);
        }

        return array;
    }

    /**
     * The hand's description; high and low parts when there is a low class, and "---" for
     * five- or six-card Omaha.
     */
    private static String handSummary(final HandRecord2 hand) {
        // Five- and six-card Omaha returns before any hand class is read.
        if (hand.isFiveOrSixCardOmaha()) {
            return "---";
        }

        final EquivalenceClass handClass = hand.getHandClass();
        final EquivalenceClass omahaLowClass = hand.getOmahaLowClass();
        final HandDescriptions descriptions = HandDescriptions.getInstance();

        // With no low class the result is just the high description, or empty text when the high
        // class is also missing.
        if (omahaLowClass == null) {
            return handClass == null ? "" : descriptions.getLocalizedDescription(handClass);
        }

        // With a low class the result has the form "HI:<description>,LO:<cards>". If the high
        // class is null, only the ",LO:" part remains, starting with its comma.
        return (handClass == null ? "" : "HI:" + descriptions.getLocalizedDescription(handClass))
                + ",LO:" + omahaLowClass.getCards();
    }
}
