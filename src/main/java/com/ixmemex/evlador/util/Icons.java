/*
 * Resolves image file names against the resources directory and loads them as icons or images.
 * resolveFile is the one path rule shared by every loader: in dev mode, a copy under the
 * app-specific resources folder named after the app takes precedence over the plain one.
 * createIcon builds an ImageIcon and, on macOS, pairs it with an @2x file in a RetinaIcon when
 * that file exists. getCachedIcon builds each name once, while the static fields and loadIcon
 * build fresh icons. The two scaling loaders append ".png" when it is missing, and the other
 * methods use the name as given.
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
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;

/**
 * Every icon field below is built once, when this class is first loaded, so each one resolves its
 * file against AppSettings as it stands at that moment.
 */
public class Icons {
    public static final Icon errorIcon = Icons.createIcon("error.png");
    public static final Icon cancelIcon = Icons.createIcon("cancel.png");
    public static final Icon cancelRolloverIcon = Icons.createIcon("cancel_rollover.png");
    public static final Icon cancelPressedIcon = Icons.createIcon("cancel_pressed.png");
    public static final Icon whiteDownArrowIcon = Icons.createIcon("whitedownarrow.png");
    public static final Icon blackDownArrowIcon = Icons.createIcon("blackdownarrow.png");
    public static final Icon helpIcon = Icons.createIcon("help.png");
    public static final Icon addIcon = Icons.createIcon("icon_add.png");
    public static final Icon removeIcon = Icons.createIcon("icon_remove.png");
    public static final Icon configIcon = Icons.createIcon("config.png");
    public static final Icon pauseIcon = Icons.createIcon("pause.png");
    public static final Icon playIcon = Icons.createIcon("play.png");
    public static final Icon editIcon = Icons.createIcon("icon_edit.png");
    public static final Icon upIcon = Icons.createIcon("icon_up.png");
    public static final Icon downIcon = Icons.createIcon("icon_down.png");
    public static final Icon collapseIcon = Icons.createIcon("icon_collapse.png");
    public static final Icon expandIcon = Icons.createIcon("icon_expand.png");
    public static final Icon ovalTableIcon = Icons.createIcon("oval_table.png");
    public static final Icon acceptIcon = Icons.createIcon("accept.png");
    public static final Icon starUnselectedIcon = Icons.createIcon("star_unselected.png");
    public static final Icon starSelectedIcon = Icons.createIcon("star_selected.png");

    /**
     * ImageIO.read returns null, rather than throwing, when no reader recognises the file. An I/O
     * failure is rethrown unchecked with the absolute path added.
     */
    public static BufferedImage loadImage(String fileName) {
        File file = resolveFile(fileName);
        try {
            return ImageIO.read(file);
        } catch (IOException e) {
            throw new RuntimeException(
                    "Error loading image " + fileName + " from " + file.getAbsolutePath(), e);
        }
    }

    public static File getFile(String fileName) {
        return resolveFile(fileName);
    }

    /**
     * Example for "help.png" in dev mode: RESOURCES_DIR/../AppSpecificResources/<appName>/help.png
     * is used if it exists, otherwise RESOURCES_DIR/help.png. Outside dev mode, existence is not
     * checked, and the path is returned even when no file is there.
     */
    private static File resolveFile(String fileName) {
        if (AppSettings.DEV_MODE) {
            String oldResourcePath = AppSettings.RESOURCES_DIR + "/" + fileName;
            File appSpecificFile = new File(AppSettings.RESOURCES_DIR, "../AppSpecificResources/" + AppConfig.getInstance().getAppName() + "/" + fileName);
            if (appSpecificFile.exists()) {
                return appSpecificFile;
            } else {
                return new File(oldResourcePath);
            }
        }
        String path = AppSettings.RESOURCES_DIR + "/" + fileName;
        return new File(path);
    }

    public static Image getPngImage(String fileName) {
        // Toolkit.getImage loads lazily and caches by path, so a missing file is not reported
        // here.
        String asset = fileName.endsWith(".png") ? fileName : fileName + ".png";
        File file = resolveFile(asset);
        String path = file.getAbsolutePath();
        return Toolkit.getDefaultToolkit().getImage(path);
    }

    /**
     * Reads the whole image, scales it with SCALE_SMOOTH and paints it onto a new ARGB buffer of
     * exactly width by height, so the caller gets a fully built BufferedImage. An I/O failure is
     * rethrown as IllegalArgumentException.
     */
    public static Image loadScaledImage(final String fileName, final int width, final int height) {
        String asset = fileName.endsWith(".png") ? fileName : fileName + ".png";
        File file = resolveFile(asset);
        String path = file.getAbsolutePath();
        try {
            BufferedImage image = ImageIO.read(new File(path));

            Image img = image.getScaledInstance(width, height, Image.SCALE_SMOOTH);

            BufferedImage bufimg = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g2d = bufimg.createGraphics();
            g2d.drawImage(img, 0, 0, null);
            g2d.dispose();

            return bufimg;
        } catch (IOException e) {
            throw new IllegalArgumentException("Can't find image: " + e.getMessage());
        }
    }

    /**
     * Toolkit.createImage loads lazily, so a missing base file is not detected here.
     */
    public static Icon createIcon(final String fileName) {
        String path = null;
        File file = resolveFile(fileName);
        if (file != null) {
            path = file.getAbsolutePath();
        }
        if (path == null) {
            throw new IllegalArgumentException("Can't find image: " + fileName);
        } else {
            Image singleRes = Toolkit.getDefaultToolkit().createImage(path);
            ImageIcon icon = new ImageIcon(singleRes);

            if (!SystemUtils.IS_OS_MAC) {
                return icon;
            } else {
                File fileRetina = resolveFile(fileName.contains("@2x.png") ? fileName : retinaFileName(fileName));

                if (fileRetina == null || !fileRetina.exists()) {
                    Log.warning("Can't find @2x image: " + fileName);
                    return icon;
                }
                Image highRes = Toolkit.getDefaultToolkit().createImage(fileRetina.getAbsolutePath());
                return new RetinaIcon(icon.getImage(), highRes);
            }
        }
    }

    /**
     * Static initializers run in textual order, so this map does not yet exist while the icon
     * fields above are built, and those fields must keep calling createIcon directly.
     * computeIfAbsent builds each name at most once; if createIcon throws, nothing is stored and
     * the next call tries again.
     */
    private static final Map<String, Icon> iconCache = new ConcurrentHashMap<>();

    /**
     * A null name returns null without touching the map, since ConcurrentHashMap rejects null
     * keys.
     */
    public static Icon getCachedIcon(@org.jetbrains.annotations.Nullable String fileName) {
        if (fileName == null) return null;
        return iconCache.computeIfAbsent(fileName, Icons::createIcon);
    }

    private static String retinaFileName(final String fileName) {
        return StringUtils.removeEnd(fileName, ".png") + "@2x.png";
    }

    /**
     * Uncached, so every call builds a new icon; iconForName is the cached form.
     */
    public static Icon loadIcon(String fileName) {
        return createIcon(fileName);
    }

    public static Icon iconForName(@org.jetbrains.annotations.Nullable String fileName) {
        return getCachedIcon(fileName);
    }
}
