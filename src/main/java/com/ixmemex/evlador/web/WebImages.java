package com.ixmemex.evlador.web;

import com.ixmemex.evlador.util.Icons;
import com.evlador.parser.logger.Log;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;

import javax.imageio.ImageIO;

/** Shared image helpers for the web screens and panels. */
final class WebImages {

    private WebImages() {
    }

    /**
     * Renders a bundled PNG image as a {@code data:} URI, preferring its {@code @2x} variant when
     * that one can be loaded. Returns {@code null} if even the base name cannot be loaded.
     */
    static String imageDataUri(String listedPng) {
        // The @2x name is derived by replacing ".png". A name without ".png" is tried unchanged
        // twice.
        String uri = encodeImage(listedPng.replace(".png", "@2x.png"));
        return uri != null ? uri : encodeImage(listedPng);
    }

    /**
     * Returns null both when the image is missing and when it cannot be read or encoded, so
     * callers fall back or skip it.
     */
    private static String encodeImage(String resourceName) {
        try {
            BufferedImage image = Icons.loadImage(resourceName);
            if (image == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return "data:image/png;base64," + Base64.getEncoder().encodeToString(out.toByteArray());
        } catch (IOException | RuntimeException ex) {
            Log.warning("Cannot read " + resourceName + " for a web screen: " + ex.getMessage());
            return null;
        }
    }
}
