/*
 * Keeps error reports in the ErrorReport table and tracks whether each has been uploaded. A row
 * starts with no upload time, gains attempts through incrementUploadAttempts and receives a time
 * from markUploaded. Rows are identified by hash, compared in upper case to match the upper()
 * applied on insert. findNotUploadedReports prunes old pending rows before listing the rest
 * asynchronously.
 */
package com.ixmemex.evlador.database.customformulas;

import com.ixmemex.evlador.database.ErrorReportVO;
import com.ixmemex.evlador.util.Digests;
import com.evlador.db.JdbcTemplate;
import com.evlador.database.RowMapper;
import com.evlador.parser.model.PokerNetwork;

import java.sql.Timestamp;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.FutureTask;

import org.joda.time.DateTime;

/**
 * Persistence of error reports in the ErrorReport table.
 */
public class ErrorReportDao extends DatabaseSupport {

    /**
     * Appended after the three upper-cased parts in computeHash before hashing.
     */
    private static final String hashSalt = "HASH_SALT_PLACEHOLDER";

    public static FutureTask<List<ErrorReportVO>> findNotUploadedReports() {
        // Pruning runs synchronously before the asynchronous query is handed back.
        deleteStaleReports();
        // Returns rows that are not uploaded and have had fewer than 3 attempts, ordered by
        // filename.
        return getConnection().queryListAsync("findNotUploadedReports",
                "SELECT * FROM ErrorReport where uploaded is null AND upload_attempts < 3 ORDER BY filename",
                (rs, rowNum) -> {
                    final String hash = rs.getString("hash");
                    PokerNetwork network = null;
                    final int casinoId = rs.getInt("casinoid");
                    // A stored casinoid of 0 means no network, which matches the 0 that
                    // insertReport writes for a null network.
                    if (casinoId != 0) {
                        network = PokerNetwork.findById(casinoId);
                    }
                    final String filename = rs.getString("filename");
                    rs.getString("username");
                    final String appName = rs.getString("app_name");
                    final String systemInfo = rs.getString("system_info");
                    final String errorText = rs.getString("error_text");
                    final Timestamp ts = rs.getTimestamp("uploaded");
                    final DateTime uploaded = ts != null ? new DateTime(ts.getTime()) : null;
                    final int uploadAttempts = rs.getInt("upload_attempts");
                    final String handHistoryText = rs.getString("handhistory_text");
                    return new ErrorReportVO(hash, network, filename, appName, systemInfo, errorText, handHistoryText, uploaded, uploadAttempts);
                });
    }

    public static FutureTask<Boolean> hasReport(final String hash) {
        final RowMapper<Boolean> mapUserFound = (rs, rowNum) -> rs.getInt("count") > 0;
        return getConnection().queryAsync("SELECT count(*) as count FROM ErrorReport where hash = upper(?)", mapUserFound, hash);
    }

    public static void insertReport(final ErrorReportVO report) {
        // The text fields are cut to fit: a value shorter than the limit is kept, and any other
        // value is cut to one character under it, so a 2500-character system info keeps its first
        // 1999 characters. The client version is stored in the app_name column.
        getConnection().executeUpdate("INSERT INTO ErrorReport (hash, casinoid, username, app_name, filename, system_info, error_text, handhistory_text) VALUES (upper(?), ?, ?, ?, ?, ? ,?, ?)",
                report.getHash(),
                report.getPokerNetwork() != null ? report.getPokerNetwork().getId() : 0,
                report.getUsername(),
                report.getClientVersion(),
                report.getFilename(),
                report.getSystemInfo().length() < 2000 ? report.getSystemInfo() : report.getSystemInfo().substring(0, 1999),
                report.getErrorText().length() < 3000 ? report.getErrorText() : report.getErrorText().substring(0, 2999),
                report.getHandHistoryText().length() < 5000 ? report.getHandHistoryText() : report.getHandHistoryText().substring(0, 4999));
    }

    public static void deleteStaleReports() {
        // Keeps the 100 newest rows by created time; older rows are deleted only if they were
        // never uploaded.
        getConnection().executeUpdate("DELETE FROM ErrorReport WHERE hash not in (select hash from ErrorReport order by created desc FETCH FIRST 100 ROWS ONLY) and uploaded is null");
    }

    public static void deleteReport(final String hash) {
        getConnection().executeUpdate("DELETE FROM ErrorReport WHERE hash = ?", hash);
    }

    public static void markUploaded(final ErrorReportVO errorReport) {
        final JdbcTemplate jt = getConnection();
        // The report's own upload time is set first. The stored attempt count is the report's
        // count plus one, and the report's own count is left unchanged.
        errorReport.setUploaded(new DateTime());
        final Timestamp uploaded = toTimestamp(errorReport.getUploaded());
        jt.executeUpdate("UPDATE ErrorReport SET uploaded = ?, upload_attempts = ? WHERE hash = upper(?)",
                uploaded, errorReport.getUploadAttempts() + 1, errorReport.getHash());
    }

    public static void incrementUploadAttempts(final ErrorReportVO errorReport) {
        final JdbcTemplate jt = getConnection();
        // The report's count is incremented in memory first, then that new value is written.
        errorReport.incrementUploadAttempts();
        jt.executeUpdate("UPDATE ErrorReport SET upload_attempts = ? WHERE hash = upper(?)",
                errorReport.getUploadAttempts(), errorReport.getHash());
    }

    private static String computeHash(final String username, final String installId, final String timestamp) {
        // The English locale keeps upper-casing independent of the default locale. The parts are
        // joined without separators, followed by the salt, and the result is hashed to SHA-1 hex.
        return Digests.sha1Hex(username.toUpperCase(Locale.ENGLISH) + installId.toUpperCase(Locale.ENGLISH) + timestamp.toUpperCase(Locale.ENGLISH) + hashSalt);
    }

    private static java.sql.Timestamp toTimestamp(final DateTime timestamp) {
        return new java.sql.Timestamp(timestamp.getMillis());
    }

}
