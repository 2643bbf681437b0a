/*
 * Pairs a file with the poker network it belongs to; the network may start null, as FileLoader
 * creates it, and be filled in later by detection.
 */
package com.ixmemex.evlador.loader;

import com.evlador.parser.model.PokerNetwork;

import java.io.File;

public class NetworkFile {

    private PokerNetwork network;
    private final File file;

    public NetworkFile(PokerNetwork network, File file) {
        this.network = network;
        this.file = file;
    }

    public PokerNetwork getNetwork() {
        return network;
    }

    public void setNetwork(PokerNetwork network) {
        this.network = network;
    }

    public File getFile() {
        return file;
    }
}
