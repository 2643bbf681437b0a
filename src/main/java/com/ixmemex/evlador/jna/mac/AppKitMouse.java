package com.ixmemex.evlador.jna.mac;

import com.evlador.parser.logger.Log;
import com.sun.jna.Function;
import com.sun.jna.NativeLibrary;
import com.sun.jna.Pointer;

/**
 * Reads the global mouse state from AppKit on macOS, calling the Objective-C runtime dynamically
 * through JNA.
 */
public final class AppKitMouse {

    private AppKitMouse() { }

    /**
     * <p>Whether any mouse button is currently held, system-wide, via
     * {@code +[NSEvent pressedMouseButtons]}. Returns {@code false} if the state cannot be read.
     */
    public static boolean anyButtonPressed() {
        try {
            NativeLibrary objc = NativeLibrary.getInstance("objc");
            Function objcGetClass = objc.getFunction("objc_getClass");
            Function selRegisterName = objc.getFunction("sel_registerName");
            Function objcMsgSend = objc.getFunction("objc_msgSend");

            Pointer nsEventClass = (Pointer) objcGetClass.invoke(Pointer.class, new Object[]{"NSEvent"});
            Pointer pressedMouseButtonsSel = (Pointer) selRegisterName.invoke(Pointer.class, new Object[]{"pressedMouseButtons"});
            // A missing class or selector means the state is unreadable, reported as not pressed.
            if (nsEventClass == null || pressedMouseButtonsSel == null) {
                return false;
            }
            // The reply is a bit mask, one bit per button; for example 1 is the primary button
            // only and 0 means none held.
            long mask = objcMsgSend.invokeLong(new Object[]{nsEventClass, pressedMouseButtonsSel});
            return mask != 0;
        } catch (Throwable t) {
            Log.warning("Could not read the mouse button state from AppKit: " + t);
            return false;
        }
    }
}
