/*
 * Gathers database size, hand counts, system details and usage figures, and posts them
 * Base64-encoded to a configured server, at most once every seven days. reportDatabaseInfo returns
 * at once; the work runs on a new single-thread executor. That task checks the last-report date in
 * the preferences, sleeps for the given delay, collects the fields and sends them through
 * postReport as one form field. The last-report date is stored before the post, so a post that
 * fails still counts as this week's report. Any exception inside the task is logged as a warning
 * and ends it.
 */
package com.ixmemex.evlador.database;

import com.ixmemex.evlador.DemoMode;
import com.ixmemex.evlador.RemoteConfig;
import com.ixmemex.evlador.licence.LicenceStatus;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.usage.IntegrationUsageCounter;
import com.ixmemex.evlador.util.AppConstants;
import com.ixmemex.evlador.util.AppDirectories;
import com.ixmemex.evlador.util.CpuInfo;
import com.ixmemex.evlador.util.Hashes;
import com.ixmemex.evlador.util.MacSystemInfo;
import com.ixmemex.evlador.util.SystemInfo;
import com.evlador.jdbc.metrics.DatabaseMetrics;
import com.evlador.parser.logger.Log;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.SystemUtils;
import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.entity.UrlEncodedFormEntity;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.NameValuePair;
import org.apache.hc.core5.http.message.BasicNameValuePair;

/**
 * Reports database information to the server, at most once a week.
 */
public class DatabaseInfoReporter {

    /**
     * Chosen once at class load: a local endpoint in development mode, otherwise the remote
     * configuration value.
     */
    private static final String reportUrl = AppConstants.DEVELOPMENT_MODE
            ? "http://localhost:9080/api/db-info"
            : RemoteConfig.get("database_info_url");
    /**
     * Combined with the current time and hashed to form the key sent in the a parameter.
     */
    private static final String reportCode = RemoteConfig.get("database_info_code");

    /**
     * Report database sizes and other details to the server.
     *
     * @param initialDelayInSeconds the number of seconds to wait before sending the report
     * @param schemaVersion the schema version of the main database
     * @param databaseFileSize the file size of the main database
     * @param handCount the total number of hands
     * @param tournamentHandCount the total number of tournament hands
     * @param tournamentPlayerHandCount the total number of tournament player hands
     * @param rushGoHandCount the total number of Rush&Go hands
     * @param rushGoPlayerHandCount the total number of Rush&Go player hands
     */
    public static void reportDatabaseInfo(final int initialDelayInSeconds,
                                          final int schemaVersion,
                                          final long databaseFileSize,
                                          final int handCount,
                                          final int tournamentHandCount,
                                          final int tournamentPlayerHandCount,
                                          final int rushGoHandCount,
                                          final int rushGoPlayerHandCount) {

        // Nothing is scheduled at all until the database-switch preference is set.
        if (!Preferences.getBoolean(UserDefaults.DERBY_DATABASE_SWITCH_DONE)) {
            Log.info("Database info reporter not started when doing the derby switch.");
            return;
        }

        // Each call starts its own thread, and the caller never waits for the report.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(() -> {
            try {
                int lastTimeReportingWasDone = Preferences.getInt(UserDefaults.DATABASE_INFO_REPORTING_LAST_TIME);
                boolean isReportingNeeded = false;
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
                // A stored value at or below the fixed threshold always makes a report due. A
                // larger value is parsed as a yyyyMMdd day.
                if (lastTimeReportingWasDone > 20231230) {
                    Date lastTimeDate = dateFormat.parse("" + lastTimeReportingWasDone);
                    Calendar calendar = Calendar.getInstance();
                    calendar.add(Calendar.DAY_OF_YEAR, -7);
                    // The parsed day is taken at midnight and compared with this moment minus
                    // seven days. A report dated seven calendar days back is therefore already
                    // due.
                    isReportingNeeded = lastTimeDate.before(calendar.getTime());
                } else {
                    isReportingNeeded = true;
                }
                // Development mode ignores the weekly limit.
                if (!isReportingNeeded && AppConstants.DEVELOPMENT_MODE) {
                    isReportingNeeded = true;
                }

                // Demo mode never reports, whatever the date check decided. The check comes before
                // the sleep, so nothing is delayed or collected.
                if (DemoMode.isActive()) {
                    return;
                }

                if (!isReportingNeeded) {
                    Log.info("Database general info (size, total hand counts, memory, disk usage and similar infos) reporting not necessary, once every week.");
                    return;
                }

                // Seconds become milliseconds in long arithmetic, so a large delay cannot overflow
                // an int. Development mode uses a fixed four seconds instead.
                long sleepInterval = 1000L * initialDelayInSeconds;
                if (AppConstants.DEVELOPMENT_MODE) {
                    sleepInterval = 4000;
                }

                Thread.sleep(sleepInterval);
                Log.info("Database general info (size, total hand counts, memory, disk usage and similar infos) reporting started, this is done once every week.");

                // The current time in seconds. The same value goes into the t parameter and into
                // the hashed key.
                long now = new Date().getTime() / 1000;
                String key = Hashes.hash(now + reportCode);
                String shscotpUsername;
                // The user name comes from a preference in this edition and from the licence
                // otherwise.
                if (AppConstants.SHARKSCOPE_EDITION) {
                    shscotpUsername = Preferences.getString(UserDefaults.SHARK_SCOPE_USERNAME);
                } else {
                    shscotpUsername = LicenceStatus.registeredUserName();
                }
                String drive = "";
                String osName = "";
                // Off Mac, the helper's OS name is used; on Mac, the JVM's os.name property is
                // used.
                if (!SystemUtils.IS_OS_MAC) {
                    osName = SystemInfo.osName();
                } else {
                    osName = System.getProperty("os.name");
                }
                // Mac-survival telemetry: best-effort. If this probe throws, default the fields
                // (with fallback markers) but never abort the rest of the report.
                String memoryArch = "unknown";
                String macProductVersion = "";
                String rosetta = "0";
                String gpuName = SystemUtils.IS_OS_MAC ? "fallback" : "n/a";
                String jvmCpuArch = System.getProperty("os.arch", "");
                String databaseMetrics = "";
                // Each optional probe has its own try block, so a failure only leaves that field
                // at its default and the report still goes out. Metrics are gathered only when the
                // preference allows it, with 20 passed to summarize.
                try {
                    if (Preferences.getBoolean(UserDefaults.DATABASE_METRICS_ALLOWED)) {
                        databaseMetrics = DatabaseMetrics.summarize(DatabaseMetrics.getInstance().collect(), 20);
                    }
                } catch (Exception e) {
                    Log.error("Cannot collect database metrics: " + e.getMessage());
                }
                String integrationUsage = "";
                try {
                    integrationUsage = IntegrationUsageCounter.getInstance().summary();
                } catch (Exception e) {
                    Log.error("Cannot collect integration usage: " + e.getMessage());
                }
                try {
                    memoryArch = CpuInfo.architecture();
                    if (SystemUtils.IS_OS_MAC) {
                        macProductVersion = MacSystemInfo.productVersion();
                        rosetta = MacSystemInfo.isRunningUnderRosetta() ? "1" : "0";
                    }
                } catch (Throwable e) {
                    Log.warning("Unable to determine Mac-survival telemetry fields: " + e);
                }
                // Time and key travel in the query string; everything else goes in the POST body.
                String reportUrlWithParams = reportUrl + "?t=" + now + "&a=" + key;
                long ramBytes = -1;
                // Unlike the probes above, this parse is not guarded. A non-numeric memory value
                // throws, and the outer catch then abandons the whole report.
                if (SystemUtils.IS_OS_MAC) {
                    ramBytes = Long.parseLong(MacSystemInfo.totalMemory(false));
                } else {
                    ramBytes = Long.parseLong(SystemInfo.totalMemory(false));
                }
                // Fields are joined as name=value pairs separated by "::". Free-text values are
                // URL-encoded first, so a colon inside them becomes %3A and cannot be mistaken for
                // a separator; numbers are appended as they are. For example, schema 42 and file
                // size 1024 start the string with schema=42::fs=1024.
                String originalString = "schema=" + schemaVersion
                        + "::fs=" + databaseFileSize
                        + "::hhfc=" + handCount
                        + "::thhc=" + tournamentHandCount
                        + "::tphc=" + tournamentPlayerHandCount
                        + "::rghhc=" + rushGoHandCount
                        + "::rgphc=" + rushGoPlayerHandCount
                        + "::app=" + URLEncoder.encode(AppConstants.APP_VERSION, StandardCharsets.UTF_8)
                        + "::os=" + URLEncoder.encode(osName, StandardCharsets.UTF_8)
                        + "::user=" + URLEncoder.encode(shscotpUsername, StandardCharsets.UTF_8)
                        + "::db=" + URLEncoder.encode(AppConstants.DATABASE_DIR, StandardCharsets.UTF_8)
                        + "::fds=" + AppDirectories.diskSpace(new File(AppConstants.DATABASE_DIR))
                        + "::ram=" + ramBytes
                        + "::arch=" + URLEncoder.encode(memoryArch, StandardCharsets.UTF_8)
                        + "::macver=" + URLEncoder.encode(macProductVersion, StandardCharsets.UTF_8)
                        + "::rosetta=" + rosetta
                        + "::hud=" + URLEncoder.encode(gpuName, StandardCharsets.UTF_8)
                        + "::media=" + URLEncoder.encode(AppConstants.DISTRIBUTION_CHANNEL, StandardCharsets.UTF_8)
                        + "::jvmarch=" + URLEncoder.encode(jvmCpuArch, StandardCharsets.UTF_8)
                        + "::dbm=" + URLEncoder.encode(databaseMetrics, StandardCharsets.UTF_8)
                        + "::integ=" + URLEncoder.encode(integrationUsage, StandardCharsets.UTF_8);
                // The UTF-8 bytes of the whole string are Base64-encoded, and UrlEncodedFormEntity
                // form-encodes the result again for the body.
                String encodedString = Base64.getEncoder().encodeToString(originalString.getBytes(StandardCharsets.UTF_8));
                // Today is stored as a yyyyMMdd integer, the same form the check above parses.
                Preferences.setInt(UserDefaults.DATABASE_INFO_REPORTING_LAST_TIME, Integer.parseInt(dateFormat.format(new Date())));
                int returnCode = postReport(reportUrlWithParams, encodedString);
                Log.info("Database info reporting done.");

            } catch (Exception e) {
                Log.warning("Unable to report database info", e);
            }
        });
    }

    /**
     * Posts a single form field named data. Any status other than 200 becomes an IOException
     * carrying the code, which the caller's catch logs. The client is closed when the method
     * returns.
     */
    private static int postReport(String url, String encodedServerString) throws IOException {

        Log.info("Sending database size, memory and disk usage statistics to server.");

        try (CloseableHttpClient httpClient = HttpClients.createDefault()) {

            HttpPost httpPost = new HttpPost(url);

            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("data", encodedServerString));
            HttpEntity postParams = new UrlEncodedFormEntity(nameValuePairs);
            httpPost.setEntity(postParams);

            CloseableHttpResponse response = httpClient.execute(httpPost);
            if (response.getCode() != 200) {
                throw new IOException("" + response.getCode());
            }
            return response.getCode();
        }
    }

}
