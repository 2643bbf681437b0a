/*
 * Computes every value once, in the order written, during class initialisation. It reads the
 * configuration through AppConfig, classpath text files through readFirstLine, system properties,
 * environment variables and the operating system flags. Most public fields alias a few base
 * values, so changing a base changes all its aliases. isTrialMode, isTestMode and databaseDir stay
 * writable for updates at run time, and of the address methods only the buy address is localised
 * per call.
 */
package com.ixmemex.evlador.util;

import com.ixmemex.evlador.AppConfig;
import com.ixmemex.evlador.translations.Translations;
import com.google.common.base.Charsets;
import com.google.common.io.Resources;
import com.evlador.parser.logger.Log;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.json.JSONObject;

/**
 * Application-wide constants, resolved once when the class loads from the configuration of the
 * running application ({@code config/<appName>/config.properties}), its version and build files and
 * the operating system. Several names stand for one value: the code grew them in different places.
 */
public final class AppConstants {

    private AppConstants() {
    }

    // ---- Application and edition -------------------------------------------------------------

    /** The short name of the running application, as given by {@code -DappName}. */
    public static final String BRAND = AppConfig.getInstance().getAppName();

    /**
     * Comes from the name key of the configuration, whereas BRAND is AppConfig's app name; folder
     * and file names below use BRAND, while display texts use APP_NAME.
     */
    public static final String APP_NAME = AppConfig.getProperty("name");
    public static final String APP_TITLE = APP_NAME;
    public static final String APPLICATION_NAME = APP_NAME;
    public static final String PRODUCT_NAME = APP_NAME;
    public static final String PROGRESS_DIALOG_TITLE = APP_NAME;
    public static final String appName = APP_NAME;
    public static final String productName = APP_NAME;
    public static final String userAgentName = APP_NAME;
    /**
     * Message arguments for a text whose single parameter is the application name.
     */
    public static final Object[] restartNoticeArgs = {APP_NAME};

    /** SharkScope Desktop is the application built with {@code -DappName=sharkscopedesktop}. */
    public static final boolean SSD = "sharkscopedesktop".equals(BRAND);
    /**
     * The test is exact and case-sensitive, and a null BRAND gives false; every alias in this
     * block turns on and off with it.
     */
    public static final boolean IS_SSD = SSD;
    public static final boolean SSD_BUILD = SSD;
    public static final boolean SSD_EDITION = SSD;
    public static final boolean SSD_VARIANT = SSD;
    public static final boolean USE_SSD = SSD;
    public static final boolean ALTERNATE_EDITION = SSD;
    public static final boolean SHARKSCOPE_EDITION = SSD;
    public static final boolean DESKTOP_BUILD = SSD;
    public static final boolean isSharkScopeDesktop = SSD;
    public static final boolean sharkScopeDesktop = SSD;
    public static final boolean sharkScopeBuild = SSD;
    public static final boolean sharkScope = SSD;
    public static final boolean ssdEdition = SSD;
    public static final boolean hideLicenseInfo = SSD;
    public static final boolean REMEMBER_PACKS = SSD;
    public static final boolean SUBSCRIPTION_GATE_ENABLED = SSD;
    public static final boolean PERMISSION_CHECK_ENABLED = SSD;

    /**
     * The SharkScope account is the user's own sign-in: set by {@code -Dsharkscope=true} or by
     * {@code authenticate=sharkscope} in the configuration.
     */
    public static final boolean SHARKSCOPE_AUTHENTICATED = "true".equals(System.getProperty("sharkscope"))
        || "sharkscope".equals(AppConfig.getProperty(AppConfig.KEY_AUTHENTICATE));
    /**
     * The system property counts only as the exact lowercase text true, so -Dsharkscope=TRUE does
     * not. Either source alone sets the flag, and every alias below follows it.
     */
    public static final boolean SHARKSCOPE_ALWAYS_ENABLED = SHARKSCOPE_AUTHENTICATED;
    public static final boolean SHARK_SCOPE_ALWAYS_ENABLED = SHARKSCOPE_AUTHENTICATED;
    public static final boolean FORCE_SHARK_SCOPE = SHARKSCOPE_AUTHENTICATED;
    public static final boolean SHARKSCOPE_FORCED = SHARKSCOPE_AUTHENTICATED;
    public static final boolean AI_ANALYSIS_ALWAYS_ENABLED = SHARKSCOPE_AUTHENTICATED;
    public static final boolean MANAGED_SHARKSCOPE_ACCOUNT = SHARKSCOPE_AUTHENTICATED;
    public static final boolean EXTRA_FEATURES_ENABLED = SHARKSCOPE_AUTHENTICATED;
    public static final boolean REFRESH_REPLAYER_HUDS = SHARKSCOPE_AUTHENTICATED;
    public static final boolean CUSTOM_FORMULAS_UNLOCKED = SHARKSCOPE_AUTHENTICATED;
    public static final boolean USE_EXTENDED_HUD_CONFIGURATIONS = SHARKSCOPE_AUTHENTICATED;
    public static final boolean hudPresetsAvailable = SHARKSCOPE_AUTHENTICATED;
    public static final boolean useSignInPanel = SHARKSCOPE_AUTHENTICATED;
    public static final boolean signedIn = SHARKSCOPE_AUTHENTICATED;
    public static final boolean DEFAULT_ROOM = SHARKSCOPE_AUTHENTICATED;
    public static final boolean DEFAULT_THEMES = SHARKSCOPE_AUTHENTICATED;

    /** Stake-limited and trial editions are separate builds; this one is neither. */
    public static final boolean MICRO_STAKES = false;
    /**
     * These stake and trial flags are compile-time constants, so the compiler copies them into
     * calling code, and callers must be rebuilt for a change to take effect.
     */
    public static final boolean MICRO_STAKES_BUILD = MICRO_STAKES;
    public static final boolean MICRO_STAKES_EDITION = MICRO_STAKES;
    public static final boolean microStakesEdition = MICRO_STAKES;
    public static final boolean SMALL_STAKES = false;
    public static final boolean SMALL_STAKES_BUILD = SMALL_STAKES;
    public static final boolean SMALL_STAKES_EDITION = SMALL_STAKES;
    public static final boolean smallStakesEdition = SMALL_STAKES;
    public static final boolean LIMITED_EDITION = false;
    /** No build lifts the stake limits. */
    public static final boolean unlimitedEdition = false;
    public static final boolean TRIAL_EDITION = false;
    public static final boolean IS_LICENSED = false;
    public static final boolean CUSTOM_FORMULAS_DISABLED = false;
    public static final boolean CUSTOM_FORMULAS_LOCKED = false;
    public static final boolean HAND_TRACKING_AVAILABLE = true;
    public static final boolean HAND_TRACKING_CONFIGURABLE = HAND_TRACKING_AVAILABLE;
    public static final boolean offline = false;

    /** Set by the licence check while it runs. */
    public static boolean isTrialMode = false;
    /**
     * Writable and independent of testMode below, which follows the build channel.
     */
    public static boolean isTestMode = false;

    // ---- Version and build -------------------------------------------------------------------

    public static final String VERSION = readFirstLine("config/" + BRAND + "/version.txt");
    /**
     * VERSION is a classpath resource under the brand's config folder, not a file on disk. When it
     * is missing or empty the version is null, and substringBefore then leaves majorVersionNumber
     * null too. For 7.2.1 the major number is 7, and for 7 it is also 7.
     */
    public static final String APP_VERSION = VERSION;
    public static final String version = VERSION;
    public static final String currentVersion = VERSION;
    /** The text before the first '.'; the whole version if it has no dot. */
    public static final String majorVersionNumber = StringUtils.substringBefore(VERSION, ".");
    /** Licence types are numbered by major version; this one accepts its own and the next. */
    public static final String MIN_LICENSE_TYPE = majorVersionNumber;
    /**
     * A fixed path inside the application's package, shared by every brand, unlike the version
     * file.
     */
    public static final String BUILD_NUMBER = readFirstLine("com/ixmemex/evlador/buildNumber.txt");
    public static final String buildNumber = BUILD_NUMBER;

    /** The first line of {@code config/build-type.txt}, lower case: dev, nightly or release. */
    public static final String BUILD_CHANNEL = StringUtils.lowerCase(readFirstLine("config/build-type.txt"), Locale.ENGLISH);
    /**
     * Lower-casing with a fixed English locale keeps DEV equal to dev under any default locale. A
     * missing file leaves the channel null, since lowerCase passes null through, and every
     * comparison with it below is then false.
     */
    public static final String CHANNEL = BUILD_CHANNEL;
    public static final String versionTag = BUILD_CHANNEL;
    public static final String buildType = BUILD_CHANNEL;

    /**
     * Only the exact channel dev enables these aliases; any other channel, or none, leaves them
     * all false.
     */
    public static final boolean DEVELOPER_MODE = "dev".equals(BUILD_CHANNEL);
    public static final boolean DEV_MODE = DEVELOPER_MODE;
    public static final boolean developmentMode = DEVELOPER_MODE;
    public static final boolean DEBUG = DEVELOPER_MODE;
    public static final boolean CHECK_EDT_REPAINTS = DEVELOPER_MODE;
    public static final boolean LOCAL_DEV = DEVELOPER_MODE;
    public static final boolean localMode = DEVELOPER_MODE;
    public static final boolean localServer = DEVELOPER_MODE;
    public static final boolean USE_LOCAL_SERVER = DEVELOPER_MODE;
    public static final boolean testMode = DEVELOPER_MODE;
    /** Demo mode needs the {@code pcp.demo} system property in a developer build. */
    public static final boolean DEMO_MODE = DEVELOPER_MODE && Boolean.getBoolean("pcp.demo");
    /**
     * Any value of memdb turns this on, even an empty one, since only its presence is tested;
     * DEMO_MODE above instead needs pcp.demo to equal true, ignoring case, and a dev channel.
     */
    public static final boolean MEMORY_ONLY_DATABASE = System.getProperty("memdb") != null;
    public static final boolean forceNewDatabase = false;
    public static final boolean HIDE_DATABASE_SIZE = false;
    public static final boolean AGGREGATE_IN_JAVA = false;
    public static final boolean AGGREGATE_IN_MEMORY = AGGREGATE_IN_JAVA;

    // ---- SharkScope ----------------------------------------------------------------------------

    public static final String SHARKSCOPE_APP_NAME = SystemUtils.IS_OS_MAC
        ? AppConfig.getProperty("sharkscope_appname_mac") : AppConfig.getProperty("sharkscope_appname_win");
    /**
     * Only macOS reads the mac key; Windows and every other system read the win key, and the names
     * below alias the result.
     */
    public static final String API_PATH_NAME = SHARKSCOPE_APP_NAME;
    public static final String API_SEGMENT = SHARKSCOPE_APP_NAME;
    public static final String SHARKSCOPE_API_PATH = SHARKSCOPE_APP_NAME;
    public static final String FEEDBACK_APP_NAME = SHARKSCOPE_APP_NAME;
    /** Salt of the SharkScope password digest: the application key. */
    public static final String HASH_SALT = AppConfig.getProperty(AppConfig.KEY_SHARKSCOPE_APPLICATION_KEY);
    public static final String DEALS_SECRET = AppConfig.getProperty("deals_code");

    // ---- Folders and files ---------------------------------------------------------------------

    public static final String USER_HOME = System.getProperty("user.home");
    /**
     * Static fields initialise in the order written, so the values these paths build on must stay
     * above them. For a brand abc, the Mac folder is Library/Application Support/com.ixmemex.abc
     * in the home directory.
     */
    private static final String PACKAGE_NAME = "com.ixmemex." + BRAND;
    private static final String LIBRARY_DIR = USER_HOME + "/Library";
    private static final String MAC_DATA_DIR = LIBRARY_DIR + "/Application Support/" + PACKAGE_NAME;

    /**
     * On macOS the data lives under ~/Library; on Windows under the local (else roaming) AppData
     * folder; elsewhere in a hidden folder of the home directory.
     */
    public static final String APP_DATA_DIR = SystemUtils.IS_OS_MAC ? MAC_DATA_DIR
        : SystemUtils.IS_OS_WINDOWS ? StringUtils.defaultIfBlank(System.getenv("LOCALAPPDATA"), System.getenv("APPDATA")) + "/" + APP_NAME
        : USER_HOME + "/." + BRAND;
    /**
     * On Windows a blank or missing LOCALAPPDATA falls back to APPDATA. The last folder name
     * differs by system: APP_NAME on Windows, com.ixmemex plus BRAND on macOS, and a dot plus
     * BRAND elsewhere; the names below alias that choice.
     */
    public static final String DATA_DIR = APP_DATA_DIR;
    public static final String DATA_DIRECTORY = APP_DATA_DIR;
    public static final String DATA_FOLDER = APP_DATA_DIR;
    public static final String DEFAULT_DATA_DIR = APP_DATA_DIR;
    public static final String WINDOWS_DATA_FOLDER = APP_DATA_DIR;
    /**
     * Unlike its neighbours this takes AppSettings.RESOURCES_DIR, so initialising this class also
     * initialises AppSettings.
     */
    public static final String dataDirectory = AppSettings.RESOURCES_DIR.getPath();
    public static final String settingsDirectory = APP_DATA_DIR;
    public static final String DOWNLOAD_DIR = APP_DATA_DIR;
    public static final String SKIN_INFO_DIR = APP_DATA_DIR + "/Skinfiles";
    public static final String HUD_LAYOUTS_DIR = APP_DATA_DIR + "/HUD Layouts";
    public static final String MAC_FOLDER = MAC_DATA_DIR;

    public static final String DEFAULT_DATABASE_DIR = APP_DATA_DIR + "/database";
    public static final String DEFAULT_DATABASE_FOLDER = DEFAULT_DATABASE_DIR;
    public static final String DEFAULT_FOLDER_NAME = DEFAULT_DATABASE_DIR;
    public static final String DATABASE_DIR = DEFAULT_DATABASE_DIR;
    public static final String DATABASE_DIRECTORY = DEFAULT_DATABASE_DIR;
    public static final String DATABASE_FOLDER = DEFAULT_DATABASE_DIR;
    public static final String DATABASE_PATH = DEFAULT_DATABASE_DIR;
    /** The database folder in use; the database server sets it once it has chosen one. */
    public static String databaseDir = DEFAULT_DATABASE_DIR;
    /**
     * The DATABASE constants above keep the default even after databaseDir changes, so code that
     * needs the folder actually in use must read databaseDir.
     */
    public static final String defaultDatabaseName = BRAND;
    /**
     * Null unless -DdatabaseName is given, while defaultDatabaseName is always BRAND.
     */
    public static final String overrideDatabaseName = System.getProperty("databaseName");
    public static final String H2_DATABASE_NAME = BRAND;

    /**
     * Every system other than macOS takes the environment branch, and LOCALAPPDATA is used as soon
     * as it is set, even when blank.
     */
    public static final String LOG_FILE_PATH = SystemUtils.IS_OS_MAC
        ? LIBRARY_DIR + "/Logs/" + APP_NAME + ".log"
        : (System.getenv().containsKey("LOCALAPPDATA") ? System.getenv("LOCALAPPDATA") : System.getenv("APPDATA")) + "/Example Vendor/" + APP_NAME + "/" + APP_NAME + ".log";
    public static final String LOG_PATH = LOG_FILE_PATH;
    public static final String currentLogFile = LOG_FILE_PATH;
    /**
     * Sits directly in the data folder, not the database folder, so it follows APP_DATA_DIR rather
     * than databaseDir.
     */
    public static final File deletedHandsFile = new File(APP_DATA_DIR, "deleted_hands.txt");

    /** The installation folder (set by the installer's launcher), else the working directory. */
    public static final String APP_DIRECTORY = StringUtils.defaultIfBlank(System.getProperty("install4j.appDir"), System.getProperty("user.dir"));
    /**
     * The resource, font and page folders all hang off APP_DIRECTORY, so without the launcher
     * property they are looked for under the working directory.
     */
    public static final String RESOURCE_DIR = APP_DIRECTORY + "/Resources";
    public static final String FONT_DIRECTORY = RESOURCE_DIR + "/fonts";
    public static final String pagesDirectory = RESOURCE_DIR + "/pages";
    /**
     * Tests the launcher property itself rather than APP_DIRECTORY, so it is null without that
     * property, while a blank property still yields a path under the working directory.
     */
    public static final String libDir = System.getProperty("install4j.appDir") == null ? null : APP_DIRECTORY + "/lib";
    public static final String FILE_NAME_PREFIX = BRAND;
    public static final String FILE_PREFIX = BRAND;
    public static final String REPLAYER_SKIN = "default";
    public static final String themeName = REPLAYER_SKIN;

    public static final String SUPPORT_EMAIL = AppConfig.getProperty("support_email");
    public static final String SUPPORT_CONTACT = SUPPORT_EMAIL;
    /**
     * Built once at load with whatever VERSION held then, ending in a newline for the lines that
     * follow.
     */
    public static final String REPORT_HEADER = APP_NAME + " " + VERSION + "\n";
    public static final String userName = System.getProperty("user.name");

    // ---- Fonts ---------------------------------------------------------------------------------

    /** The font of the interface, as the JSON font spec the font preferences store. */
    public static final String DEFAULT_FONT_NAME = new JSONObject()
        .put("name", SystemUtils.IS_OS_MAC ? "Helvetica Neue" : "Segoe UI").put("style", Font.PLAIN).put("size", 12).toString();
    /**
     * Kept as a JSON string with name, style and size keys, the same form as the interface font;
     * the HUD font is size 10 and uses a different family off macOS.
     */
    public static final String DEFAULT_HUD_FONT = new JSONObject()
        .put("name", SystemUtils.IS_OS_MAC ? "Helvetica Neue" : "Arial").put("style", Font.PLAIN).put("size", 10).toString();

    // ---- Colours -------------------------------------------------------------------------------

    public static final Color NIGHT_BACKGROUND = new Color(0x2B2B2B);
    public static final Color NIGHT_BACKGROUND_COLOR = NIGHT_BACKGROUND;
    public static final Color NIGHT_VIEW_BACKGROUND = NIGHT_BACKGROUND;
    public static final Color DARK_BACKGROUND = NIGHT_BACKGROUND;
    public static final Color BACKGROUND = NIGHT_BACKGROUND;
    public static final Color BACKGROUND_COLOR = NIGHT_BACKGROUND;
    public static final Color PANEL_BACKGROUND = NIGHT_BACKGROUND;
    public static final Color nightBackground = NIGHT_BACKGROUND;
    public static final Color nightBackgroundColor = NIGHT_BACKGROUND;
    /**
     * Same colour as the night background but with alpha 0xE0 out of 0xFF, so what lies behind
     * shows through slightly.
     */
    public static final Color overlayBackground = new Color(0x2B, 0x2B, 0x2B, 0xE0);
    public static final Color NIGHT_FOREGROUND = new Color(0xDDDDDD);
    public static final Color NIGHT_VIEW_FOREGROUND = NIGHT_FOREGROUND;
    public static final Color DARK_FOREGROUND = NIGHT_FOREGROUND;
    public static final Color FOREGROUND_COLOR = NIGHT_FOREGROUND;
    public static final Color nightTextColor = NIGHT_FOREGROUND;
    public static final Color headerForeground = NIGHT_FOREGROUND;
    public static final Color darkGrey = new Color(0x3C3F41);
    /**
     * Same value as darkGrey but a separate Color object, so the two are equal under equals but
     * not under ==.
     */
    public static final Color NIGHT_CAPTION_BACKGROUND = new Color(0x3C3F41);
    public static final Color NIGHT_CAPTION_TEXT = NIGHT_FOREGROUND;
    public static final Color headerBackground = NIGHT_CAPTION_BACKGROUND;
    public static final Color blue = new Color(0x1F5FBF);
    public static final Color mutedGreen = new Color(0x6A9955);
    public static final Color lightGrey = new Color(0x808080);
    public static final Color paleGrey = new Color(0xB0B0B0);
    /** The night colours are the start-up default of the interface. */
    public static final boolean DARK_MODE = false;

    // ---- Web addresses -------------------------------------------------------------------------

    private static final String PRODUCT_URL = AppConfig.getProperty("product_url");
    private static final String BUY_URL = AppConfig.getProperty("buy_url");

    public static String getBuyUrl() {
        // Localised on every call, so the language in force at call time applies; the other
        // address methods return PRODUCT_URL as read, or with a fixed suffix such as /upgrade.
        return Translations.localizeUrl(BUY_URL);
    }

    public static String buyUrl() {
        return getBuyUrl();
    }

    public static String getBuyNowUrl() {
        return getBuyUrl();
    }

    public static String getPurchaseUrl() {
        return getBuyUrl();
    }

    public static String getWebsiteUrl() {
        return PRODUCT_URL;
    }

    public static String websiteUrl() {
        return PRODUCT_URL;
    }

    public static String getSiteUrl() {
        return PRODUCT_URL;
    }

    public static String getUpgradeUrl() {
        return PRODUCT_URL + "/upgrade";
    }

    public static String getPlansUrl() {
        return PRODUCT_URL + "/plans";
    }

    public static String plansUrl() {
        return getPlansUrl();
    }

    public static String getDownloadUrl() {
        return PRODUCT_URL + "/download";
    }

    /**
     * The first line of a classpath resource; null, with the failure logged, when it cannot be
     * read.
     */
    private static String readFirstLine(String resource) {
        // getResource throws when the resource is absent and the read throws on I/O failure; both
        // are caught so a missing file cannot stop this class from loading, and an empty resource
        // also yields null.
        try {
            return Resources.asCharSource(Resources.getResource(resource), Charsets.UTF_8).readFirstLine();
        } catch (Exception e) {
            Log.error("Cannot read " + resource + ": " + e.getMessage());
            return null;
        }
    }
}
