/*
 * Converts points for a game frame by a per-display scale percentage kept in preferences as a
 * comma-separated list, one entry per screen device. scalePoint, getScaleX and getScaleY each call
 * refreshScale first. refreshScale recomputes a frame's scales only when the frame's position or
 * the raw preference string has changed since the last run, and caches the signature and the
 * scales under the frame's hashCode. The scale is the device's entry divided by 100, and the same
 * value is used for both axes. getScaleValues pads the stored list with "100" entries when a
 * device index is past its end and writes the padded list back, and setScale overwrites one entry.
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

public class DisplayScaling {

    /**
     * Screen devices are fetched from the local graphics environment on first use and reused
     * afterwards; the volatile read into a local lets concurrent first callers fetch and publish
     * without locking.
     */
    private static volatile GraphicsDevice[] screenDevices;

    private static GraphicsDevice[] getScreenDevices() {
        GraphicsDevice[] devices = screenDevices;
        if (devices == null) {
            devices = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
            screenDevices = devices;
        }
        return devices;
    }

    /**
     * Both caches are keyed by JFrame.hashCode(). A frame is recomputed when its stored signature
     * differs from the current one.
     */
    private static final Map<Integer, String> frameSignatures = new ConcurrentHashMap<>();

    private static final Map<Integer, double[]> frameScales = new ConcurrentHashMap<>();

    public static Point scalePoint(JFrame gameFrame, Point p, boolean trailingEdge) {
        if (gameFrame == null) return p;
        refreshScale(gameFrame);
        double[] scales = frameScales.get(gameFrame.hashCode());
        // A frame whose scales could not be computed is treated as unscaled, 1.0 on both axes.
        if (scales == null) scales = new double[]{1.0, 1.0};
        return scalePointWith(p, scales[0], scales[1], trailingEdge);
    }

    static Point scalePointWith(Point p, double scaleX, double scaleY, boolean trailingEdge) {
        // Scales within 0.4% of 1.0 return the same Point instance unchanged; this shortcut tests
        // scaleX only and never applies to trailing-edge points.
        if (!trailingEdge && scaleX > 0.996 && scaleX < 1.004) {
            return p;
        }
        int x = p.x;
        int y = p.y;
        // Zero coordinates stay zero and skip the trailing offset. For (1000, 500) at scale 1.25
        // the result is (800, 400), or (750, 400) with trailingEdge.
        if (x != 0) {
            int trailingOffset = trailingEdge ? 50 : 0;
            x = ((int) (x / scaleX)) - trailingOffset;
        }
        if (y != 0) {
            y = (int) (y / scaleY);
        }
        return new Point(x, y);
    }

    public static double getScaleX(JFrame gameFrame) {
        refreshScale(gameFrame);
        double scaleX = 1.0;
        if (frameScales.containsKey(gameFrame.hashCode())) {
            scaleX = frameScales.get(gameFrame.hashCode())[0];
        }
        // A setting below 50 gives a scale under 0.5, which is logged and replaced by 1.0; for
        // example "40" gives 0.4 and then 1.0.
        if (scaleX < 0.5) { // sanity check
            Log.error("Corrupted scale X number: " + scaleX);
            scaleX = 1.0;
        }
        return scaleX;
    }

    public static double getScaleY(JFrame gameFrame) {
        refreshScale(gameFrame);
        double scaleY = 1.0;
        if (frameScales.containsKey(gameFrame.hashCode())) {
            scaleY = frameScales.get(gameFrame.hashCode())[1];
        }
        if (scaleY < 0.5) { // sanity check
            Log.error("Corrupted scale Y number: " + scaleY);
            scaleY = 1.0;
        }
        return scaleY;
    }

    private static String buildSettingsKey(JFrame frame) {
        // The signature joins the frame position with the raw setting string, so moving the frame
        // or editing any device's entry forces a recompute.
        return buildSignature(frame.getX(), frame.getY(),
                Preferences.getString(UserDefaults.DISPLAY_SCALING_VALUES));
    }

    static String buildSignature(int x, int y, String scalingSetting) {
        return x + "_" + y + "|" + scalingSetting;
    }

    private static final Object scaleLock = new Object();

    private static void refreshScale(JFrame gameFrame) {
        String settingsKey = buildSettingsKey(gameFrame);
        Integer frameKey = gameFrame.hashCode();
        // Fast path without the lock: an unchanged signature keeps the cached scales.
        if (settingsKey.equals(frameSignatures.get(frameKey))) {
            return;
        }
        try {
            synchronized (scaleLock) {
                double[] scales;
                // Get the scaling factors from the configured value for the screen device of the game frame.
                String deviceId = gameFrame.getGraphicsConfiguration().getDevice().getIDstring();
                GraphicsDevice[] screenDevices = getScreenDevices();
                int deviceIndex = 0;
                // If no device ID matches, deviceIndex ends equal to the device count, and
                // getScaleValues pads the list so that index exists with "100".
                for (; deviceIndex < screenDevices.length; ++deviceIndex) {
                    if (screenDevices[deviceIndex].getIDstring().equals(deviceId)) {
                        break;
                    }
                }
                String[] scalingValues = getScaleValues(deviceIndex);

                // With stored "100,125" and the frame on the second device, both scales become
                // 1.25.
                scales = new double[]{
                        Double.parseDouble(scalingValues[deviceIndex]) / 100.0,
                        Double.parseDouble(scalingValues[deviceIndex]) / 100.0
                };
                // The signature is stored only after parsing succeeds, so a frame whose entry
                // fails to parse is retried on every call.
                frameSignatures.put(frameKey, settingsKey);
                frameScales.put(frameKey, scales);
            }
        } catch (Exception e) {
            // Parse errors and graphics lookups share this handler; the error is only logged and
            // the cache keeps its previous state.
            Log.error("Cannot get graphics environment: " + e.getMessage());
        }
    }

    public static String[] getScaleValues(int deviceNum) {
        // Given "100,125" and deviceNum 3, the list becomes "100,125,100,100" and is saved before
        // it is returned.
        String[] settings = Preferences.getString(UserDefaults.DISPLAY_SCALING_VALUES).split(",");
        if (deviceNum >= settings.length) {
            String[] newSettings = new String[deviceNum + 1];
            System.arraycopy(settings, 0, newSettings, 0, settings.length);

            for (int i = settings.length; i < newSettings.length; i++) {
                newSettings[i] = "100";
            }
            settings = newSettings;
            saveScale(deviceNum, 100, settings);
        }
        return settings;
    }

    public static void setScale(int deviceNum, int value) {
        saveScale(deviceNum, value, getScaleValues(deviceNum));
    }

    private static void saveScale(int deviceNum, int value, String[] scaleValues) {
        // Mutates the passed array and then stores it back as a comma-joined string with the
        // trailing comma removed.
        scaleValues[deviceNum] = "" + value;
        StringBuilder sb = new StringBuilder();
        for (String scaleValue : scaleValues) {
            sb.append(scaleValue).append(",");
        }
        String s = sb.toString();
        Preferences.setString(UserDefaults.DISPLAY_SCALING_VALUES, s.substring(0, s.length() - 1));
    }

    private static void rememberSignature(JFrame gameFrame) {
        // Records the current signature without recomputing scales, so refreshScale will treat the
        // cached scales as current.
        frameSignatures.put(gameFrame.hashCode(), buildSettingsKey(gameFrame));
    }
}
