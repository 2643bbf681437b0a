package com.ixmemex.evlador.chart;

import com.ixmemex.evlador.model.HandRecord;
import com.evlador.parser.model.TableType;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the all-in equity series for a table, keyed by the {@link AllInEquityUnit} of each one.
 * <p/>
 * Big-blind series are always built. Chip series are built for tournaments, money series otherwise.
 */
public class AllInEquityData {

    /**
     * Both maps always get the same keys, so hasSeries checks only equities.
     */
    private final Map<AllInEquityUnit, double[][]> equities = new EnumMap<>(AllInEquityUnit.class);
    private final Map<AllInEquityUnit, double[][]> winnings = new EnumMap<>(AllInEquityUnit.class);

    /**
     * initialBalanceMoney is in hundredths and only affects the money series; the big-blind and
     * chip series start at zero.
     */
    public AllInEquityData(TableType tableType, int initialBalanceMoney, List<HandRecord> records) {
        equities.put(AllInEquityUnit.BIG_BLINDS, AllInEquitySeries.bigBlindEquitySeries(records));
        winnings.put(AllInEquityUnit.BIG_BLINDS, AllInEquitySeries.bigBlindWinningsSeries(records));

        // alternativeTo gives CHIPS only for tournaments, so besides BIG_BLINDS exactly one of
        // CHIPS or MONEY is present.
        if (AllInEquityUnit.alternativeTo(tableType) == AllInEquityUnit.CHIPS) {
            equities.put(AllInEquityUnit.CHIPS, AllInEquitySeries.equitySeries(records));
            winnings.put(AllInEquityUnit.CHIPS, AllInEquitySeries.winningsSeries(records));
        } else {
            equities.put(AllInEquityUnit.MONEY, AllInEquitySeries.equitySeriesFrom(initialBalanceMoney, records));
            winnings.put(AllInEquityUnit.MONEY, AllInEquitySeries.winningsSeriesFrom(initialBalanceMoney, records));
        }
    }

    /**
     * Takes series already built from per-hand totals: the money (chips for tournaments) series
     * and the big-blind series, each as equity then winnings.
     */
    public AllInEquityData(TableType tableType, double[][] equitiesMoney, double[][] winningsMoney, double[][] equitiesBigBlinds, double[][] winningsBigBlinds) {
        equities.put(AllInEquityUnit.BIG_BLINDS, equitiesBigBlinds);
        winnings.put(AllInEquityUnit.BIG_BLINDS, winningsBigBlinds);
        equities.put(AllInEquityUnit.alternativeTo(tableType), equitiesMoney);
        winnings.put(AllInEquityUnit.alternativeTo(tableType), winningsMoney);
    }

    public boolean hasSeries(AllInEquityUnit unit) {
        return equities.containsKey(unit);
    }

    public double[][] equitiesFor(AllInEquityUnit unit) {
        return lookup(equities, unit);
    }

    public double[][] winningsFor(AllInEquityUnit unit) {
        return lookup(winnings, unit);
    }

    /**
     * A missing unit throws instead of returning null; call hasSeries first when the unit may not
     * fit the table type.
     */
    private static double[][] lookup(Map<AllInEquityUnit, double[][]> map, AllInEquityUnit unit) {
        final double[][] series = map.get(unit);
        if (series == null) {
            throw new IllegalArgumentException("No " + unit + " series on this chart; money is for ring games and chips are for tournaments");
        }
        return series;
    }

}
