/*
 * Eager singleton that loads each .png in the resources icons folder once, at class
 * initialization, and hands out the images as an immutable list.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.util.AppSettings;
import com.ixmemex.evlador.util.Images;
import com.google.common.collect.ImmutableList;

import java.awt.Image;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppIcons {

    private static final AppIcons instance = new AppIcons();
    private final List<Image> icons;

    private AppIcons() {
        icons = loadIcons();
    }

    public static AppIcons getInstance() {
        return instance;
    }

    private static synchronized List<Image> loadIcons() {
        // File.list returns null when the folder is missing or unreadable, and gives names in no
        // guaranteed order, so icon order follows the file system.
        String[] iconFiles = new File(AppSettings.RESOURCES_DIR, "icons").list((dir, name) -> name.endsWith(".png"));
        List<Image> iconList = new ArrayList<>();
        // A missing folder yields an empty list instead of an exception during class
        // initialization.
        if (iconFiles == null) return ImmutableList.of();
        for (String iconFile : iconFiles) {
            iconList.add(Images.loadImage("icons/" + iconFile));
        }
        return ImmutableList.copyOf(iconList);
    }

    public List<Image> getIcons() {
        return icons;
    }

}
