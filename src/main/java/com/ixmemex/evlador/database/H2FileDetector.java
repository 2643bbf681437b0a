/*
 * Tells two H2 file formats apart from the first 16 characters of a file. A header with "--" and
 * "H2" returns false, and one with "H:2" but no "--" returns true. Anything else throws
 * IOException. printDetectionSamples runs the check on fixed paths and prints each result or error
 * message.
 */
package com.ixmemex.evlador.database;

import java.io.FileReader;
import java.io.IOException;

public class H2FileDetector {

    public static boolean detectH2Format(String filePath) throws IOException {
        FileReader fr = new FileReader(filePath);
        // A file shorter than 16 characters leaves the rest of the buffer as '\0' characters.
        char[] buffer = new char[16];
        fr.read(buffer);
        String s = new String(buffer);
        fr.close();
        // The old-format test runs first, so a header containing "--" can never count as new.
        if (s.contains("--") && s.contains("H2")) {
            return false; // old db
        }
        if (s.contains("H:2") && !s.contains("--")) {
            return true; // new db
        }
        throw new IOException("Not a H2 database.");
    }

    public static void printDetectionSamples(String[] args) throws IOException {
        String oldh2 = "D:\\\\Projects\\pokercopilot_ver7\\database\\sharkscopedesktop_old.h2.db";
        System.out.println(oldh2 + ": " + detectH2Format(oldh2));

        String newh2 = "C:\\\\Users\\jdoe\\AppData\\Local\\Example Vendor\\SharkScope Desktop\\databasev2\\sharkscopedesktop.mv.db";
        System.out.println(newh2 + ": " + detectH2Format(newh2));

        // The third sample is not an H2 file, so its IOException message is printed instead of a
        // result.
        try {
            String other = "D:\\\\Projects\\pokercopilot_ver7\\tmp\\acr_errors.txt";
            System.out.println(other + ": " + detectH2Format(other));
        } catch (IOException e) {
            String other = "D:\\\\Projects\\pokercopilot_ver7\\tmp\\acr_errors.txt";
            System.out.println(other + ": " + e.getMessage());
        }
    }


}
