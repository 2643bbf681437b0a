/*
 * Holds one table as reported by the local app: its id, name, window, visibility and focus flags,
 * number and optional bounds. Only the id and the bounds can change after construction;
 * handleMessage builds it with id -1, then sets the generated id and, when present, the bounds.
 */
package com.ixmemex.evlador.loader.winamaxnewclient;

import java.awt.Rectangle;

public class WinamaxTable {
    private long id;
    private final String name;
    private final String window;
    private final Boolean isVisible;
    private final Boolean isFocused;
    private final String number;
    private Rectangle bounds;

    /**
     * The boxed Long is unboxed into the primitive field, so passing null throws
     * NullPointerException.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public WinamaxTable(long id, String name, String window,
                        boolean isVisible, boolean isFocused, String number) {
        this.id = id;
        this.name = name;
        this.window = window;
        this.isVisible = isVisible;
        this.isFocused = isFocused;
        this.number = number;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getWindow() {
        return window;
    }

    /**
     * Null until setBounds is called, which happens only when the server sent bounds.
     */
    public Rectangle getBounds() {
        return bounds;
    }

    public void setBounds(Rectangle bounds) {
        this.bounds = bounds;
    }

    /**
     * Boxed from the constructor's primitive argument, so it is never null.
     */
    public Boolean isVisible() {
        return isVisible;
    }

    public Boolean isFocused() {
        return isFocused;
    }

    public String getNumber() {
        return number;
    }

    @Override
    public String toString() {
        return "WinamaxTable{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", window='" + window + '\'' +
                ", bounds=" + bounds +
                ", isVisible=" + isVisible +
                ", isFocused=" + isFocused +
                ", number='" + number + '\'' +
                '}';
    }
}
