package com.ixmemex.evlador.loader;

public final class DataLoadService {

    private final FileLoader loader = new FileLoader();

    public void start2() {
        // Each call starts another thread on the same loader.
        Thread lt = new Thread(loader::start3, "Data loader");
        lt.start();
    }

    public void stop() {
        loader.shutdown();
    }

    public FileLoader getLoader() {
        return loader;
    }
}
