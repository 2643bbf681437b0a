/*
 * Turns each JDBC result row into a CustomFormula2. The formula name comes from an id-to-name map,
 * and the player comes from the player given at construction, so every row shares that player.
 * Numeric codes for table size, game type and casino become model values through valueOf and
 * findById. An SQLException is rethrown unchecked, so mapRow can implement the RowMapper interface
 * without declaring it.
 */
package com.ixmemex.evlador.database;

import com.ixmemex.evlador.customformulas.CustomFormula2;
import com.evlador.database.RowMapper;
import com.evlador.parser.model.GameType;
import com.evlador.parser.model.Player;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.model.TableSize;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

public class CustomFormulaRowMapper implements RowMapper {
    private final Player player;
    private final Map<Integer, String> formulaNames;

    public CustomFormulaRowMapper(Player player, Map<Integer, String> formulaNames) {
        this.player = player;
        this.formulaNames = formulaNames;
    }

    public CustomFormula2 mapCustomFormula(ResultSet resultSet, int rowNum) {
        try {
            int customFormulaId = resultSet.getInt("customFormulaId");
            // If the map lacks the id, get normally yields null, and that null is passed on as the
            // formula name.
            String formulaName = formulaNames.get(customFormulaId);
            int playerId = resultSet.getInt("playerId");
            boolean isHero = resultSet.getBoolean("isHero");
            boolean isPlayMoney = resultSet.getBoolean("isPlayMoney");
            boolean isZoomPoker = resultSet.getBoolean("isZoomPoker");
            // JDBC's getInt returns 0 for an SQL NULL, and that 0 reaches TableSize.valueOf
            // unchanged.
            int tableSize = resultSet.getInt("tableSize");
            int gameTypeId = resultSet.getInt("gameTypeId");
            String playerName = resultSet.getString("playerName");
            int casinoId = resultSet.getInt("casinoId");
            double result = resultSet.getDouble("result");

            return new CustomFormula2(
                    customFormulaId,
                    formulaName,
                    this.player,
                    isPlayMoney,
                    isZoomPoker,
                    TableSize.valueOf(tableSize),
                    GameType.findById(gameTypeId),
                    PokerNetwork.findById(casinoId),
                    isHero,
                    result);
        } catch (SQLException e) {
            // The leading throw satisfies the compiler's flow analysis, because sneakyThrow never
            // returns normally.
            throw sneakyThrow(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        // Because of erasure the cast to T is not checked at runtime, so the original SQLException
        // propagates unwrapped.
        throw (T) t;
    }

    @Override
    public Object mapRow(ResultSet rs, int rowNum) {
        return mapCustomFormula(rs, rowNum);
    }

}
