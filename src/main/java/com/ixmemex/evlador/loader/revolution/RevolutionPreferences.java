/*
 * Reads single settings from a binary store file by searching its raw bytes for a UTF-8 key name
 * and taking the value at a fixed offset after it. Every public call reads the whole file again,
 * so nothing is cached and results follow the file's current contents.
 */
package com.ixmemex.evlador.loader.revolution;

import com.google.common.base.Charsets;
import com.google.common.primitives.Bytes;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.TableSize;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class RevolutionPreferences {

  private final File file;

  public RevolutionPreferences(File file) {
    this.file = file;
  }

  public String readHandHistoryFolder() throws IOException {
    if (!file.exists()) {
      return null;
    }
    final byte[] bytes = Files.readAllBytes(file.toPath());
    final byte[] key = "GeneralOptions_HandHistroy_Folder".getBytes(Charsets.UTF_8);
    final int i = Bytes.indexOf(bytes, key);
    if (i == -1) {
      return null;
    }
    // the two bytes before the value hold its length, high byte first
    final int start = i + key.length + 6;
    // Example: length bytes 0x01 and 0x2C give 1*256+44 = 300 bytes of UTF-8 text.
    // Byte.toUnsignedInt keeps bytes above 127 from turning negative.
    final int length = Byte.toUnsignedInt(bytes[start - 2]) * 256 + Byte.toUnsignedInt(bytes[start - 1]);
    try {
      // If start plus length runs past the end of the array, the String constructor throws, and
      // null is returned after logging.
      return new String(bytes, start, length, Charsets.UTF_8);
    } catch (Exception e) {
      Log.warning("Unable to read Revolution preferences file: " + file, e);
      return null;
    }
  }

  public boolean isSaveEnabled() {
    return readFlag("GeneralOptions_HandHistroy_SaveEnabled", true);
  }

  public boolean isAlwaysSeatMe() {
    return readFlag("GeneralOptions_AlwaysSeatMeInSeatEnabled", false);
  }

  public int getSimpleSeatNumber(TableSize tableSize) {
    return readByte("GeneralOptions_SimpleSeatMeInSeatNumber" + tableSize.maxPlayers() + "Max", (byte) 1);
  }

  private boolean readFlag(String key, boolean defaultValue) {
    if (!file.exists()) {
      // A missing file or a read failure gives false whatever defaultValue is; only an absent key
      // gives defaultValue.
      return false;
    }
    final byte[] bytes;
    try {
      bytes = Files.readAllBytes(file.toPath());
    } catch (IOException e) {
      Log.warning("Can't read " + file + ": " + e.getMessage());
      return false;
    }
    final byte[] keyBytes = key.getBytes(Charsets.UTF_8);
    final int i = Bytes.indexOf(bytes, keyBytes);
    if (i == -1) {
      return defaultValue;
    }
    // The flag byte sits two bytes past the end of the key and counts as set only when it equals
    // 1.
    final byte flag = bytes[i + keyBytes.length + 2];
    return flag == 1;
  }

  private byte readByte(String key, byte defaultValue) {
    if (!file.exists()) {
      return defaultValue;
    }
    final byte[] bytes;
    try {
      bytes = Files.readAllBytes(file.toPath());
    } catch (IOException e) {
      Log.warning("Can't read " + file + ": " + e.getMessage());
      return defaultValue;
    }
    final byte[] keyBytes = key.getBytes(Charsets.UTF_8);
    final int i = Bytes.indexOf(bytes, keyBytes);
    if (i == -1) {
      return defaultValue;
    }
    return bytes[i + keyBytes.length + 2];
  }

}
