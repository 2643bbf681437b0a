package com.ixmemex.evlador.chart;

import com.evlador.parser.model.TableType;

/**
 * The unit in which an all-in equity chart is denominated.
 */
public enum AllInEquityUnit {
    MONEY,
    BIG_BLINDS,
    CHIPS;

    /**
     * Tournaments never get MONEY, and other tables never get CHIPS; the flag that does not apply
     * to the table type is ignored.
     */
    public static AllInEquityUnit forTable(TableType tableType, boolean showBigBlinds, boolean showChips) {
        if (tableType == TableType.TOURNAMENTS) {
            return showChips ? CHIPS : BIG_BLINDS;
        }
        return showBigBlinds ? BIG_BLINDS : MONEY;
    }

    /**
     * The unit other than big blinds for a table type: chips for tournaments, money otherwise.
     */
    public static AllInEquityUnit alternativeTo(TableType tableType) {
        return tableType == TableType.TOURNAMENTS ? CHIPS : MONEY;
    }
}
