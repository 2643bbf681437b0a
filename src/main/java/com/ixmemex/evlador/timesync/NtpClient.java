/*
 * Measures the local clock's offset from an NTP server with one UDP request. queryOffsetSeconds
 * stamps the send time into the request and waits up to five seconds for the reply. It then hands
 * the arrival time and the reply to NtpPacket.computeOffset. getOffsetMillis scales the result to
 * milliseconds and rethrows I/O failures as unchecked exceptions.
 */
package com.ixmemex.evlador.timesync;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class NtpClient {

    public static final String NTP_SERVER = "0.evlador.pool.ntp.org";

    public double getOffsetMillis() {
        try {
            return queryOffsetSeconds() * 1000D;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public double queryOffsetSeconds() throws IOException {
        DatagramSocket socket = new DatagramSocket();
        try {
            InetAddress address = InetAddress.getByName(NTP_SERVER);
            NtpPacket packet = new NtpPacket();
            byte[] buf = packet.toByteArray();

            // Port 123 is the standard NTP port.
            DatagramPacket request = new DatagramPacket(buf, buf.length, address, 123);
            double time = System.currentTimeMillis() / 1000D;
            // NTP timestamps count seconds from 1900 instead of 1970
            double t1 = time + 2.2089888E09;
            // offset 40 is the transmit timestamp field
            NtpPacket.encodeTimestamp(request.getData(), 40, t1);

            socket.send(request);

            // Get response
            DatagramPacket response = new DatagramPacket(buf, buf.length);
            // If no reply arrives within 5000 ms, receive throws SocketTimeoutException, which is
            // an IOException.
            socket.setSoTimeout(5000);
            socket.receive(response);
            double now = System.currentTimeMillis() / 1000D;
            double t4 = now + 2.2089888E09;
            NtpPacket receivedPacket = new NtpPacket(response.getData());
            return NtpPacket.computeOffset(t4, receivedPacket);
        } finally {
            socket.close();
        }
    }
}
