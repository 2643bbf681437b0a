/*
 * Marks the hands selected in the hand-history table as starred. The action updates the table's
 * display at once, then updates the database in the background and refreshes the selected screen
 * when finished. starHands is static and takes the new starred value, so it can set or clear the
 * flag for any list of hand ids.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.database.HandQueries;
import com.ixmemex.evlador.gui.tables.HandHistoryTable;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.translations.Messages2;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.SwingWorker;

public class StarSelectedHandsAction extends TableAction {

  public StarSelectedHandsAction() {
    super(Messages2.getMessage("action.starselectedhands"));
    // Starts disabled until something enables it.
    setEnabled(false);
  }


  @Override
  synchronized public void actionPerformed(ActionEvent e) {
    final HandHistoryTable handHistoryTable = getTable();
    // Does nothing when no table is attached.
    if (handHistoryTable == null) {
      return;
    }
    List<Integer> handIds = handHistoryTable.getSelectedHandIds();
    // Updates the table before the database write, so the star shows without waiting for the
    // refresh.
    handHistoryTable.setStarred(true);
    starHands(handIds, true);
  }


  public static void starHands(final List<Integer> selectedIntegers, final boolean newStarredValue) {
    // Copies the boxed ids into an int array; an empty list gives an empty array, which is still
    // submitted.
    final int[] selected = new int[selectedIntegers.size()];
    for (int i = 0; i < selectedIntegers.size(); i++) {
      selected[i] = selectedIntegers.get(i);
    }

    final SwingWorker worker = new SwingWorker() {
      @Override
      protected Object doInBackground() {
        // The database update is only handed to the database server at medium priority, wrapped as
        // a Callable with Executors.callable; its result is not read here.
        DatabaseServer.getInstance().submit(java.util.concurrent.Executors.callable(() -> HandQueries.updateStarred(newStarredValue, selected)),
            DatabaseTaskPriority.MEDIUM);
        return null;
      }

      @Override
      protected void done() {
        // SwingWorker runs done on the event dispatch thread, so refreshing the screen from here
        // is allowed.
        Launcher.getInstance().getMainFrameController().refreshSelectedScreen();
      }
    };

    worker.execute();
  }
}
