/*
 * Computes MD5 and SHA-1 digests of strings or byte arrays and renders them as hexadecimal text.
 * md5HexLower formats the bytes itself and encodes the string with the platform default charset.
 * The other methods encode strings as UTF-8 and share toHex, which always emits uppercase digits.
 * Each call gets a fresh MessageDigest, so calls share no digest state.
 */
package com.ixmemex.evlador.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

@SuppressWarnings({"JavaDoc", "SameParameterValue"})
public class Digests {

    public static String md5HexLower(String data) throws NoSuchAlgorithmException {
        try {
            // Uses the platform default charset, unlike the UTF-8 used by md5HexUpper, so the two
            // can hash non-ASCII input differently.
            byte[] bytes = data.getBytes();
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.reset();
            md5.update(bytes);
            byte messageDigest[] = md5.digest();

            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masks to 0..255 so negative bytes don't sign-extend; byte -1 becomes 255 and
                // prints "ff" rather than "ffffffff".
                int b = 0xFF & aMessageDigest;
                // Integer.toHexString drops leading zeros, so values below 16 get a padding '0';
                // 0x0A becomes "0a", keeping every byte two characters and the result 32.
                if (b < 0x10) {
                    hexString.append('0');
                }
                hexString.append(Integer.toHexString(b));
            }
            return hexString.toString().toLowerCase(Locale.ENGLISH);
        } catch (Throwable e) {
            // Passes the declared NoSuchAlgorithmException on without wrapping it.
            throw sneakyThrow(e);
        }
    }

    public static String md5HexUpper(String s) {
        final MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (final NoSuchAlgorithmException e) {
            // definitely an error that should never happen
            throw new RuntimeException(e);
        }
        final byte[] md5 = md.digest(s.getBytes(StandardCharsets.UTF_8));
        return toHex(md5);
    }

    public static String sha1Hex(String s) {
        return computeSha1HexUpper(s.getBytes(StandardCharsets.UTF_8));
    }

    public static String sha1Hex(byte[] b) {
        return computeSha1HexUpper(b);
    }

    private static String computeSha1HexUpper(byte[] b) {
        final MessageDigest sha1;
        try {
            sha1 = MessageDigest.getInstance("SHA1");
        } catch (final NoSuchAlgorithmException e) {
            // definitely an error that should never happen
            throw new RuntimeException(e);
        }
        return toHex(sha1.digest(b)).toUpperCase(Locale.ENGLISH);
    }

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    private static String toHex(byte[] data) {
        char[] chars = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            int b = data[i] & 0xFF;
            // High nibble first; for 0xAB, 0xAB >>> 4 = 10 gives 'A' and 0xAB & 0x0F = 11 gives
            // 'B'.
            chars[i * 2] = HEX_DIGITS[b >>> 4];
            chars[i * 2 + 1] = HEX_DIGITS[b & 0x0F];
        }
        return new String(chars);
    }

    // rethrows any throwable unchanged without declaring it as checked
    @SuppressWarnings({"unchecked", "RedundantCast"})
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
