/*
 * Describes one poker client window, with its id, title, screen bounds and room info, plus values
 * derived from the title once at construction. The table name is parsed from the title with the
 * room network's parser, and it feeds both the table key (network and name) and the window key
 * (id, name and title). Equality and hashing use only the window key, so two instances compare
 * equal exactly when their WindowId values do.
 */
package com.ixmemex.evlador.hud;

import com.ixmemex.evlador.loader.PokerRoomInfo;
import com.ixmemex.evlador.model.TableKey;
import com.ixmemex.evlador.windowtitle.WindowTitleParsers;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.model.TableType;
import org.jetbrains.annotations.NotNull;

import java.awt.Rectangle;
import java.util.Objects;

public class PokerRoomWindow {

    @NotNull
    private final String tableName;

    @NotNull
    private final String windowTitle;

    @NotNull
    private final Rectangle bounds;

    private final long windowId;

    @NotNull
    private final PokerRoomInfo pokerRoomInfo;
    
    @NotNull
    private final TableKey tableKey;

    @NotNull
    private final WindowId windowKey;

    /**
     * pokerRoomInfo is not null-checked itself, but it is dereferenced two lines later, so a null
     * value fails there.
     */
    public PokerRoomWindow(long windowId, @NotNull PokerRoomInfo pokerRoomInfo, @NotNull String windowTitle, @NotNull Rectangle bounds) {
        this.windowId = windowId;
        this.pokerRoomInfo = pokerRoomInfo;
        this.windowTitle = Objects.requireNonNull(windowTitle);
        this.bounds = Objects.requireNonNull(bounds);

        PokerNetwork network = pokerRoomInfo.getPokerNetwork();

        String tableName = WindowTitleParsers.parseTitle(network, windowTitle);
        // Construction fails with NullPointerException when the network's parser yields no table
        // name for the title.
        this.tableName = Objects.requireNonNull(tableName);

        this.tableKey = new TableKey(network, this.tableName);

        // Uses the parsed name, which the previous line has already checked against null.
        this.windowKey = new WindowId(windowId, tableName, windowTitle);
    }

    /**
     * Re-evaluated on each call from the stored title: TOURNAMENTS when the network's parser sees
     * a tournament title, otherwise RING_GAMES.
     */
    @NotNull
    public TableType getTableType() {
        String windowTitle = getWindowTitle();
        return WindowTitleParsers.isTournamentTitle(getPokerRoomInfo().getPokerNetwork(), windowTitle) ?
                TableType.TOURNAMENTS : TableType.RING_GAMES;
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
    public WindowId getWindowKey() {
        return windowKey;
    }

    /**
     * Bounds and room info play no part, so two instances with the same window key but different
     * bounds are equal and hash the same.
     */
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
