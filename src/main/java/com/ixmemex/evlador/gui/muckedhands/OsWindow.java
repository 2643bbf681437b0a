/*
 * Describes one operating-system window as an immutable value. It records the window's ids, owning
 * app, title, screen location and size, detected poker network, whether it is a table or a
 * tourney, and whether it is pinned. The table name is derived once in the constructor from the
 * network and the title and is never recomputed. toString gives a one-line summary that still
 * works when no network is set.
 */
package com.ixmemex.evlador.gui.muckedhands;

import com.ixmemex.evlador.titleparser.TitleParserRegistry;
import com.google.common.base.MoreObjects;
import com.evlador.parser.model.PokerNetwork;

import java.awt.Dimension;
import java.awt.Point;

public class OsWindow {
	private final long windowId;
	private final long tableId;
	private final String app;
	private final String title;
	private final Point location;
	private final Dimension size;
	private final PokerNetwork pokerRoom;
	private final boolean table;
	private final boolean tourney;
	private final String tableName;
	private final boolean pinned;

	public OsWindow(long windowId,
	                long tableId,
	                String app,
	                String title,
	                Point location,
	                Dimension size,
	                PokerNetwork pokerRoom,
	                boolean table,
	                boolean tourney) {
		// Windows built through this constructor are not pinned.
		this(windowId, tableId, app, title, location, size, pokerRoom, table, tourney, false);
	}

	public OsWindow(long windowId,
	                long tableId,
	                String app,
	                String title,
	                Point location,
	                Dimension size,
	                PokerNetwork pokerRoom,
	                boolean table,
	                boolean tourney,
	                boolean pinned) {
		this.pinned = pinned;
		this.windowId = windowId;
		this.tableId = tableId;
		this.app = app;
		this.title = title;
		this.location = location;
		this.size = size;
		this.pokerRoom = pokerRoom;
		this.table = table;
		this.tourney = tourney;
		// This must stay after the title and pokerRoom assignments, because resolveTableName reads
		// those fields; moving it earlier would hand null fields to the title parser.
		this.tableName = resolveTableName(pokerRoom, table);
	}

	public boolean getPinned() {
		return pinned;
	}

	public long getWindowId() {
		return windowId;
	}

	public long getTableId() {
		return tableId;
	}

	public String getTitle() {
		return title;
	}

	public Point getLocation() {
		return location;
	}

	public Dimension getSize() {
		return size;
	}

	public PokerNetwork getPokerRoom() {
		return pokerRoom;
	}

	public boolean isTable() {
		return table;
	}

	public boolean isTourney() {
		return tourney;
	}

	public String getApp() {
		return app;
	}

	public String getTableName() {
		return tableName;
	}

	@Override
	public String toString() {
		int x = location.x;
		int y = location.y;
		int width = size.width;
		int height = size.height;
		String pokerRoomName = pokerRoom == null ? "None" : pokerRoom.getText();
		// An empty name makes the helper print the field list without any class name in front.
		return MoreObjects.toStringHelper("")
				.add("app", app)
				.add("title", title)
				.add("location", "[" + x + ", " + y + "]")
				.add("size", "[" + width + ", " + height + "]")
				.add("poker room", pokerRoomName)
				.add("table", table)
				.add("tourney", tourney)
				.add("parsedTableName", tableName)
				.toString();
	}

	/**
	 * Returns "None" unless a network is known and the window is flagged as a table. Otherwise
	 * that network's title parser extracts the name from the window title.
	 */
	private String resolveTableName(PokerNetwork pokerRoom, boolean table) {
		if (pokerRoom == null || !table) {
			return "None";
		}
		return TitleParserRegistry.parseWindowTitle(this.pokerRoom, title);
	}
}
