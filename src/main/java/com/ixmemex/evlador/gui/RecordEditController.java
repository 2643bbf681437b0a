/*
 * Drives the tournament editor dialog one record at a time. It loads a TournamentRecord on a
 * SwingWorker, copies chosen fields into a GameRecord for the dialog, and on save rebuilds a
 * TournamentRecord from the edited values plus the untouched database fields and writes it. The
 * loaded record and the edited copy are kept side by side so save can merge them. Database work
 * goes through the shared DatabaseServer at medium priority, and loadRecord can be called again to
 * switch the dialog to another record.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.database.TournamentEditAuditLog;
import com.ixmemex.evlador.database.TournamentQueries;
import com.ixmemex.evlador.database.TournamentRecord;
import com.ixmemex.evlador.gui.forms.TournamentEditorDialog;
import com.ixmemex.evlador.services.DatabaseTaskPriority;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.swing.SwingWorker;

public class RecordEditController {

    private final TournamentEditorDialog dialog;
    private GameRecord editedRecord;
    /**
     * Kept from the last completed load so save can copy the fields the dialog does not edit, such
     * as id, times and hands; null until the first load finishes.
     */
    private TournamentRecord databaseRecord;
    private boolean saved = false;

    /**
     * The dialog is packed and centred over the main frame before the asynchronous load starts, so
     * it already exists when done() calls loadTournament on it.
     */
    public RecordEditController(final long recordId) {
        dialog = new TournamentEditorDialog(Launcher.getInstance().getMainFrame(), this);
        dialog.pack();
        dialog.setLocationRelativeTo(dialog.getParent());

        loadRecord(recordId);
    }

    public void loadRecord(final long id) {
        new SwingWorker<TournamentRecord, Void>() {

            @Override
            protected TournamentRecord doInBackground() throws InterruptedException, ExecutionException {
                return fetchRecord();
            }

            protected TournamentRecord fetchRecord() throws InterruptedException, ExecutionException {
                Callable<TournamentRecord> callable =
                        () -> TournamentQueries.findById(id);
                Future<TournamentRecord> future =
                        DatabaseServer.getInstance().submit(callable, DatabaseTaskPriority.MEDIUM);
                return future.get();
            }

            @Override
            protected void done() {
                try {
                    // get() hands over the background result on the event thread; a failed query
                    // arrives as an ExecutionException and is rethrown unchecked.
                    TournamentRecord tournament = get();
                    databaseRecord = tournament;
                    final GameRecord record = new GameRecord();
                    record.setNetwork(tournament.getNetwork());
                    record.setAddOns(tournament.getHeroWinnings());
                    record.setBustouts(tournament.getHeroBounties());
                    // A null buy-in becomes 0 because rebuys is a primitive int; each field is
                    // filled from the getter shown, and save writes them back into the matching
                    // constructor slots.
                    record.setRebuys(tournament.getBuyIn() == null ? 0 : tournament.getBuyIn());
                    record.setNotes(tournament.getDescription());
                    record.setSeatNumber(tournament.getEntries());
                    record.setChipCount(tournament.getHeroRanking());
                    record.setName(tournament.getTournamentNumber());

                    editedRecord = record;
                    dialog.loadTournament(record);
                } catch (InterruptedException | ExecutionException e) {
                    throw new RuntimeException(e);
                }
            }
        }.execute();
    }

    public void setNavigationListener(NavigationListener navigationListener) {
        dialog.setNavigationListener(navigationListener);
    }

    public void setDialogVisible(boolean b) {
        dialog.setVisible(b);
    }

    /**
     * The saved flag is set before any step runs, so isSaved stays true even if a later step
     * throws. The dialog's saveTournament gets editedRecord first, so the values read below are
     * those present after that call.
     */
    public void save() {
        saved = true;
        dialog.saveTournament(editedRecord);

        // save audit log copy
        TournamentEditAuditLog.appendEdit(editedRecord);

        // save to database
        Future future = DatabaseServer.getInstance().submit(Executors.callable(() -> {
            // Executors.callable wraps this Runnable so the database queue can accept it; the
            // task's result is null.
            final int chipCount = editedRecord.getChipCount();
            final int seatNumber = editedRecord.getSeatNumber();
            final int rebuys = editedRecord.getRebuys();
            final int addOns = editedRecord.getAddOns();
            final int bustouts = editedRecord.getBustouts();
            // For example, 3 add-ons and 2 bustouts give 5 bounties.
            final int bounties = addOns + bustouts;
            final String notes = editedRecord.getNotes();

            // Only the seven values read above come from the edit; every other argument is copied
            // unchanged from databaseRecord.
            TournamentRecord tournamentRecord = new TournamentRecord(
                    databaseRecord.getId(),
                    rebuys,
                    databaseRecord.getNetwork(),
                    notes,
                    seatNumber,
                    databaseRecord.getGameType(),
                    chipCount,
                    addOns,
                    bustouts,
                    bounties,
                    databaseRecord.getStartTime(),
                    databaseRecord.getEndTime(),
                    databaseRecord.getTournamentNumber(),
                    databaseRecord.isZoom(),
                    databaseRecord.isPlayMoney(),
                    databaseRecord.isFpp(),
                    databaseRecord.getPlayerId(),
                    databaseRecord.getPlayerName(),
                    databaseRecord.getHands()
            );
            TournamentQueries.updateTournament(tournamentRecord);
        }), DatabaseTaskPriority.MEDIUM);

        try {
            // Blocks the caller until the update finishes, so a loadRecord called next is
            // submitted only after the write has completed.
            future.get();
        } catch (InterruptedException | java.util.concurrent.ExecutionException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The dialog does the comparison; this needs a completed load, since editedRecord is null
     * before that.
     */
    public boolean hasChanges() {
        return dialog.hasChanges(editedRecord);
    }

    public boolean isSaved() {
        return saved;
    }
}
