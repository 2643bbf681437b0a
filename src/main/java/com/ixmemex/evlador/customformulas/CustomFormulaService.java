/*
 * Declares the operations for managing stored custom formulas and computing their results per hand
 * or per tournament. getInstance always returns CustomFormulaDatabaseSource.INSTANCE, so callers
 * depend only on this interface while sharing that single instance.
 */
package com.ixmemex.evlador.customformulas;

import com.evlador.parser.model.GameType;
import com.evlador.parser.model.Player;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.model.TableSize;

import java.util.List;

public interface CustomFormulaService {

    static CustomFormulaService getInstance() {
        return CustomFormulaDatabaseSource.INSTANCE;
    }

    List<CustomFormula> getFormulas();

    boolean addFormula(Integer id, String name, String code, String equation, String description);

    boolean removeFormula(Integer id);

    List<CustomFormula2> calculateForHand(boolean aggregate, boolean fastFold, Player seat, boolean playMoney, boolean hero, TableSize tableSize, boolean tournament, GameType gameType, PokerNetwork network);

    List<CustomFormula2> calculateForTournament(long tournamentId, boolean aggregate, Player seat, boolean playMoney, boolean fastFold, TableSize tableSize, boolean hero, GameType gameType, PokerNetwork network, String tableName, boolean useTableKey, boolean combineTables);

}
