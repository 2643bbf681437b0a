/*
 * Room variant that passes its display name inline in the super call and exposes name publicly.
 * All room-specific behaviour is delegated to a UserSettingsReader keyed by that name, which finds
 * the settings file once and rereads and reparses it on each query.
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

public class Poker888Es extends PokerRoomInfo {
	private final UserSettingsReader reader;
	public static final String name = "poker";

	public Poker888Es() {
		super(PokerNetwork._888_POKER, name, "888Poker.es", false, PokerRoomClient.of(name, PokerNetwork._888_POKER));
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
