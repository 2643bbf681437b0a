/*
 * Describes one detected poker client window: its native id, room info, title and screen bounds.
 * It also holds the table name parsed from the title and two keys built from it. All derived
 * values are computed once in the constructor. Equality and hashing rest on the WindowKey alone,
 * so windows with the same id, table name and title compare equal even if their bounds or room
 * info differ.
 */
package com.ixmemex.evlador.hud;

import com.ixmemex.evlador.loader.PokerRoomInfo;
import com.ixmemex.evlador.model.TableKey;
import com.ixmemex.evlador.titleparser.TitleParserRegistry;
import com.evlador.parser.model.TableType;

import java.awt.Rectangle;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class PokerRoomWindow {

    private final long windowId;

    @NotNull
    private final PokerRoomInfo pokerRoomInfo;

    @NotNull
    private final String windowTitle;

    @NotNull
    private final String tableName;

    @NotNull
    private final Rectangle bounds;

    @NotNull
    private final TableKey tableKey;

    @NotNull
    private final WindowKey windowKey;

    public PokerRoomWindow(long windowId,
                           @NotNull PokerRoomInfo pokerRoomInfo,
                           @NotNull String windowTitle,
                           @NotNull Rectangle bounds) {
        this.windowId = windowId;
        this.pokerRoomInfo = pokerRoomInfo;
        // The title is checked first, so a null title fails here, before any parsing is tried.
        this.windowTitle = Objects.requireNonNull(windowTitle);
        this.bounds = Objects.requireNonNull(bounds);
        // The title parser for the room's network must return a table name. A null result throws
        // NullPointerException, so a title the parser cannot read never becomes a window.
        this.tableName = Objects.requireNonNull(TitleParserRegistry.parseWindowTitle(pokerRoomInfo.getNetwork(), windowTitle));
        // TableKey is built from only the network and table name, with no window id. WindowKey
        // adds the id and the full title.
        this.tableKey = new TableKey(pokerRoomInfo.getNetwork(), tableName);
        this.windowKey = new WindowKey(windowId, tableName, windowTitle);
    }

    @NotNull
    public TableType getTableType() {
        String title = getWindowTitle();
        if (TitleParserRegistry.isTournament(getPokerRoomInfo().getNetwork(), title)) {
            return TableType.TOURNAMENTS;
        } else {
            return TableType.RING_GAMES;
        }
    }

    @NotNull
    public PokerRoomInfo getPokerRoomInfo() {
        return pokerRoomInfo;
    }

    @NotNull
    public TableKey getTableKey() {
        return tableKey;
    }

    @NotNull
    public String getWindowTitle() {
        return windowTitle;
    }

    @NotNull
    public String getTableName() {
        return tableName;
    }

    @NotNull
    public Rectangle getBounds() {
        return bounds;
    }

    public long getWindowId() {
        return windowId;
    }

    @NotNull
    public WindowKey getWindowKey() {
        return windowKey;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PokerRoomWindow that = (PokerRoomWindow) o;
        return Objects.equals(windowKey, that.windowKey);
    }

    @Override
    public int hashCode() {
        return Objects.hash(windowKey);
    }

    @Override
    public String toString() {
        return "PokerRoomWindow{" +
                "bounds=" + bounds +
                ", tableName='" + tableName + '\'' +
                ", windowTitle='" + windowTitle + '\'' +
                ", windowId=" + windowId +
                ", pokerRoomInfo=" + pokerRoomInfo +
                ", tableKey=" + tableKey +
                ", windowKey=" + windowKey +
                '}';
    }
}
