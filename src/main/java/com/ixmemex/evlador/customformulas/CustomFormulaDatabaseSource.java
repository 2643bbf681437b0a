/*
 * Implements CustomFormulaService by delegating to the static CustomFormulaManager. Each write
 * also marks the manager stale and makes CustomFormulaProcessor reload its formulas, so computed
 * results follow the changed set. Reads pass straight through.
 */
package com.ixmemex.evlador.customformulas;

import com.ixmemex.evlador.database.customformulas.CustomFormulaManager;
import com.evlador.parser.model.GameType;
import com.evlador.parser.model.Player;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.model.TableSize;

import java.util.List;

/**
 * The formulas and their results as kept in the database by CustomFormulaManager.
 */
public final class CustomFormulaDatabaseSource implements CustomFormulaService {

    /**
     * The only instance, since the constructor is private.
     */
    public static final CustomFormulaDatabaseSource INSTANCE = new CustomFormulaDatabaseSource();

    private CustomFormulaDatabaseSource() {
    }

    @Override
    public List<CustomFormula> getFormulas() {
        return CustomFormulaManager.getFormulas();
    }

    @Override
    public boolean addFormula(Integer id, String name, String code, String equation, String description) {
        // The manager is marked stale and the processor reloads even when the save reports false.
        // The save's own result is what is returned.
        boolean saved = CustomFormulaManager.saveFormula(id, name, code, equation, description);
        CustomFormulaManager.setStale(true);
        CustomFormulaProcessor.getInstance().loadFormulas();
        return saved;
    }

    @Override
    public boolean removeFormula(Integer id) {
        // Follows the same steps as addFormula: delete, mark stale, reload, then return the result
        // of the delete.
        boolean removed = CustomFormulaManager.deleteFormula(id);
        CustomFormulaManager.setStale(true);
        CustomFormulaProcessor.getInstance().loadFormulas();
        return removed;
    }

    @Override
    public List<CustomFormula2> calculateForHand(boolean aggregate, boolean fastFold, Player seat, boolean playMoney,
                                                 boolean hero, TableSize tableSize, boolean tournament,
                                                 GameType gameType, PokerNetwork network) {
        // Reads results that are already stored rather than computing them. The arguments are
        // passed in the order getStoredFormulaResults takes, which differs from this method's own
        // order.
        return CustomFormulaManager.getStoredFormulaResults(tournament, playMoney, seat, hero, fastFold, tableSize,
                aggregate, gameType, network);
    }

    @Override
    public List<CustomFormula2> calculateForTournament(long tournamentId, boolean aggregate, Player seat,
                                                       boolean playMoney, boolean fastFold, TableSize tableSize,
                                                       boolean hero, GameType gameType, PokerNetwork network,
                                                       String tableName, boolean useTableKey, boolean combineTables) {
        // Calls queryFormulaResults with a fixed true as its second argument and passes the table
        // name and both table flags through unchanged.
        return CustomFormulaManager.queryFormulaResults(tournamentId, true, seat, playMoney, fastFold, tableSize,
                aggregate, gameType, network, tableName, useTableKey, combineTables);
    }
}
