/*
 * Checks that a SourceListView follows its SourceListModel. Selecting an item found by key
 * notifies the selection listener and makes it the selected item. Removing that item from the
 * model clears both the selection and the key lookup. Items can only be added to groups the model
 * already holds.
 */
package com.evlador.ui.sourcelist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class SourceListViewTest {

    @Test
    void selectingAnItemTellsTheListenerAndRemovingItLeavesNoSelection() throws Exception {
        SourceListModel model = new SourceListModel();
        SourceListGroup group = new SourceListGroup("Tournaments");
        model.addGroup(group);
        SourceListItem dashboard = new SourceListItem("Dashboard", "tournamentDashboard");
        SourceListItem hands = new SourceListItem("Recent hands", "tournamentRecentHandsSummary");
        model.addItem(dashboard, group);
        model.addItem(hands, group);
        List<String> selectedKeys = new ArrayList<>();

        // The view is built and driven on the Swing event thread. invokeAndWait also makes the
        // listener's additions visible to the assertion after it.
        SwingUtilities.invokeAndWait(() -> {
            SourceListView view = new SourceListView(model);
            view.setSelectionListener(item -> selectedKeys.add(item.getKey()));

            view.select(view.findItem("tournamentRecentHandsSummary"));
            assertSame(hands, view.getSelectedItem());

            model.removeItem(hands, group);
            assertNull(view.getSelectedItem());
            assertNull(view.findItem("tournamentRecentHandsSummary"));
        });

        // Only the one selection reached the listener, so clearing the selection by removal made
        // no call.
        assertEquals(List.of("tournamentRecentHandsSummary"), selectedKeys);
    }

    @Test
    void itemsGoOnlyIntoGroupsOfTheModel() {
        SourceListModel model = new SourceListModel();
        SourceListItem item = new SourceListItem("Dashboard", "ringGameDashboard");

        // The group was never added to this model, so adding an item to it is refused.
        assertThrows(IllegalArgumentException.class, () -> model.addItem(item, new SourceListGroup("Ring games")));
    }
}
