/*
 * Registers a room variant whose code, client key and reader folder are the shared string "poker",
 * while only the display name is its own. The UserSettingsReader resolves its settings file from
 * that string alone, so this room reads the same file as other classes keyed by "poker".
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

public class Poker888De extends PokerRoomInfo {
	private final UserSettingsReader reader;
	private static final String name = "poker";
	private static final String displayName3 = "888Poker.de";

	public Poker888De() {
		super(PokerNetwork._888_POKER, name, displayName3, false, PokerRoomClient.of(name, PokerNetwork._888_POKER));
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
