/*
 * Immutable snapshot of a table window: identity, screen bounds, parent position, visibility,
 * focus, seated players and the time it was built. One constructor takes every value; the
 * WinamaxTable constructor takes a first reading; updateFrom merges a newer WinamaxTable reading
 * into an earlier snapshot, keeping old values wherever the new reading is missing or looks unset.
 * Both WinamaxTable paths leave parent coordinates at UNSET_COORDINATE and seat players null, and
 * stamp the current time.
 */
package com.ixmemex.evlador.event;

import com.ixmemex.evlador.loader.winamaxnewclient.WinamaxTable;
import com.evlador.parser.model.SeatPlayer;

import java.util.List;

import org.joda.time.DateTime;

public class NetworkTableEvent {

    /**
     * Sentinel for a coordinate that has not been set; updateFrom treats an incoming x or y equal
     * to it as absent.
     */
    public static final int UNSET_COORDINATE = -100000;

    private final long tableId;
    private final String tableName;
    private final String windowName;
    private final int locationX;
    private final int locationY;
    private final int width;
    private final int height;
    private final int parentLocationX;
    private final int parentLocationY;
    private final boolean isVisible;
    private final boolean isFocused;
    /**
     * Null from both WinamaxTable paths; only the full constructor can set it.
     */
    private final List<SeatPlayer> seatPlayers;
    /**
     * Creation time of this snapshot, in the default time zone for the WinamaxTable paths.
     */
    private final DateTime received;

    public NetworkTableEvent(long tableId, String tableName, String windowName, int locationX, int locationY, int width, int height, int parentLocationX, int parentLocationY, boolean isVisible, boolean isFocused, List<SeatPlayer> seatPlayers, DateTime received) {
        this.tableId = tableId;
        this.tableName = tableName;
        this.windowName = windowName;
        this.locationX = locationX;
        this.locationY = locationY;
        this.width = width;
        this.height = height;
        this.parentLocationX = parentLocationX;
        this.parentLocationY = parentLocationY;
        this.isVisible = isVisible;
        this.isFocused = isFocused;
        this.seatPlayers = seatPlayers;
        this.received = received;
    }

    /**
     * Requires pt.getBounds() to be non-null and both flags to be set. As updateFrom's null checks
     * show, isVisible and isFocused return boxed values, and unboxing null here throws
     * NullPointerException.
     */
    public NetworkTableEvent(WinamaxTable pt) {
        this(pt.getId(),
                pt.getName(),
                pt.getWindow(),
                pt.getBounds().x,
                pt.getBounds().y,
                pt.getBounds().width,
                pt.getBounds().height,
                UNSET_COORDINATE,
                UNSET_COORDINATE,
                pt.isVisible(),
                pt.isFocused(),
                null,
                new DateTime());
    }

    /**
     * Copies id and names from the existing snapshot and takes each other value from pt only when
     * it looks real. x is taken unless it equals UNSET_COORDINATE, y unless it is 0 or
     * UNSET_COORDINATE, and width and height only when positive. Null bounds or a null flag keeps
     * the existing value. E.g. existing (100, 200, 800×600) with new bounds (UNSET, 0, 0, 550)
     * gives (100, 200, 800×550).
     */
    public static NetworkTableEvent updateFrom(NetworkTableEvent existingTableData, WinamaxTable pt) {
        int newLocationX, newLocationY, newWidth, newHeight;
        if (pt.getBounds() != null) {
            newLocationX = pt.getBounds().x != UNSET_COORDINATE ? pt.getBounds().x : existingTableData.getLocationX();
            newLocationY = (pt.getBounds().y != 0 && pt.getBounds().y != UNSET_COORDINATE) ? pt.getBounds().y : existingTableData.getLocationY();
            newWidth = pt.getBounds().width > 0 ? pt.getBounds().width : existingTableData.getWidth();
            newHeight = pt.getBounds().height > 0 ? pt.getBounds().height : existingTableData.getHeight();
        } else {
            newLocationX = existingTableData.getLocationX();
            newLocationY = existingTableData.getLocationY();
            newWidth = existingTableData.getWidth();
            newHeight = existingTableData.getHeight();
        }

        boolean isVisible;
        boolean isFocused;
        if (pt.isVisible() != null ) {
            isVisible = pt.isVisible();
        } else {
            isVisible = existingTableData.isVisible();
        }
        if (pt.isFocused() != null ) {
            isFocused = pt.isFocused();
        } else {
            isFocused = existingTableData.isFocused();
        }

        // Parent coordinates and seat players are reset rather than carried over from the existing
        // snapshot, and the timestamp is now.
        return new NetworkTableEvent(
                existingTableData.getTableId(),
                existingTableData.getTableName(),
                existingTableData.getWindowName(),
                newLocationX,
                newLocationY,
                newWidth,
                newHeight,
                UNSET_COORDINATE, // parentLocationX
                UNSET_COORDINATE, // parentLocationY
                isVisible,
                isFocused,
                null,
                new DateTime());
    }

    public long getTableId() {
        return tableId;
    }

    public String getTableName() {
        return tableName;
    }

    public String getWindowName() {
        return windowName;
    }

    public int getLocationX() {
        return locationX;
    }

    public int getLocationY() {
        return locationY;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getParentLocationX() {
        return parentLocationX;
    }

    public int getParentLocationY() {
        return parentLocationY;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public boolean isFocused() {
        return isFocused;
    }

    public List<SeatPlayer> getSeatPlayers() {
        return seatPlayers;
    }

    public DateTime getReceived() {
        return received;
    }

    @Override
    public String toString() {
        return "NetworkTableEvent{" +
                "id=" + tableId +
                ", tableName='" + tableName + '\'' +
                ", windowName='" + windowName + '\'' +
                ", locationX=" + locationX +
                ", locationY=" + locationY +
                ", width=" + width +
                ", height=" + height +
                ", parentLocationX=" + parentLocationX +
                ", parentLocationY=" + parentLocationY +
                ", isVisible=" + isVisible +
                ", isFocused=" + isFocused +
                ", seatPlayers=" + seatPlayers +
                ", received=" + received +
                '}';
    }
}
