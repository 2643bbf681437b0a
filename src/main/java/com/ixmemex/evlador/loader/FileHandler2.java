/*
 * Callback receiving a single file; FileWatcher calls it for new or changed files.
 */
package com.ixmemex.evlador.loader;

import java.io.File;

public interface FileHandler2 {

    public void handle(File file);
}
