/*
 * Loads every .png in the icons folder under the application directory once, when the class
 * initializes, into an immutable list shared through the singleton. If the folder cannot be
 * listed, the list is empty.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.util.AppConstants;
import com.ixmemex.evlador.util.Icons;
import com.google.common.collect.ImmutableList;

import java.awt.Image;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppIcons {
    private final static AppIcons INSTANCE = new AppIcons();

    private final List<Image> icons;

    private AppIcons() {
        icons = loadIcons();
    }

    public static AppIcons getInstance() {
        return INSTANCE;
    }

    private static synchronized List<Image> loadIcons() {
        // The filter keeps only names ending in ".png", and the order is whatever File.list
        // returns.
        String[] filenames = new File(AppConstants.APP_DIRECTORY, "icons").list((dir, name) -> name.endsWith(".png"));

        List<Image> list = new ArrayList<>();
        // File.list returns null when the folder is missing or unreadable.
        if (filenames == null) {
            return ImmutableList.of();
        }
        for (String filename : filenames) {
            list.add(Icons.loadImage("icons/" + filename));
        }
        return ImmutableList.copyOf(list);
    }

    public List<Image> getIcons() {
        return icons;
    }
}
