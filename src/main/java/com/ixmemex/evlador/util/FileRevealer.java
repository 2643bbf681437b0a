/*
 * Shows a file in the platform file browser: Finder through MacSupport on macOS, and the Windows
 * helper on every other OS.
 */
package com.ixmemex.evlador.util;

import java.io.IOException;

import org.apache.commons.lang3.SystemUtils;

public class FileRevealer {
    public static void reveal(String fileToRevealPath) throws IOException {
        if (SystemUtils.IS_OS_MAC) {
            MacSupport.revealInFinder(fileToRevealPath);
        } else {
            WindowsSystemUtils.revealInExplorer(fileToRevealPath);
        }
    }
}
