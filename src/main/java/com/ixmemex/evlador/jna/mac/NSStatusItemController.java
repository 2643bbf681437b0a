/*
 * Manages one macOS status-bar item through a shared instance: setVisible creates, replaces or
 * removes it, and setText sets its title only while it is shown.
 */
package com.ixmemex.evlador.jna.mac;

public class NSStatusItemController {

    public static final NSStatusItemController INSTANCE = new NSStatusItemController();

    private boolean visible = false;
    private NSStatusItem statusItem = null;

    private NSStatusItemController() {
    }

    public void setVisible(boolean visible) {
        if (!RococoaMacNative.isAvailable()) {
            this.visible = false;
            return;
        }
        // Any current item is removed and released first, so a second setVisible(true) replaces
        // the item instead of leaving the old one in the bar.
        if (this.visible) {
            NSStatusBar.CLASS.systemStatusBar().removeStatusItem(statusItem);
            statusItem.release();
            statusItem = null;
        }
        if (visible) {
            statusItem = NSStatusBar.CLASS.systemStatusBar().statusItemWithLength(NSStatusBar.NS_VARIABLE_STATUS_ITEM_LENGTH);
            statusItem.retain();
        }
        this.visible = visible;
    }

    public void setText(String text) {
        if (!visible) {
            return;
        }
        statusItem.setTitle(text);
    }
}
