/*
 * Converts screen points and scale factors for a frame using per-screen display scaling
 * percentages. The percentages are stored in preferences as a comma-separated list with one entry
 * per screen device. updateScale caches an [x, y] factor for each frame hash along with the
 * frame's "x_y" position, so the factor is recomputed only after the frame moves or setScaleValue
 * clears the position cache. scalePoint, getScaleX and getScaleY each call updateScale first and
 * then read the cached pair. A frame with no cached pair is treated as scale 1.
 */
package com.ixmemex.evlador.hud;

import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.evlador.parser.logger.Log;

import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JFrame;

public class HudScaling {
    /**
     * Screen devices are read once when the class loads; a device's index in this array selects
     * its entry in the preference list.
     */
    private static final GraphicsDevice[] screenDevices = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
    /**
     * Holds, per frame hash, the position key used when the scale was last computed; a matching
     * key means the cached factor is current.
     */
    private static final Map<Integer, String> positionKeys = new ConcurrentHashMap<>();
    /**
     * Holds the [x, y] factor per frame hash; updateScale always stores equal x and y values.
     */
    private static final Map<Integer, double[]> scaleFactors = new ConcurrentHashMap<>();


    /**
     * Divides non-zero coordinates by the frame's scale and, for tables, also subtracts a bonus
     * from x. Example at scale 1.5 with add50forTable: x=300 becomes 300/1.5=200, and since 1.5 >
     * 1.25 the bonus is 100, giving 100. At scale 1.2 the bonus would be 50.
     */
    public static Point scalePoint(JFrame jFrame, Point point, boolean add50forTable) {
        if (jFrame == null) return point;
        updateScale(jFrame);
        double[] scale = scaleFactors.get(jFrame.hashCode());
        if (scale == null) scale = new double[]{1d, 1d};
        // Within 1 ± 0.004 and with no table offset, the same Point object is returned rather than
        // a copy.
        if (!add50forTable && scale[0] > 0.996 && scale[0] < 1.004) {
            return point;
        }
        int x = point.x;
        int y = point.y;
        // A zero coordinate stays zero, so the table bonus is applied only when x is non-zero.
        if (x != 0) {
            int bonus = 0;
            if (add50forTable) {
                if (scale[0] > 1.25) bonus = 100;
                else bonus = 50;
            }
            // The cast truncates before the bonus is subtracted, so the result can be negative.
            x = ((int) (x / scale[0])) - bonus;
        }
        if (y != 0) y = (int) (y / scale[1]);
        return new Point(x, y);
    }

    public static double getScaleX(JFrame jFrame) {
        updateScale(jFrame);
        double out = 1d;
        if (scaleFactors.containsKey(jFrame.hashCode()))
            out = scaleFactors.get(jFrame.hashCode())[0];
        // Values below 0.5 are logged and replaced by 1; for example, a stored "40" gives 0.4,
        // which becomes 1.
        if (out < 0.5) {
            Log.error("Corrupted scale X number: " + out);
            out = 1d;
        }
        return out;
    }
    public static double getScaleY(JFrame jFrame) {
        updateScale(jFrame);
        double out = 1d;
        if (scaleFactors.containsKey(jFrame.hashCode()))
            out = scaleFactors.get(jFrame.hashCode())[1];
        if (out < 0.5) {
            Log.error("Corrupted scale Y number: " + out);
            out = 1d;
        }
        return out;
    }

    private static String getPositionKey(JFrame jFrame) {
        return jFrame.getX() + "_" + jFrame.getY();
    }


    private static final Object lock = new Object();
    private static void updateScale(JFrame jFrame) {
        String key = getPositionKey(jFrame);
        Integer hash = jFrame.hashCode();
        // Scaling is recomputed after the frame moves, since a move can put it on another
        // screen, or after a scaling value changes.
        if (key.equals(positionKeys.get(hash))) {
            return; // no updates
        }
        try {
            synchronized (lock) {
                // The frame's current device ID is matched against the startup device list to find
                // its preference index.
                String idString = jFrame.getGraphicsConfiguration().getDevice().getIDstring();
                // an unknown device gets the index after the last known one
                int index;
                // The loop stops at the first matching ID; with no match, index ends at
                // screenDevices.length, so with two screens it is 2.
                for (index = 0; index < screenDevices.length && !screenDevices[index].getIDstring().equals(idString); index++) {
                }
                // getScaleStrings pads the list to at least index+1 entries, so
                // scaleStrings[index] exists even for the unmatched index.
                String[] scaleStrings = getScaleStrings(index);
                double[] scaled = new double[2];
                // Stored values are percentages: "125" gives 1.25.
                scaled[0] = Double.parseDouble(scaleStrings[index]) / 100;
                scaled[1] = scaled[0];
                // The position key is stored only after parsing succeeds, so a failed parse leaves
                // the key unmatched and the next call retries.
                positionKeys.put(hash, key);
                scaleFactors.put(hash, scaled);
            }
        } catch (Exception e) {
            Log.error("Cannot get graphics environment: " + e.getMessage());
        }
    }

    /**
     * Reads the preference, splits it on commas and, when the list is shorter than index+1, pads
     * it with "100" and writes it back. Example: "100,150" with index 3 becomes "100,150,100,100".
     */
    public static String[] getScaleStrings(int index) {
        String s = Preferences.getString(UserDefaults.DISPLAY_SCALING_VALUES);
        String[] split = s.split(",");

        // make sure we have correct number of values
        if (index >= split.length) {
            String[] fixedSplit = new String[index + 1];
            System.arraycopy(split, 0, fixedSplit, 0, split.length);
            for (int i = split.length; i < fixedSplit.length; i++) {
                fixedSplit[i] = "100";
            }
            split = fixedSplit;
            // Writing 100 at index here persists the padded list; that entry already holds "100".
            storeScaleValue(index, 100, split);
        }
        return split;
    }

    /**
     * Clearing every position key makes each frame recompute its factor on its next call, not only
     * the frame whose screen changed.
     */
    public static void setScaleValue(int index, int newValue) {
        final String[] split = getScaleStrings(index);
        storeScaleValue(index, newValue, split);
        positionKeys.clear();
    }

    /**
     * Overwrites split[index] in the caller's array, then joins every entry with commas and saves
     * the result as the preference.
     */
    private static void storeScaleValue(int index, int newValue, String[] split) {
        split[index] = "" + newValue;
        StringBuilder b = new StringBuilder();
        for (String s : split) {
            b.append(s);
            b.append(",");
        }
        String newValString = b.toString();
        // Drops the trailing comma left by the loop.
        newValString = newValString.substring(0, newValString.length() - 1);
        Preferences.setString(UserDefaults.DISPLAY_SCALING_VALUES, newValString);
    }

    private static void updatePositionKey(JFrame jFrame) {
        String key = jFrame.getX() + "_" + jFrame.getY();
        positionKeys.put(jFrame.hashCode(), key);
    }
}
