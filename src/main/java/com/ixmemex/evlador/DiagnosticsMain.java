/*
 * Prints a few runtime checks to the console and the log. It re-decodes a hard-coded sample line
 * to show the charset correction, writes one info and one warning entry plus the os.name property,
 * and prints the OS name taken from the systeminfo command's output.
 */
package com.ixmemex.evlador;

import com.evlador.parser.logger.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

public class DiagnosticsMain {

    public static void runDiagnostics(String[] args) {

        String input = "Seat 1: sampleplayer (\u00e2\u201a\u00ac21.47 in chips)";

        // Re-decodes text whose UTF-8 bytes were mis-read as Windows-1252
        byte[] bytes = input.getBytes(Charset.forName("Windows-1252"));
        String correctedStr = new String(bytes, Charset.forName("UTF-8"));

        System.out.println("Corrected String: " + correctedStr);


        Log.info("Logging test");
        Log.warning("Warning test");

        Log.info(System.getProperty("os.name"));

        System.out.println(detectOsVersion());
    }

    private static String detectOsVersion() {
        try {
            // systeminfo is a Windows command; on other systems exec throws, the catch logs the
            // message, and the method falls back to os.name.
            Process process = Runtime.getRuntime().exec("systeminfo");
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.toLowerCase().startsWith("os name:")) {
                    // Takes the text between the first and second colons. A line ending right at
                    // the colon splits into one element, so index 1 throws and the catch leads to
                    // the os.name fallback.
                    return line.split(":")[1].trim();
                }
            }
        } catch (Exception e) {
            System.err.println("Error checking OS version: " + e.getMessage());
        }
        return System.getProperty("os.name");
    }


}
