package com.ixmemex.evlador.util;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Vector;

/**
 * Notifies only while enabled, and each notification disables it again, so enable() must be called
 * before every round. Null listeners are rejected, and duplicates are dropped by equals.
 */
public class ChangeNotifier<T> {
    private boolean enabled = false;
    private final Vector<ChangeObserver<T>> listeners = new Vector<ChangeObserver<T>>();

    /**
     * Registers a listener to receive events when the Observable's state
     * changes.
     */
    public synchronized void addListener(ChangeObserver<T> listener) {
        if (listener == null)
            throw new NullPointerException();
        if (!listeners.contains(listener))
            listeners.addElement(listener);
    }

    /**
     * Unregisters a listener; the listener will no longer receive events
     * when the Observable state changes.
     */
    public synchronized void removeListener(ChangeObserver<T> listener) {
        listeners.removeElement(listener);
    }

    public void fireEmpty() {
        // Listeners receive null as the object.
        notifyListeners(null);
    }

    public void notifyListeners(T obj) {
        // copy the listeners so they are notified outside the lock
        List<ChangeObserver<T>> listenersCopy;

        synchronized (this) {
            if (enabled) {
                listeners.toArray(new ChangeObserver[]{});
                // Copying and disabling under the lock means concurrent calls deliver at most once
                // per enable(). Listeners then run outside the lock, so they can add or remove
                // listeners or re-enable without deadlock.
                listenersCopy = Lists.newArrayList(listeners);
                disable();
            } else {
                return;
            }
        }

        for (ChangeObserver<T> listener : listenersCopy) {
            listener.update(this, obj);
        }
    }

    public synchronized void clearListeners() {
        listeners.removeAllElements();
    }

    public synchronized void enable() {
        this.enabled = true;
    }

    public synchronized void disable() {
        this.enabled = false;
    }

    public synchronized boolean isEnabled() {
        return enabled;
    }

    public synchronized int listenerCount() {
        return listeners.size();
    }
}
