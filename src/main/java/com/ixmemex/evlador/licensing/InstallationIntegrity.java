/*
 * Checks the program's library folder against a fixed list of jar names and hashes, and only logs
 * the outcome. checkIntegrity lists the jars in the folder, compares their count and names with
 * EXPECTED_JARS, and passes each file to verifyJarHash. verifyJarHash looks the file's name up in
 * jarHashes, which the static block fills once at class load. Nothing is returned or thrown, so
 * callers cannot act on the result; every finding, good or bad, goes to the log.
 */
package com.ixmemex.evlador.licensing;

import com.ixmemex.evlador.util.AppSettings;
import com.ixmemex.evlador.util.Hashes;
import com.evlador.parser.logger.Log;
import com.evlador.parser.util.SystemUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class InstallationIntegrity {

    /**
     * The exact set of jars the folder must hold, 41 names in all; names are compared
     * case-insensitively, and both a missing and an extra jar fail the check.
     */
    private static final String[] EXPECTED_JARS = {
            "asm-9.8.jar",
            "cglib-3.3.0.jar",
            "commons-io-2.20.0.jar",
            "commons-lang3-3.19.0.jar",
            "commons-logging-1.3.5.jar",
            "failureaccess-1.0.3.jar",
            "forms_rt.jar",
            "fluent-hc-4.5.14.jar",
            "forms-1.2.1.jar",
            "gson-2.13.2.jar",
            "guava-33.5.0-jre.jar",
            "h2-1.4.200.jar",
            "httpclient5-5.5.1.jar",
            "httpcore5-5.3.6.jar",
            "httpcore5-h2-5.3.6.jar",
            "jackson-annotations-2.19.1.jar",
            "jackson-core-2.19.1.jar",
            "jackson-databind-2.19.1.jar",
            "j2objc-annotations-3.1.jar",
            "javacsv.jar",
            "javasysmon-0.3.6.jar",
            "jdatepicker.jar",
            "jdatepicker-i18n.jar",
            "jdatepicker-beans.jar",
            "jfreechart-1.5.6.jar",
            "jna-5.18.0.jar",
            "jna-platform-5.18.0.jar",
            "joda-time-2.14.0.jar",
            "json-20250517.jar",
            "jsr305-3.0.2.jar",
            "jsoup-1.21.2.jar",
            "evlador.jar",
            "pcp-parser.jar",
            "rococoa-core-0.5.jar",
            "sharkscope-hand-factmapper-1.2.0.jar",
            "sharkscope-handschema-1.2.0.jar",
            "slf4j-api-2.0.17.jar",
            "slf4j-jdk14-2.0.17.jar",
            "swingx-all-1.6.5-1.jar",
            "tomcat-jdbc-11.0.11.jar",
            "tomcat-juli-11.0.11.jar",
    };

    // An empty hash means the file's hash is not checked.
    private static final Map<String, String> jarHashes = new HashMap<>();

    static {
        // Each entry is a name-to-hex-digest pair compared by exact string equality, so case
        // matters; a name absent from the map is treated like an empty entry.
        jarHashes.put("asm-9.8.jar", "DC19ECB3F7889B7860697215CAE99C0F9B6F6B4B");
        jarHashes.put("cglib-3.3.0.jar", "C956B9F9708AF5901E9CF05701E9B2B1C25027CC");

        jarHashes.put("commons-io-2.20.0.jar", "36F3474DAEC2849C149E877614E7F979B2082CD2");
        jarHashes.put("commons-lang3-3.19.0.jar", "D6524B169A6574CD253760C472D419B47BFD37E6");
        jarHashes.put("commons-logging-1.3.5.jar", "A3FCC5D3C29B2B03433AA2D2F2D2C1B1638924A1");

        jarHashes.put("failureaccess-1.0.3.jar", "AEAFFD00D57023A2C947393ED251F0354F0985FC");

        jarHashes.put("fluent-hc-4.5.14.jar", "81A16ABC0D5ACB5016D5B46D4B197B53C3D6EB93");
        jarHashes.put("forms-1.2.1.jar", "863FCFC8BBF0E1ACAA840A55FA92D569AC337571");
        jarHashes.put("forms_rt.jar", "A0FF76A68E438EEFDA930D43D76683548BA7BF23");
        jarHashes.put("gson-2.13.2.jar", "48B8230771E573B54CE6E867A9001E75977FE78E");
        jarHashes.put("guava-33.5.0-jre.jar", "8699DE25F2F979108D6C1B804A7BA38CDA1116BC");
        jarHashes.put("h2-1.4.200.jar", "F7533FE7CB8E99C87A43D325A77B4B678AD9031A");

        jarHashes.put("httpclient5-5.5.1.jar", "89AB9084B94AFB7893A54F4D09B07C25246AF5A7");
        jarHashes.put("httpcore5-5.3.6.jar", "2C7F0D11747F9485A02C9F622C0F0477D7CE8677");
        jarHashes.put("httpcore5-h2-5.3.6.jar", "5B4B321D0001AAC957F5DB293E3CBC4099FC15B8");

        jarHashes.put("j2objc-annotations-3.1.jar", "A892CA9507839BBDB900D64310AC98256CAB992F");

        jarHashes.put("jackson-annotations-2.19.1.jar", "37E4F0C5DBA684E00137DEFDB04AD9DF95920C44");
        jarHashes.put("jackson-core-2.19.1.jar", "6E5A8CB8A6CADA322497CEFB7726657D98AAEE15");
        jarHashes.put("jackson-databind-2.19.1.jar", "E8CB8E76FAEA3E0791165F5D3614FC45933B2EE0");

        jarHashes.put("javacsv.jar", "8092B1BA2D4929F2EC27E58CD240502AFDD6A9A7");
        // On macOS this jar's hash is empty, so it is only checked for presence there.
        jarHashes.put("javasysmon-0.3.6.jar", SystemUtils.IS_OS_MAC ? "" : "808E60B1CF74B37D18374668844228BD9E6A5B28");

        jarHashes.put("jdatepicker.jar", "5F0435B6B56EC6DCEEEC13A2E1719DF51B0D9723");
        jarHashes.put("jdatepicker-i18n.jar", "19A6B1AEFF5566A174B72FF82EA4B24FCF2E77FD");
        jarHashes.put("jdatepicker-beans.jar", "593AD1CEE642E14B99D6E19EF0118853478D6D19");

        jarHashes.put("jfreechart-1.5.6.jar", "561B4C7CEC7A562ACA8248111460EDA0B4ED24AF");

        jarHashes.put("jna-5.18.0.jar", SystemUtils.IS_OS_MAC ? "" : "A443DB2A11EBF84923F1FAC12F29D2969E78F58D");
        jarHashes.put("jna-platform-5.18.0.jar", "228C7E8BE9BE28F823B39149E1CF59F9FEAC7B33");

        jarHashes.put("joda-time-2.14.0.jar", "1FA665C1CE64A2C8C94F63FC5C1EE7BD742D2022");
        jarHashes.put("json-20250517.jar", "D67181BBD819CCCEB929B580A4E2FCB0C8B17CD8");
        jarHashes.put("jsr305-3.0.2.jar", "25EA2E8B0C338A877313BD4672D3FE056EA78F0D");
        jarHashes.put("jsoup-1.21.2.jar", "55BA93337201B6F1208A6691F291CA2828860150");
        // evlador.jar always has an empty hash, so its contents are never checked, only its
        // presence.
        jarHashes.put("evlador.jar", "");
        jarHashes.put("pcp-parser.jar", "0CA8390A0BDAB151993D5103BF1D1ACBF05D85DB");
        jarHashes.put("rococoa-core-0.5.jar", "0D095896B727C673F779008DC973D91A5D637A2F");

        jarHashes.put("sharkscope-hand-factmapper-1.2.0.jar", "A99681F4BF99CF576F378FFB73D2F32259F6E358");
        jarHashes.put("sharkscope-handschema-1.2.0.jar", "8A67B3414DBD40E693399C8700C7346968F2C512");

        jarHashes.put("slf4j-api-2.0.17.jar", "D9E58AC9C7779BA3BF8142AFF6C830617A7FE60F");
        jarHashes.put("slf4j-jdk14-2.0.17.jar", "69829F245D0720A6E7A796E4920F2393F29BDECE");
        jarHashes.put("swingx-all-1.6.5-1.jar", "1EA704CD8779F8DF8A3D345EE1344239E7774D52");

        jarHashes.put("tomcat-jdbc-11.0.11.jar", "6AD9BA7164D78EB59873E7B6BAE083CB33D8CAC7");
        jarHashes.put("tomcat-juli-11.0.11.jar", "7C6F3C32C40E68DB828C66CB99478C2358FF7557");
    }

    /**
     * A jar whose name contains one of these substrings is filtered out before counting and
     * hashing, as if it were not there.
     */
    private static final String[] excludedJarNames = {
            "derby",
    };

    /**
     * Every problem is logged before the verdict, so a single run reports all of them: the count
     * check, unknown names, missing names and hash mismatches do not stop one another.
     */
    public static void checkIntegrity() {
        Log.info("Checking installation integrity.");

        String installDirStr = AppSettings.INSTALL_DIR;

        if (installDirStr == null) {
            // When AppSettings gives no install directory, a fixed path is used instead; if that
            // path does not exist either, the check is skipped with a warning.
            installDirStr = "D:\\Projects\\pokercopilot_production\\lib";
        }
        File installDir = new File(installDirStr);
        if (installDir == null || !installDir.exists() || !installDir.isDirectory()) {
            Log.warning("Cannot check installation integrity, installation directory not found.");
            return;
        }

        File[] jarFiles = installDir.listFiles(new FilenameFilter() {

            @Override
            public boolean accept(File dir, String name) {
                // The name is lowercased only for the "jar" suffix test. The exclusion test uses
                // just the first entry of excludedJarNames and matches it case-sensitively against
                // the raw name.
                return name.toLowerCase(Locale.ENGLISH).endsWith("jar") && !name.contains(excludedJarNames[0]);
            }
        });

        boolean integrityOk = true;

        // A wrong count fails the check, but the loop still runs so every unknown jar and bad hash
        // is named too.
        if (jarFiles.length != EXPECTED_JARS.length) {
            Log.warning("Number of jar files found (" + jarFiles.length + ") not matching the correct number " + EXPECTED_JARS.length + "!");
            integrityOk = false;
        }

        // Each jar found removes its own entry, so whatever is left afterwards is missing. A
        // second file whose name differs only in case finds no entry and is logged as unknown.
        Map<String, Boolean> expectedJarsMap = new HashMap<>();
        for (String jar : EXPECTED_JARS) {
            expectedJarsMap.put(jar.toLowerCase(Locale.ENGLISH), true);
        }

        boolean everyHashSame = true;

        for (File jarFile : jarFiles) {
            try {
                if (!verifyJarHash(jarFile)) {
                    everyHashSame = false;
                }
            } catch (IOException e) {
                // A file that cannot be read is logged but does not by itself clear everyHashSame.
                Log.error("Cannot get hash from file: " + jarFile.getName());
            }

            String fileName = jarFile.getName().toLowerCase(Locale.ENGLISH);
            if (expectedJarsMap.containsKey(fileName)) {
                expectedJarsMap.remove(fileName);
            } else {
                Log.warning("Unknown jar file found: " + jarFile.getAbsolutePath());
                integrityOk = false;
            }
        }

        if (!expectedJarsMap.isEmpty()) {
            StringBuilder missing = new StringBuilder();
            for (String name : expectedJarsMap.keySet()) {
                missing.append(name).append(", ");
            }
            // Drops the trailing ", ": one leftover "evlador.jar" gives "evlador.jar, " and then
            // "evlador.jar".
            missing = new StringBuilder(missing.substring(0, missing.length() - 2));
            // In developer mode a missing evlador.jar alone is allowed. Setting true here also
            // undoes the count failure it causes: 41 expected and 40 found.
            if (AppSettings.DEV_MODE && "evlador.jar".equals(missing.toString())) {
                integrityOk = true;
                Log.info("Installation integrity test: developer mode, no evlador.jar");
            } else {
                Log.warning("Missing jar files: " + missing.toString());
                integrityOk = false;
            }
        }

        // This runs after the developer-mode reset, so a bad hash still fails the check even in
        // developer mode.
        if (!everyHashSame) {
            integrityOk = false;
        }

        if (integrityOk) {
            Log.info("Installation integrity check passed OK.");
        } else {
            Log.warning("Installation integrity check failed in directory: " + installDir.getAbsolutePath());
        }
    }

    private static boolean verifyJarHash(File jarFile) throws IOException {
        // The lookup uses the file name as found on disk, not lowercased.
        final String expectedHash = jarHashes.get(jarFile.getName());
        // isBlank covers both an empty entry and the null from an unlisted name, so either one
        // counts as a pass.
        if (StringUtils.isBlank(expectedHash)) {
            Log.info("Skipping hash check for : " + jarFile.getName());
            return true;
        }

        String calculatedHash = Hashes.sha1Hex(new FileInputStream(jarFile).readAllBytes());

        boolean hashOK = calculatedHash.equals(expectedHash);

        if (!hashOK) {
            Log.warning("Jar file hash not same for file: " + jarFile.getName() + ", expected: " + expectedHash + ", got: " + calculatedHash);
        }

        return hashOK;
    }

}
