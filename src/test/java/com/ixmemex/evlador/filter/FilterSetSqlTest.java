/*
 * Checks the SQL a FilterSet builds from its criteria: sqlWhereAll joins the conditions for one
 * table type, and sqlParamsAll gives the bound values in placeholder order. Criteria.inList is
 * checked for its empty-list cases. Two tests check that FilterSet equality follows a criterion's
 * values. One test drives the filter panel's tournament size popup on the event thread, reaching
 * private members by reflection, and reads the result from the shared FilterState.
 */
package com.ixmemex.evlador.filter;

import com.ixmemex.evlador.filter.sql.Criteria;
import com.ixmemex.evlador.gui.PopupMenuProvider;
import com.ixmemex.evlador.gui.filterbar.FilterPanel;
import com.ixmemex.evlador.model.ChipType;
import com.ixmemex.evlador.model.DateRange;
import com.ixmemex.evlador.model.tournaments.TournamentSize;
import com.ixmemex.evlador.model.tournaments.TournamentStage;
import com.ixmemex.evlador.statistics.HandType;
import com.ixmemex.evlador.translations.Translations;
import com.evlador.parser.model.TableSize;
import com.evlador.parser.model.TableType;
import com.google.common.collect.ImmutableMap;

import java.awt.event.MouseListener;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.joda.time.Interval;
import org.junit.jupiter.api.Test;

import static com.ixmemex.evlador.SwingDriver.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The WHERE clause a filter set hands to the report queries: values go in as parameters in the
 * order of their placeholders, and criteria of another table type are left out.
 */
class FilterSetSqlTest {

    @Test
    void criteriaAreJoinedWithTheirParametersInOrder() {
        // The table size criterion gives one placeholder per size, so two sizes become "in (?, ?)"
        // with 6 and 9 bound. The tournament stage criterion is dropped for ring games, and adds
        // no value to the parameter list for either type.
        FilterSet filters = FilterSet.create()
                .withCriterion(new TableSizeFilter(TableSize.SIX_PLAYERS, TableSize.NINE_PLAYERS))
                .withCriterion(new ChipTypeFilter(ChipType.PLAY_MONEY))
                .withCriterion(new TournamentStageFilter(TournamentStage.BUBBLE));

        assertEquals("f.tableSize in (?, ?) AND f.isplaymoney = ?", filters.sqlWhereAll(TableType.RING_GAMES));
        assertEquals(Arrays.asList(6, 9, true), filters.sqlParamsAll(TableType.RING_GAMES));

        String tournamentSql = filters.sqlWhereAll(TableType.TOURNAMENTS);
        // For tournaments the stage condition follows the shared ones after another AND. Only that
        // prefix is fixed here, so the stage SQL itself is free to change.
        assertTrue(tournamentSql.startsWith("f.tableSize in (?, ?) AND f.isplaymoney = ? AND "), tournamentSql);
        assertEquals(Arrays.asList(6, 9, true), filters.sqlParamsAll(TableType.TOURNAMENTS));

        // A hand type range goes from the first choice (AA) to the second (KK, further down the list).
        FilterSet handTypes = FilterSet.create().withCriterion(new HandTypeRangeFilter(HandType.HAND_AA.getId(), HandType.HAND_KK.getId()));
        // The range becomes two inclusive bounds, lower first, and the two ids are bound in the
        // same order.
        assertEquals("f.handtypeid >= ? and f.handtypeid <= ?", handTypes.sqlWhereAll(TableType.RING_GAMES));
        assertEquals(Arrays.asList(HandType.HAND_AA.getId(), HandType.HAND_KK.getId()), handTypes.sqlParamsAll(TableType.RING_GAMES));
    }

    @Test
    void emptySetsAndEmptyListsStillGiveValidConditions() {
        // With no criteria the clause is the always-true 1=1, so it can still follow WHERE, and
        // nothing is bound.
        assertEquals("1=1", FilterSet.create().sqlWhereAll(TableType.RING_GAMES));
        assertTrue(FilterSet.create().sqlParamsAll(TableType.RING_GAMES).isEmpty());

        List<Object> none = Collections.emptyList();
        // An empty list cannot form "in ()". For "in" it becomes 1=0, which matches no row, and
        // for "not in" it becomes 1=1, which matches every row. A single value becomes a plain
        // comparison with one placeholder.
        assertEquals("1=0", Criteria.inList("f.positionid", "in", none).getCondition().getText());
        assertEquals("1=1", Criteria.inList("f.positionid", "not in", none).getCondition().getText());
        assertEquals("f.positionid = ?", Criteria.inListOrCompare("f.positionid", List.of(3), false, "in").getCondition().getText());
    }

    @Test
    void anotherCustomRangeMakesAnotherFilterSet() {
        // The pages reload only for a filter set unequal to the one they last showed.
        DateRange.CUSTOM.setCustomInterval(new Interval(0, 1000));
        // DateRange.CUSTOM is one shared constant with a settable interval, so a filter set built
        // before the change must not compare equal to one built after it.
        FilterSet before = FilterSet.create().withCriterion(new DateRangeFilter(DateRange.CUSTOM));
        DateRange.CUSTOM.setCustomInterval(new Interval(0, 2000));
        assertNotEquals(before, FilterSet.create().withCriterion(new DateRangeFilter(DateRange.CUSTOM)));
    }

    @Test
    void uncheckingTheUnknownSizeBoxLeavesNoSizeInTheFilter() throws Exception {
        // Including the unknown size first makes its box start checked, so one click turns it off.
        FilterState state = new FilterState();
        state.include(TournamentSize.UNKNOWN_SIZE);
        // Swing components are built and clicked on the event thread. The lambda cannot throw
        // checked exceptions, so reflection failures are rethrown unchecked.
        SwingUtilities.invokeAndWait(() -> {
            try {
                // The panel keeps its size panel private, and the popup opener keeps its menu
                // factory private. Reflection fetches both to build the same menu that a click on
                // the panel would open.
                Field panel = FilterPanel.class.getDeclaredField("tournamentSizePanel");
                panel.setAccessible(true);
                MouseListener opener = null;
                for (MouseListener listener : ((JComponent) panel.get(new FilterPanel(false, state))).getMouseListeners()) {
                    if (listener.getClass().getSimpleName().equals("PopupMenuOpener")) {
                        opener = listener;
                    }
                }
                Field provider = opener.getClass().getDeclaredField("menuFactory");
                provider.setAccessible(true);
                String unknown = Translations.get("filter.tournamentsize.unknown");
                for (JCheckBox box : find(((PopupMenuProvider) provider.get(opener)).createMenu(), JCheckBox.class)) {
                    // Boxes are matched by their translated label, so the lookup follows the
                    // current language.
                    if (unknown.equals(box.getText())) {
                        box.doClick();
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
        // the box shows unchecked, so no size is filtered on any more
        assertFalse(state.hasTournamentSizeFilter());
    }

    @Test
    void aHandNoteIsLookedUpInTheNotes() {
        FilterSet filters = FilterSet.create().withCriterion(new HandNoteFilter("Bluff"));
        // The note is matched case-insensitively as a substring: "Bluff" is lowercased and wrapped
        // in % to give "%bluff%". The ESCAPE clause makes a backslash escape the LIKE wildcards %
        // and _.
        assertEquals("f.gameid in (SELECT gameid FROM HandNote WHERE LOWER(note) LIKE ? ESCAPE '\\')", filters.sqlWhereAll(TableType.RING_GAMES));
        assertEquals(List.of("%bluff%"), filters.sqlParamsAll(TableType.RING_GAMES));
    }

    @Test
    void aSatelliteFormatTestsItsBit() {
        FilterSet filters = FilterSet.create().withCriterion(new TournamentFormatFilter(ImmutableMap.of(TournamentFormat.SATELLITE, true)));
        // COALESCE reads a null packed-flags column as 0, so a tournament without flags counts as
        // having the bit clear.
        assertEquals("(BITGET(COALESCE(sharkscopeformatflagspacked, 0), 31) = ?)", filters.sqlWhereAll(TableType.TOURNAMENTS));
    }

    @Test
    void anotherHandTypeRangeMakesAnotherFilterSet() {
        // Hand type 1 to 123 and hand type 11 to 23 are different ranges.
        FilterSet before = FilterSet.create().withCriterion(new HandTypeRangeFilter(1, 123));
        // The two ranges differ only in their bounds, so equality must compare both ids, not just
        // the criterion's type.
        assertNotEquals(before, FilterSet.create().withCriterion(new HandTypeRangeFilter(11, 23)));
    }
}
