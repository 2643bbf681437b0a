/*
 * Uploads stored parse-error reports. A database query is queued as a task and its result awaited,
 * then each report is posted as a URL-encoded form and its upload state is recorded. One shared
 * instance is reached through getInstance, and sendPendingReports blocks its caller until every
 * report has been tried.
 */
package com.ixmemex.evlador.errorreport;

import com.ixmemex.evlador.AppConfig;
import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.database.ErrorReportVO;
import com.ixmemex.evlador.database.customformulas.ErrorReportDao;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.util.AppConstants;
import com.ixmemex.evlador.util.WebRequests;
import com.evlador.parser.logger.Log;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

/**
 * Sends the hand-history parse errors that were saved in the database (see
 * {@code ParserErrorReporterTask}) to the vendor's error reporter at {@code error_reporter_url}.
 * A report that was received is marked uploaded; one that failed counts an attempt, and the
 * database gives up on it after three.
 */
public class ErrorReporter {

    private static final ErrorReporter INSTANCE = new ErrorReporter();

    private ErrorReporter() {
    }

    public static ErrorReporter getInstance() {
        return INSTANCE;
    }

    public void sendPendingReports() throws ExecutionException, InterruptedException {
        FutureTask<List<ErrorReportVO>> pending = ErrorReportDao.findNotUploadedReports();
        // Executors.callable wraps the FutureTask so the database task queue can run it at medium
        // priority. The result is read from the FutureTask itself, not from the submission.
        DatabaseServer.getInstance().submitCallableWithPriority(Executors.callable(pending), DatabaseTaskPriority.MEDIUM);
        // Blocks until the queued query has run; an exception inside the query surfaces here as an
        // ExecutionException.
        List<ErrorReportVO> reports = pending.get();
        Log.info("Sending " + reports.size() + " pending error report(s)");
        final String url = AppConfig.getProperty("error_reporter_url");
        for (ErrorReportVO report : reports) {
            // Reports are posted one at a time, in the order the query returned them.
            String response = WebRequests.postAndReadResponse(url, formOf(report));
            // A null response counts as a failed attempt; any non-null response, even an empty
            // one, marks the report uploaded.
            if (response != null) {
                ErrorReportDao.markUploaded(report);
            } else {
                ErrorReportDao.incrementUploadAttempts(report);
            }
        }
    }

    private static String formOf(ErrorReportVO report) {
        // The version field is this build's version, not one stored with the report. A missing
        // network is sent as an empty value.
        return "hash=" + encode(report.getHash())
                + "&network=" + encode(report.getPokerNetwork() == null ? "" : report.getPokerNetwork().name())
                + "&filename=" + encode(report.getFilename())
                + "&username=" + encode(report.getUsername())
                + "&version=" + encode(AppConstants.VERSION)
                + "&system=" + encode(report.getSystemInfo())
                + "&error=" + encode(report.getErrorText())
                + "&hand=" + encode(report.getHandHistoryText());
    }

    private static String encode(String value) {
        // Null fields become empty strings, so every key is always present in the form.
        return URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8);
    }
}
