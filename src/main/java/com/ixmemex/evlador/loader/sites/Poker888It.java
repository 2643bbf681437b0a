/*
 * Room variant whose code and client key are "poker", with the display name passed inline to the
 * superclass. Queries for history folders, seat layout and diagnostics pass directly to a
 * UserSettingsReader, which returns empty or default values when the settings file is absent or
 * unreadable.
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

public class Poker888It extends PokerRoomInfo {
	private final UserSettingsReader reader;
	private static final String name = "poker";

	public Poker888It() {
		super(PokerNetwork._888_POKER, name, "888Poker.it", false, PokerRoomClient.of(name, PokerNetwork._888_POKER));
		// Built after super; the diagnostics list it holds is fixed at construction.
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
		return "https://vendor.example/redir/888";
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
