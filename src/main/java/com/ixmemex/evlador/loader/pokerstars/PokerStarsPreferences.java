/*
 * Describes the PokerStars poker room, holding the key names used in its preferences file.
 * logPreferencesFile returns at once, then reads the file on its own thread and logs every trimmed
 * line that mentions any of those keys.
 */
package com.ixmemex.evlador.loader.pokerstars;

import com.ixmemex.evlador.loader.PokerRoomClient;
import com.ixmemex.evlador.loader.PokerRoomInfo;
import com.ixmemex.evlador.util.StreamUtils;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.PokerNetwork;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * PokerStars room info, with the preference keys of the PokerStars preferences file.
 */
public abstract class PokerStarsPreferences extends PokerRoomInfo {

    // known keys
    protected static final String SAVE_MY_HANDS_KEY = "SaveMyHands";
    public static final String SAVE_MY_HANDS_PATH_KEY = "SaveMyHandsPath";
    protected static final String SAVE_MY_TOURN_SUMMARIES_PATH_KEY = "SaveMyTournSummariesPath";
    protected static final String SAVE_MY_TOURN_SUMMARIES_KEY = "SaveMyTournSummaries";
    /**
     * Because lines are matched by substring, this key also selects lines containing HHLocale or
     * TSLocale, just as SaveMyHands also selects SaveMyHandsPath lines.
     */
    public static final String LOCALE_KEY = "Locale";
    protected static final String HH_LOCALE_KEY = "HHLocale";
    protected static final String TS_LOCALE_KEY = "TSLocale";
    protected static final String SEAT_PREF_KEY = "SeatPref";

    /**
     * The arguments are forwarded with signupUrl and supportsHUD in swapped positions relative to
     * this constructor's own parameter order.
     */
    public PokerStarsPreferences(PokerNetwork pokerNetwork, String name, boolean supportsHUD, String signupUrl, PokerRoomClient... clients) {
        super(pokerNetwork, name, signupUrl, supportsHUD, clients);
    }

    @Override
    public String getAlternateName() {
        return "https://www.vendor.example/redir/pokerstars";
    }

    // logs the known preference lines of the PokerStars preference file on a background thread
    public void logPreferencesFile(File file) {
        // A null or nonexistent file is only warned about, and no thread is started.
        if ( file == null || (! file.exists())) {
            Log.warning("PokerStars preference file is empty in logging important preferences.");
            return;
        }
        // A new single-thread executor is created per call and shut down once the task is
        // submitted, so its thread ends when the task completes.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            try {
                String textContent = StreamUtils.readString(new FileInputStream(file));
                if (textContent != null && !textContent.isEmpty()) {
                    Log.info("PokerStars key preferences from file: " + file.getAbsolutePath());
                    // Splitting on "\n" and then trimming also removes the trailing "\r" of
                    // Windows line endings before the key test.
                    String [] lines = textContent.split("\n");
                    for(String line:lines){
                        line = line.trim();
                        if (line.contains(SAVE_MY_HANDS_PATH_KEY) || line.contains(LOCALE_KEY) || line.contains(SAVE_MY_HANDS_KEY) ||
                                line.contains(SAVE_MY_TOURN_SUMMARIES_PATH_KEY) || line.contains(SAVE_MY_TOURN_SUMMARIES_KEY) ||
                                line.contains(HH_LOCALE_KEY) || line.contains(TS_LOCALE_KEY) || line.contains(SEAT_PREF_KEY)) {
                            Log.info("PokerStars preference: " + line);
                        }
                    }
                }
                else {
                    // A file whose content is empty or null is logged as an error rather than a
                    // warning.
                    String fineDetail = "PokerStars preferences file empty: " + file.getAbsolutePath();
                    Log.error(fineDetail);
                }
            } catch (IOException e) {
                Log.error("Cannot read PokerStars preferences file " + file.getAbsolutePath() + ", error: " + e.getMessage());
            }
        });
        executor.shutdown();
    }


}
