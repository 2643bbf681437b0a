package com.ixmemex.evlador;

import com.ixmemex.evlador.gui.HandAnalysisAction;
import com.ixmemex.evlador.gui.CopyRawHandHistoryAction;
import com.ixmemex.evlador.gui.StarSelectedHandsAction;
import com.ixmemex.evlador.gui.TableAction;
import com.ixmemex.evlador.gui.UnstarSelectedHandsAction;
import com.ixmemex.evlador.gui.actions.ActionRegistry;
import com.ixmemex.evlador.gui.tables.HandHistoryTable;
import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * Shared list of the hand-table actions, all switched to the same table together.
 */
public class TableActions {

    /**
     * Built when the class loads, so ActionRegistry must already hold every listed action by then.
     * Replaying, viewing the text, reporting, recording and deleting are actions on the recent
     * hands tables (TableComponentGroup), so they are not listed here.
     */
    private static final List<TableAction> ACTIONS = ImmutableList.of(
        ActionRegistry.getAction(HandAnalysisAction.class),
        ActionRegistry.getAction(CopyRawHandHistoryAction.class),
        ActionRegistry.getAction(StarSelectedHandsAction.class),
        ActionRegistry.getAction(UnstarSelectedHandsAction.class)
    );

    /**
     * Points every action at this table; the last caller wins for all of them.
     */
    public static void setTable(HandHistoryTable table) {
        for (TableAction action : ACTIONS) {
            action.setTable(table);
        }
    }

    /**
     * Each action follows this table's selection to decide when it is enabled.
     */
    public static void bindSelectionState(HandHistoryTable table) {
        for (TableAction action : ACTIONS) {
            action.bindSelectionState(table);
        }
    }

    /**
     * Turns every action off; the next selection change or table switch can turn them back on.
     */
    public static void disableAll() {
        for (TableAction action : ACTIONS) {
            action.setEnabled(false);
        }
    }
}
