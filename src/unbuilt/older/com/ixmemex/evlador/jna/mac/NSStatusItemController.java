/*
 * Shows or hides a single status-bar item and sets its title while it is shown.
 */
package com.ixmemex.evlador.jna.mac;

public class NSStatusItemController {

    public static final NSStatusItemController INSTANCE = new NSStatusItemController();

    private boolean visible = false;

    private NSStatusItem statusItem = null;

    private NSStatusItemController() {
    }

    public void setVisible(boolean value) {
        // An existing item is always removed and released first, so calling setVisible(true) twice
        // replaces the item and loses its title.
        if (visible) {
            NSStatusBar.CLASS.systemStatusBar().removeStatusItem(statusItem);
            statusItem.release();
            statusItem = null;
        }
        if (value) {
            statusItem = NSStatusBar.CLASS.systemStatusBar().statusItemWithLength(NSStatusBar.NS_VARIABLE_STATUS_ITEM_LENGTH);
            statusItem.retain();
        }
        visible = value;
    }

    public void setText(String text) {
        // Text is dropped while the item is hidden.
        if (!visible) {
            return;
        }
        statusItem.setTitle(text);
    }

}
