/*
 * Captures pixels from a screen region or from one window through native methods in the
 * windowgetter library, which is loaded when the class initializes. grabPixels returns the raw
 * packed ints. createScreenCapture and createWindowCapture wrap the same native-filled array in a
 * BufferedImage, whose packed raster uses the 24-bit RGB masks of screenCapCM. A window capture
 * yields null when the native call reports failure.
 */
package com.ixmemex.evlador.windowgrabber;

import com.ixmemex.evlador.windowgetter.LibraryLoader;

import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.awt.image.DirectColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

public class WindowGrabber {

    static {
        // This must run before any native method here is called, or those calls would fail to
        // link.
        LibraryLoader.loadLibrary("windowgetter");
    }

    /**
     * The masks take red, green and blue from bits 23-16, 15-8 and 7-0 of each int, so the top
     * byte is ignored and the images have no alpha.
     */
    private final DirectColorModel screenCapCM = new DirectColorModel(24, 0xff0000, 0xff00, 0xff);
    private native boolean nativeGetWindowPixels(long handle, int x, int y, int w, int h, int[] pixels);
    private native void nativeGetScreenPixels(int x, int y, int w, int h, int[] pixels);

    public int[] grabPixels(Rectangle bounds) {
        return getRGBPixels(bounds);
    }

    public int[] grabPixels(long windowNumber, Rectangle bounds) {
        return getRGBPixels(windowNumber, bounds);
    }

    private int[] getRGBPixels(Rectangle bounds) {
        // The array holds width*height ints in row-major order for the native code to fill; a
        // 100x50 region needs 5000 ints.
        int[] pixels = new int[bounds.width * bounds.height];
        nativeGetScreenPixels(bounds.x, bounds.y, bounds.width, bounds.height, pixels);
        return pixels;
    }

    private int[] getRGBPixels(long windowNumber, Rectangle bounds) {
        int[] pixels = new int[bounds.width * bounds.height];
        boolean ok = nativeGetWindowPixels(windowNumber, bounds.x, bounds.y, bounds.width, bounds.height, pixels);
        // Returns null so callers can tell a failed native grab from a captured image.
        if (!ok) return null;
        return pixels;
    }

    public BufferedImage createScreenCapture(Rectangle bounds) {
        // Flushes pending drawing so the captured pixels reflect it.
        Toolkit.getDefaultToolkit().sync();

        int[] pixels = getRGBPixels(bounds);

        DataBufferInt buffer = new DataBufferInt(pixels, pixels.length);
        int bandMasks[] = {screenCapCM.getRedMask(), screenCapCM.getGreenMask(), screenCapCM.getBlueMask()};

        // The scanline stride equals the width because the native code writes rows back to back
        // with no padding.
        WritableRaster raster = Raster.createPackedRaster(buffer, bounds.width, bounds.height, bounds.width, bandMasks, null);

        return new BufferedImage(screenCapCM, raster, false, null);
    }

    public BufferedImage createWindowCapture(long windowNumber, Rectangle bounds) {
        // Rejects empty sizes before any allocation or native call.
        if (bounds.width <= 0) throw new IllegalArgumentException("Attempted to grab a window with width <= 0");
        if (bounds.height <= 0) throw new IllegalArgumentException("Attempted to grab a window with height <= 0");

        Toolkit.getDefaultToolkit().sync();

        int[] pixels = getRGBPixels(windowNumber, bounds);
        // Passes the native failure on as null without building an image.
        if (pixels == null) return null;

        DataBufferInt buffer = new DataBufferInt(pixels, pixels.length);
        int bandMasks[] = {screenCapCM.getRedMask(), screenCapCM.getGreenMask(), screenCapCM.getBlueMask()};

        WritableRaster raster = Raster.createPackedRaster(buffer, bounds.width, bounds.height, bounds.width, bandMasks, null);

        return new BufferedImage(screenCapCM, raster, false, null);
    }

}
