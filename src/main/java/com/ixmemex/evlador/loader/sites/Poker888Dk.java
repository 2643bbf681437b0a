/*
 * Room variant with its own display name but the common "poker" code, which is also used for the
 * client and the settings lookup. Seat layout, history folder discovery and diagnostics come
 * straight from the UserSettingsReader, which caches the settings file location after its first
 * search.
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

public class Poker888Dk extends PokerRoomInfo {
	private final UserSettingsReader reader;
	private static final String name = "poker";
	private static final String displayName4 = "888poker.dk";

	public Poker888Dk() {
		super(PokerNetwork._888_POKER, name, displayName4, false, PokerRoomClient.of(name, PokerNetwork._888_POKER));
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
