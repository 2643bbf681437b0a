/*
 * Hooks the two entry points through which Swing components ask to be laid out again or repainted,
 * checks the calling thread, then passes the call on unchanged, so painting works as with the
 * plain manager.
 */
package com.ixmemex.evlador.gui.repaint;

import com.evlador.parser.logger.Log;

import javax.swing.JComponent;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

/**
 * For development: logs, with the calling stack, every component invalidated or repainted off
 * the event dispatch thread, where Swing must not be touched.
 */
public class CheckingRepaintManager extends RepaintManager {

    @Override
    public synchronized void addInvalidComponent(JComponent component) {
        checkThread(component);
        super.addInvalidComponent(component);
    }

    @Override
    public void addDirtyRegion(JComponent component, int x, int y, int w, int h) {
        checkThread(component);
        super.addDirtyRegion(component, x, y, w, h);
    }

    private static void checkThread(JComponent component) {
        // Components not on screen are skipped, so building a window before showing it raises no
        // warning; the exception is only created to carry the stack trace and is never thrown.
        if (!SwingUtilities.isEventDispatchThread() && component.isShowing()) {
            Log.warning("Swing component used off the event dispatch thread: " + component.getClass().getName(),
                    new IllegalStateException("Called from " + Thread.currentThread().getName()));
        }
    }
}
