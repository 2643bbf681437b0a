/*
 * Immutable snapshot of a window's identity and geometry, with the poker network it belongs to and
 * flags telling whether it is a table and a tournament. The table name is parsed from the title
 * once in the constructor and cached, and toString renders all fields into one readable line.
 */
package com.ixmemex.evlador.gui.muckedcards;

import com.ixmemex.evlador.windowtitle.WindowTitleParsers;
import com.google.common.base.MoreObjects;
import com.evlador.parser.model.PokerNetwork;

import java.awt.Dimension;
import java.awt.Point;

public class TableWindowState {

    private final long tableId;
    private final long sessionId;
    private final String app;
    private final String title;
    private final Point location;
    private final Dimension size;
    private final PokerNetwork pokerNetwork;
    private final boolean table;
    private final boolean tourney;
    private final String parsedTableName;

    public TableWindowState(long tableId, long sessionId, String app, String title, Point location, Dimension size,
                            PokerNetwork pokerNetwork, boolean table, boolean tourney) {
        this.tableId = tableId;
        this.sessionId = sessionId;
        this.app = app;
        this.title = title;
        this.location = location;
        this.size = size;
        this.pokerNetwork = pokerNetwork;
        this.table = table;
        this.tourney = tourney;
        // Must stay after the title assignment, because parseTableName reads the title field
        // rather than a parameter.
        this.parsedTableName = parseTableName(pokerNetwork, table);
    }

    public long getTableId() {
        return tableId;
    }

    public long getSessionId() {
        return sessionId;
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

    public PokerNetwork getPokerNetwork() {
        return pokerNetwork;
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

    public String getParsedTableName() {
        return parsedTableName;
    }

    @Override
    public String toString() {
        final int x = location.x;
        final int y = location.y;
        final int w = size.width;
        final int h = size.height;
        final String pokerRoom = (pokerNetwork == null ? "None" : pokerNetwork.getText());
        return MoreObjects.toStringHelper("")
                .add("app", app)
                .add("title", title)
                .add("location", "[" + x + ", " + y + "]")
                .add("size", "[" + w + ", " + h + "]")
                .add("poker room", pokerRoom)
                .add("table", table)
                .add("tourney", tourney)
                .add("parsedTableName", parsedTableName)
                .toString();
    }

    /**
     * Returns None unless a network is known and the window is a table; otherwise the
     * network-specific parser extracts the name from the title.
     */
    private String parseTableName(PokerNetwork pokerNetwork, boolean table) {
        if (pokerNetwork == null || !table) {
            return "None";
        }
        return WindowTitleParsers.parseTitle(pokerNetwork, title);
    }
}
