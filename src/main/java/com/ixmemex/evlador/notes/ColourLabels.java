/*
 * Maps ten label slots to fixed colours and to names the user can edit, kept in a properties file
 * in the app data folder. loadNames reads that file again on every call and always yields ten
 * entries, where an empty string means "use the default". slotName builds on loadNames and falls
 * back to the translated default name, while saveNames rewrites the whole file. Colour lookups
 * never touch the file.
 */
package com.ixmemex.evlador.notes;

import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.AppConstants;
import com.evlador.parser.logger.Log;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The ten colour labels a player can be given: a fixed colour per slot and a name the user may
 * change. An empty stored name means the slot's default name.
 */
public final class ColourLabels {

    public static final int SLOTS = 10;

    /**
     * Indexed by slot number, so its length must match SLOTS; isValidSlot checks only against
     * SLOTS, not against this array.
     */
    private static final Color[] COLOURS = {
            new Color(0xE53935), new Color(0xFB8C00), new Color(0xFDD835), new Color(0x43A047), new Color(0x00ACC1),
            new Color(0x1E88E5), new Color(0x8E24AA), new Color(0xD81B60), new Color(0x6D4C41), new Color(0x757575)};

    /**
     * Not final and visible to the package: loadNames and saveNames both read this field on each
     * call, so assigning another file redirects all reading and writing.
     */
    static File namesFile = new File(AppConstants.APP_DATA_DIR, "colourLabels.properties");

    private ColourLabels() {
    }

    public static boolean isValidSlot(Integer slot) {
        return slot != null && slot >= 0 && slot < SLOTS;
    }

    /** Null for no label or a slot out of range. */
    public static Color colourForSlot(Integer slot) {
        return isValidSlot(slot) ? COLOURS[slot] : null;
    }

    public static String defaultSlotName(int slot) {
        // The translation gets the one-based number, so slot 0 is shown as 1 and slot 9 as 10.
        return Translations.translate("colourlabel.slot", slot + 1);
    }

    public static String slotName(int slot) {
        // The list always holds ten entries, so a slot outside 0 to 9 throws
        // IndexOutOfBoundsException here.
        String name = loadNames().get(slot);
        return name.isEmpty() ? defaultSlotName(slot) : name;
    }

    /** Always ten names; empty for a slot left at its default. */
    public static List<String> loadNames() {
        Properties properties = new Properties();
        // A missing file, or one that fails to read (the failure is logged), leaves properties
        // empty, so every slot gets "" and shows its default name.
        if (namesFile.exists()) {
            try (InputStream in = new FileInputStream(namesFile)) {
                properties.load(in);
            } catch (IOException e) {
                Log.error("Could not read the colour label names", e);
            }
        }
        List<String> names = new ArrayList<>(SLOTS);
        for (int i = 0; i < SLOTS; i++) {
            // Keys are the slot numbers as text, "0" to "9"; an absent key gives "".
            names.add(properties.getProperty(String.valueOf(i), ""));
        }
        return names;
    }

    public static void saveNames(List<String> names) {
        Properties properties = new Properties();
        // Only the first ten names are written. A shorter list leaves the later slots absent,
        // which loadNames reads back as "", and null names are stored as "".
        for (int i = 0; i < Math.min(SLOTS, names.size()); i++) {
            properties.setProperty(String.valueOf(i), names.get(i) == null ? "" : names.get(i));
        }
        // Creates the data folder if needed, so the first save can open the file.
        namesFile.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(namesFile)) {
            properties.store(out, "Colour label names");
        } catch (IOException e) {
            Log.error("Could not save the colour label names", e);
        }
    }
}
