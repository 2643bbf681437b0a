/*
 * Accepts only directories, so File.listFiles with this filter returns just subdirectories.
 */
package com.ixmemex.evlador.util;

import java.io.File;
import java.io.FileFilter;

public class DirectoryFilter implements FileFilter {
    @Override
    public boolean accept(File pathname) {
        return pathname.isDirectory();
    }
}
