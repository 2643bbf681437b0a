/*
 * Registers global hot keys on Windows through User32 via JNA. The controller keeps a list of key,
 * modifier and id entries. Each register or unregister call cancels the running MonitorTask and
 * submits a new one holding a snapshot of that list. The executor has one thread, so the old task
 * ends its loop and unregisters its ids before the new task registers the snapshot. The new task
 * then polls the thread's message queue and forwards WM_HOTKEY messages to the listener on the
 * Swing event thread.
 */
package com.ixmemex.evlador.jna.win;

import com.evlador.parser.logger.Log;
import com.ixmemex.evlador.util.ThreadFactories;
import com.ixmemex.evlador.jna.HotKeyController;
import com.ixmemex.evlador.jna.KeyModifier;
import com.ixmemex.evlador.jna.mac.HotKeyEvent;
import com.ixmemex.evlador.jna.mac.HotKeyListener;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.sun.jna.platform.win32.User32;
import com.sun.jna.platform.win32.WinUser;

import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.SwingUtilities;

public class HotKeyControllerWindows extends HotKeyController {

    /**
     * RegisterHotKey with a null window delivers WM_HOTKEY to the registering thread's queue, and
     * UnregisterHotKey must run on that same thread, so every native call stays on this single
     * worker.
     */
    private ExecutorService monitorExecutor = Executors.newSingleThreadExecutor(ThreadFactories.create("HotKey Thread"));
    private MonitorTask currentMonitorTask = null;
    private HotKeyListener listener = new HotKeyListener() {
        @Override
        public void hotKeyFired(HotKeyEvent hotKeyEvent) {
        }
    };

    /**
     * Changed only by the calling thread; tasks see immutable copies of it.
     */
    private final List list = Lists.newArrayList();

    @Override
    public void registerHotKey(int keyCode, KeyModifier... keyModifiers) {
        if (currentMonitorTask != null) {
            currentMonitorTask.setCancelled();
        }

        // Ids start at 1 and are never reused, so a removed key's id cannot clash with a later
        // one.
        int id = idProvider.incrementAndGet();

        int winKeyCode = toWinKeyCode(keyCode);
        int winModifier = toWinModifiers(keyModifiers);

        list.add(new WinHotKey(id, winKeyCode, winModifier));

        // A snapshot, so later edits to the list do not reach a task that is already running.
        currentMonitorTask = new MonitorTask(ImmutableList.copyOf(list));
        monitorExecutor.submit(currentMonitorTask);
    }

    @Override
    public void unregisterHotKey(int keyCode, KeyModifier... keyModifiers) {
        if (currentMonitorTask != null) {
            currentMonitorTask.setCancelled();
        }

        int winKeyCode = toWinKeyCode(keyCode);
        int winModifier = toWinModifiers(keyModifiers);

        // Iterates a copy so removing from list does not throw ConcurrentModificationException;
        // every entry matching both key code and modifiers is removed.
        List mylist = Lists.newArrayList(list);
        for (Object aMylist : mylist) {
            WinHotKey hotkey = (WinHotKey) aMylist;
            if (hotkey.getWinKeyCode() == winKeyCode && hotkey.getWinModifiers() == winModifier) {
                list.remove(hotkey);
            }
        }

        currentMonitorTask = new MonitorTask(ImmutableList.copyOf(list));
        monitorExecutor.submit(currentMonitorTask);
    }

    private int toWinModifiers(KeyModifier... keyModifiers) {
        // MOD_NOREPEAT is always set, so auto-repeat while the keys are held sends no extra
        // WM_HOTKEY; unregisterHotKey finds entries by recomputing this same value.
        int winModifer = User32.MOD_NOREPEAT;
        for (KeyModifier keyModifier : keyModifiers) {
            switch(keyModifier) {
                case SHIFT:
                    winModifer = winModifer | User32.MOD_SHIFT;
                    break;
                case CONTROL:
                    winModifer = winModifer | User32.MOD_CONTROL;
                    break;
                case ALT_OR_OPTION:
                    winModifer = winModifer | User32.MOD_ALT;
                    break;
                case COMMAND_OR_WINDOWS:
                    winModifer = winModifer | User32.MOD_WIN;
                    break;
            }
        }
        return winModifer;
    }

    /**
     * Key codes pass through unchanged, so VK_I stays 73.
     */
    private int toWinKeyCode(int keyCode) {
        return keyCode;
    }

    @Override
    public void setListener(HotKeyListener hotKeyListener) {
        listener = hotKeyListener;
    }

    private class MonitorTask implements Runnable {

        private ImmutableList list;

        public MonitorTask(ImmutableList list) {
            this.list = list;
        }

        /**
         * Atomic so a cancel set on the caller's thread is seen by the monitor thread.
         */
        private final AtomicBoolean cancelled = new AtomicBoolean(false);

        @Override
        public void run() {
            for (Object aList : list) {
                WinHotKey hotkey = (WinHotKey) aList;
                // A failed registration is only logged; the entry stays in the snapshot and is
                // still unregistered at the end.
                boolean err = User32.INSTANCE.RegisterHotKey(null, hotkey.getId(), hotkey.getWinModifiers(), hotkey.getWinKeyCode());
                if (!err) {
                    Log.error("Unable to register hotkey");
                }
            }

            WinUser.MSG msg = new WinUser.MSG();
            while (!cancelled.get()) {
                // Polls instead of blocking so the cancelled flag is checked about every 50 ms; at
                // most one message is handled per pass.
                if (User32.INSTANCE.PeekMessage(msg, null, 0, 0, 1)) {
                    handleMessage(msg);
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Unregistering before run returns frees the keys for the next queued task.
            for (Object aList : list) {
                WinHotKey hotkey = (WinHotKey) aList;
                boolean err = User32.INSTANCE.UnregisterHotKey(null, hotkey.getId());
                if (!err) {
                    Log.error("Unable to unregister hotkey");
                }
            }
        }

        private void handleMessage(WinUser.MSG msg) {
            switch (msg.message) {
                case WinUser.WM_HOTKEY:
                    handleHotKeyMessage(msg);
                    break;
            }
        }

        private void handleHotKeyMessage(WinUser.MSG msg) {
            // For WM_HOTKEY the low bits of lParam hold the modifiers pressed, and wParam holds
            // the id given to RegisterHotKey.
            final EnumSet modifierSet = toModifierSet(msg.lParam.intValue());
            for (Object aList : list) {
                WinHotKey hotkey = (WinHotKey) aList;
                if (hotkey.getId() == msg.wParam.intValue()) {
                    final int keyCode = hotkey.getWinKeyCode();
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            // listener is read on the Swing event thread, so whichever listener is
                            // current at delivery receives the event.
                            listener.hotKeyFired(new HotKeyEvent(System.currentTimeMillis(), modifierSet, keyCode, keyCode, (char) keyCode));
                        }
                    });
                }
            }
        }

        public void setCancelled() {
            cancelled.set(true);
        }

    }

    /**
     * Tests each MOD_ bit on its own, so other bits such as MOD_NOREPEAT are ignored; MOD_SHIFT |
     * MOD_CONTROL gives {SHIFT, CONTROL}.
     */
    private EnumSet toModifierSet(int winModifiers) {
        EnumSet modifierSet = EnumSet.noneOf(KeyModifier.class);

        if ((winModifiers & User32.MOD_SHIFT) != 0) modifierSet.add(KeyModifier.SHIFT);
        if ((winModifiers & User32.MOD_CONTROL) != 0) modifierSet.add(KeyModifier.CONTROL);
        if ((winModifiers & User32.MOD_ALT) != 0) modifierSet.add(KeyModifier.ALT_OR_OPTION);
        if ((winModifiers & User32.MOD_WIN) != 0) modifierSet.add(KeyModifier.COMMAND_OR_WINDOWS);

        return modifierSet;
    }

    private class WinHotKey {

        private final int id;
        private final int winKeyCode;
        private final int winModifiers;

        private WinHotKey(int id, int winKeyCode, int winModifiers) {
            this.id = id;
            this.winKeyCode = winKeyCode;
            this.winModifiers = winModifiers;
        }

        public int getId() {
            return id;
        }

        public int getWinKeyCode() {
            return winKeyCode;
        }

        public int getWinModifiers() {
            return winModifiers;
        }

    }

    private final AtomicInteger idProvider = new AtomicInteger(0);

}
