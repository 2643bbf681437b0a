/*
 * Holds application-wide settings as static fields, filled in while the class initializes, from
 * configuration properties, JVM system properties, environment variables and two classpath text
 * files. Names and the version are read first; the data, cache and log paths are then built from
 * them, with the operating system choosing the root folder. Static fields and static blocks run in
 * text order, so a field that reads another field declared further down would see null or false.
 * The last static block logs a summary once every field above it is set. The debug, startup,
 * database, archive and user-data fields are not final and can be reassigned.
 */
package com.ixmemex.evlador.util;

import com.ixmemex.evlador.gui.dials.DialScaleType;
import com.ixmemex.evlador.AppConfig;
import com.ixmemex.evlador.translations.Messages2;
import com.evlador.parser.logger.Log;

import java.awt.Color;
import java.awt.Font;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.json.JSONObject;

/**
 * Application-wide constants and paths, resolved once when the class loads. On macOS data lives
 * under ~/Library; elsewhere it lives under the local or roaming AppData folder.
 */
public final class AppSettings {
    /**
     * Mutable flag that starts false.
     */
    public static boolean debugEnabled = false;

    /**
     * Only the exact string "true" enables this: "TRUE" or a missing property gives false, and the
     * literal-first equals never throws on null.
     */
    public static final boolean SHARKSCOPE = "true".equals(System.getProperty("sharkscope"));
    public static final File RESOURCES_DIR = new File("Resources");
    /**
     * True when either the system property above is set or the config key "authenticate" is
     * exactly "sharkscope".
     */
    public static final boolean SHARKSCOPE_AUTHENTICATED = SHARKSCOPE || "sharkscope".equals(AppConfig.getProperty("authenticate"));

    public static final String APP_NAME = AppConfig.getProperty("name");
    /**
     * The suffix is added only when the "eap" config flag is true.
     */
    public static final String APP_NAME_FULL = APP_NAME + (AppConfig.getBooleanProperty("eap") ? " Early Access Version" : "");
    public static final String PRODUCT_CODE = AppConfig.getInstance().getAppName();
    /**
     * Used below to name the macOS support and cache folders.
     */
    public static final String PACKAGE_NAME = "com.ixmemex." + PRODUCT_CODE;
    /**
     * Null when the JVM was started without this property, and the startup log then prints "null".
     */
    public static final String INSTALL_DIR = System.getProperty("install4j.appDir");
    public static final String LAUNCHER_DIR = System.getProperty("install4j.exeDir");

    public static final String SHARKSCOPE_APP_NAME = SystemUtils.IS_OS_MAC ? AppConfig.getProperty("sharkscope_appname_mac") : AppConfig.getProperty("sharkscope_appname_win");
    public static final String SHARKSCOPE_APP_KEY = AppConfig.getProperty("sharkscope_application_key");

    /**
     * The class fails to load if this resource is missing: a null stream makes the reader fail.
     */
    public static final String VERSION = readFirstLine("config/" + PRODUCT_CODE + "/version.txt");
    /**
     * The text before the first '.'; the whole version if it has no dot.
     */
    public static final String MAJOR_VERSION = StringUtils.substringBefore(VERSION, ".");
    public static final String APP_NAME_WITH_VERSION = APP_NAME + " " + VERSION;
    /**
     * Unlike VERSION, this resource path is the same for every product code.
     */
    public static final String BUILD_NUMBER = readFirstLine("com/ixmemex/evlador/buildNumber.txt");
    /**
     * Any value of the "dev" property turns this on, even an empty one, as does a marker file in
     * the user home folder.
     */
    public static final boolean DEV_MODE = (System.getProperty("dev") != null) || new File(SystemInfo.getUserHomeDir(), "evlador_dev.txt").exists();
    public static final boolean MEMDB = System.getProperty("memdb") != null;

    /**
     * Built on every OS, and SUMMARIES_DIR on the next lines uses it through APP_SUPPORT_DIR
     * whatever the platform.
     */
    public static final String LIBRARY_DIR = SystemInfo.getUserHomeDir() + "/Library";
    public static final String APP_SUPPORT_DIR = LIBRARY_DIR + "/Application Support/" + PACKAGE_NAME;
    public static final String SUMMARIES_DIR = APP_SUPPORT_DIR + "/PokerStars Tournament Summaries";
    public static final String ISSUE_REPORTER_URL = "https://vendor.example/issuereporter";
    public static final String CRASH_REPORTER_URL = "https://vendor.example/crashreporter";
    public static final String KEY_REPORTER_URL = "https://vendor.example/keyreporter";
    public static final String NEWSLETTER_URL = "https://vendor.example/api/newsletter_subscriber/add";
    public static final String BROADCASTER_URL = "https://vendor.example/api/broadcaster";
    public static final String PLAYER_REPORTER_URL = "https://vendor.example/api/player_reporter";
    public static final String ERROR_REPORTER_URL = "https://vendor.example/api/error_reporter";
    public static final String USER_HAND_REPORTER_URL = "https://vendor.example/api/user_hand_reporter";
    public static final String PROMOTIONS_URL = "https://vendor.example/api/promotions";

    /**
     * Prefers LOCALAPPDATA and falls back to APPDATA. If both are missing, the paths below begin
     * with "null".
     */
    public static final String APPDATA_DIR = System.getenv().containsKey("LOCALAPPDATA") ? System.getenv("LOCALAPPDATA") : System.getenv("APPDATA");
    public static final String COMPANY_DATA_DIR = APPDATA_DIR + "/Barbary Software/" + APP_NAME;
    /**
     * The OS check picks the macOS Library support folder or the AppData company folder.
     */
    public static final String DATA_ROOT = SystemUtils.IS_OS_MAC ? APP_SUPPORT_DIR : COMPANY_DATA_DIR;
    public static final File PLAYER_NOTES_FILE = SystemUtils.IS_OS_MAC ? new File(APP_SUPPORT_DIR + "/playerNotes.xml") : new File(COMPANY_DATA_DIR + "/playerNotes.xml");
    public static final String HUD_LAYOUTS_DIR = SystemUtils.IS_OS_MAC ? (APP_SUPPORT_DIR + "/HUD Layouts") : (COMPANY_DATA_DIR + "/HUD Layouts");
    /**
     * Not final, so the database location can be changed at runtime.
     */
    public static String DATABASE_DIR = SystemUtils.IS_OS_MAC ? APP_SUPPORT_DIR + "/database" : COMPANY_DATA_DIR + "/database";
    /**
     * Null until some other code assigns it.
     */
    public static String userDataPath;

    public static boolean deferredStartup = false;

    /**
     * Not final, like DATABASE_DIR, so it can be redirected at runtime.
     */
    public static String ARCHIVE_DIR = SystemUtils.IS_OS_MAC ? APP_SUPPORT_DIR + "/archive" : COMPANY_DATA_DIR + "/archive";
    /**
     * On macOS the cache sits under Library/Caches, not inside the application support folder.
     */
    public static final String CACHE_DIR = SystemUtils.IS_OS_MAC ? LIBRARY_DIR + "/Caches/" + PACKAGE_NAME : COMPANY_DATA_DIR + "/Caches";
    /**
     * On each OS, the log file lies directly inside LOG_DIR below, and the audit log sits next to
     * it.
     */
    public static final String LOG_FILE = SystemUtils.IS_OS_MAC ? LIBRARY_DIR + "/Logs/" + APP_NAME + ".log" : COMPANY_DATA_DIR +"/"+ APP_NAME + ".log";
    private static final String AUDIT_LOG_NAME = APP_NAME + "_sharkscope_audit.log";
    public static final File LOG_DIR = SystemUtils.IS_OS_MAC ? new File(LIBRARY_DIR + "/Logs") : new File(COMPANY_DATA_DIR);
    public static final File AUDIT_LOG_FILE = new File(LOG_DIR, AUDIT_LOG_NAME);
    public static final String PRODUCT_URL = AppConfig.getProperty("product_url");
    /**
     * Same string as PRODUCT_URL.
     */
    public static final String WEBSITE_URL = PRODUCT_URL;
    private final static String PRODUCT_URL_LOCALISED = AppConfig.getProperty("product_url_localised");
    private final static String BUY_URL = AppConfig.getProperty("buy_url");
    public static final String SIGNIN_NORMAL = "signin_normal";
    public static final String SIGNIN_FACEBOOK = "signin_facebook";
    public static final int DEFAULT_ROW_LIMIT = 10;

    public static final String SKINFILES_DIR = SystemUtils.IS_OS_MAC ? APP_SUPPORT_DIR + "/Skinfiles" : COMPANY_DATA_DIR + "/Skinfiles";

    public static final int DEFAULT_PAGE_SIZE = 10;


    /**
     * The URL is localized on each call rather than once at class load.
     */
    public static String getBuyUrl() {
        return Messages2.localizeUrl(BUY_URL);
    }

    public static String getLocalisedProductUrl() {
        return Messages2.localizeUrl(PRODUCT_URL_LOCALISED);
    }

    public static final Color TEXT_COLOR = Color.BLACK;
    public static final Color HIGHLIGHT_COLOR = Color.YELLOW;
    public static final String DUMMY_PLAYER_NAME = "dummy player";

    public static final String WORK_DIR = System.getProperty("user.dir");
    public static final String DEFAULT_BOUNDS = "100,100,100,100";

    public static final File DELETED_HANDS_FILE = SystemUtils.IS_OS_MAC ? new File(APP_SUPPORT_DIR + "/deleted_hands.txt") : new File(COMPANY_DATA_DIR + "/deleted_hands.txt");
    public static final String DEFAULT_FONT_JSON;
    public static final String DEFAULT_UI_FONT_JSON;

    public static final String STAT_COLUMNS = "VPiP, PFR, CPFR, FS, 3B, CB_F, BSA, Agg, DB, WtS, WaS, WwS";

    static {
        // The two font fields are blank finals, so both branches must assign both of them or the
        // class will not compile. Style is Font.PLAIN, which is 0.
        if (SystemUtils.IS_OS_MAC) {
            DEFAULT_FONT_JSON = new JSONObject().put("name", "Helvetica Neue").put("style", Font.PLAIN).put("size", 10).toString();
            DEFAULT_UI_FONT_JSON = new JSONObject().put("name", "Helvetica Neue").put("style", Font.PLAIN).put("size", 12).toString();
        } else {
            DEFAULT_FONT_JSON = new JSONObject().put("name", "Arial").put("style", Font.PLAIN).put("size", 10).toString();
            DEFAULT_UI_FONT_JSON = new JSONObject().put("name", "Segoe UI").put("style", Font.PLAIN).put("size", 12).toString();
        }
    }

    /**
     * Stored as the enum constant's name, "FULL_CIRCLE", rather than as the enum value.
     */
    public static final String DEFAULT_DIAL_SCALE = DialScaleType.FULL_CIRCLE.name();

    static {
        // This block comes after the fields it logs. Placed earlier, the non-constant fields it
        // prints would still be null.
        Log.info("Initialized app settings");
        Log.info("App name: " + APP_NAME_WITH_VERSION);
        Log.info("Work directory: " + WORK_DIR);
        Log.info("Installation directory: " + INSTALL_DIR);
        Log.info("Launcher directory: " + LAUNCHER_DIR);
        // The check runs once, at class load, and prints "---" when the file is absent.
        Log.info("Deleted hands file: " + (DELETED_HANDS_FILE.exists() ? DELETED_HANDS_FILE.getAbsolutePath() : "---"));
    }

    /**
     * Returns only the first line, or null when the resource is empty. The bytes are decoded with
     * the platform default charset.
     */
    private static String readFirstLine(String resource) {
        try {
            // The stream comes from the classpath, not the working directory.
            InputStream is = AppSettings.class.getClassLoader().getResourceAsStream(resource);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String line = reader.readLine();
            reader.close();
            return line;
        } catch (IOException e) {
            // Thrown while a static field is being set, so the class fails to initialize and later
            // uses of it fail as well.
            throw new RuntimeException(e);
        }
    }
}
