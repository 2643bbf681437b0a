/*
 * Reads the distinct buy-in amounts recorded on tournaments, from either the buyin or the
 * descriptionBuyin column, for play-money or real-money games. Each method builds a row mapper
 * that keeps SQL NULL as a null amount, then runs one parameterized query through the shared
 * connection.
 */
package com.ixmemex.evlador.database.customformulas;

import com.ixmemex.evlador.model.BuyIn;
import com.ixmemex.evlador.model.ChipType;
import com.evlador.database.RowMapper;

import java.util.List;

/**
 * Buy-in lookup queries.
 *
 */
public class BuyinQueries extends DatabaseSupport {

    // Select distinct buyin from tournament, filtered by play-money or real-money.
    public static List<BuyIn> loadBuyins(final ChipType chipType) {
        RowMapper<BuyIn> rowMapper = (rs, i) -> {
            Integer buyIn = rs.getInt("buyin");
            // getInt returns 0 for SQL NULL, so wasNull is checked to tell a missing buy-in from a
            // zero one before BuyIn.of is called.
            if (rs.wasNull()) {
                buyIn = null;
            }
            return BuyIn.of(buyIn);
        };
        final String sql = "select distinct buyin from tournament where isplaymoney = ? order by buyin";
        // The bound value is true only for PLAY_MONEY; any other chip type, null included, selects
        // real-money rows.
        return getConnection().queryForList(sql, rowMapper, chipType == ChipType.PLAY_MONEY);
    }

    // Select distinct descriptionBuyin from tournament, filtered by play-money
    // or real-money.
    public static List<BuyIn> loadDescriptionBuyins(final ChipType chipType) {
        RowMapper<BuyIn> rowMapper = (rs, i) -> {
            Integer buyIn = rs.getInt("descriptionBuyin");
            // Same NULL check as in loadBuyins, applied to descriptionBuyin.
            if (rs.wasNull()) {
                buyIn = null;
            }
            return BuyIn.of(buyIn);
        };
        final String sql = "select distinct descriptionBuyin from tournament where isplaymoney = ? order by descriptionBuyin";
        return getConnection().queryForList(sql, rowMapper, chipType == ChipType.PLAY_MONEY);
    }

}
