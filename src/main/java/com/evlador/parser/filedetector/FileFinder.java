/*
 * Lets a file scan test each file, decoded with the given charset, against one network.
 */
package com.evlador.parser.filedetector;

import java.io.File;
import java.nio.charset.Charset;

/**
 * Tells whether a file was written by a network's poker client.
 */
public interface FileFinder {

    boolean match(File file, Charset charset);
}
