/*
 * Builds a weekly usage report about the local database and system and posts it to the configured
 * URL. reportDatabaseInfo does all its work on a new single-thread executor. It checks the last
 * report date stored in Preferences, waits reportDelay seconds, gathers schema version, file size,
 * hand counts, app, OS, user, data directory, free space and memory into one string,
 * Base64-encodes it and hands it to sendReport. Every exception inside the task is caught and only
 * logged, so the caller never sees a failure.
 */
package com.ixmemex.evlador.database;

import com.ixmemex.evlador.AppConfig;
import com.ixmemex.evlador.licensing.LicenseManager;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.util.AppConstants;
import com.ixmemex.evlador.util.AppSettings;
import com.ixmemex.evlador.util.Hashes;
import com.ixmemex.evlador.util.MacSupport;
import com.ixmemex.evlador.util.SystemInfo;
import com.ixmemex.evlador.util.WindowsHelper;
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
import java.util.concurrent.Executors;

import org.apache.commons.lang3.SystemUtils;
import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.entity.UrlEncodedFormEntity;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.core5.http.message.BasicNameValuePair;

/**
 * REPORTING_ENABLED is false, so reportDatabaseInfo returns without reporting anything
 * while it stays false.
 */
public class DatabaseInfoReporter {
    private static final String INFO_URL = AppConfig.getProperty("database_info_url");
    private static final String INFO_CODE = AppConfig.getProperty("database_info_code");
    private static final boolean REPORTING_ENABLED = false;

    public static void reportDatabaseInfo(final int reportDelay, final int schemaVersion, final long dbFileSize,
                                          final int handCountHeroHand, final int handCountTournamentHeroHand,
                                          final int handCountTournamentPlayerHand, final int handCountRingGameHeroHand,
                                          final int handCountRingGamePlayerHand) {
        if (!REPORTING_ENABLED) {
            return;
        }
        Executors.newSingleThreadExecutor().execute(() -> {
            try {
                int lastReportDate = Preferences.getInt(UserDefaults.DATABASE_INFO_REPORTING_LAST_TIME);
                boolean shouldReportNow = false;
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

                // The stored value is a yyyyMMdd integer. Above the fixed threshold it is parsed
                // and compared with the moment seven days ago, so a report from eight days ago
                // triggers a new one and one from three days ago does not.
                if (lastReportDate > 20231230) {
                    Date lastReport = sdf.parse(lastReportDate + "");
                    Calendar instance = Calendar.getInstance();
                    instance.add(Calendar.DAY_OF_YEAR, -7);
                    Date timeWeekAgo = instance.getTime();
                    shouldReportNow = lastReport.before(timeWeekAgo);
                } else {    // one time only
                    shouldReportNow = true;
                }

                if (shouldReportNow) {
                    // reportDelay is in seconds; for example, 30 sleeps 30,000 ms on the
                    // background thread before any data is gathered.
                    Thread.sleep(1000L * reportDelay);
                    Log.info("Database general info (size, total hand counts, memory, disk usage and similar infos) reporting started, this is done once every week.");
                    long t = new Date().getTime() / 1000;
                    // The request carries t, the current Unix time in seconds, and a, the SHA-1
                    // hex of t followed by the configured code, both in the query string.
                    String a = Hashes.sha1HexUtf8(t + INFO_CODE);
                    String user = AppSettings.SHARKSCOPE_AUTHENTICATED ? Preferences.getString(UserDefaults.SHARK_SCOPE_USERNAME) : LicenseManager.getDisplayName();
                    String memory = "";
                    String os;
                    if (SystemUtils.IS_OS_WINDOWS) {
                        os = WindowsHelper.getOsName();
                    } else {
                        os = System.getProperty("os.name");
                    }
                    String reportUrl = INFO_URL + "?t=" + t + "&a=" + a;
                    // Memory comes from the Mac helper on macOS and from the Windows helper on
                    // every other system. The result later goes through Long.parseLong, so a
                    // non-numeric string throws and the report is not sent.
                    memory = SystemUtils.IS_OS_MAC ? MacSupport.getSystemMemory(false) : WindowsHelper.getTotalPhysicalMemory(false);
                    // Fields are key=value pairs joined by ::, such as schema=5::fs=1024, and
                    // string fields are URL-encoded before joining.
                    String data = "schema=" + schemaVersion +
                            "::fs=" + dbFileSize +
                            "::hhfc=" + handCountHeroHand +
                            "::thhc=" + handCountTournamentHeroHand +
                            "::tphc=" + handCountTournamentPlayerHand +
                            "::rghhc=" + handCountRingGameHeroHand +
                            "::rgphc=" + handCountRingGamePlayerHand +
                            "::app=" + URLEncoder.encode(AppSettings.APP_NAME_WITH_VERSION, StandardCharsets.UTF_8) +
                            "::os=" + URLEncoder.encode(os, StandardCharsets.UTF_8) +
                            "::user=" + URLEncoder.encode(user, StandardCharsets.UTF_8) +
                            "::db=" + URLEncoder.encode(AppConstants.databaseDir, StandardCharsets.UTF_8) +
                            "::fds=" + SystemInfo.getUsableSpace(new File(AppConstants.databaseDir)) +
                            "::ram=" + Long.parseLong(memory);
                    // Base64 of the UTF-8 bytes lets the whole string travel as one form value.
                    String encoded = Base64.getEncoder().encodeToString(data.getBytes(StandardCharsets.UTF_8));
                    // The date is stored before sendReport runs, so a failed upload still counts
                    // as this week's report.
                    Preferences.setInt(UserDefaults.DATABASE_INFO_REPORTING_LAST_TIME, Integer.parseInt(sdf.format(new Date())));
                    sendReport(reportUrl, encoded);
                    Log.info("Database info reporting done.");
                } else {
                    Log.info("Database general info (size, total hand counts, memory, disk usage and similar infos) reporting not necessary, once every week.");
                }
            } catch (Exception e) {
                Log.warning("Unable to report database info", e);
            }
        });
    }

    /**
     * Posts data as the single form field named data and returns the status. Any code other than
     * 200 throws an IOException whose message is that code.
     */
    private static int sendReport(String url, String data) throws IOException {
        int responseCode = 0;
        Log.info("Sending database size, memory and disk usage statistics to server.");
        try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
            HttpPost uploadFile = new HttpPost(url);
            List<BasicNameValuePair> formparams = new ArrayList<>();
            formparams.add(new BasicNameValuePair("data", data));
            uploadFile.setEntity(new UrlEncodedFormEntity(formparams));

            CloseableHttpResponse response2 = httpClient.execute(uploadFile);
            responseCode = response2.getCode();
            if (responseCode != 200) {
                throw new IOException(response2.getCode() + "");
            }
        }
        return responseCode;
    }
}
