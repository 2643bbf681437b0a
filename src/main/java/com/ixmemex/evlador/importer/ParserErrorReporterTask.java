/*
 * Runs as a background loop that turns parser errors into stored error reports. It registers
 * itself as the parser's error listener, queues errors saved in earlier files, then repeatedly
 * drains the queue. Each error gets a text excerpt from its file and a SHA-1 hash of network,
 * display name and excerpt, and a database lookup ensures only unseen hashes are inserted. Between
 * drains it waits up to 10 seconds, and wakeUp ends the loop after the current drain.
 */
package com.ixmemex.evlador.importer;

import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.database.ErrorReportVO;
import com.ixmemex.evlador.database.customformulas.ErrorReportDao;
import com.ixmemex.evlador.licensing.LicenseManager;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.util.AppConstants;
import com.ixmemex.evlador.util.Digests;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.Hand;
import com.evlador.parser.parsingsupport.exceptions.ParserError;
import com.evlador.parser.parsingsupport.exceptions.ParserErrorListener;
import com.evlador.parser.parsingsupport.exceptions.ParserErrorReporter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import org.apache.commons.lang3.StringUtils;

public class ParserErrorReporterTask implements ParserErrorListener, Runnable {
	/**
	 * Filled by the listener callback and drained by the run loop; because the queue is
	 * concurrent, neither side needs a lock.
	 */
	ConcurrentLinkedQueue<ParserError> errorQueue = new ConcurrentLinkedQueue<>();
	private boolean running = false;
	
	public ParserErrorReporterTask() {
		running = true;
	}
	
	public void errorReported(final ParserError error) {
		errorQueue.add(error);
	}
	
	/**
	 * Clears running, then notifies, so a waiting run loop ends instead of polling again; later
	 * calls do nothing.
	 */
	public void wakeUp() {
		if (running) {
			running = false;
			synchronized(this) {
				notify();
			}
		}
	}

	@Override
	public void run() {
		Log.info("-------------------- Parser Error Reporter Started -------------------- ");

		ParserErrorReporter.setErrorListener(this);
		
		List<String> fileList = ParserErrorReporter.getFileList();
		for (String filename : fileList) {
			errorQueue.add(ParserErrorReporter.getError(filename));
		}	
		
		while(running) {
			while(!errorQueue.isEmpty()) {
				ParserError msg = errorQueue.poll();
				
				String filename = msg.getFilename();	
	
				try {
					Hand previousHand = msg.getPreviousHand();
					
					Log.info("New hand history error found, file: " + filename + ", error: " + msg.getError());
					// Such errors are skipped with no excerpt read and no report.
					if (msg.getError() != null && msg.getError().contains("tournament is still playing")){
						Log.info("Ignoring tournament playing error: " + msg.getError());
						continue;
					}
					String lines = extractHandExcerpt(filename, previousHand);
					String error_hash = Digests.sha1Hex(String.valueOf(msg.getPokerNetwork()) + LicenseManager.getDisplayName() + lines).toLowerCase(Locale.ENGLISH);
					String systemProperties = describeSystem();
					String appVersion = AppConstants.VERSION;
					ErrorReportVO errorReportVO = new ErrorReportVO(error_hash, msg.getPokerNetwork(), msg.getFilename(),
							appVersion, systemProperties, msg.getError(), lines, null, 0);
					// hasReport yields a FutureTask that the database server runs wrapped by
					// Executors.callable; the wrapper's own future is dropped, and callable.get
					// blocks on the FutureTask until that run gives the answer.
					FutureTask<Boolean> callable = ErrorReportDao.hasReport(error_hash);
                    DatabaseServer.getInstance().submitCallableWithPriority(
                            Executors.callable(callable), DatabaseTaskPriority.MEDIUM);
					boolean alreadyReported = callable.get();
					if (!alreadyReported) {
						ErrorReportDao.insertReport(errorReportVO);
						Log.info("Inserted hand history error to database from file: " + filename);
					} else {
						Log.warning("Already processed error report for file: " + filename);
					}
				} catch (Exception e) {
					Log.error("Error reporter error, file: " + filename + ", error: " + e.getMessage());
				}
			}
			if (running) {
				synchronized(this) {
					try {
						// errorReported does not notify, so new errors can wait up to these 10
						// seconds before processing.
						wait(10000L);
					} catch (InterruptedException e) {
						throw new RuntimeException( e );
					}
				}
			}
		}
		Log.info("-------------------- Parser Error Reporter Ended -------------------- ");
	}

	/**
	 * Joins each system property whose name lacks "path" in any letter case, as name=value
	 * followed by a comma; java.class.path, for example, is left out.
	 */
	public static String describeSystem() {
		StringBuilder builder = new StringBuilder();
		
		// All available system properties with path properties filtered out
		Properties properties = System.getProperties();
		for (Map.Entry<Object, Object> property : properties.entrySet()) {
			String propertyName = (String)property.getKey();
		    if (propertyName.toLowerCase(Locale.ENGLISH).contains("path")) {
		        continue;
		    }			
			builder.append(propertyName).append("=").append(property.getValue()).append(",");
		}
		return builder.toString();
	}

	/**
	 * With no previous hand, copying starts at the file's first line; otherwise it starts at the
	 * blank line after the previous hand's header line, so the excerpt is the hand that follows.
	 * Non-blank lines are joined with CRLF, and a blank line ends copying once over 100 characters
	 * are held.
	 */
	public String extractHandExcerpt(final String filename, Hand previousHand) {
		  
		try (BufferedReader br = new BufferedReader(new FileReader(new File(filename)))) {
			String line = null;
			
			String handNumber = null;
			String handHistoryText = null;
			String pattern = "NOT_FOUND_HAND_LINE";
			boolean handNumberLineFound = false;
			boolean startReading = false;
					
			if (previousHand != null) {
				handNumber = "" + previousHand.getHandNumber();
				handHistoryText = previousHand.getHandHistoryText();
				// The pattern is the previous hand's first line minus its last five characters,
				// lowercased, so a 40-character line gives a 35-character prefix. If the newline
				// is at index 5 or below, or absent, the uppercase sentinel stays; no lowercased
				// line starts with it, so the result is empty.
				int patternIndex = handHistoryText.indexOf("\n");
				if (patternIndex > 5) {
					pattern = handHistoryText.substring(0, patternIndex - 5).toLowerCase(Locale.ENGLISH);
				}
			} else {
				startReading = true;
			}
			
			StringBuilder lines = new StringBuilder();		
			while ((line = br.readLine()) != null) {

				if (!startReading) {
			
					if (line.contains(handNumber) && line.toLowerCase(Locale.ENGLISH).startsWith(pattern)) {
						handNumberLineFound = true;
					}
					
					if (handNumberLineFound) {
						if (StringUtils.isBlank(line)) {
							startReading = true;
						}
					}
				}
				
				if (startReading) {
					if (StringUtils.isNotBlank(line)) {
						lines.append(line).append("\r\n");
					} else {
						// first empty line after 100 characters already
						if (lines.length() > 100)
							break;
					}					
				}
				
				// Not more than 4500 characters to send
				if (lines.length() > 4500)
					break;
			}
			return lines.toString();			      
			
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}	
		
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
 	
}
