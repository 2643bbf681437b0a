/*
 * Builds an SNTP client request and reads a reply. The no-argument constructor fills a blank
 * request, and the array constructor wraps received bytes. computeOffset combines the reply's
 * three timestamps with the arrival time. Both constructors and toByteArray clone the bytes, so a
 * packet never shares its array with a caller.
 */
package com.ixmemex.evlador.timesync;

/**
 * A 48-byte SNTP packet (RFC 4330). Timestamps are seconds since 1900 as doubles, stored in the
 * packet as 32 bits of whole seconds and 32 bits of fraction.
 */
public class NtpPacket {

    private static final int LENGTH = 48;
    /** Leap indicator 0, version 3, mode 3 (client). */
    private static final byte CLIENT_MODE = 0x1B;

    private final byte[] data;

    /** A client request. */
    public NtpPacket() {
        data = new byte[LENGTH];
        data[0] = CLIENT_MODE;
    }

    /** A packet as received. */
    public NtpPacket(byte[] received) {
        data = received.clone();
    }

    public byte[] toByteArray() {
        return data.clone();
    }

    /** When the request left the client, as the server echoes it back. */
    public double getOriginateTimestamp() {
        return decodeTimestamp(data, 24);
    }

    /** When the request reached the server. */
    public double getReceiveTimestamp() {
        return decodeTimestamp(data, 32);
    }

    /** When the reply left the server. */
    public double getTransmitTimestamp() {
        return decodeTimestamp(data, 40);
    }

    /**
     * The local clock's offset from the server's in seconds, given when the reply arrived
     * (positive: the local clock is behind).
     */
    public static double computeOffset(double destinationTimestamp, NtpPacket reply) {
        // Averages the outbound and return differences so that equal network delay each way
        // cancels. Example: originate 100, receive 105, transmit 106, arrival 102 gives (5 + 4) /
        // 2 = 4.5 seconds.
        return ((reply.getReceiveTimestamp() - reply.getOriginateTimestamp())
                + (reply.getTransmitTimestamp() - destinationTimestamp)) / 2;
    }

    public static void encodeTimestamp(byte[] array, int pointer, double timestamp) {
        long seconds = (long) timestamp;
        // The fraction scaled by 2^32 fills the second word; only the low 32 bits of the whole
        // seconds are written.
        long fraction = (long) ((timestamp - seconds) * 0x100000000L);
        for (int i = 0; i < 4; i++) {
            array[pointer + i] = (byte) (seconds >>> (24 - 8 * i));
            array[pointer + 4 + i] = (byte) (fraction >>> (24 - 8 * i));
        }
    }

    static double decodeTimestamp(byte[] array, int pointer) {
        long seconds = 0;
        long fraction = 0;
        for (int i = 0; i < 4; i++) {
            // Masking with 0xFF stops sign extension of bytes above 0x7F, so both halves read as
            // unsigned big-endian 32-bit values.
            seconds = (seconds << 8) | (array[pointer + i] & 0xFF);
            fraction = (fraction << 8) | (array[pointer + 4 + i] & 0xFF);
        }
        return seconds + fraction / (double) 0x100000000L;
    }
}
