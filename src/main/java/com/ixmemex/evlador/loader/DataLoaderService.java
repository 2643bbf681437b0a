/*
 * Owns one FileLoader and runs its start on a separate thread named "Data loader", so the caller
 * is not held by the initial folder scan.
 */
package com.ixmemex.evlador.loader;

public final class DataLoaderService {

    private final FileLoader loader;

    public DataLoaderService() {
        loader = new FileLoader();
    }

    public void start() {
        new Thread(loader::start, "Data loader").start();
    }

    public void stop() {
        loader.stop();
    }

    public FileLoader getLoader() {
        return loader;
    }


}
