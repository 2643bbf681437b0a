package com.ixmemex.evlador.hud;

import com.ixmemex.evlador.gui.hud.HudOverlayFrame;
import com.ixmemex.evlador.model.Offset;
import com.ixmemex.evlador.util.AppConstants;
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

/**
 * Per-seat HUD panel offsets, as fractions of the table size, for each network, theme and table
 * size. Loaded layouts are cached until saved over or invalidated.
 */
public class HudLayout {
    private static final Cache<CacheKey, HudLayout> cache = CacheBuilder.newBuilder().build();
    private final PokerNetwork network;
    private final Theme theme;
    private final TableSize tableSize;
    private final Offset[] offsets;

    private static class CacheKey {
        private final PokerNetwork network;
        private final Theme theme;
        private final TableSize size;

        private CacheKey(PokerNetwork network, Theme theme, TableSize size) {
            this.network = network;
            this.theme = theme;
            this.size = size;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            CacheKey cacheKey = (CacheKey) o;
            // Compares by identity, which works because the fields are enum constants. hashCode
            // assumes none of them is null.
            return (network == cacheKey.network && size == cacheKey.size && theme == cacheKey.theme);
        }

        @Override
        public int hashCode() {
            int result = network.hashCode();
            result = 31 * result + theme.hashCode();
            result = 31 * result + size.hashCode();
            return result;
        }
    }

    private HudLayout(PokerNetwork network, Theme theme, TableSize tableSize, Offset[] offsets) {
        this.network = network;
        this.theme = theme;
        this.tableSize = tableSize;
        this.offsets = offsets;
    }

    private static synchronized void save(HudLayout layout) {
        File file = new File(layoutFilePath(layout.network, layout.theme, layout.tableSize));
        try {
            FileUtils.writeStringToFile(file, toJson(layout), Charset.defaultCharset());
        } catch (JSONException | IOException exception) {
            Log.error("Unable to save change to HUD position");
            Log.error(exception);
        }

        CacheKey key = new CacheKey(layout.network, layout.theme, layout.tableSize);
        cache.put(key, layout);
    }

    private static synchronized HudLayout load(PokerNetwork network, Theme theme, TableSize tableSize) {
        try {
            CacheKey key = new CacheKey(network, theme, tableSize);
            // The loader runs once per key; later calls return the cached layout until a save or
            // an invalidation.
            return cache.get(key, () -> loadLayout(network, theme, tableSize));
        } catch (ExecutionException e) {
            throw new RuntimeException(e);
        }
    }

    private static HudLayout loadLayout(PokerNetwork network, Theme theme, TableSize tableSize) {
        // load the default HUD layout that comes with the application
        HudLayout layout = loadFromDefaults(network, theme, tableSize);

        // If we don't have the right number of offsets, create a new default
        if (layout == null || layout.offsets.length != tableSize.maxPlayers()) {
            layout = createDefault(network, theme, tableSize);
        }

        // load user defined HUD layout (it is okay if it doesn't exist)
        HudLayout userLayout = loadFromUserDirectory(network, theme, tableSize);
        // A user file with the wrong seat count is ignored entirely rather than patched.
        if (userLayout != null && userLayout.offsets.length == tableSize.maxPlayers()) {
            // user layout, with off-table offsets replaced by the defaults
            return new HudLayout(network, theme, tableSize,
                    replaceOffTable(userLayout.offsets, layout.offsets));
        }

        return layout;
    }

    /** Keep a HUD panel on the table: clamp its offset into [-0.5, 1.5] in each axis. */
    static Offset clampPoint(Offset offset) {
        return Offset.of(clampOffset(offset.getX()), clampOffset(offset.getY()));
    }
    static final double HALF = .5;

    private static double clampOffset(double value) {
        // Example: 1.8 becomes 1.5, -0.7 becomes -0.5, and 0.3 is left as it is.
        return Math.max(-HALF, Math.min(1 + HALF, value));
    }

    /** True if the (x, y) corner sits on the table, i.e. already within [-0.5,1.5]. */
    private static boolean isOnTable(Offset offset) {
        return clampPoint(offset).equals(offset);
    }

    /**
     * For each seat, use the saved offset unless it is off the table, in which case fall back
     * to the default layout. A partial save never drops seats — only the bad corners are substituted.
     */
    static Offset[] replaceOffTable(Offset[] saved, Offset[] defaults) {
        // Works on a clone so the cached saved array is not changed. The defaults must have at
        // least as many entries as saved.
        Offset[] result = saved.clone();
        for (int i = 0; i < result.length; i++) {
            if (!isOnTable(result[i])) {
                Log.warning("HUD panel " + i + " was saved off the table at " + result[i] + "; using its default");
                result[i] = defaults[i];
            }
        }
        return result;
    }

    static File getSetAsideFile(File layoutsDir) {
        return new File(layoutsDir.getParentFile(), layoutsDir.getName() + " (set aside)");
    }

    /**
     * Set the user's customized HUD positions aside by renaming the HUD layouts dir with a
     * "{@literal (set aside)}" suffix, so layouts fall back to the shipped defaults.
     * Restore with {@link #restoreLayouts()}.
     */
    public static void setLayoutsAside() {
        setAsideLayouts(new File(AppConstants.HUD_LAYOUTS_DIR));
    }

    /** True if user HUD positions are currently set aside. */
    public static boolean hasLayoutsSetAside() {
        return hasSetAside(new File(AppConstants.HUD_LAYOUTS_DIR));
    }

    /** Undo {@link #setLayoutsAside()}: put the set-aside dir back under its real name. */
    public static void restoreLayouts() {
        restoreSetAside(new File(AppConstants.HUD_LAYOUTS_DIR));
    }

    static void setAsideLayouts(File layoutsDir) {
        if (layoutsDir.isDirectory()) {
            File setAside = getSetAsideFile(layoutsDir);
            try {
                // Only one set-aside copy is kept; an earlier one is deleted before the move.
                FileUtils.deleteDirectory(setAside); // remove any earlier set-aside copy
                FileUtils.moveDirectory(layoutsDir, setAside);
            } catch (IOException e) {
                Log.error("Unable to set HUD panel positions aside", e);
            }
        }
        // Invalidates even when there was no directory to move.
        cache.invalidateAll(); // drop layouts cached from the old positions
    }

    static boolean hasSetAside(File layoutsDir) {
        return getSetAsideFile(layoutsDir).isDirectory();
    }

    static void restoreSetAside(File layoutsDir) {
        File setAside = getSetAsideFile(layoutsDir);
        if (setAside.isDirectory()) {
            try {
                FileUtils.deleteDirectory(layoutsDir); // discard the current positions
                FileUtils.moveDirectory(setAside, layoutsDir);
            } catch (IOException e) {
                Log.error("Unable to restore the HUD panel positions set aside", e);
            }
        }
        cache.invalidateAll(); // so the next load re-reads the restored files
    }

    // load the default HUD layout that comes with the application
    private static HudLayout loadFromDefaults(PokerNetwork network, Theme theme, TableSize tableSize) {
        String casino = network.getText();
        String themeName = theme.getText();
        // The table size is padded to two digits, so 6 becomes "06.json".
        String size = StringUtils.leftPad(String.valueOf(tableSize.maxPlayers()), 2, '0');
        String filePath = AppConstants.RESOURCE_DIR + new TemplateReplacer("/HUD Layouts/${casino}/${theme}/${tableSize}.json")
                .replace("casino", casino, "theme", themeName, "tableSize", size);
        File file = new File(filePath);
        if (!file.exists()) {
            return null;
        }
        try {
            return readFile(network, theme, tableSize, file);
        } catch (IOException e) {
            Log.error(e);
            return null;
        }
    }

    /**
     * Delete all HUD layouts
     */
    public static void deleteAllLayouts() {
        String hudLayouts = AppConstants.HUD_LAYOUTS_DIR;
        File hudLayoutsFile = new File(hudLayouts);
        try {
            FileUtils.deleteDirectory(hudLayoutsFile);
        } catch (IOException e) {
            Log.error("Unable to delete HUD Layouts");
            Log.error(e);
        }

        cache.invalidateAll();
    }

    private static HudLayout loadFromUserDirectory(PokerNetwork network, Theme theme, TableSize tableSize) {
        String casino = network.getText();
        String themeName = theme.getText();
        String size = StringUtils.leftPad(String.valueOf(tableSize.maxPlayers()), 2, '0');
        String filePath = new TemplateReplacer(AppConstants.HUD_LAYOUTS_DIR + "/${casino}/${theme}/${tableSize}.json")
                .replace("casino", casino, "theme", themeName, "tableSize", size);
        File file = new File(filePath);
        if (!file.exists()) {
            return null;
        }
        try {
            return readFile(network, theme, tableSize, file);
        } catch (JSONException e) {
            return null;
        } catch (IOException e) {
            Log.error(e);
            return null;
        }
    }

    private static HudLayout readFile(PokerNetwork network, Theme theme, TableSize tableSize, File file) throws IOException {
        String jsonString = FileUtils.readFileToString(file, Charset.defaultCharset());
        JSONObject jsonObject = new JSONObject(jsonString);
        JSONArray jsonArray = jsonObject.getJSONArray("offsets");
        int len = jsonArray.length();
        Offset[] offsets = new Offset[len];
        for (int i = 0; i < len; i++) {
            JSONObject jsonItem = jsonArray.getJSONObject(i);
            double x = jsonItem.getDouble("x");
            double y = jsonItem.getDouble("y");
            offsets[i] = Offset.of(x, y);
        }

        return new HudLayout(network, theme, tableSize, offsets);
    }

    private static HudLayout createDefault(PokerNetwork network, Theme theme, TableSize tableSize) {
        Offset[] offsets = new Offset[tableSize.maxPlayers()];
        for (int i = 0; i < offsets.length; i++) {
            // Example: seat 3 is placed at (0.05, 0.35). From 10 seats on, y goes above 1.
            offsets[i] = Offset.of(.05, .05 + (i * .10));
        }

        return new HudLayout(network, theme, tableSize, offsets);
    }

    private static String layoutFilePath(PokerNetwork network, Theme theme, TableSize tableSize) {
        String name = StringUtils.leftPad(String.valueOf(tableSize.maxPlayers()), 2, '0');
        return new TemplateReplacer(AppConstants.HUD_LAYOUTS_DIR + "/${casino}/${theme}/${tableSize}.json")
                .replace("casino", network.getText(), "theme", theme.getText(), "tableSize", name);
    }

    // write HUD layout to a JSON string representation
    private static String toJson(HudLayout layout) {
        StringWriter stringWriter = new StringWriter();
        JSONWriter jsonWriter = new JSONWriter(stringWriter);
        jsonWriter.object();
        jsonWriter.key("offsets");
        jsonWriter.array();
        for (Offset offset : layout.offsets) {
            jsonWriter.object().key("x").value(offset.getX()).key("y").value(offset.getY()).endObject();
        }
        jsonWriter.endArray();
        jsonWriter.endObject();

        JSONObject jsonObject = new JSONObject(stringWriter.toString());
        return jsonObject.toString();
    }

    // update HUD layout with new offsets
    private static void saveSeatOffset(PokerNetwork network, Theme theme, TableSize tableSize, int heroPosition, Offset offset) {
        Offset[] offsets = load(network, theme, tableSize).offsets;
        Offset[] newOffsets = Arrays.copyOf(offsets, offsets.length);
        // A position equal to maxPlayers is written into slot 0.
        newOffsets[seatIndex(heroPosition, tableSize)] = offset;
        HudLayout newLayout = new HudLayout(network, theme, tableSize, newOffsets);
        save(newLayout);
    }

    public static Offset getSeatOffset(PokerNetwork network, Theme theme, TableSize tableSize, int heroPosition) {
        Offset[] offsets = load(network, theme, tableSize).offsets;
        int seatIndex = seatIndex(heroPosition, tableSize);
        // Positions above maxPlayers are rejected with an exception. Negative positions are not
        // checked here.
        if (seatIndex >= tableSize.maxPlayers()) {
            throw new RuntimeException("Attempt to load " + network + " HUD layout info where seat=" + heroPosition + ", but table size=" + tableSize.maxPlayers());
        }
        return offsets[seatIndex];
    }

    // A position equal to the table size uses the first seat's layout info.
    private static int seatIndex(int heroPosition, TableSize tableSize) {
        if (heroPosition == tableSize.maxPlayers()) {
            return 0;
        } else {
            return heroPosition;
        }
    }

    // save a HUD window's position to the HUD layout file. Use logical coordinates, not physical, or scaling doesn't work.
    public static void saveWindowPosition(HudOverlayFrame frame, int heroPosition, PokerNetwork network, TableSize tableSize, Rectangle tableBounds) {
        if (!frame.isShowing()) return;

        Point point = frame.getLocationOnScreen();

        // Convert real coordinates to logical coordinates. These are constant across different displays.
        double xs = DisplayScaling.getScaleX(frame);
        double ys = DisplayScaling.getScaleY(frame);
        // Converted to logical coordinates before computing offsets, so saved positions stay the
        // same across displays with different scaling.
        point = new Point((int) (point.x * xs), (int) (point.y * ys));

        double x = point.getX() - tableBounds.getX();
        // Subtracts 23 pixels for the title bar from both the y position and the usable height.
        // Example: y=223 on a 523-pixel-high table gives 200/500 = 0.4.
        double y = point.getY() - tableBounds.getY() - 23; // compensate for window title bar!
        Offset newOffset = clampPoint(Offset.of(x / tableBounds.width, y / (tableBounds.height - 23)));
        // Positions for unknown table sizes are never saved.
        if (tableSize == TableSize.UNKNOWN) return;

        Theme theme = HudThemeResolver.themeFor(network);
        Offset oldOffset = getSeatOffset(network, theme, tableSize, heroPosition);
        // Unchanged positions are skipped, so there is no write to disk.
        if (oldOffset.equals(newOffset)) {
            return;
        }

        saveSeatOffset(network, theme, tableSize, heroPosition, newOffset);
    }
}
