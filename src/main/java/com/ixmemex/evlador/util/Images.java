/*
 * Loads image resources from the resources folder as icons, buffered images, toolkit images or
 * fixed-size scaled images. Every loader goes through resolveFile, which maps a name to a File
 * under AppSettings.RESOURCES_DIR and prefers an app-specific copy in dev mode. The public icon
 * constants are created during class initialization, so the first use of this class reads
 * AppSettings, and in dev mode AppConfig, before any icon exists. On macOS each icon is paired
 * with its @2x file when one is found.
 */
package com.ixmemex.evlador.util;

import com.ixmemex.evlador.AppConfig;
import com.evlador.parser.logger.Log;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;

public class Images {

    /**
     * Each constant is built by loadIcon in declaration order when the class is first initialized,
     * and an exception from any of them fails that initialization.
     */
    public static final Icon ERROR_ICON = loadIcon("error.png");
    public static final Icon CANCEL_ICON = loadIcon("cancel.png");
    public static final Icon CANCEL_ROLLOVER_ICON = loadIcon("cancel_rollover.png");
    public static final Icon CANCEL_PRESSED_ICON = loadIcon("cancel_pressed.png");
    public static final Icon WHITE_DOWN_ARROW = loadIcon("whitedownarrow.png");
    public static final Icon BLACK_DOWN_ARROW = loadIcon("blackdownarrow.png");
    public static final Icon HELP_ICON = loadIcon("help.png");

    public static final Icon ADD_ICON = loadIcon("icon_add.png");
    public static final Icon REMOVE_ICON = loadIcon("icon_remove.png");

    public static final Icon CONFIG_ICON = loadIcon("config.png");
    public static final Icon PAUSE_ICON = loadIcon("pause.png");
    public static final Icon PLAY_ICON = loadIcon("play.png");

    public static final Icon EDIT_ICON = loadIcon("icon_edit.png");

    public static final Icon UP_ICON = loadIcon("icon_up.png");
    public static final Icon DOWN_ICON = loadIcon("icon_down.png");

    public static final Icon COLLAPSE_ICON = loadIcon("icon_collapse.png");
    public static final Icon EXPAND_ICON = loadIcon("icon_expand.png");

    public static final Icon OVAL_TABLE_ICON = loadIcon("oval_table.png");
    public static final Icon ACCEPT_ICON = loadIcon("accept.png");
    public static final Icon STAR_UNSELECTED_ICON = loadIcon("star_unselected.png");
    public static final Icon STAR_SELECTED_ICON = loadIcon("star_selected.png");
    public static final Icon NOTICE_ICON = loadIcon("notice.png");
    public static final Icon CHOOSE_TABLE_ICON = loadIcon("choose_table.png");


    public static BufferedImage loadImage(String name) {
        File imageFile = resolveFile(name);

        try {
            // ImageIO decodes the file at once, so a missing or unreadable file surfaces here as
            // an IOException, which is wrapped with the absolute path.
            return ImageIO.read(imageFile);
        } catch (IOException e) {
            throw new RuntimeException("Error loading image " + name + " from " + imageFile.getAbsolutePath(), e);
        }
    }

    private static File resolveFile(String name) {
        // in DEV_MODE prefer the app-specific resource, falling back to the shared resources dir
        File imageFile;
        if (AppSettings.DEV_MODE) {
            String originalFilename = AppSettings.RESOURCES_DIR + "/" + name;
            // With app name X and name help.png, this checks
            // RESOURCES_DIR/../AppSpecificResources/X/help.png first. The fallback path is
            // returned without an existence check, so callers always get a non-null File that may
            // not exist.
            imageFile = new File(AppSettings.RESOURCES_DIR, "../AppSpecificResources/" + AppConfig.getInstance().getAppName() + "/" + name);
            if (!imageFile.exists()) {
                imageFile = new File(originalFilename);
            }
        } else {
            String filename = AppSettings.RESOURCES_DIR + "/" + name;
            imageFile = new File(filename);
        }
        return imageFile;
    }

    public static Image loadToolkitImage(String name) {

        String filename;
        // A name without the .png suffix gets it appended, so "logo" resolves as "logo.png".
        if (name.endsWith(".png")) {
            filename = name;
        } else {
            filename = name + ".png";
        }

        File imageFile = resolveFile(filename);
        String filePath = imageFile.getAbsolutePath();

        Toolkit toolkit = Toolkit.getDefaultToolkit();
        return toolkit.getImage(filePath);
    }

    public static Image loadScaledImage(String name, int width, int height) {

        String filename;
        if (name.endsWith(".png")) {
            filename = name;
        } else {
            filename = name + ".png";
        }

        File imageFile = resolveFile(filename);
        String filePath = imageFile.getAbsolutePath();

        try {
            // The smooth-scaled image is painted into a new ARGB buffer of exactly width by
            // height, so transparency is kept and callers get a BufferedImage.
            Image image = ImageIO.read(new File(filePath)).getScaledInstance(width, height, Image.SCALE_SMOOTH);
            BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g2d = bi.createGraphics();
            g2d.drawImage(image, 0, 0, null);
            g2d.dispose();
            return bi;
        } catch (IOException e) {
            // The read failure is reported with its message only.
            throw new IllegalArgumentException("Can't find image: " + e.getMessage());
        }
    }

    public static Icon loadIcon(String name) {
        File imageFile = resolveFile(name);
        if (imageFile == null) {
            throw new IllegalArgumentException("Can't find image: " + name);
        }
        String filePath = imageFile.getAbsolutePath();

        Toolkit toolkit = Toolkit.getDefaultToolkit();
        // The ImageIcon built from this image waits for it to load before the icon is used.
        Image image = toolkit.createImage(filePath);
        ImageIcon imageIcon = new ImageIcon(image);
        if (SystemUtils.IS_OS_MAC) {
            // look for @2x retina version
            final File file;
            if (name.contains("@2x.png")) {
                file = resolveFile(name);
            } else {
                String moreDpiName = to2xName(name);
                file = resolveFile(moreDpiName);
            }

            if (file != null && file.exists()) {
                Image image2x = toolkit.createImage(file.getAbsolutePath());
                return new RetinaIcon(imageIcon.getImage(), image2x);
            } else {
                // Without a @2x file, the plain icon is returned after a warning, so a missing
                // high-resolution file never fails the load.
                Log.warning("Can't find @2x image: " + name);
            }
        }

        return imageIcon;
    }

    private static String to2xName(String name) {
        return StringUtils.removeEnd(name, ".png") + "@2x.png";
    }
}
