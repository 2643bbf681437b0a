/*
 * Averages one of three player rates over a table's HUD summaries, with each public method
 * choosing the getter and a shared loop doing the work. Null summaries are skipped, as are rates
 * that are null or NaN.
 */
package com.ixmemex.evlador.hud;

import com.ixmemex.evlador.model.SeatedPlayer;
import com.ixmemex.evlador.statistics.PlayerStatistics;

import java.util.List;
import java.util.function.Function;

public class HudStatisticAverager {

    public double averageFirstStat(List<PlayerHudSummary> playerHUDSummaryList) {
        return averageOf(PlayerStatistics::getVpipRate, playerHUDSummaryList);
    }

    public double averageSecondStat(List<PlayerHudSummary> playerHUDSummaryList) {
        return averageOf(PlayerStatistics::getPreflopRaiseRate, playerHUDSummaryList);
    }

    public double averageThirdStat(List<PlayerHudSummary> playerHUDSummaryList) {
        return averageOf(PlayerStatistics::getPostflopAggressionRate, playerHUDSummaryList);
    }

    /**
     * Only usable values count toward the divisor: rates 0.2, NaN and 0.4 give 0.6 / 2 = 0.3. When
     * nothing is usable, the result is 0.0 / 0, which is NaN in double arithmetic.
     */
    private double averageOf(Function<PlayerStatistics<SeatedPlayer>, Double> getter, List<PlayerHudSummary> playerHUDSummaryList) {
        double total = 0;
        int count = 0;
        for (PlayerHudSummary playerHudSummary : playerHUDSummaryList) {
            if (playerHudSummary == null) {
                continue;
            }

            PlayerStatistics<SeatedPlayer> stats = playerHudSummary.getStatistics();
            Double value = getter.apply(stats);
            if (value != null && !value.isNaN()) {
                total += value;
                count++;
            }
        }

        return total / count;
    }

}
