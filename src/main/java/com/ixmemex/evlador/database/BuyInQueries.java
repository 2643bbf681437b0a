/*
 * Loads the distinct buy-in values stored in the tournament table for either play-money or
 * real-money tournaments. One list comes from the buyin column and one from descriptionBuyin, each
 * sorted in ascending order and mapped to BuyIn values.
 */
package com.ixmemex.evlador.database;

import com.ixmemex.evlador.model.ChipType;
import com.evlador.database.RowMapper;

import java.util.List;

public class BuyInQueries extends BaseQueries {

    public static List<BuyIn> listBuyIns(ChipType type) {
        RowMapper buyInMapper = (resultSet, i) -> {
            // getInt returns 0 for SQL NULL, so wasNull is checked to turn a missing value into
            // UNKNOWN instead of FREEROLL.
            Integer amount = resultSet.getInt("buyin");
            if (resultSet.wasNull()) {
                amount = null;
            }
            return BuyIn.of(amount);
        };
        boolean playMoney = type == ChipType.PLAY_MONEY;
        return getQueryRunner().queryForList("select distinct buyin from tournament where isplaymoney = ? order by buyin", buyInMapper, playMoney);
    }

    public static List<BuyIn> listDescriptionBuyIns(ChipType type) {
        RowMapper buyInMapper = (resultSet, i) -> {
            Integer amount = resultSet.getInt("descriptionBuyin");
            if (resultSet.wasNull()) {
                amount = null;
            }
            return BuyIn.of(amount);
        };
        boolean playMoney = type == ChipType.PLAY_MONEY;
        return getQueryRunner().queryForList("select distinct descriptionBuyin from tournament where isplaymoney = ? order by descriptionBuyin", buyInMapper, playMoney);
    }

}
