/*
 * Scales a BufferedImage to w by h, using RGB output for opaque sources and ARGB otherwise. With
 * higherQuality, width and height are halved pass by pass, starting from at least the source size
 * and going down to the target, and each pass is redrawn with the given interpolation hint.
 * Without it, there is a single draw at the target size.
 */
package com.ixmemex.evlador.util;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.image.BufferedImage;

public class ImageScaler {
    public static BufferedImage scaleImage(final BufferedImage src, final int w, final int h, final Object hint, final boolean higherQuality) {
        // Transparency decides both the pixel type and, through isTranslucent, whether pass
        // buffers are reused.
        final int type = (src.getTransparency() == Transparency.OPAQUE) ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB;

        BufferedImage ret = src;
        BufferedImage tmp = null;
        Graphics2D g2 = null;

        int prevW = ret.getWidth();
        int prevH = ret.getHeight();
        boolean isTranslucent = src.getTransparency() != Transparency.OPAQUE;

        int targetWidth;
        int targetHeight;
        if (higherQuality) {
            targetWidth = Math.max(src.getWidth(), w);
            targetHeight = Math.max(src.getHeight(), h);
        } else {
            targetWidth = w;
            targetHeight = h;
        }

        // Example: 800x600 to 100x100 with higherQuality gives widths 400, 200, 100 and heights
        // 300, 150, 100, where 75 is clamped up to 100. The loop ends after three passes.
        // Upscaling, for example 50x50 to 100x100, starts the targets at 100 and finishes in one
        // pass. At least one pass always runs, even when the source already has the target size.
        do {
            if (higherQuality && targetWidth > w) {
                targetWidth /= 2;
                if (targetWidth < w) {
                    targetWidth = w;
                }
            }

            if (higherQuality && targetHeight > h) {
                targetHeight /= 2;
                if (targetHeight < h) {
                    targetHeight = h;
                }
            }

            // For an opaque source, the first pass's buffer and Graphics are reused, and each
            // smaller pass draws into its top-left corner, so ret keeps the first pass's
            // dimensions. A translucent source gets a fresh buffer sized to each pass.
            if (tmp == null || isTranslucent) {
                tmp = new BufferedImage(targetWidth, targetHeight, type);
                g2 = tmp.createGraphics();
            }
            g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, hint);
            g2.drawImage(ret, 0, 0, targetWidth, targetHeight, 0, 0, prevW, prevH, null);
            prevW = targetWidth;
            prevH = targetHeight;
            ret = tmp;
        } while (targetWidth != w || targetHeight != h);

        if (g2 != null) {
            g2.dispose();
        }

        // If we used a higher quality approach then ret might be bigger than
        // expected, so resize it down.
        if (w != ret.getWidth() || h != ret.getHeight()) {
            // Draws ret unscaled at 0,0 into a w by h buffer, keeping only the top-left region,
            // which is where the last pass drew. Example: an opaque 800x600 to 100x100 leaves a
            // 400x300 buffer, and this copies its 100x100 corner.
            BufferedImage resized = new BufferedImage(w, h, type);
            g2 = resized.createGraphics();
            g2.drawImage(ret, 0, 0, null);
            g2.dispose();
            ret = resized;
        }

        return ret;
    }
}
