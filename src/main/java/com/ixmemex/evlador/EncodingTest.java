/*
 * Standalone check that turns a sample string into Windows-1252 bytes, decodes those bytes as
 * UTF-8 and prints the result. It then writes one info log line and one warning log line.
 */
package com.ixmemex.evlador;

import com.evlador.parser.logger.Log;

import java.nio.charset.Charset;

public class EncodingTest {

    public static void main(String[] args) {
        String originalString = "Seat 1: examplePlayer (\u00e2\u201a\u00ac21.47 in chips)";
        byte[] bytes = originalString.getBytes(Charset.forName("Windows-1252"));
        String correctedString = new String(bytes, Charset.forName("UTF-8"));

        System.out.println("Corrected String: " + correctedString);

        Log.info("Logging test");
        Log.warning("Warning test");

    }
}
