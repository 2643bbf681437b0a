/*
 * Room variant whose display name comes from displayName5, while its code, client key and settings
 * folder use "poker". Delegating to UserSettingsReader keeps this class free of file handling; the
 * reader locates the settings file once per instance and caches even a failed search.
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

public class Poker888Ro extends PokerRoomInfo {
	private final UserSettingsReader reader;
	private static final String name = "poker";
	private static final String displayName5 = "888poker.ro";

	public Poker888Ro() {
		super(PokerNetwork._888_POKER, name, displayName5, false, PokerRoomClient.of(name, PokerNetwork._888_POKER));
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
