/*
 * Holds a window's x and y position, width and height, fixed at construction. No value is checked,
 * so negative or zero sizes pass through unchanged.
 */
package com.ixmemex.evlador.titleparser;

/**
 * Position and size of a window, as the title parsers consult them.
 */
public class WindowBounds {

    private final int x;
    private final int y;
    private final int width;
    private final int height;

    public WindowBounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public String toString() {
        // Example: new WindowBounds(10, 20, 800, 600) gives WindowBounds{x=10, y=20, width=800,
        // height=600}.
        return "WindowBounds{x=" + x + ", y=" + y + ", width=" + width + ", height=" + height + '}';
    }
}
