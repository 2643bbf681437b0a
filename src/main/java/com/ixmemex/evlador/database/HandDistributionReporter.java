/*
 * Sends an anonymised count of imported hands to a configured HTTP endpoint on a background
 * thread, no more than once a week. report first checks the database-switch preference, then on a
 * single-thread executor compares the stored last-report date with seven days ago, waits the
 * requested delay, signs the URL and builds the payload through getInstallToken, formatNetworks
 * and formatGameTypes. The payload is Base64-encoded and handed to post. Today's date is stored
 * before posting, so a failed post still counts as this week's report. Any exception inside the
 * task is logged as a warning and never reaches the caller.
 */
package com.ixmemex.evlador.database;

import com.ixmemex.evlador.AppConfig;
import com.ixmemex.evlador.DemoMode;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.util.AppConstants;
import com.ixmemex.evlador.util.Digests;
import com.evlador.parser.logger.Log;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.StringJoiner;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.StringUtils;
import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.entity.UrlEncodedFormEntity;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.core5.http.message.BasicNameValuePair;

/**
 * Anonymous reporting, at most once a week, of how many unique hands were
 * imported per poker network and game type.
 *
 * <p>The report carries a random install token, the schema version, the total
 * hand count, the {@code rg}, {@code tt}, {@code mrg} and {@code mtt} counts,
 * and the application and OS names. Fields are separated by {@code ::},
 * entries by {@code ,} and an entry's values by {@code :}. The text is
 * Base64-encoded and posted as the {@code data} form field; the URL is signed
 * with a SHA-1 of the timestamp in seconds and {@code hand_distribution_code}.
 * The install token is a random UUID stored in the preferences.
 */
public class HandDistributionReporter {

    /**
     * In local development the report goes to a fixed local endpoint; otherwise the URL comes from
     * the application configuration.
     */
    private static final String HAND_DISTRIBUTION_URL = AppConstants.LOCAL_DEV ?
            "http://localhost:9080/api/hand-distribution" :
            AppConfig.getProperty("hand_distribution_url");

    /**
     * Appended to the epoch-seconds timestamp to form the SHA-1 input that signs each report URL.
     */
    private static final String REPORT_CODE = AppConfig.getProperty("hand_distribution_code");

    /** One three-value distribution entry. */
    public static final class NetworkCount {
        /**
         * formatNetworks writes the three fields in declaration order, e.g. network 3, 2 game
         * types, 1500 hands becomes 3:2:1500.
         */
        public final int network;
        public final int gameTypeCount;
        public final long handCount;

        public NetworkCount(int network, int gameTypeCount, long handCount) {
            this.network = network;
            this.gameTypeCount = gameTypeCount;
            this.handCount = handCount;
        }
    }

    /** One four-value distribution entry. */
    public static final class GameTypeCount {
        /**
         * formatGameTypes writes the four fields in declaration order, e.g. game type 1, network
         * 3, 6 players, 200 hands becomes 1:3:6:200.
         */
        public final int gameType;
        public final int network;
        public final int playerCount;
        public final long handCount;

        public GameTypeCount(int gameType, int network, int playerCount, long handCount) {
            this.gameType = gameType;
            this.network = network;
            this.playerCount = playerCount;
            this.handCount = handCount;
        }
    }

    /**
     * A new random UUID is created and persisted only when the stored token is blank, so later
     * reports from the same install reuse it.
     */
    private static String getInstallToken() {
        String token = Preferences.getString(UserDefaults.HAND_DISTRIBUTION_INSTALL_TOKEN);
        if (StringUtils.isBlank(token)) {
            token = UUID.randomUUID().toString();
            Preferences.setString(UserDefaults.HAND_DISTRIBUTION_INSTALL_TOKEN, token);
            Log.info("Created a new anonymous hand distribution install token.");
        }
        return token;
    }

    // Reports the hand distribution on a background thread, at most once a
    // week, after waiting the given number of seconds.
    public static void report(int reportingDelaySeconds, int schemaVersion, long totalHandCount,
                              List<NetworkCount> ringGameCounts, List<NetworkCount> tournamentCounts,
                              List<GameTypeCount> mostRgCounts, List<GameTypeCount> mostTtCounts) {

        // Until the database-switch flag is set, reporting is skipped and no thread is started.
        final boolean databaseSwitchDone = Preferences.getBoolean(UserDefaults.DERBY_DATABASE_SWITCH_DONE);
        if (!databaseSwitchDone) {
            Log.info("Hand distribution reporter not started when doing the derby switch.");
            return;
        }

        // Running on a separate executor lets report return at once, even though the task sleeps
        // for the delay below.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            try {

                // Report once every week
                boolean reportingNecessary = true;
                // The last report date is stored as a yyyyMMdd integer; values not above 20231230
                // skip the check and leave reportingNecessary true. A parsed date means midnight
                // of that day, so a report eight days ago is before seven days ago at the current
                // clock time and reporting runs, while one six days ago is not.
                int lastTime = Preferences.getInt(UserDefaults.HAND_DISTRIBUTION_REPORTING_LAST_TIME);
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
                if (lastTime > 20231230) {
                    Date lastReportingTime = format.parse("" + lastTime);
                    Calendar calendar = Calendar.getInstance();
                    calendar.add(Calendar.DAY_OF_YEAR, -7);
                    final Date sevenDaysAgo = calendar.getTime();
                    reportingNecessary = lastReportingTime.before(sevenDaysAgo);
                }

                // Local development ignores the weekly limit.
                if (!reportingNecessary && AppConstants.LOCAL_DEV) {
                    reportingNecessary = true;
                }

                // Demo mode stops here, before any delay, token creation or network call.
                if (DemoMode.isDemo()) {
                    return;
                }

                if (!reportingNecessary) {
                    Log.info("Hand distribution (unique hands by network and game type) reporting not necessary, once every week.");
                    return;
                }

                // The delay is given in seconds and converted to milliseconds; local development
                // waits a fixed four seconds instead.
                Thread.sleep(AppConstants.LOCAL_DEV ? 4000 : (1000L * reportingDelaySeconds));
                Log.info("Hand distribution (anonymised unique hands by network and game type) reporting started, this is done once every week.");

                // To prevent unauthorised use of this HTTP URL,
                // we sign it with a hash of a timestamp and a secret code.
                final long timeInSeconds = (new Date().getTime() / 1000L);
                // The timestamp goes into the URL as t and the hex SHA-1 of timestamp plus code as
                // a, so both must come from the same timeInSeconds value.
                final String shaInput = timeInSeconds + REPORT_CODE;
                final String sha1 = Digests.sha1Hex(shaInput);
                final String url = HAND_DISTRIBUTION_URL + "?t=" + timeInSeconds + "&a=" + sha1;

                // Empty lists produce an empty value, e.g. "::rg=::tt=", because StringJoiner
                // returns an empty string when nothing was added.
                final String data = "v=2" +
                        "::tok=" + getInstallToken() +
                        "::schema=" + schemaVersion +
                        "::total=" + totalHandCount +
                        "::rg=" + formatNetworks(ringGameCounts) +
                        "::tt=" + formatNetworks(tournamentCounts) +
                        "::mrg=" + formatGameTypes(mostRgCounts) +
                        "::mtt=" + formatGameTypes(mostTtCounts) +
                        "::app=" + URLEncoder.encode(AppConstants.APP_NAME, StandardCharsets.UTF_8) +
                        "::os=" + URLEncoder.encode(System.getProperty("os.name"), StandardCharsets.UTF_8);

                String base64Data = Base64.getEncoder().encodeToString(data.getBytes(StandardCharsets.UTF_8));

                // Storing today's date before post means a failed post is not retried until the
                // week has passed.
                String now = format.format(new Date());
                Preferences.setInt(UserDefaults.HAND_DISTRIBUTION_REPORTING_LAST_TIME, Integer.parseInt(now));
                post(url, base64Data);
                Log.info("Hand distribution reporting done.");
            } catch (Exception e) {
                Log.warning("Unable to report hand distribution", e);
            }
        });
    }

    /**
     * Entries are joined with commas in list order; the caller's list order is kept.
     */
    private static String formatNetworks(List<NetworkCount> counts) {
        StringJoiner joiner = new StringJoiner(",");
        for (NetworkCount count : counts) {
            joiner.add(count.network + ":" + count.gameTypeCount + ":" + count.handCount);
        }
        return joiner.toString();
    }

    private static String formatGameTypes(List<GameTypeCount> counts) {
        StringJoiner joiner = new StringJoiner(",");
        for (GameTypeCount count : counts) {
            joiner.add(count.gameType + ":" + count.network + ":" + count.playerCount + ":" + count.handCount);
        }
        return joiner.toString();
    }

    /**
     * Returns 200 on success; any other status is thrown as an IOException holding the numeric
     * code, which report catches and logs. The client is closed by try-with-resources.
     */
    private static int post(String reportUrl, String data) throws IOException {
        Log.info("Sending anonymised hand-history distribution statistics to server.");
        try (CloseableHttpClient client = HttpClients.createDefault()) {
            HttpPost post = new HttpPost(reportUrl);
            List<BasicNameValuePair> nameValues = new ArrayList<>();
            nameValues.add(new BasicNameValuePair("data", data));
            // The form entity URL-encodes the Base64 text, so characters such as + / and = are
            // percent-escaped in the request body.
            UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(nameValues);
            post.setEntity(formEntity);
            CloseableHttpResponse resp1 = client.execute(post);
            int code = resp1.getCode();
            if (code == 200) {
                return code;
            } else {
                throw new IOException("" + resp1.getCode());
            }
        }
    }

}
