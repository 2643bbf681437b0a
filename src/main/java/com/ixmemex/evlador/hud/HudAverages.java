/*
 * Averages one statistic across several player HUDs, and turns one player's stored
 * percent-times-100 value into a percent with two decimals. Each average skips null HUDs and null
 * or NaN values, then divides the sum by how many values were counted.
 */
package com.ixmemex.evlador.hud;

import com.ixmemex.evlador.model.SeatedPlayer;
import com.ixmemex.evlador.statistics.HandStatsFields;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.List;
import java.util.function.Function;

public class HudAverages {

	public double averageVpip(List<PlayerHud> playerHuds) {
		return averageOf(HandStatsFields::getVpip, playerHuds);
	}

	public double averagePfr(List<PlayerHud> playerHuds) {
		return averageOf(HandStatsFields::getPfr, playerHuds);
	}

	public double averageAggression(List<PlayerHud> playerHuds) {
		return averageOf(HandStatsFields::getAggression, playerHuds);
	}

	public double getPercent(PlayerHud playerHud) {
		if (playerHud == null || playerHud.getStats().hasNoHands()) {
			return Double.NaN;
		}
		// Divides by 100 with half-up rounding to two places, so a stored 1234 becomes 12.34 and
		// 1235.5 becomes 12.36.
		return new BigDecimal(playerHud.getStats().getPercentTimes100()).divide(new BigDecimal(100, MathContext.DECIMAL64), 2, RoundingMode.HALF_UP).doubleValue();
	}

	private double averageOf(Function<HandStatsFields<SeatedPlayer>, Double> retrieval, List<PlayerHud> playerHuds) {
		int count = 0;
		double total = 0;
		for (final PlayerHud playerHud : playerHuds) {
			if (playerHud == null) {
				continue;
			}
			final Double value = retrieval.apply(playerHud.getStats());
			if (value == null || Double.isNaN(value)) {
				continue;
			}
			total += value;
			count++;
		}
		// Because total is a double, a count of zero (an empty list, or every entry skipped) gives
		// 0.0/0, which is NaN rather than an exception.
		return total / count;
	}
}
