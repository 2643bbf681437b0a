/*
 * Fixed, shared group of hand actions looked up in ActionRegistry once, when this class is
 * initialized, and then driven together. installOn sets each action's selected table,
 * uninstallFrom calls bindSelection on each with the given table, and disableAll turns every one
 * off. Because the list is static, each call retargets the same action instances for all tables.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.gui.actions.ActionRegistry;
import com.ixmemex.evlador.gui.TableSelectionAction;
import com.ixmemex.evlador.gui.RecordHandAction;
import com.ixmemex.evlador.gui.ReportHandAction;
import com.ixmemex.evlador.gui.SendHandToIcmizerAction;
import com.ixmemex.evlador.gui.HandStarring;
import com.ixmemex.evlador.gui.UnstarHandsAction;
import com.ixmemex.evlador.gui.VerifyHandsAction;
import com.ixmemex.evlador.gui.ViewHandHistoryTextAction;
import com.ixmemex.evlador.gui.ViewInReplayerAction;
import com.ixmemex.evlador.gui.AiHandAnalysisAction;
import com.ixmemex.evlador.gui.CopyHandHistoryAction;
import com.ixmemex.evlador.gui.DeleteHandAction;
import com.ixmemex.evlador.gui.tables.RecentHandsTable;
import com.google.common.collect.ImmutableList;

import java.util.List;

public class TableComponentGroup {

    /**
     * ImmutableList.of rejects null elements. Class initialization therefore fails if
     * ActionRegistry returns null for any of these eleven classes. List order is the order every
     * method visits the actions.
     */
    private static final List<TableSelectionAction> components = ImmutableList.of(
            ActionRegistry.getAction(ViewInReplayerAction.class),
            ActionRegistry.getAction(ViewHandHistoryTextAction.class),
            ActionRegistry.getAction(AiHandAnalysisAction.class),
            ActionRegistry.getAction(ReportHandAction.class),
            ActionRegistry.getAction(CopyHandHistoryAction.class),
            ActionRegistry.getAction(RecordHandAction.class),
            ActionRegistry.getAction(HandStarring.class),
            ActionRegistry.getAction(UnstarHandsAction.class),
            ActionRegistry.getAction(DeleteHandAction.class),
            ActionRegistry.getAction(VerifyHandsAction.class),
            ActionRegistry.getAction(SendHandToIcmizerAction.class)
    );

    /**
     * Each action keeps only the table most recently given here, so calling this for a second
     * table moves the whole group to it.
     */
    public static void installOn(RecentHandsTable table) {
        for (TableSelectionAction component : components) {
            component.setSelectedTable(table);
        }
    }

    public static void uninstallFrom(RecentHandsTable table) {
        for (TableSelectionAction action : components) {
            action.bindSelection(table);
        }
    }

    /**
     * Calls setEnabled(false) on each action in the group. Nothing in this class enables them
     * again.
     */
    public static void disableAll() {
        for (TableSelectionAction action : components) {
            action.setEnabled(false);
        }
    }

}
