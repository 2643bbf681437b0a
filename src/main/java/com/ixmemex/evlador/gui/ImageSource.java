/*
 * Contract for anything that can render itself into a BufferedImage.
 */
package com.ixmemex.evlador.gui;

import java.awt.image.BufferedImage;

public interface ImageSource {
    BufferedImage toImage();
}
