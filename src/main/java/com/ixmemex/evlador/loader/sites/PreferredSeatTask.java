/*
 * Diagnostic check that every relevant table size has a preferred seat, using a lookup function
 * supplied by the caller. runCheck scans the table sizes, stores the outcome in passed and sets
 * the status. getStatusText and getDetails read that stored outcome, so they report the negative
 * text until runCheck has run. getDetails also rescans through the lookup to name the first unset
 * size.
 */
package com.ixmemex.evlador.loader.sites;

import com.ixmemex.evlador.diagnostics.DiagnosticStatus;
import com.ixmemex.evlador.diagnostics.DiagnosticTask;
import com.ixmemex.evlador.model.PreferredSeat;
import com.ixmemex.evlador.translations.Translations;
import com.evlador.parser.model.TableSize;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;

public class PreferredSeatTask extends DiagnosticTask {
	private final AtomicBoolean passed = new AtomicBoolean();
	private final String networkName;
	private final Function<TableSize, PreferredSeat> seatLookup;

	public PreferredSeatTask(String networkName, Function<TableSize, PreferredSeat> seatLookup) {
		this.networkName = networkName;
		this.seatLookup = seatLookup;
	}

	@Override
	public boolean runCheck() {
		passed.set(findFirstUnsetTableSize().equals(TableSize.UNKNOWN));

		setStatus(passed.get() ? DiagnosticStatus.PASSED : DiagnosticStatus.FAILED);

		return passed.get();
	}

	@Override
	public String getName() {
		return "888PokerPreferredSeatTask";
	}

	@Override
	public String getDescription() {
		return Translations.get("diagnostics.preferredseatset.description");
	}

	@Override
	public String getStatusText() {
		return passed.get() ? Translations.get("diagnostics.yes") : Translations.get("diagnostics.no");
	}

	@Override
	public String getDetails() {
		String yes = Translations.get("diagnostics.setcorrectly");
		// Calls the lookup again, so the size named here reflects the current settings and can
		// differ from what runCheck saw. The string is built even when passed is true, in which
		// case it is not shown.
		String no = Translations.get("diagnostics.preferredseatset.notsetforalltablesizes", findFirstUnsetTableSize());
		String bullet0 = Translations.get("diagnostics.888poker.preferredseatset.step1", networkName);
		String bullet1 = Translations.get("diagnostics.888poker.preferredseatset.step2");
		String bullet2 = Translations.get("diagnostics.888poker.preferredseatset.step3");
		String bullet3 = Translations.get("diagnostics.888poker.preferredseatset.step4");
		String bullet4 = Translations.get("diagnostics.888poker.preferredseatset.step5", networkName);

		// HTML table with a status row, a blank spacer, the advice, another spacer, an intro line,
		// then the five steps as an ordered list. networkName fills in the advice and the first
		// and last steps.
		return "<table>" +
				tableRow(Translations.get("diagnostics.status"), "<b>" + (passed.get() ? yes : no) + "</b>") +
				tableRow("", "") +
				tableRow("", Translations.get("diagnostics.888poker.preferredseatset.advice", networkName)) +
				tableRow("", "") +
				tableRow("", Translations.get("diagnostics.888poker.preferredseatset.hereshow")) +
				tableRow("", "<ol><li>" + bullet0 + "</li><li>" + bullet1 + "</li><li>" + bullet2 + "</li><li>" + bullet3 + "</li><li>" + bullet4 + "</li></ol>") +
				"</table>";
	}

	@Override
	public String getShortMessage() {
		return Translations.get("diagnostics.preferredseatset.shortmessage", networkName);
	}

	// returns UNKNOWN when every checked table size has a preferred seat
	private TableSize findFirstUnsetTableSize() {
		// Walks sizes in enum order, skipping SEVEN_PLAYERS and sizes without a positive player
		// count. The first size whose lookup equals PreferredSeat.NONE is returned.
		for (TableSize tableSize : TableSize.values()) {
			if (tableSize != TableSize.SEVEN_PLAYERS && tableSize.maxPlayers() > 0 && seatLookup.apply(tableSize).equals(PreferredSeat.NONE)) {
				return tableSize;
			}
		}
		return TableSize.UNKNOWN;
	}
}
