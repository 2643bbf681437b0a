/*
 * Main room variant, registered with the superclass under a code that differs from name, while the
 * client and the UserSettingsReader are keyed by name, which is "poker". Because the two strings
 * differ, getCode reports the registered code but settings are searched under the "poker" folder.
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

public class Poker888Main extends PokerRoomInfo {
	private final UserSettingsReader reader;
	public static final String name = "poker";

	public Poker888Main() {
		super(PokerNetwork._888_POKER, "888poker", "888Poker", false, PokerRoomClient.of(name, PokerNetwork._888_POKER));
		reader = new UserSettingsReader(name);
	}

	public ImmutableList<String> findHistoryPaths() {
		return reader.findHistoryPaths();
	}

	@Override
	public String getCode() {
		return "888poker";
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
