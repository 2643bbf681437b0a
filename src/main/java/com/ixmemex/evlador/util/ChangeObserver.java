/*
 * Callback that receives the firing ChangeNotifier and its payload, which is null when fired
 * through fireEmpty.
 */
package com.ixmemex.evlador.util;

public interface ChangeObserver<T> {
    void update(ChangeNotifier<T> notifier, T object);
}
