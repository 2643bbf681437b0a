/*
 * Stores where each seat's HUD window sits, as fractional offsets within the table window, for
 * each network, theme and table size. getLayout caches one layout per key and fills it from a user
 * JSON file, then a bundled one, then generated defaults. updateSeatFromWindow turns a moved
 * window's screen position into an offset. When that offset has changed, setSeatOffset copies the
 * array and saveLayout writes the file and replaces the cache entry. clearCache deletes all user
 * files and empties the cache, so later lookups fall back to bundled or default layouts.
 */
package com.ixmemex.evlador.hud;

import com.ixmemex.evlador.gui.hud.UndecoratedFrame;
import com.ixmemex.evlador.gui.tables.Offset;
import com.ixmemex.evlador.util.AppSettings;
import com.ixmemex.evlador.util.TemplateReplacer;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.model.TableSize;

import java.awt.Point;
import java.awt.Rectangle;
import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.concurrent.ExecutionException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONWriter;

public class HudLayout {

    /**
     * Entries never expire on their own; saveLayout replaces them and clearCache drops them.
     */
    private static final Cache<LayoutKey, HudLayout> layoutCache = CacheBuilder.newBuilder().build();

    private final PokerNetwork network;
    private final Theme theme;
    private final TableSize tableSize;
    /**
     * Treated as read-only once cached; setSeatOffset copies it before changing a seat.
     */
    private final Offset[] offsets;

    private HudLayout(PokerNetwork network, Theme theme, TableSize tableSize, Offset[] offsets) {
        this.network = network;
        this.theme = theme;
        this.tableSize = tableSize;
        this.offsets = offsets;
    }

    private static synchronized void saveLayout(HudLayout layout) {
        File file = new File(layoutFilePath(layout.network, layout.theme, layout.tableSize));
        try {
            // commons-io creates any missing parent folders. A failed write is only logged, and
            // the cache below is still updated, so the change lasts until the cache is cleared or
            // the process ends.
            FileUtils.writeStringToFile(file, toJson(layout), Charset.defaultCharset());
        } catch (JSONException | IOException e) {
            Log.error("Unable to save change to HUD position");
            Log.error(e);
        }

        LayoutKey key = new LayoutKey(layout.network, layout.theme, layout.tableSize);
        layoutCache.put(key, layout);
    }

    /**
     * Synchronized on the class together with saveLayout, so a load and a save do not interleave.
     * Exceptions thrown inside the loader leave the cache call wrapped, and a checked one is
     * rethrown here as a RuntimeException.
     */
    private static synchronized HudLayout getLayout(PokerNetwork network, Theme theme, TableSize tableSize) {
        try {
            LayoutKey key = new LayoutKey(network, theme, tableSize);
            return layoutCache.get(key, () -> loadLayout(network, theme, tableSize));
        } catch (ExecutionException e) {
            throw new RuntimeException(e);
        }
    }

    private static HudLayout loadLayout(PokerNetwork network, Theme theme, TableSize tableSize) {
        HudLayout userLayout = loadUserLayout(network, theme, tableSize);
        // A file whose entry count differs from the table size is ignored. For example, a 6-entry
        // file for a 9-seat table falls through to the next source.
        if (userLayout != null && userLayout.offsets.length == tableSize.maxPlayers()) {
            return userLayout;
        }

        HudLayout bundledLayout = loadBundledLayout(network, theme, tableSize);
        if (bundledLayout != null && bundledLayout.offsets.length == tableSize.maxPlayers()) {
            return bundledLayout;
        }

        return createDefaultLayout(network, theme, tableSize);
    }

    private static HudLayout loadBundledLayout(PokerNetwork network, Theme theme, TableSize tableSize) {
        String casino = network.getText();
        String themeStr = theme.getText();
        // Seat counts are zero-padded to two digits, so 6 becomes 06.json and 10 stays 10.json.
        String size = StringUtils.leftPad(String.valueOf(tableSize.maxPlayers()), 2, '0');
        String path = AppSettings.RESOURCES_DIR
                + new TemplateReplacer("/HUD Layouts/${casino}/${theme}/${tableSize}.json")
                .replace("casino", casino, "theme", themeStr, "tableSize", size);

        File file = new File(path);
        if (!file.exists()) return null;

        try {
            // Only IOException is caught here. A malformed bundled file throws the unchecked
            // JSONException, which propagates out of getLayout.
            return readLayoutFile(network, theme, tableSize, file);
        } catch (IOException e) {
            Log.error(e);
            return null;
        }
    }

    /**
     * Deletes the whole user layout folder, not only the cached entries. A failed delete is
     * logged, and the cache is still cleared.
     */
    public static void clearCache() {
        final String hudLayoutsDir = AppSettings.HUD_LAYOUTS_DIR;
        File hudLayoutsDirFile = new File(hudLayoutsDir);
        try {
            FileUtils.deleteDirectory(hudLayoutsDirFile);
        } catch (IOException ex) {
            Log.error("Unable to delete HUD Layouts");
            Log.error(ex);
        }
        layoutCache.invalidateAll();
    }

    private static HudLayout loadUserLayout(PokerNetwork network, Theme theme, TableSize tableSize) {
        String casino = network.getText();
        String themeStr = theme.getText();
        String size = StringUtils.leftPad(String.valueOf(tableSize.maxPlayers()), 2, '0');
        String path = new TemplateReplacer(AppSettings.HUD_LAYOUTS_DIR + "/${casino}/${theme}/${tableSize}.json")
                .replace("casino", casino, "theme", themeStr, "tableSize", size);

        File file = new File(path);
        if (!file.exists()) return null;

        try {
            return readLayoutFile(network, theme, tableSize, file);
        } catch (JSONException e) {
            // Ignore broken user layouts
            return null;
        } catch (IOException e) {
            Log.error(e);
            return null;
        }
    }

    /**
     * Expects an object whose offsets array holds objects with numeric x and y. A missing key or a
     * non-numeric value throws JSONException. The entry count is not checked here; loadLayout
     * checks it.
     */
    private static HudLayout readLayoutFile(PokerNetwork network, Theme theme, TableSize tableSize, File file) throws IOException {
        String fileContent = FileUtils.readFileToString(file, Charset.defaultCharset());
        JSONObject jsonObject = new JSONObject(fileContent);
        JSONArray offsetsArray = jsonObject.getJSONArray("offsets");

        int length = offsetsArray.length();
        Offset[] offsets = new Offset[length];
        for (int i = 0; i < length; i++) {
            JSONObject j = offsetsArray.getJSONObject(i);
            offsets[i] = Offset.of(j.getDouble("x"), j.getDouble("y"));
        }

        return new HudLayout(network, theme, tableSize, offsets);
    }

    private static HudLayout createDefaultLayout(PokerNetwork network, Theme theme, TableSize tableSize) {
        Offset[] defaultOffsets = new Offset[tableSize.maxPlayers()];
        for (int i = 0; i < defaultOffsets.length; i++) {
            // Defaults stack the windows down the left edge: index 3 gets (0.05, 0.35), and on a
            // 10-seat table the last index, 9, gets y 0.95.
            defaultOffsets[i] = Offset.of(0.05, 0.05 + (i * 0.1));
        }

        return new HudLayout(network, theme, tableSize, defaultOffsets);
    }

    private static String layoutFilePath(PokerNetwork network, Theme theme, TableSize tableSize) {
        String size = StringUtils.leftPad(String.valueOf(tableSize.maxPlayers()), 2, '0');
        return new TemplateReplacer(AppSettings.HUD_LAYOUTS_DIR + "/${casino}/${theme}/${tableSize}.json")
                .replace("casino", network.getText(), "theme", theme.getText(), "tableSize", size);
    }

    private static String toJson(HudLayout hudLayout) {
        StringWriter stringWriter = new StringWriter();
        JSONWriter json = new JSONWriter(stringWriter);
        json.object()
                .key("offsets")
                .array();

        for (Offset offset : hudLayout.offsets) {
            json.object()
                    .key("x")
                    .value(offset.getHorizontal())
                    .key("y")
                    .value(offset.getVertical())
                    .endObject();
        }

        json.endArray()
                .endObject();

        // Re-parsing the written text through JSONObject gives the same structure. For example,
        // one seat yields an offsets array holding a single object with x and y.
        return new JSONObject(stringWriter.toString()).toString();
    }

    /**
     * Cache key. equals compares the three parts by identity, which matches hashCode built from
     * the same three parts. A null part makes hashCode throw.
     */
    private static class LayoutKey {
        private final PokerNetwork network;
        private final Theme theme;
        private final TableSize size;

        private LayoutKey(PokerNetwork network, Theme theme, TableSize size) {
            this.network = network;
            this.theme = theme;
            this.size = size;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            LayoutKey layoutKey = (LayoutKey) o;

            if (network != layoutKey.network) return false;
            if (size != layoutKey.size) return false;
            return theme == layoutKey.theme;
        }

        @Override
        public int hashCode() {
            int result = network.hashCode();
            result = 31 * result + theme.hashCode();
            result = 31 * result + size.hashCode();
            return result;
        }
    }

    private static void setSeatOffset(PokerNetwork network, Theme theme, TableSize tableSize, int seat, Offset offset) {
        Offset[] seatOffsets = getLayout(network, theme, tableSize).offsets;
        // Copying leaves the cached layout's array unchanged until saveLayout swaps in the new
        // layout. An index past the array end throws ArrayIndexOutOfBoundsException.
        Offset[] newOffsets = Arrays.copyOf(seatOffsets, seatOffsets.length);
        newOffsets[toSeatIndex(seat, tableSize)] = offset;

        saveLayout(new HudLayout(network, theme, tableSize, newOffsets));
    }

    public static Offset getSeatOffset(PokerNetwork network, Theme theme, TableSize tableSize, int seat) {
        Offset[] seatOffsets = getLayout(network, theme, tableSize).offsets;
        int seatIndex = toSeatIndex(seat, tableSize);
        // Only the upper bound is checked, after mapping. On a 6-seat table, seat 6 maps to 0 and
        // passes, seat 7 throws here, and a negative seat fails at the array access.
        if (seatIndex >= tableSize.maxPlayers()) {
            throw new RuntimeException("Attempt to load " + network + " HUD layout info where seat="+ seat + ", but table size=" + tableSize.maxPlayers());
        }
        return seatOffsets[seatIndex];
    }

    private static int toSeatIndex(int seat, TableSize tableSize) {
        if (seat == tableSize.maxPlayers()) {
            // a seat number equal to the table size wraps around to index 0
            seat = 0;
        }
        // Any other value, including negative values and values above the table size, is returned
        // unchanged.
        return seat;
    }

    public static void updateSeatFromWindow(UndecoratedFrame hudWindow, int seatZeroBased, PokerNetwork network, TableSize tableSize, Rectangle tableBounds) {
        if (!hudWindow.isShowing()) return; // Don't write values for windows that have been hidden
        Point scaledLocation = hudWindow.getLocationOnScreen();

        double scaleX = HudScaling.getScaleX(hudWindow);
        double scaleY = HudScaling.getScaleY(hudWindow);

        // The on-screen location is multiplied by the HudScaling factors to get unscaled
        // coordinates before it is compared with tableBounds.
        final Point location = new Point((int) ((scaledLocation.x) * scaleX), (int) ((scaledLocation.y) * scaleY));

        double dhx = location.getX() - tableBounds.getX();
        double dvy = location.getY() - tableBounds.getY();

        final int TITLE_BAR_PIXELS = 23;
        dvy -= TITLE_BAR_PIXELS;
        // Offsets are fractions of the table area below the title bar. A table at (100, 200) sized
        // 800 by 623, with the window at (180, 323), gives dhx 80, dvy 123 - 23 = 100, and an
        // offset of (0.1, 100 / 600 ≈ 0.167).
        Offset offset = Offset.of(dhx/tableBounds.width, dvy/(tableBounds.height-TITLE_BAR_PIXELS));

        // The offset is computed first, but nothing is stored for an unknown table size.
        if (tableSize == TableSize.UNKNOWN) return;

        Theme theme = ThemeLookup.themeFor(network);
        // Writing only on change skips the file write when the window has not moved. getSeatOffset
        // also loads and caches the layout if needed, and it throws for an out-of-range seat.
        if (getSeatOffset(network, theme, tableSize, seatZeroBased).equals(offset)) return;
        setSeatOffset(network, theme, tableSize, seatZeroBased, offset);
    }

}
