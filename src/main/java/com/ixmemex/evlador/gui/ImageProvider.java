/*
 * Declares a single source of a BufferedImage; ImagePanel2 implements it.
 */
package com.ixmemex.evlador.gui;

import java.awt.image.BufferedImage;

public interface ImageProvider {
    BufferedImage getImage();
}
