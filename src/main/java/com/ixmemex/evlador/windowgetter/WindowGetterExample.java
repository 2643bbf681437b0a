/*
 * Prints the owner process ID and title of each window returned by
 * WindowGetter.findOnscreenWindows, one per line.
 */
package com.ixmemex.evlador.windowgetter;

public class WindowGetterExample {

    public static void main(String[] args) {
        for (WindowInfo window : WindowGetter.findOnscreenWindows()) {
            System.out.println(window.ownerPID + " " + window.title);
        }
    }
}
