package com.ixmemex.evlador.jna.mac;

import com.evlador.parser.logger.Log;
import com.sun.jna.Function;
import com.sun.jna.NativeLibrary;
import com.sun.jna.Pointer;

/**
 * Sets the {@code NSAppearanceNameDarkAqua} appearance on the shared {@code NSApplication},
 * calling the Objective-C runtime dynamically through JNA.
 */
public final class AppKitAppearance {

    private AppKitAppearance() { }

    /**
     * <p>Applies the dark-Aqua appearance to the shared {@code NSApplication}, so the window
     * title bars follow Dark Mode. Best-effort: any failure (missing class, no shared
     * application yet, …) is logged and otherwise ignored.
     *
     * <p>The appearance is set on the main thread through
     * {@code performSelectorOnMainThread:withObject:waitUntilDone:}.
     */
    public static void applyDarkAqua() {
        try {
            NativeLibrary objc = NativeLibrary.getInstance("objc");
            Function objcGetClass = objc.getFunction("objc_getClass");
            Function selRegisterName = objc.getFunction("sel_registerName");
            Function objcMsgSend = objc.getFunction("objc_msgSend");

            Pointer nsAppearanceClass = (Pointer) objcGetClass.invoke(Pointer.class, new Object[]{"NSAppearance"});
            Pointer appearanceNamedSel = (Pointer) selRegisterName.invoke(Pointer.class, new Object[]{"appearanceNamed:"});
            // AppKit expects an NSString; a CFString is accepted in its place.
            Pointer darkAquaName = CFStringRef.toCFString("NSAppearanceNameDarkAqua").getPointer();
            // Returns null when this macOS has no appearance with that name.
            Pointer darkAqua = (Pointer) objcMsgSend.invoke(Pointer.class,
                    new Object[]{nsAppearanceClass, appearanceNamedSel, darkAquaName});
            if (darkAqua == null) {
                Log.warning("AppKit did not recognise NSAppearanceNameDarkAqua; keeping the default title bar");
                return;
            }

            Pointer nsApplicationClass = (Pointer) objcGetClass.invoke(Pointer.class, new Object[]{"NSApplication"});
            Pointer sharedApplicationSel = (Pointer) selRegisterName.invoke(Pointer.class, new Object[]{"sharedApplication"});
            // Null when NSApplication has not been created, so there is nothing to set the
            // appearance on.
            Pointer application = (Pointer) objcMsgSend.invoke(Pointer.class,
                    new Object[]{nsApplicationClass, sharedApplicationSel});
            if (application == null) {
                Log.warning("No NSApplication yet; keeping the default title bar");
                return;
            }

            Pointer setAppearanceSel = (Pointer) selRegisterName.invoke(Pointer.class, new Object[]{"setAppearance:"});
            Pointer performOnMainThreadSel =
                    (Pointer) selRegisterName.invoke(Pointer.class,
                            new Object[]{"performSelectorOnMainThread:withObject:waitUntilDone:"});
            // Plain invoke ignores the return value. Boolean.TRUE is waitUntilDone:, so the
            // calling thread waits until the main thread has set the appearance.
            objcMsgSend.invoke(new Object[]{
                    application,
                    performOnMainThreadSel,
                    setAppearanceSel,
                    darkAqua,
                    Boolean.TRUE,
            });
        } catch (Throwable t) {
            Log.warning("Could not apply the dark AppKit appearance: " + t);
        }
    }
}
