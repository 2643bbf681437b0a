/*
 * Restricts results to hands that carry a note, or only to those whose note contains given text.
 * The text is normalized once in the constructor. That normalized form drives the JSON value, the
 * HandNoteStore subquery in toSql, toString and equality.
 */
package com.ixmemex.evlador.filter;

import com.ixmemex.evlador.database.customformulas.HandNoteStore;
import com.ixmemex.evlador.filter.sql.SqlClause;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import org.annotation.marker.UiComponentMarker;

import java.util.List;
import java.util.Locale;

public final class HandNoteFilter extends Criterion {

    public static final String NAME = "handNote";
    public static final int MAX_LENGTH = 200;

    /**
     * Lower-cased, stripped note text. An empty note stands for any noted hand.
     */
    private final String note;

    public HandNoteFilter(String note) {
        // Null becomes the empty note. Locale.ROOT keeps lower-casing independent of the default
        // locale, so " Fold " is stored as "fold" and equals a filter built from "fold".
        this.note = note == null ? "" : note.strip().toLowerCase(Locale.ROOT);
    }

    @Override
    String jsonKey() {
        return NAME;
    }

    @Override
    JsonElement toJson() {
        return new JsonPrimitive(note);
    }

    @Override
    @UiComponentMarker
    SqlClause toSql() {
        // Keeps hands whose game id has a note; with text, only notes containing it.
        return new SqlClause() {
            @Override
            public Condition getCondition() {
                return new Condition("f.gameid in (" + HandNoteStore.searchQuery(!note.isEmpty()) + ")",
                        note.isEmpty() ? List.of() : List.of(HandNoteStore.likePattern(note)));
            }
        };
    }

    public String getNote() {
        return note;
    }

    @Override
    public boolean isRowFilter() {
        return false;
    }

    @Override
    public Object getValue() {
        return getNote();
    }

    @Override
    public String toString() {
        return note.isEmpty() ? "noted" : "note~" + note;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof HandNoteFilter other && note.equals(other.note);
    }

    @Override
    public int hashCode() {
        return note.hashCode();
    }
}
