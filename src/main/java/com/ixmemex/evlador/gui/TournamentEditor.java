/*
 * Loads one tournament into an editor dialog and writes the edits back. A SwingWorker runs the
 * query on the database task service, then the event thread copies the tournament into a
 * TableSummary that the dialog shows and edits. Saving copies the form into that summary and
 * records an audit entry. It then builds a new Tournament from the summary plus the unchanged
 * fields of the loaded one, and waits for the database insert to finish. save and validate depend
 * on model and tournament, which are set only after a load has completed.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.database.tournament.TournamentEditAudit;
import com.ixmemex.evlador.database.tournament.TournamentQueries;
import com.ixmemex.evlador.gui.forms.TournamentEditorDialog;
import com.ixmemex.evlador.model.TableSummary;
import com.ixmemex.evlador.model.tournaments.Tournament;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.services.DatabaseTaskService;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.swing.JFrame;
import javax.swing.SwingWorker;

public class TournamentEditor {

    private final TournamentEditorDialog form;
    /**
     * Becomes true on the first save and stays true through later loads, so callers can tell
     * whether anything was written while the editor was open.
     */
    private boolean saved = false;
    private TableSummary model;
    private Tournament tournament;

    /**
     * The dialog is packed and centred on its parent before the first load starts, so it has its
     * size while the data is still loading.
     */
    public TournamentEditor(long id) {
        final JFrame mainFrame = Launcher.getInstance().getMainFrame();
        form = new TournamentEditorDialog(mainFrame, this);
        form.pack();
        form.setLocationRelativeTo(form.getParent());
        loadTournament(id);
    }

    public void loadTournament(final long id) {
        var worker = new SwingWorker<Tournament, Void>() {
            @Override protected Tournament doInBackground() throws InterruptedException, ExecutionException {
                return fetchTournament();
            }

            private Tournament fetchTournament() throws InterruptedException, ExecutionException {
                final Callable<Tournament> callable = () -> TournamentQueries.findById(id);
                // The worker thread blocks on the returned future, so the query runs at the
                // service's MEDIUM priority while the event thread stays free.
                return DatabaseTaskService.getInstance().submitCallable(callable, DatabaseTaskPriority.MEDIUM).get();
            }

            @Override protected void done() {
                try {
                    // get() rethrows a failed query as an ExecutionException, which is wrapped and
                    // thrown on the event thread; the previous tournament and model stay in place.
                    final Tournament t = get();
                    tournament = t;

                    var summary = new TableSummary();
                    summary.setNetwork(t.getNetwork());
                    summary.setMaxStake(t.getEntrants());
                    summary.setCount(t.getRebuys());
                    // A missing table size is stored as 0.
                    summary.setMinStake(t.getTableSize() == null ? 0 : t.getTableSize());
                    summary.setLabel(t.getName());
                    summary.setMaxPlayers(t.getBuyInCents());
                    summary.setMinPlayers(t.getStartingChips());
                    summary.setName(t.getTitle());

                    // Later saves and navigation use the model and tournament set here. The dialog
                    // receives the same summary object that it will later write into.
                    model = summary;
                    form.setTournament(summary);

                } catch (InterruptedException | ExecutionException e) {
                    throw new RuntimeException(e);
                }
            }
        };
        worker.execute();
    }

    public void setListener(final NavigationListener listener) {
        form.setNavigationHandler(listener);
    }

    public void setDialogVisible(final boolean visible) {
        form.setVisible(visible);
    }

    public void save() {
        saved = true;
        // The audit entry is appended after the form is written, so it records the edited values.
        form.writeTo(model); // store updates in model
        TournamentEditAudit.appendAudit(model);

        final Future<?> future = DatabaseTaskService.getInstance().submitCallable(Executors.callable(() -> {
            int minPlayers = model.getMinPlayers();
            int maxPlayers = model.getMaxPlayers();
            int minStake = model.getMinStake();
            int addons = model.getMaxStake();
            int rebuys = model.getCount();
            // entrants is the sum of the two summary fields read as addons and rebuys, so 8 and 2
            // give 10.
            int entrants = addons + rebuys;
            String name = model.getLabel();

            var updatedTournament = new Tournament(
                    tournament.getTournamentId(),
                    minStake,
                    tournament.getNetwork(),
                    name,
                    maxPlayers,
                    tournament.getGameType(),
                    minPlayers,
                    addons,
                    rebuys,
                    entrants,
                    tournament.getStart(),
                    tournament.getEnd(),
                    tournament.getTitle(),
                    tournament.isFreeroll(),
                    tournament.isMultiDay(),
                    tournament.isReentry(),
                    tournament.getFinishPlace(),
                    tournament.getCurrency(),
                    tournament.getPrizeCents()
            );

            TournamentQueries.insert(updatedTournament);

        }), DatabaseTaskPriority.MEDIUM);

        // Waiting here means save returns only after the insert has run, so a following load reads
        // the saved row. Failures surface as a RuntimeException.
        try {
            future.get();
        } catch (InterruptedException | ExecutionException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * True when the form differs from the loaded summary; navigation uses this to decide whether
     * to save.
     */
    public boolean validate() {
        return form.isModified(model);
    }

    public boolean isSaved() {
        return saved;
    }
}
