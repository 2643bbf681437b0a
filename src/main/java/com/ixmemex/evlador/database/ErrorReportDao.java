/*
 * Stores error reports in the ErrorReport table and keeps their upload bookkeeping. saveReport
 * inserts a truncated row. findNotUploadedReports prunes old unsent rows and then returns a
 * pending query for unsent rows with fewer than three attempts. incrementUploadAttempts and
 * markUploaded record each try. Once uploaded is set, a row drops out of that list and
 * deleteOldReports no longer removes it. computeHash builds the salted hash from the user, file
 * and hand-history text, and main runs the whole flow against a started database.
 */
package com.ixmemex.evlador.database;

import com.ixmemex.evlador.util.Hashes;
import com.evlador.database.DatabaseTemplate;
import com.evlador.database.RowMapper;
import com.evlador.parser.model.PokerNetwork;

import java.lang.reflect.InvocationTargetException;
import java.sql.Timestamp;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.FutureTask;

import javax.swing.JFrame;

import org.joda.time.DateTime;

/**
 * Every member is static, and every query goes through getQueryRunner, which is inherited from
 * BaseQueries.
 */
@SuppressWarnings("SpellCheckingInspection")
public class ErrorReportDao extends BaseQueries {

    /**
     * Appended before hashing, so the same inputs hashed without it give a different hash.
     */
    private static final String hashSalt = "DJeOqwMNKL390RaPtozla";

    /**
     * Prunes old unsent reports before querying. Only reports tried fewer than 3 times are
     * returned, so a report stops retrying after its third attempt.
     */
    public static FutureTask<List<ErrorReport>> findNotUploadedReports() {
        // The prune is issued before the query task is created, so the list is built from the rows
        // left after pruning.
        deleteOldReports();
        // The result comes back as a FutureTask, so callers must call get() to read the list. Rows
        // are sorted by filename, not by age.
        return getQueryRunner().queryListAsync("findNotUploadedReports", "SELECT * FROM ErrorReport where uploaded is null AND upload_attempts < 3 ORDER BY filename", (rs, rowNum) -> {
            final String hash = rs.getString("hash");
            final int casinoId = rs.getInt("casinoid");
            PokerNetwork pokerNetwork = null;
            // Stored casinoid 0 means no network and maps back to null.
            if (casinoId != 0)
                pokerNetwork = PokerNetwork.findById(casinoId);
            final String filename = rs.getString("filename");
            final String username = rs.getString("username");
            final String appName = rs.getString("app_name");
            final String systemInfo = rs.getString("system_info");
            final String errorText = rs.getString("error_text");
            // The query selects only rows whose uploaded is null, so this timestamp, and the
            // DateTime built from it, stay null for every row returned here.
            final Timestamp uploadedTimeStamp = rs.getTimestamp("uploaded");

            DateTime uploaded = null;
            if (uploadedTimeStamp != null) {
                uploaded = new DateTime(uploadedTimeStamp.getTime());
            }

            // JDBC getInt gives 0 for SQL NULL. A NULL attempt count would already be excluded by
            // the upload_attempts < 3 filter.
            final int uploadAttempts = rs.getInt("upload_attempts");
            final String handHistoryText = rs.getString("handhistory_text");

            return new ErrorReport(hash, pokerNetwork, filename, appName, systemInfo, errorText, handHistoryText, uploaded, uploadAttempts);
        });
    }

    /**
     * Returns a pending task, and callers must call get() for the answer. More than one matching
     * row still yields true.
     */
    public static FutureTask<Boolean> existsByHash(String hash) {
        // Reads the column through the "count" alias used in the query below.
        RowMapper<Boolean> mapper = (rs, rowNum) -> rs.getInt("count") > 0;

        // Hashes are compared after upper(?), so lookups ignore hex case. Every hash query in this
        // class does the same.
        return getQueryRunner().queryObjectAsync("SELECT count(*) as count FROM ErrorReport where hash = upper(?)", mapper, hash);
    }

    /**
     * The insert leaves out uploaded and upload_attempts, so a new row takes whatever defaults the
     * table defines for them. System info, error text and hand history are read with length() and
     * so must be non-null.
     */
    public static void saveReport(ErrorReport report) {
        // Values are truncated to fit the columns: system info to 1999 chars, error text to
        // 2999 and hand history to 4999. For example, 2500-char system info is stored as its
        // first 1999 chars. A null network is stored as 0.
        getQueryRunner().executeUpdate("INSERT INTO ErrorReport (hash, casinoid, username, app_name, filename, system_info, error_text, handhistory_text) VALUES (upper(?), ?, ?, ?, ?, ? ,?, ?)",
                report.getHash(), report.getPokerNetwork() != null ? report.getPokerNetwork().getId() : 0, report.getUsername(), report.getAppName(), report.getFilename(),
                (report.getSystemInfo().length() < 2000) ? report.getSystemInfo() : report.getSystemInfo().substring(0, 1999),
                (report.getErrorText().length() < 3000) ? report.getErrorText() : report.getErrorText().substring(0, 2999),
                (report.getHandHistoryText().length() < 5000) ? report.getHandHistoryText() : report.getHandHistoryText().substring(0, 4999));
    }

    /*
    Removes not uploaded reports that are not among the 100 most recent ones
    * */
    public static void deleteOldReports() {
        // Keeps the 100 most recently created rows plus all uploaded ones. An unsent report
        // outside the newest 100 is deleted.
        getQueryRunner().executeUpdate("DELETE FROM ErrorReport WHERE hash not in (select hash from ErrorReport order by created desc limit 100) and uploaded is null");
    }

    public static void deleteByHash(String hash) {
        // Because of upper(?), a hash passed in either hex case removes the same row.
        getQueryRunner().executeUpdate("DELETE FROM ErrorReport WHERE hash = upper(?)", hash);
    }

    /**
     * Stores attempts+1 in the database, but the in-memory uploadAttempts count is not
     * incremented.
     */
    public static void markUploaded(ErrorReport report) {
        final String sql = "UPDATE ErrorReport SET uploaded = ?, upload_attempts = ? WHERE hash = upper(?)";
        DatabaseTemplate qr = getQueryRunner();

        // Setting uploaded here takes the row out of findNotUploadedReports. It also shields the
        // row from deleteOldReports, which deletes only rows whose uploaded is null.
        report.setUploaded(new DateTime());

        // The timestamp is built from the value just set, so the stored time equals the in-memory
        // one to the millisecond.
        Timestamp timeStamp = toTimestamp(report.getUploaded());
        qr.executeUpdate(sql, timeStamp, report.getUploadAttempts() + 1, report.getHash());
    }

    /**
     * Increments the in-memory count first and then writes the same value to the database, so both
     * stay equal.
     */
    public static void incrementUploadAttempts(ErrorReport report) {
        final String sql = "UPDATE ErrorReport SET upload_attempts = ? WHERE hash = upper(?)";
        DatabaseTemplate qr = getQueryRunner();

        // The increment must come before the read on the next line, or the database would get the
        // old count. For example, going from 2 to 3 stores 3, and the row then fails the < 3
        // filter in findNotUploadedReports.
        report.incrementUploadAttempts();
        qr.executeUpdate(sql, report.getUploadAttempts(), report.getHash());
    }

    /**
     * The salt is appended after the three upper-cased parts and is not upper-cased itself, so any
     * change to its case changes every hash.
     */
    private static String computeHash(String username, String reportFile, String handHistory) {
        // Each part is upper-cased with the English locale, so case differences give the same hash
        // and the default locale has no effect, for example Turkish dotless i.
        return Hashes.sha1HexUtf8(username.toUpperCase(Locale.ENGLISH) + reportFile.toUpperCase(Locale.ENGLISH) + handHistory.toUpperCase(Locale.ENGLISH) + hashSalt);
    }

    private static Timestamp toTimestamp(DateTime uploaded) {
        // Uses epoch milliseconds, so no time-zone shift is applied. A null argument throws, but
        // markUploaded sets the value just before calling this.
        return new Timestamp(uploaded.getMillis());
    }

    /**
     * Manual harness: starts the real database, waits 3.5 s for startup, then exercises save and
     * attempt counting.
     */
    public static void main(String[] args) throws InterruptedException, InvocationTargetException {
        // These properties are set before DatabaseChecker runs, so any code that reads them during
        // startup sees these values.
        System.setProperty("appName", "sharkscopedesktop");
        System.setProperty("sharkscope", "true");

        // The same path is passed to computeHash below, so the stored filename and the hashed file
        // text match.
        String errorReportFile = "C:\\PokerStarsHandhistory\\hand history.txt";
        String errorText = "java.lang.RuntimeException: java.nio.file.NoSuchFileException: C:\\AmericasCardroom\\handHistory\\sample user\\HH20220130 SCHEDULEDID-G26284601T81 TN-Sunday Starter - $50,000 GTD 2h LR GAMETYPE-Hold'em LIMIT-no CUR-REAL OND-F BUYIN-0.txt\n" +
                "    at com.ixmemex.evlador.util.x.a(SourceFile:45)\n" +
                "    at com.ixmemex.evlador.util.d.b(SourceFile:208)\n" +
                "    at com.ixmemex.evlador.util.d.a(SourceFile:229)\n" +
                "    at com.ixmemex.evlador.gui.bc.a(SourceFile:138)\n" +
                "    at java.desktop/java.awt.event.InvocationEvent.dispatch(InvocationEvent.java:316)\n" +
                "    at java.desktop/java.awt.EventQueue.dispatchEventImpl(EventQueue.java:770)\n" +
                "    at java.desktop/java.awt.EventQueue$4.run(EventQueue.java:721)\n" +
                "    at java.desktop/java.awt.EventQueue$4.run(EventQueue.java:715)\n" +
                "    at java.base/java.security.AccessController.doPrivileged(AccessController.java:391)\n" +
                "    at java.base/java.security.ProtectionDomain$JavaSecurityAccessImpl.doIntersectionPrivilege(ProtectionDomain.java:85)\n" +
                "    at java.desktop/java.awt.EventQueue.dispatchEvent(EventQueue.java:740)\n" +
                "    at java.desktop/java.awt.EventDispatchThread.pumpOneEventForFilters(EventDispatchThread.java:203)\n" +
                "    at java.desktop/java.awt.EventDispatchThread.pumpEventsForFilter(EventDispatchThread.java:124)\n" +
                "    at java.desktop/java.awt.EventDispatchThread.pumpEventsForHierarchy(EventDispatchThread.java:113)\n" +
                "    at java.desktop/java.awt.EventDispatchThread.pumpEvents(EventDispatchThread.java:109)\n" +
                "    at java.desktop/java.awt.EventDispatchThread.pumpEvents(EventDispatchThread.java:101)\n" +
                "    at java.desktop/java.awt.EventDispatchThread.run(EventDispatchThread.java:90)\n" +
                "Caused by: java.nio.file.NoSuchFileException: C:\\AmericasCardroom\\handHistory\\sample user\\HH20220130 SCHEDULEDID-G26284601T81 TN-Sunday Starter - $50,000 GTD 2h LR GAMETYPE-Hold'em LIMIT-no CUR-REAL OND-F BUYIN-0.txt\n" +
                "    at java.base/sun.nio.fs.WindowsException.translateToIOException(WindowsException.java:85)\n" +
                "    at java.base/sun.nio.fs.WindowsException.rethrowAsIOException(WindowsException.java:103)\n" +
                "    at java.base/sun.nio.fs.WindowsException.rethrowAsIOException(WindowsException.java:108)\n" +
                "    at java.base/sun.nio.fs.WindowsFileAttributeViews$Basic.readAttributes(WindowsFileAttributeViews.java:53)\n" +
                "    at java.base/sun.nio.fs.WindowsFileAttributeViews$Basic.readAttributes(WindowsFileAttributeViews.java:38)\n" +
                "    at java.base/sun.nio.fs.WindowsFileSystemProvider.readAttributes(WindowsFileSystemProvider.java:199)\n" +
                "    at java.base/java.nio.file.Files.readAttributes(Files.java:1843)\n" +
                "    at java.base/java.nio.file.Files.getLastModifiedTime(Files.java:2394)\n" +
                "    at com.ixmemex.evlador.util.x.a(SourceFile:60)\n" +
                "    at com.ixmemex.evlador.util.x.a(SourceFile:56)\n" +
                "    at com.ixmemex.evlador.util.x.a(SourceFile:43)\n" +
                "    ... 16 more";
        String handHistoryText = "\"***** Hand History for Game 23041312577 *****\\n\" +\n" +
                "                        \"€25 EUR NL Texas Hold'em - Tuesday,September 27, 15:05:42 CEST 2022\\n\" +\n" +
                "                        \"Table Roubaix ( Real Money )\\n\" +\n" +
                "                        \"Seat 4 is the button\\n\" +\n" +
                "                        \"Total number of players : 6/6\\n\" +\n" +
                "                        \"seat 1: Alpha- ( €73.31 EUR )\\n\" +\n" +
                "                        \"seat 2: bravoplayer ( €40.57 EUR )\\n\" +\n" +
                "                        \"seat 3: Charlie-42 ( €21.05 EUR )\\n\" +\n" +
                "                        \"seat 4: DeltaMoon ( €25 EUR )\\n\" +\n" +
                "                        \"seat 5: E-C-H-222 ( €11.97 EUR )\\n\" +\n" +
                "                        \"seat 6: foxtrot34 ( €16.64 EUR )\\n\" +\n" +
                "                        \"E-C-H-222 posts small blind [€0.10 EUR].\\n\" +\n" +
                "                        \"foxtrot34 posts big blind [€0.25 EUR].\\n\" +\n" +
                "                        \"** Dealing down cards **\\n\" +\n" +
                "                        \"Dealt to Alpha- [ As, Ac ]\\n\" +\n" +
                "                        \"Alpha- raises [ €0.75 EUR ]\\n\" +\n" +
                "                        \"bravoplayer raises [ €3.03 EUR ]\\n\" +\n" +
                "                        \"Charlie-42 folds\\n\" +\n" +
                "                        \"DeltaMoon folds\\n\" +\n" +
                "                        \"E-C-H-222 folds\\n\" +\n" +
                "                        \"foxtrot34 folds\\n\" +\n" +
                "                        \"Alpha- raises [ €5.55 EUR ]\\n\" +\n" +
                "                        \"bravoplayer calls [ €3.27 EUR ]\\n\" +\n" +
                "                        \"** Dealing Flop ** [ 2d, Jh, 5h ]\\n\" +\n" +
                "                        \"Alpha- bets [ €3.98 EUR ]\\n\" +\n" +
                "                        \"bravoplayer raises [ €11.42 EUR ]\\n\" +\n" +
                "                        \"Alpha- is all-In [ €63.03 EUR ]\\n\" +\n" +
                "                        \"bravoplayer is all-In [ €22.85 EUR ]\\n\" +\n" +
                "                        \"bravoplayer shows [ Ah, 3h ]a pair of Threes.\\n\" +\n" +
                "                        \"Alpha- shows [ As, Ac ]a pair of Aces.\\n\" +\n" +
                "                        \"Alpha- wins €77.49 EUR from the main pot with a pair of Aces.\"";

        // These lengths decide whether saveReport truncates the samples, at its 3000- and
        // 5000-character thresholds.
        System.out.println(errorText.length());
        System.out.println(handHistoryText.length());

        DatabaseChecker databaseChecker = new DatabaseChecker();
        // The JFrame is created but never made visible here.
        databaseChecker.checkAndStartDatabase(null, new JFrame());

        Thread.sleep(3500);
        // The hand-history text given here is the same text passed to the report below, so the
        // stored row and its hash agree.
        String hash = computeHash("user@mail.example", "C:\\PokerStarsHandhistory\\hand history.txt", handHistoryText);

        ErrorReport report = new ErrorReport(hash, PokerNetwork.PARTY_POKER, errorReportFile, errorText, handHistoryText);

        // Removes any row left under this hash by an earlier run before inserting it again.
        deleteByHash(report.getHash());
        saveReport(report);
        // Prints the FutureTask object itself, not the boolean it will produce.
        System.out.println(existsByHash(report.getHash()));

        // Each call adds one in memory and writes it. Starting from 0, the count is 2 after both
        // calls, and the row still passes the < 3 filter.
        incrementUploadAttempts(report);
        incrementUploadAttempts(report);
    }
}
