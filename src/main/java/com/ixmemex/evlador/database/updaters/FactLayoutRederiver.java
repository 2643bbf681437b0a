package com.ixmemex.evlador.database.updaters;

import com.ixmemex.evlador.statistics.HandPlayerFact;
import com.evlador.db.JdbcTemplate;
import com.evlador.parser.filedetector.FileDetector;
import com.evlador.parser.model.Hand;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;

/**
 * Re-derives the stored facts of older hands when the {@link HandPlayerFact} layout signature
 * differs from the one stored in the {@code Property} table.
 *
 * <p>Each {@link Kind} is walked in batches ordered by {@code r.gameid}; the last read
 * {@code gameid} of a kind is kept in the {@code Property} table so a later call resumes there.</p>
 */
public final class FactLayoutRederiver extends StoredHandResultRepair {

    /** Property key holding the fact-layout signature after the last complete re-derive. */
    public static final String FACT_LAYOUT_KEY = "factLayout";

    /** Progress value meaning a kind has been fully re-read for the current signature. */
    private static final String DONE_MARKER = "done";

    /**
     * Rows with gameid above this value are read in this pass.
     */
    private final long fromGameId;
    private final int batchSize;

    /** Highest {@code r.gameid} read so far; saved as the resume point. */
    private long lastGameId;

    /**
     * The progress callback does nothing, so passes report nothing as they run.
     */
    private FactLayoutRederiver(JdbcTemplate database, long fromGameId, int batchSize) {
        super(database, detail -> { });
        this.fromGameId = fromGameId;
        this.batchSize = batchSize;
        this.lastGameId = fromGameId;
    }

    /**
     * Runs one pass of a pending fact-layout re-derive for the first unfinished kind. Once every
     * kind is done, stores the new signature and deletes the per-kind cursors.
     *
     * @return the count reported by a pass that left work pending, or 0 when nothing is pending
     */
    public static int repairFactLayout(JdbcTemplate database, int batchSize) {
        final String signature = factLayoutSignature();
        // Nothing to do when the stored signature already matches the current layout.
        if (signature.equals(readProperty(database, FACT_LAYOUT_KEY))) {
            return 0;
        }
        for (Kind kind : Kind.values()) {
            final String key = propertyKey(kind);
            final String cursor = readProperty(database, key);
            if (DONE_MARKER.equals(cursor)) {
                continue;
            }
            // A missing cursor starts the kind from gameid 0.
            final FactLayoutRederiver pass = new FactLayoutRederiver(
                    database, cursor == null ? 0L : Long.parseLong(cursor), batchSize);
            final PassResult result;
            try {
                result = pass.repair(kind);
            } catch (SQLException e) {
                throw new IllegalStateException("Could not re-read older hands' facts", e);
            }
            // An empty batch means this kind is exhausted, so it is marked done and the next kind
            // is tried in the same call.
            if (result.processedCount() == 0) {
                writeProperty(database, key, DONE_MARKER);
                continue;
            }
            // Saves the highest gameid read, so the next call resumes after it. Only one batch
            // runs per call.
            writeProperty(database, key, Long.toString(pass.lastGameId));
            return result.processedCount();
        }
        // The signature is stored only after every kind is done, so a run that is interrupted part
        // way resumes instead of being skipped.
        writeProperty(database, FACT_LAYOUT_KEY, signature);
        for (Kind kind : Kind.values()) {
            database.executeUpdate("DELETE FROM Property WHERE name = ?", propertyKey(kind));
        }
        return 0;
    }

    /**
     * A fingerprint of the {@link HandPlayerFact} layout (names, packed column numbers, field
     * masks). A change triggers a re-derive.
     */
    public static String factLayoutSignature() {
        final StringBuilder sb = new StringBuilder();
        for (HandPlayerFact fact : HandPlayerFact.values()) {
            sb.append(fact.name()).append(':').append(fact.getPackedFactColumnNumber()).append('/')
                    .append(Long.toHexString(fact.getFieldMask())).append(';');
        }
        try {
            final MessageDigest digest = MessageDigest.getInstance("SHA-256");
            final byte[] hash = digest.digest(sb.toString().getBytes(StandardCharsets.UTF_8));
            // Only the first 16 bytes of the hash are kept, giving 32 hex characters.
            return HexFormat.of().formatHex(hash, 0, 16);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e); // SHA-256 is mandated by the platform
        }
    }

    @Override
    boolean isRepairEnabled() {
        return true;
    }

    @Override
    List<HandRow> fetchHeroRows(JdbcTemplate database, Kind kind) {
        final List<HandRow> batch = new ArrayList<>();
        database.queryForList(
                "SELECT r.gameid, h.gamenumber, r.dayid" +
                " FROM " + kind.heroTable + " r" +
                " JOIN Hand h ON h.gameid = r.gameid" +
                " WHERE r.gameid > ?" +
                " ORDER BY r.gameid" +
                " FETCH FIRST " + batchSize + " ROWS ONLY",
                (rs, i) -> {
                    // gameid is read as an int, although the cursor and fromGameId are longs.
                    final int gameId = rs.getInt(1);
                    batch.add(new HandRow(gameId, rs.getLong(2), rs.getInt(3)));
                    // Tracks the highest gameid seen, before the batch is re-sorted.
                    if (gameId > lastGameId) {
                        lastGameId = gameId;
                    }
                    return null;
                },
                fromGameId);
        // The batch is fetched in gameid order but processed in dayid-then-gameid order; the
        // cursor still relies on the gameid maximum.
        batch.sort(java.util.Comparator.comparingInt((HandRow hand) -> hand.getDayId()).thenComparingInt(HandRow::getGameId));
        return batch;
    }

    @Override
    List<Hand> parseHands(String handHistory) {
        final FileDetector detector = FileDetector.findFileDetectorFor(handHistory);
        // When no detector recognises the text, no hands are returned.
        return detector == null ? List.of() : detector.parse(handHistory);
    }

    @Override
    String getTitle() {
        return "Fact re-derive";
    }

    @Override
    String describeKind(Kind kind) {
        return "Re-read older hands' facts";
    }

    private static String propertyKey(Kind kind) {
        return "factRederive." + kind.name().toLowerCase(Locale.ROOT);
    }

    private static String readProperty(JdbcTemplate database, String name) {
        final List<String> rows = database.queryForList(
                "SELECT value FROM Property WHERE name = ?", (rs, i) -> rs.getString(1), name);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Updates the existing property row, or inserts it if absent. */
    private static void writeProperty(JdbcTemplate database, String name, String value) {
        // A zero update count means no row exists yet, so one is inserted instead.
        if (database.executeUpdate("UPDATE Property SET value = ? WHERE name = ?", value, name) == 0) {
            database.executeUpdate("INSERT INTO Property (name, value) VALUES (?, ?)", name, value);
        }
    }
}
