/*
 * Immutable snapshot of one table window: id, names, position and size, parent position,
 * visibility, focus, seated players and receive time. One constructor builds it from a table
 * object. merge builds a new snapshot from a previous one updated with whatever a newer table
 * object reports, so partial updates keep earlier values. UNSET_LOCATION marks coordinates that
 * are not known.
 */
package com.ixmemex.evlador.event;

import com.ixmemex.evlador.loader.winamaxnewclient.WinamaxTable;
import com.evlador.parser.model.SeatPlayer;

import java.util.List;

import org.joda.time.DateTime;

public class NetworkTableEvent {

    /**
     * Sentinel for an unknown coordinate. Both table-based paths set the parent location to it,
     * and merge reads a bounds x or y equal to it as absent.
     */
    public static final int UNSET_LOCATION = -100000;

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
    private final List<SeatPlayer> seatPlayers;
    private final DateTime received;

    /**
     * The seat list is kept as given, not copied, and may be null.
     */
    public NetworkTableEvent(long id, String tableName, String windowName, int locationX, int locationY, int width, int height, int parentLocationX, int parentLocationY, boolean isVisible, boolean isFocused, List<SeatPlayer> seatPlayers, DateTime received) {
        this.tableId = id;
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

    public NetworkTableEvent(WinamaxTable table) {
        // Reads the table's bounds, visibility and focus directly. The parent location is left
        // unset, there are no seat players, and the receive time is the moment of construction.
        this(table.getId(), table.getName(), table.getWindow(), table.getBounds().x, table.getBounds().y, table.getBounds().width, table.getBounds().height, UNSET_LOCATION, UNSET_LOCATION, table.isVisible(), table.isFocused(), null, new DateTime());
    }

    /**
     * Takes each value from the table where it is set, otherwise from the previous event.
     */
    public static NetworkTableEvent merge(NetworkTableEvent previous, WinamaxTable table) {
        int locX;
        int locY;
        int width;
        int height;
        // Without bounds, all four geometry values come from previous. With bounds, each value
        // falls back on its own: x when it is UNSET_LOCATION, y when it is UNSET_LOCATION or 0,
        // and width and height when not positive. Example: previous 100,50,800x600 with bounds
        // x=UNSET_LOCATION, y=0, width 0 and height 700 gives 100,50,800x700.
        if (table.getBounds() != null) {
            locX = table.getBounds().x != UNSET_LOCATION ? table.getBounds().x : previous.getLocationX();
            locY = table.getBounds().y != UNSET_LOCATION && table.getBounds().y !=0 ? table.getBounds().y : previous.getLocationY();
            width = table.getBounds().width > 0 ? table.getBounds().width : previous.getWidth();
            height = table.getBounds().height > 0 ? table.getBounds().height : previous.getHeight();
        } else {
            locX = previous.getLocationX();
            locY = previous.getLocationY();
            width = previous.getWidth();
            height = previous.getHeight();
        }
        // Visibility and focus may be null on the table; null means keep the previous flag.
        boolean isVisible = table.isVisible() != null ? table.isVisible() : previous.isVisible();
        boolean isFocused = table.isFocused() != null ? table.isFocused() : previous.isFocused();
        // Identity and names come from previous, never from the table. The parent location is
        // reset to unset, seat players are dropped and the receive time is now.
        return new NetworkTableEvent(previous.getTableId(), previous.getTableName(), previous.getWindowName(), locX, locY, width, height, UNSET_LOCATION, UNSET_LOCATION, isVisible, isFocused, null, new DateTime());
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

    public DateTime getReceivedAt() {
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
