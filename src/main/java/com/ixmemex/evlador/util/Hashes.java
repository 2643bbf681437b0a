package com.ixmemex.evlador.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import lombok.SneakyThrows;

public class Hashes {

    /**
     * NoSuchAlgorithmException is declared and SneakyThrows rethrows it unwrapped. getBytes uses the platform
     * charset, so non-ASCII input can hash differently from md5HexUtf8.
     */
    @SneakyThrows
    public static String md5Hex(String s) throws NoSuchAlgorithmException {
        byte[] bytes = s.getBytes();
        MessageDigest md = MessageDigest.getInstance("MD5");
        md.reset();
        md.update(bytes);
        byte[] digest = md.digest();
        StringBuilder hexString = new StringBuilder();
        for (byte b : digest) {
            int i = (b & 0xFF);
            // Pads single-digit bytes so that every byte gives two hex chars, e.g. 0x0A gives
            // "0a".
            if (i < 0x10) {
                hexString.append('0');
            }
            hexString.append(Integer.toHexString(i));
        }
        return hexString.toString().toLowerCase(Locale.ENGLISH);
    }

    /**
     * The result is upper-case through HEX_DIGITS, unlike md5Hex, which is lower-case.
     */
    public static String md5HexUtf8(String s) {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }

        return toHexString(md.digest(s.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Encodes the input string as UTF-8 and returns the upper-case HEX representation of its SHA1 hash
     *
     * @param s input string
     * @return HEX representation of the SHA1 hash
     */
    public static String sha1HexUtf8(String s) {
        return toSha1HexString(s.getBytes(StandardCharsets.UTF_8));
    }

    public static String sha1Hex(byte[] bytes) {
        return toSha1HexString(bytes);
    }

    private static String toSha1HexString(byte[] bytes) {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("SHA1");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
        return toHexString(md.digest(bytes)).toUpperCase(Locale.ENGLISH);
    }

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    private static String toHexString(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // Masking stops the sign extension of negative bytes, so -1 becomes 255 and maps to
            // "FF".
            int b = bytes[i] & 0xFF;
            chars[i * 2] = HEX_DIGITS[b >>> 4];
            chars[i * 2 + 1] = HEX_DIGITS[b & 0x0F];
        }
        return new String(chars);
    }
}
