/*
 * Reads an executable's version resource in three stages: get its size, load it into native
 * memory, then read the translation table and look up each key under the first language's
 * StringFileInfo block. Any failed stage returns an empty map instead of throwing.
 */
package com.ixmemex.evlador.jna.win;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.sun.jna.Memory;
import com.sun.jna.Pointer;
import com.sun.jna.platform.win32.Version;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

/**
 * The version resource strings of an executable (ProductName, LegalCopyright...).
 */
public final class ProcessVersionInformation {

    /**
     * Only these eight keys are looked up; a key missing from the resource is left out of the map,
     * not mapped to an empty value.
     */
    private static final ImmutableList<String> KEYS = ImmutableList.of("CompanyName", "FileDescription", "FileVersion",
            "InternalName", "LegalCopyright", "OriginalFilename", "ProductName", "ProductVersion");

    private ProcessVersionInformation() {
    }

    /**
     * Reads the strings of the first language of the file's version resource; a file without one
     * gives an empty map.
     */
    public static ImmutableMap<String, String> getVersionInformation(String path) {
        // The IntByReference receives a handle value that is not used; a size of zero means the
        // file has no version resource or cannot be read.
        int size = Version.INSTANCE.GetFileVersionInfoSize(path, new IntByReference());
        if (size == 0) {
            return ImmutableMap.of();
        }
        Memory buffer = new Memory(size);
        if (!Version.INSTANCE.GetFileVersionInfo(path, 0, size, buffer)) {
            return ImmutableMap.of();
        }
        PointerByReference value = new PointerByReference();
        IntByReference length = new IntByReference();
        // Each translation entry is two 16-bit words, so fewer than 4 bytes means there is no
        // entry to read.
        if (!Version.INSTANCE.VerQueryValue(buffer, "\\VarFileInfo\\Translation", value, length) || length.getValue() < 4) {
            return ImmutableMap.of();
        }
        // Language and code page, e.g. 0409 04b0.
        Pointer translation = value.getValue();
        // Masking with 0xFFFF keeps each short unsigned, so %04x prints four hex digits rather
        // than a sign-extended value.
        String block = String.format("\\StringFileInfo\\%04x%04x\\", translation.getShort(0) & 0xFFFF, translation.getShort(2) & 0xFFFF);
        ImmutableMap.Builder<String, String> result = ImmutableMap.builder();
        for (String key : KEYS) {
            if (Version.INSTANCE.VerQueryValue(buffer, block + key, value, length) && length.getValue() > 0) {
                // The value pointer points into the buffer at a UTF-16 string, which is read up to
                // its terminator.
                result.put(key, value.getValue().getWideString(0));
            }
        }
        return result.build();
    }
}
