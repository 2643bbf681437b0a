/*
 * Describes one room variant for the PokerRoomInfo registry and forwards every settings-based
 * query to one UserSettingsReader. The single string in name serves as the code, the display name,
 * the client key and the folder name the reader searches, so changing name moves all four
 * together.
 */
package com.ixmemex.evlador.loader.sites;

import com.ixmemex.evlador.diagnostics.DiagnosticTask;
import com.ixmemex.evlador.loader.PokerRoomClient;
import com.ixmemex.evlador.loader.PokerRoomInfo;
import com.ixmemex.evlador.model.PreferredSeat;
import com.google.common.collect.ImmutableList;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.model.TableSize;

import java.util.List;

public class Poker888CaOntario extends PokerRoomInfo {
	private final UserSettingsReader reader;
	private static final String name = "888poker.ca-on";
	private static final String displayName2 = "888poker.ca-on";

	public Poker888CaOntario() {
		super(PokerNetwork._888_POKER, name, displayName2, false, PokerRoomClient.of(name, PokerNetwork._888_POKER));
		// Assigned after super, as Java requires for subclass fields. The reader builds its
		// diagnostic tasks now but reads nothing from disk until the first query.
		reader = new UserSettingsReader(name);
	}

	public ImmutableList<String> findHistoryPaths() {
		return reader.findHistoryPaths();
	}

	@Override
	public String getCode() {
		return name;
	}

	@Override public String getAlternateName() {
		return "https://www.888poker.ca/";
	}

	@Override
	public PreferredSeat getLayout(TableSize tableSize) {
		return reader.getPreferredSeat(tableSize);
	}

	@Override public List<DiagnosticTask> getDiagnostics() {
		return reader.getDiagnostics();
	}

	@Override
	public List getNames() {
		return findHistoryPaths();
	}
}
