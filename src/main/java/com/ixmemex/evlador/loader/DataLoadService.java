/*
 * Owns one FileLoader, runs its start method on a new thread named "Data loader", and forwards
 * stop to it.
 */
package com.ixmemex.evlador.loader;

public final class DataLoadService {

    private final FileLoader loader = new FileLoader();

    public void start() {
        Thread lt = new Thread(loader::start, "Data loader");
        lt.start();
    }

    public void stop() {
        loader.stop();
    }

    public FileLoader getLoader() {
        return loader;
    }
}
