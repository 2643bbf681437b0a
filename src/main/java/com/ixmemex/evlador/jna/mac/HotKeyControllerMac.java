/*
 * Registers global hot keys on macOS through Carbon via JNA. Each registration maps the AWT key
 * code and modifiers to Carbon values and installs an application event handler for
 * hot-key-pressed keyboard events. It then registers the hot key with the event dispatcher target.
 * When Carbon invokes the handler, it schedules the current listener on the Swing event thread
 * with a HotKeyEvent built from values captured at registration.
 */
package com.ixmemex.evlador.jna.mac;

import com.evlador.parser.logger.Log;
import com.ixmemex.evlador.jna.HotKeyController;
import com.ixmemex.evlador.jna.KeyModifier;
import com.google.common.collect.Lists;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import java.awt.event.KeyEvent;
import java.util.EnumSet;
import java.util.List;

import javax.swing.SwingUtilities;

public class HotKeyControllerMac extends HotKeyController {

    private static final int kVK_ANSI_I = 34;

    // four-character code 'keyb'
    private static final int kEventClassKeyboard = ('k' << 24) + ('e' << 16) + ('y' << 8) + 'b';
    private static final int kEventHotKeyPressed = 5;

    private static final int noErr = 0;

    // Installed handlers stay reachable for as long as Carbon may call them.
    private final List<Carbon.EventHandlerProcPtr> callbacks = Lists.newArrayList();

    /**
     * Starts as a no-op so callbacks fired before setListener have somewhere to go; it is read
     * when each event is delivered, so replacing it also affects keys already registered.
     */
    private HotKeyListener listener = new HotKeyListener() {

        @Override
        public void hotKeyFired(HotKeyEvent hotKeyEvent) {
        }

    };

    @Override
    public void registerHotKey(final int keyCode, KeyModifier... keyModifiers) {
        // EnumSet.copyOf on an empty collection throws IllegalArgumentException, hence the noneOf
        // branch; repeated modifiers collapse into one entry.
        final EnumSet modifierSet = keyModifiers.length == 0 ? EnumSet.noneOf(KeyModifier.class) : EnumSet.copyOf(Lists.newArrayList(keyModifiers));

        // Runs before any handler is installed, so an unsupported key throws without leaving a
        // callback behind.
        int carbonKeyCode = toCarbonKeyCode(keyCode);
        int carbonModifiers = toCarbonModifiers(keyModifiers);

        Carbon.EventTypeSpec spec = new Carbon.EventTypeSpec();
        spec.eventClass = kEventClassKeyboard;
        spec.eventKind = kEventHotKeyPressed;

        // The callback ignores eventRef and reports the keyCode and modifiers captured here;
        // returning 0 (noErr) reports the event as handled.
        Carbon.EventHandlerProcPtr callback = new Carbon.EventHandlerProcPtr() {
            @Override
            public int callback(Pointer nextHandler, Pointer eventRef, Pointer userData) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        listener.hotKeyFired(new HotKeyEvent(System.currentTimeMillis(), modifierSet, keyCode, keyCode, (char)keyCode));
                    }
                });
                return 0;
            }
        };

        callbacks.add(callback);

        int eventSpecCount = 1;
        Carbon.EventTypeSpec[] eventSpecArray = new Carbon.EventTypeSpec[]{spec};
        Carbon.INSTANCE.InstallEventHandler(
                Carbon.INSTANCE.GetApplicationEventTarget(),
                callback,
                eventSpecCount,
                eventSpecArray,
                null,
                null
        );

        Carbon.EventHotKeyID.ByValue hotKeyID = new Carbon.EventHotKeyID.ByValue();
        hotKeyID.signature = this.getClass().getCanonicalName().hashCode();
        hotKeyID.id = 1;

        int options = 0;

        PointerByReference hotKeyRef = new PointerByReference();
        int err = Carbon.INSTANCE.RegisterEventHotKey(
                carbonKeyCode,
                carbonModifiers,
                hotKeyID,
                Carbon.INSTANCE.GetEventDispatcherTarget(),
                options,
                hotKeyRef
        );
        // A failure is only logged; the handler installed above stays in place.
        if (err != noErr) {
            Log.error("Unable to register hot key: " + err);
        }
    }

    /**
     * Only VK_I is mapped, to kVK_ANSI_I; any other key code throws IllegalArgumentException.
     */
    private int toCarbonKeyCode(int keyCode) {
        int carbonKeyCode;
        switch (keyCode) {
            case KeyEvent.VK_I:
                carbonKeyCode = kVK_ANSI_I;
                break;
            default:
                throw new IllegalArgumentException("Key code not supported");
        }
        return carbonKeyCode;
    }

    /**
     * ORs one bit per modifier, so repeats are harmless: SHIFT and CONTROL give 0x200 | 0x1000 =
     * 0x1200, and an empty array gives 0. A null element throws NullPointerException at the
     * switch.
     */
    private int toCarbonModifiers(KeyModifier[] keyModifiers) {
        int carbonModifiers = 0;
        for (KeyModifier keyModifier : keyModifiers) {
            switch (keyModifier) {
                case SHIFT:
                    carbonModifiers = carbonModifiers | 0x200;
                    break;
                case CONTROL:
                    carbonModifiers = carbonModifiers | 0x1000;
                    break;
                case ALT_OR_OPTION:
                    carbonModifiers = carbonModifiers | 0x800;
                    break;
                case COMMAND_OR_WINDOWS:
                    carbonModifiers = carbonModifiers | 0x100;
                    break;
            }
        }
        return carbonModifiers;
    }

    @Override
    public void unregisterHotKey(int keyCode, KeyModifier... keyModifiers) {
        // unregistering is not supported on this platform
    }

    @Override
    public void setListener(HotKeyListener hotKeyListener) {
        listener = hotKeyListener;
    }

}
